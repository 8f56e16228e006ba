/*
 * Keeps a single static DoGlobal that getGlobal hands to all callers.
 */
package core;

import core.object.DoGlobal;

public class DoServiceContainer {
	private static final DoGlobal global = new DoGlobal();

	public static DoGlobal getGlobal() {
		return global;
	}
}
