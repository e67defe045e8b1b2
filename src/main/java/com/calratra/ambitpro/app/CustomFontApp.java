/*
 * On application start, passes each of the four typeface names DEFAULT, MONOSPACE, SERIF and
 * SANS_SERIF to FontsOverride.setDefaultFont with the same bundled asset font.
 */
package com.calratra.ambitpro.app;

import android.app.Application;

import com.calratra.ambitprogps.app.FontsOverride;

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
