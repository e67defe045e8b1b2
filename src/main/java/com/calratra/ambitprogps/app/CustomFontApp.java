/*
 * At process start, before any activity runs, passes each of the four default family names to
 * FontsOverride.setDefaultFont with the same bundled font asset.
 */
package com.calratra.ambitprogps.app;

import android.app.Application;

public class CustomFontApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/maven.ttf");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/maven.ttf");
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/maven.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/maven.ttf");
	}
}
