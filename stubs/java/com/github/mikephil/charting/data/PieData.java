package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/**
 * Stand-in for the MPAndroidChart 2.x class of the same name (not served here).
 * Keeps the x values (slice labels), the one data set and the value text settings.
 */
public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private int valueTextColor;
    private float valueTextSize;
    private Typeface valueTypeface;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }
}
