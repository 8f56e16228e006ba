/*
 * Builds an app from a source root path and a data root path, giving the source folder a reference
 * back to this app.
 */
package core.object;

import core.interfaces.DoIApp;

public class DoApp implements DoIApp {
	private final DoSourceFS sourceFS;
	private final DoDataFS dataFS;

	public DoApp(String sourcePath, String dataPath) {
		sourceFS = new DoSourceFS(this, sourcePath);
		dataFS = new DoDataFS(dataPath);
	}

	@Override
	public DoSourceFS getSourceFS() {
		return sourceFS;
	}

	@Override
	public DoDataFS getDataFS() {
		return dataFS;
	}
}
