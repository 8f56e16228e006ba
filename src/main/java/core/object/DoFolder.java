/*
 * Keeps a root path and resolves a file name under it, returning null unless that file exists.
 */
package core.object;

import core.helper.DoIOHelper;

public abstract class DoFolder {
	protected final String rootPath;

	protected DoFolder(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getFileFullPathByName(String fileName) {
		String fullPath = rootPath + "/" + fileName;
		if (DoIOHelper.existFile(fullPath))
			return fullPath;
		return null;
	}
}
