/*
 * Binds a list of DistanceReportObject entries to a list view, one row per entry showing start and
 * end date, start and end location, and distance. The layout inflater is fetched from the activity
 * on the first getView and kept. Rows are recycled through convertView, but the child views are
 * looked up again and the asset font is applied again on every bind.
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

public class DistanceReportAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<DistanceReportObject> distanceReportList;
    /**
     * Supplies the asset manager for the row font; the activity is used only for the inflater.
     */
    Context cont;
    Typeface typeface;

    public DistanceReportAdapter(Activity activity, List<DistanceReportObject> distanceReportList, Context cont) {
        this.activity = activity;
        this.distanceReportList = distanceReportList;
        this.cont = cont;
    }

    @Override
    public int getCount() {
        return distanceReportList.size();
    }

    @Override
    public Object getItem(int position) {
        return distanceReportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched once and kept for later calls.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Only a missing row is inflated; a recycled row keeps its views and just gets new
            // text below.
            convertView = inflater.inflate(R.layout.distance_report_item_2, null);
        }

        typeface = Typeface.createFromAsset(cont.getAssets(), "fonts/myfonts.ttf");

        TextView object_start_date = (TextView) convertView.findViewById(R.id.tv_start_date);
        object_start_date.setTypeface(typeface);
        TextView object_end_date = (TextView) convertView.findViewById(R.id.tv_end_date);
        object_end_date.setTypeface(typeface);

        TextView object_start_location = (TextView) convertView.findViewById(R.id.tv_start_location);
        object_start_location.setTypeface(typeface);

        TextView object_end_location = (TextView) convertView.findViewById(R.id.tv_end_location);
        object_end_location.setTypeface(typeface);

        TextView object_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        object_distance.setTypeface(typeface);


        object_start_date.setText(distanceReportList.get(position).getObject_start_date());
        object_start_location.setText(distanceReportList.get(position).getObject_start_location());
        object_end_date.setText(distanceReportList.get(position).getObject_end_date());
        object_end_location.setText(distanceReportList.get(position).getObject_end_location());
        // Distance text gets a unit suffix: "12.4" shows as "12.4 km".
        object_distance.setText(distanceReportList.get(position).getObject_distance() + " km");
        // The row position is stored on the distance view as a string, position 3 giving "3".
        object_distance.setTag(position + "");

        return convertView;
    }

}
