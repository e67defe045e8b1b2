/*
 * Binds a list of StoppageReportObject values to stoppage_report_item rows, one row per element.
 * Each row gets the start, end, location and duration strings written into four text views, all in
 * the custom font. The constructor only stores its arguments. The inflater, taken from the
 * activity, and the font, loaded through cont, are created on the first getView call and kept for
 * every later row.
 */
package com.calratra.ambitpro.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calratra.ambitpro.R;

import java.util.List;

/**
 * Adapter for stoppage report rows: start and end date, location and duration.
 */
public class StoppageReportAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<StoppageReportObject> stoppageReportList;
    Context cont;
    Typeface typeface;

    public StoppageReportAdapter(Activity activity, List<StoppageReportObject> stoppageReportList, Context cont) {
        this.activity = activity;
        this.stoppageReportList = stoppageReportList;
        this.cont = cont;
    }

    @Override
    public int getCount() {
        return stoppageReportList.size();
    }

    @Override
    public Object getItem(int position) {
        return stoppageReportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched from the activity only on the first call; every later row reuses the same
        // inflater.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stoppage_report_item, null);
        }

        // The font asset is read once and cached in the field, so later rows reuse this instance
        // instead of loading the file again.
        if (typeface == null)
            typeface = Typeface.createFromAsset(cont.getAssets(), "fonts/myfonts.ttf");

        TextView stop_start = (TextView) convertView.findViewById(R.id.tv_stop_start);
        stop_start.setTypeface(typeface);
        TextView stop_end = (TextView) convertView.findViewById(R.id.tv_stop_end);
        stop_end.setTypeface(typeface);
        TextView stop_location = (TextView) convertView.findViewById(R.id.tv_stop_location);
        stop_location.setTypeface(typeface);
        TextView stop_duration = (TextView) convertView.findViewById(R.id.tv_stop_duration);
        stop_duration.setTypeface(typeface);

        // All four texts are set on every call, so a recycled row never keeps values from the
        // position it showed before.
        StoppageReportObject stoppage = stoppageReportList.get(position);
        stop_start.setText(stoppage.getStart_date());
        stop_end.setText(stoppage.getEnd_date());
        stop_location.setText(stoppage.getLocation());
        stop_duration.setText(stoppage.getDuration());

        return convertView;
    }

}
