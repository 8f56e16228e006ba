/*
 * Pairs a source folder with a file path inside it; getFileFullPath places a name beside that
 * file, so path a/page.ui and name x.png give root/a/x.png.
 */
package core.object;

import core.helper.DoIOHelper;

public class DoSourceFile {
	private final DoSourceFS sourceFS;
	private final String path;

	public DoSourceFile(DoSourceFS sourceFS, String path) {
		this.sourceFS = sourceFS;
		this.path = path;
	}

	public DoSourceFS getSourceFS() {
		return sourceFS;
	}

	public String getFileFullPath(String fileName) {
		return DoIOHelper.getFullUrl(sourceFS.getRootPath(),
				DoIOHelper.getDirectoryName(path), fileName);
	}
}
