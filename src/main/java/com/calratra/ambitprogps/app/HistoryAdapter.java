/*
 * Builds one list row for each trip in a History list: start and end time, start and last
 * location, duration, distance, maximum speed, and a moving or halted status label. The inflater
 * is fetched lazily from the activity and recycled views are reused. Child views are looked up on
 * every bind.
 */
package com.calratra.ambitprogps.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calratra.ambitprogps.R;
import com.calratra.ambitpro.app.History;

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
    public Object getItem(int location) {
        return tripList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
  
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.history_list_item, null);

        TextView tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
        TextView tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
        TextView tv_start_location = (TextView) convertView.findViewById(R.id.tv_start_location);
        TextView tv_last_location = (TextView) convertView.findViewById(R.id.tv_last_location);
        TextView tv_snippest = (TextView) convertView.findViewById(R.id.tv_snippest);
        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        TextView tv_speed2 = (TextView) convertView.findViewById(R.id.tv_speed2);
        TextView vstatus = (TextView) convertView.findViewById(R.id.vstatus);


        // date holds start and end time separated by '#'
         String[] split_s = tripList.get(position).getDate().split("#");

        // getDate must contain a '#': "08:00#09:15" gives start "08:00" and end "09:15". Without
        // one, split_s has a single element and reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        tv_start_time.setText(split_s[0]);
        tv_end_time.setText(split_s[1]);

        String st_loc=tripList.get(position).getStart_location();
        String end_location = tripList.get(position).getEnd_location();

        // getStatus must not be null, since equals is called on it. Only an exact "Moving" or
        // "Halted" sets the label; any other value leaves the text and colour the recycled row
        // already showed.
        String status_stat = tripList.get(position).getStatus();
        if(status_stat.equals("Moving")){
            vstatus.setTextColor(Color.parseColor("#33cc33"));
            vstatus.setText("Moving");
        }else if(status_stat.equals("Halted")){
            vstatus.setTextColor(Color.parseColor("#ff6c60"));
            vstatus.setText("Halted");
        }

        // A trip with no start location shows its end location in both places.
        if(st_loc == null || st_loc.equals("")){
            st_loc=end_location;
        }

        tv_start_location.setText(st_loc);
        tv_last_location.setText(end_location);
        // Duration, distance and maximum speed are shown exactly as History returns them, with no
        // unit added.
        tv_snippest.setText(tripList.get(position).getDuration());
        tv_distance.setText(tripList.get(position).getDistance());
        tv_speed2.setText(tripList.get(position).getMax_speed());

        return convertView;
    }
}
