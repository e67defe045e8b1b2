/*
 * Turns a list of Notification items into list rows. Each row shows the vehicle name and id, the
 * description split into an event type and a location, the time, and an icon chosen by keywords in
 * the description. Rows are recycled, so each binding resets every view it touches.
 */
package com.calratra.ambitpro.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calratra.ambitpro.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Notification> notificationList;
    Typeface typeface;
    Context context;
    /**
     * Keeps references, not copies, so later changes to the caller's list show up in getCount and
     * getView.
     */
    public NotificationAdapter(Activity activity, List<Notification> notificationList, Context context) {
        this.activity = activity;
        this.notificationList = notificationList;
        this.context=context;
    }
 
    @Override
    public int getCount() {
        return notificationList.size();
    }
 
    @Override
    public Object getItem(int location) {
        return notificationList.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        // The inflater is looked up once, on the first row bound, and then reused.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.notification_list_item, null);

        // The font is loaded from the assets each time a row is bound and applied to all four text
        // views.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myfonts.ttf");
        TextView veh_name = (TextView) convertView.findViewById(R.id.veh_name);
        veh_name.setTypeface(typeface);
        TextView desc = (TextView) convertView.findViewById(R.id.message);
        desc.setTypeface(typeface);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        time.setTypeface(typeface);
        TextView noti_type = (TextView) convertView.findViewById(R.id.notitype);
        noti_type.setTypeface(typeface);

        veh_name.setText(notificationList.get(position).getVeh_name()+" "+notificationList.get(position).getVeh_id());
        String descc = notificationList.get(position).getDescc();


        // Description is "<type> at <location>"; split into the two parts at the first word "at".
        String noti_desc[] = (notificationList.get(position).getDescc()).split("\\bat\\b",2);
        // Without the word "at" the whole text is the type and the location reads "Location : NA".
        if(noti_desc.length==2) {
            // The type part is not trimmed: "Overspeeding at Gate 5" gives the type "Overspeeding
            // " and the location "Gate 5".
            noti_type.setText(noti_desc[0]);
            desc.setText(noti_desc[1].trim());
        }
        else{
            noti_type.setText(notificationList.get(position).getDescc());
            desc.setText("Location : NA");
        }

        // The date and time string is shown exactly as stored.
        time.setText(notificationList.get(position).getDatetime());



        ImageView imageView = (ImageView) convertView.findViewById(R.id.noti_image);
        // Clears the icon left by a recycled row, so rows whose text matches no keyword show no
        // image.
        imageView.setImageDrawable(null);
        // Checks are case-sensitive, run on the whole description (location part included) and
        // stop at the first match, so "Ignition" wins over the later keywords; an Ignition text
        // with neither "ON" nor "OFF" leaves the image empty.
        if(descc.contains("Ignition"))
        {
            if(descc.contains("ON")){

                imageView.setImageResource(R.drawable.icon_ignition_on);
            }
            else if(descc.contains("OFF")){
                imageView.setImageResource(R.drawable.icon_ignition_off);
            }


        }
        else if(descc.contains("Overspeeding")){
            imageView.setImageResource(R.drawable.speedometer);
        }
        else if(descc.contains("POI")){
            Log.e("POI Alert",descc);
            imageView.setImageResource(R.drawable.icon_poi);

        }
        else if(descc.contains("entered")){
            imageView.setImageResource(R.drawable.geofence_in_icon);
        }
        else if(descc.contains("exit")){
            imageView.setImageResource(R.drawable.geofence_out_icon);
        }

        return convertView;
    }



}
