/*
 * Shows distance-report rows in a list. Each DistanceReportObject becomes one row with start and
 * end date, start and end location, and distance in kilometres. The layout inflater is fetched
 * lazily from the activity and recycled views are reused. Child views are still looked up and
 * given the bundled font on every bind.
 */
package com.calratra.ambitprogps.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calratra.ambitprogps.R;

import java.util.List;

public class DistanceReportAdapter  extends BaseAdapter {
    private Activity activity;
    /**
     * Used to load the font asset; the inflater comes from activity instead.
     */
    Context cont;
    private LayoutInflater inflater;
    private List<DistanceReportObject> distanceReportList;
    Typeface typeface;

    public DistanceReportAdapter(Activity activity, List<DistanceReportObject> distanceReportList, Context cont) {
        this.activity = activity;
        this.distanceReportList = distanceReportList;
        this.cont=cont;
    }

    @Override
    public int getCount() {
        return distanceReportList.size();
    }

    @Override
    public Object getItem(int location) {
        return distanceReportList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Looked up on first use and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.distance_report_item_2, null);

        typeface = Typeface.createFromAsset(cont.getAssets(), "fonts/myfonts.ttf");

        TextView start_date = (TextView) convertView.findViewById(R.id.tv_start_date);
        start_date.setTypeface(typeface);

        TextView end_date = (TextView) convertView.findViewById(R.id.tv_end_date);
        end_date.setTypeface(typeface);

        TextView start_location = (TextView) convertView.findViewById(R.id.tv_start_location);
        start_location.setTypeface(typeface);

        TextView end_location = (TextView) convertView.findViewById(R.id.tv_end_location);
        end_location.setTypeface(typeface);

        TextView distance = (TextView) convertView.findViewById(R.id.tv_distance);
        distance.setTypeface(typeface);

        start_date.setText(distanceReportList.get(position).getObject_start_date());
        start_location.setText(distanceReportList.get(position).getObject_start_location());

        end_date.setText(distanceReportList.get(position).getObject_end_date());
        end_location.setText(distanceReportList.get(position).getObject_end_location());

        // Distance is shown as given with " km" appended; for example, "12.4" becomes "12.4 km",
        // and a null distance shows "null km".
        distance.setText(distanceReportList.get(position).getObject_distance()+" km");

        // The row position is stored as a String tag on the distance view; for example, position 3
        // gives "3".
        distance.setTag(""+position);

        return convertView;
    }

}
