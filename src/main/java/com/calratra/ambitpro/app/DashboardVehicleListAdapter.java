/*
 * Feeds a list widget with one row per Objectv vehicle record, reusing inflated rows through a
 * ViewHolder kept as the row view's tag. Each bind writes the vehicle's name, location, update
 * time, icon and status text, then picks the status background and speed visibility by looking for
 * the words Moving, Halted, Idle or No Data in the status text. Tapping the location text reads
 * back the position and "lat,lng" string stored as tags on that view and hands them to the
 * registered customButtonListener. Filtering is delegated to the Filter passed into the
 * constructor.
 */
package com.calratra.ambitpro.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.design.widget.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calratra.ambitpro.R;
import com.calratra.ambitprogps.Second;

import java.util.ArrayList;

public class DashboardVehicleListAdapter extends BaseAdapter implements Filterable {
    private Context _context;
    private ArrayList<Objectv> _objs, tempVehicles, suggestions;
    customButtonListener customListner;
    private AssetManager assetManager;
    private BottomSheetBehavior sheetBehavior;
    private Second that;
    private Filter fltr;

    /**
     * Until a listener is set, taps on the location text do nothing, because the click handler
     * checks for null first.
     */
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public DashboardVehicleListAdapter(Context context, ArrayList<Objectv> _objs, BottomSheetBehavior bt, Second secobj, Filter fltr) {
        _context = context;
        assetManager = context.getAssets();
        this._objs = _objs;
        sheetBehavior = bt;
        that = secobj;
        this.fltr = fltr;
    }

    @Override
    public Filter getFilter() {
        return fltr;
    }

    @Override
    public int getCount() {
        return _objs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the record; getView casts it back
        // to an int to index _objs.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Typeface typeface = Typeface.createFromAsset(assetManager, "fonts/myfonts.ttf");
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objectv objModel = _objs.get((Integer) getItem(position));
        String objectName = objModel.getObject_name();


        // A null view means a fresh row: inflate it and build its holder once. A recycled row
        // reuses the holder stored in its tag, so the findViewById lookups run only on inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.dashboard_vehicle_list_item, null);


            holder = new DashboardVehicleListAdapter.ViewHolder();

            holder.object_name = (TextView) view.findViewById(R.id.item_name_txtview);
            holder.object_name.setTypeface(typeface);

            holder.object_location = (TextView) view.findViewById(R.id.object_location);
            holder.object_location.setTypeface(typeface);
            // The click handler is created once per inflated row, so it cannot capture a position;
            // it reads the tags written on each bind instead, so a recycled row reports the item
            // it currently shows.
            holder.object_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customListner != null) {
                        // Depends on the layout nesting: the location view must sit two levels
                        // below a LinearLayout row, or this cast fails.
                        LinearLayout vwParentRow = (LinearLayout) v.getParent().getParent();
                        TextView tvLocation = (TextView) vwParentRow.findViewById(R.id.object_location);
                        // The tag keyed by R.string.list_item_id holds the row position as an
                        // Integer, set on each bind below.
                        int pos = Integer.parseInt(tvLocation.getTag(R.string.list_item_id).toString());
                        String latLng = tvLocation.getTag().toString();
                        customListner.onButtonClickListner(pos, latLng);
                    }
                }
            });

            holder.object_update_time = (TextView) view.findViewById(R.id.object_update_time);
            holder.object_update_time.setTypeface(typeface);

            holder.object_status_duration = (TextView) view.findViewById(R.id.object_status_duration);
            holder.object_status_duration.setTypeface(typeface);

            holder.object_speed = (TextView) view.findViewById(R.id.object_speed);
            holder.object_speed.setTypeface(typeface);


            holder.itemIcon = (ImageView) view.findViewById(R.id.item_icon_imgview);

            view.setTag(holder);
        } else {
            holder = (DashboardVehicleListAdapter.ViewHolder) view.getTag();
        }

        // Name view tag joins id and IMEI with a comma, so the two can be split apart again on
        // ','.
        holder.object_name.setTag(objModel.getObject_id() + "," + objModel.getObject_imei());
        holder.object_name.setText(objectName);
        holder.object_location.setText(objModel.getObject_location());
        holder.object_location.setTag(R.string.list_item_id, (Integer) getItem(position));
        // Untagged slot holds the coordinates as text; latitude 12.5 and longitude 77.25 give
        // "12.5,77.25", which the click handler passes on unchanged.
        holder.object_location.setTag(objModel.getLatlong().latitude + "," + objModel.getLatlong().longitude);
        holder.object_update_time.setText(objModel.getObject_update_time());
        holder.itemIcon.setImageBitmap(objModel.getIconBitmap());
        holder.object_status_duration.setText(objModel.getObject_status_duration());

        // Checks run in order and the first word found wins. If none of the four words occurs,
        // speed visibility and background stay as the row's previous bind left them.
        if (objModel.getObject_status_duration().contains("Moving")) {
            holder.object_speed.setVisibility(View.VISIBLE);
            // Speed is shown only while moving, suffixed with units: a speed of 42 shows "42
            // km/h".
            holder.object_speed.setText(objModel.getObject_speed() + " km/h");
            holder.object_status_duration.setBackgroundResource(R.drawable.moving_status_background);

        } else if (objModel.getObject_status_duration().contains("Halted")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.halted_status_background);
        } else if (objModel.getObject_status_duration().contains("Idle")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.idle_status_background);
        } else if (objModel.getObject_status_duration().contains("No Data")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.nodata_status_background);
        }

        return view;
    }


    /**
     * Caches the child views of one row so a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        TextView object_name;
        TextView object_location;
        TextView object_update_time;
        TextView object_speed, more_btn, object_status_duration;
        ImageView itemIcon;
    }

    /**
     * Receives the row position and the "lat,lng" text of the tapped location.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }

}
