/*
 * Contract for an app that exposes its source and data folders.
 */
package core.interfaces;

import core.object.DoDataFS;
import core.object.DoSourceFS;

public interface DoIApp {
	DoSourceFS getSourceFS();

	DoDataFS getDataFS();
}
