/*
 * Source folder of an app, exposing its root path and the owning app that DoApp passes in.
 */
package core.object;

import core.interfaces.DoIApp;

public class DoSourceFS extends DoFolder {
	private final DoIApp currentApp;

	public DoSourceFS(DoIApp currentApp, String rootPath) {
		super(rootPath);
		this.currentApp = currentApp;
	}

	public String getRootPath() {
		return rootPath;
	}

	public DoIApp getCurrentApp() {
		return currentApp;
	}
}
