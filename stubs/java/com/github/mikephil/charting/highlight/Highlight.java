package com.github.mikephil.charting.highlight;

/**
 * Stand-in for the MPAndroidChart 2.x class of the same name (not served here).
 * Which entry (x index) of which data set was selected.
 */
public class Highlight {
    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
