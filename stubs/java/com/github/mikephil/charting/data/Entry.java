package com.github.mikephil.charting.data;

/**
 * Stand-in for the MPAndroidChart 2.x class of the same name (not served here).
 * One chart value and the x index it stands at.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
