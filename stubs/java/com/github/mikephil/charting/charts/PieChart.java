/*
 * Draws the data set's entries as slices clockwise from the top, sized by their share of the
 * total, then the hole and centre text. A tap is mapped back to the slice under it by angle. The
 * setters only store settings, which onDraw and onTouchEvent later read.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for the MPAndroidChart 2.x class of the same name (not served here).
 * A plain View usable from a layout: it draws one slice per entry of the data set, clockwise
 * from the top, sized by the entry's value and filled with the data set's colours in order,
 * then the hole and the centre text over it (or the no-data text). A tap on a slice calls the
 * listener with that entry; a tap in the hole or outside the circle, onNothingSelected.
 */
public class PieChart extends View {
    private static final float START_ANGLE = 270f;

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnChartValueSelectedListener listener;
    private PieData data;
    private String centerText;
    private Typeface centerTextTypeface;
    private String description;
    private String noDataText;
    private boolean holeColorTransparent;
    private int holeColor = Color.WHITE;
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
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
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

    /**
     * This value is stored but never read here, so dragging does not turn the pie as it does in
     * MPAndroidChart.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * This does nothing in this stub, while MPAndroidChart animates the chart in over the given
     * time.
     */
    public void animateY(int durationMillis) {
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float total(List<Entry> entries) {
        float total = 0;
        for (Entry e : entries) {
            total += e.getVal();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        if (data == null) {
            if (noDataText != null) {
                paint.setColor(Color.DKGRAY);
                paint.setTypeface(null);
                canvas.drawText(noDataText, cx, cy, paint);
            }
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        List<Integer> colors = data.getDataSet().getColors();
        float total = total(entries), angle = START_ANGLE;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        // Unlike MPAndroidChart, this stub draws no transparent circle, legend, description or
        // slice value labels.
        if (!holeColorTransparent) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
        if (centerText != null) {
            paint.setColor(Color.BLACK);
            paint.setTypeface(centerTextTypeface);
            String[] lines = centerText.split("\n");
            float lineHeight = paint.getFontSpacing();
            float y = cy - (lines.length - 1) * lineHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, paint);
                y += lineHeight;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP || listener == null) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f, r = radius();
        double distance = Math.hypot(dx, dy);
        if (data != null && distance <= r && distance >= r * holeRadius / 100f) {
            List<Entry> entries = data.getDataSet().getYVals();
            float total = total(entries);
            double touched = ((Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE) % 360 + 360) % 360, end = 0;
            for (Entry e : entries) {
                end += e.getVal() / total * 360f;
                if (touched < end) {
                    listener.onValueSelected(e, 0, new Highlight(e.getXIndex(), 0));
                    return true;
                }
            }
        }
        listener.onNothingSelected();
        return true;
    }
}
