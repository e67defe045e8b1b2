package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Stand-in for the MPAndroidChart 2.x class of the same name (not served here).
 * Keeps the legend settings the app makes; nothing is drawn. The enums hold the values the app uses.
 */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    public enum LegendForm {
        SQUARE
    }

    private boolean enabled = true;
    private LegendPosition position;
    private LegendForm form;
    private int textColor;
    private float textSize;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
