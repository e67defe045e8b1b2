/*
 * Shows one History trip per list row: start and end time, start and last location, duration,
 * distance, maximum speed and a colored status. Rows are recycled through convertView, and the
 * child views are looked up again on every bind.
 */
package com.calratra.ambitpro.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calratra.ambitpro.R;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private static final String TAG = HistoryAdapter.class.getSimpleName();

    private Activity activity;
    private LayoutInflater inflater;
    private List<History> tripList;

    public HistoryAdapter(Activity activity, List<History> tripList) {
        this.activity = activity;
        this.tripList = tripList;
    }

    @Override
    public int getCount() {
        return tripList.size();
    }

    @Override
    public Object getItem(int i) {
        return tripList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a missing row is inflated; recycled rows keep their views.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.history_list_item, null);

        TextView tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
        TextView tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
        TextView tv_start_location = (TextView) convertView.findViewById(R.id.tv_start_location);
        TextView tv_last_location = (TextView) convertView.findViewById(R.id.tv_last_location);
        TextView tv_snippest = (TextView) convertView.findViewById(R.id.tv_snippest);
        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed2);
        TextView status = (TextView) convertView.findViewById(R.id.vstatus);


        String date = tripList.get(position).getDate();

        // The date holds both times joined by '#': "10:00#11:30" gives start "10:00" and end
        // "11:30". A value without '#' has no arr[1], so that line throws
        // ArrayIndexOutOfBoundsException.
        String arr[] = date.split("#");
        tv_start_time.setText(arr[0]);
        tv_end_time.setText(arr[1]);


        String start_loc = tripList.get(position).getStart_location();
        String end_loc = tripList.get(position).getEnd_location();

        String state = tripList.get(position).getStatus();
        // Only the exact values Moving and Halted set the status; any other value leaves the
        // recycled row's previous text and color, and a null status throws on equals.
        if (state.equals("Moving")) {
            status.setTextColor(Color.parseColor("#33cc33"));
            status.setText("Moving");
        } else if (state.equals("Halted")) {
            status.setTextColor(Color.parseColor("#ff6c60"));
            status.setText("Halted");
        }

        // A missing or empty start location shows the end location instead, so the start field
        // is never blank.
        if (start_loc == null || start_loc.equals(""))
            tv_start_location.setText(end_loc);
        else
            tv_start_location.setText(start_loc);
        // The last-location field always shows the end location, even when it was also copied into
        // the start field above.
        tv_last_location.setText(end_loc);

        // The trip duration goes into the tv_snippest view.
        tv_snippest.setText(tripList.get(position).getDuration());
        tv_distance.setText(tripList.get(position).getDistance());
        tv_speed.setText(tripList.get(position).getMax_speed());

        return convertView;
    }

}
