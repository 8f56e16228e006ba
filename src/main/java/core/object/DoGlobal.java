/*
 * Reports the screen size in pixels from the system display metrics, read again on every call.
 */
package core.object;

import android.content.res.Resources;

public class DoGlobal {
	public int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
