/*
 * Swaps a built-in typeface for an asset font by writing it into Typeface's static field through
 * reflection, so text drawn with that family afterwards uses the asset font. setDefaultFont loads
 * the asset and hands it to replaceFont. replaceFont only logs a field name that does not exist or
 * a write that is refused, and leaves the typeface unchanged.
 */
package com.calratra.ambitprogps.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces a built-in typeface family (a static Typeface field such as DEFAULT or SERIF) with a
 * font from the app's assets.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // Lifts the access check so a field that is not public can still be written. null is
            // passed as the receiver because the field is static.
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            Log.e("FontsOverride", "No typeface field " + staticTypefaceFieldName);
        } catch (IllegalAccessException e) {
            Log.e("FontsOverride", "Cannot replace typeface " + staticTypefaceFieldName + ": " + e.getMessage());
        }
    }
}
