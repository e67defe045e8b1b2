package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for the MPAndroidChart 2.x class of the same name (not served here).
 * A plain View usable from a layout; it draws nothing and keeps the data, centre text, hole
 * and legend settings and the selection listener. selectEntry(xIndex) does what a tap on a
 * slice does in the real chart: it calls the listener with that entry.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private PieData data;
    private String centerText;
    private Typeface centerTextTypeface;
    private String description;
    private String noDataText;
    private boolean holeColorTransparent;
    private int holeColor;
    private float holeRadius;
    private float transparentCircleRadius;
    private int transparentCircleColor;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public String getCenterText() {
        return centerText;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void animateY(int durationMillis) {
    }

    /** A tap on the slice at xIndex: the listener gets that entry of data set 0, or nothing-selected. */
    public void selectEntry(int xIndex) {
        if (listener == null) {
            return;
        }
        if (data != null) {
            for (Entry e : data.getDataSet().getYVals()) {
                if (e.getXIndex() == xIndex) {
                    listener.onValueSelected(e, 0, new Highlight(xIndex, 0));
                    return;
                }
            }
        }
        listener.onNothingSelected();
    }
}
