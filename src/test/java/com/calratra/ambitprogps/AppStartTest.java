/*
 * Checks that, once the test application is running, all four standard Typeface constants report
 * the bundled font file as their family name.
 */
package com.calratra.ambitprogps;

import android.graphics.Typeface;

import com.calratra.ambitprogps.app.CustomFontApp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On start the application replaces the built-in typeface families with the bundled font. */
public class AppStartTest extends AppTestBase {

    @Test
    public void builtInFontsAreTheBundledFont() {
        assertTrue(context() instanceof CustomFontApp);
        for (Typeface typeface : new Typeface[] {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SERIF, Typeface.SANS_SERIF}) {
            // The shadow's font description holds the family name the typeface was made from, and
            // the test expects the asset path there.
            assertEquals("fonts/maven.ttf", shadowOf(typeface).getFontDescription().getFamilyName());
        }
    }
}
