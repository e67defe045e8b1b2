/*
 * Builds one list row per tracked vehicle. A row is inflated once, and its child views are cached
 * in a ViewHolder. Each later call writes the vehicle's name, address, update time, status text
 * and icon, plus its speed when it is moving. Rows carry identifiers in view tags: the name view
 * holds id and IMEI, and the location view holds the row position and the coordinates. Tapping the
 * location text reads those tags back and passes them to the registered customButtonListener.
 * Filtering is left to the Filter the caller supplies.
 */
package com.calratra.ambitprogps.app;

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

import com.calratra.ambitprogps.R;
import com.calratra.ambitprogps.Second;
import com.calratra.ambitpro.app.Objectv;

import java.util.ArrayList;

public class DashboardVehicleListAdapter extends BaseAdapter implements Filterable {
    private Context _context;
    private ArrayList<Objectv> _objs;
    private AssetManager assetManager;
    /**
     * Null until setCustomButtonListner is called; while it is null, taps on the location text do
     * nothing.
     */
    customButtonListener customListner;
    private Second that;
    private BottomSheetBehavior sheetBehavior;

    /**
     * Receives the row position and a "lat,lng" string, for example position 3 and "12.5,45.25".
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position,String latlng);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    private ArrayList<Objectv> tempVehicles;
    private ArrayList<Objectv> suggestions;
    private Filter fltr;


    @Override
    public Filter getFilter() {
        return this.fltr;
    }

    public DashboardVehicleListAdapter(Context context, ArrayList<Objectv> objs, BottomSheetBehavior sheetBehavior, Second that,Filter fltr) {
        this._context = context;
        assetManager = context.getAssets();
        this._objs = objs;
        this.sheetBehavior = sheetBehavior;
        this.that = that;
        this.fltr = fltr;
    }

    @Override
    public int getCount() {
        return _objs.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Typeface myfonts = Typeface.createFromAsset(assetManager, "fonts/myfonts.ttf");
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) _context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        Objectv rowItem = _objs.get((Integer) getItem(position));
        String objname = rowItem.getObject_name();


        // Only a newly inflated view gets its children looked up, fonts set and click listener
        // attached; a recycled view reuses the holder stored in its tag below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dashboard_vehicle_list_item, null);
            holder = new ViewHolder();

            holder.object_name = (TextView) convertView.findViewById(R.id.item_name_txtview);
            holder.object_name.setTypeface(myfonts);

            holder.object_location = (TextView) convertView.findViewById(R.id.object_location);
            holder.object_location.setTypeface(myfonts);
            holder.object_location.setOnClickListener(new View.OnClickListener() {

                // The listener is attached once per inflated view, so it reads position and
                // coordinates from tags at click time instead of capturing them; a recycled row
                // therefore reports the vehicle it currently shows.
                @Override
                public void onClick(View v) {
                    // get position and lat/lng from the row's location view tags
                    if(customListner!=null)
                    {
                        // Assumes the location view sits two levels below a LinearLayout row; any
                        // other layout nesting makes this cast throw ClassCastException.
                        LinearLayout vwParentRow = (LinearLayout)v.getParent().getParent();
                        TextView tvLocation=(TextView)vwParentRow.findViewById(R.id.object_location);

                        // The position tag is stored under the R.string.list_item_id key, apart
                        // from the plain tag that holds the coordinates read next.
                        int pos=Integer.parseInt(tvLocation.getTag(R.string.list_item_id).toString());

                        String latLng=tvLocation.getTag().toString();
                        customListner.onButtonClickListner(pos,latLng);
                    }
                }
            });


            holder.object_update_time = (TextView) convertView.findViewById(R.id.object_update_time);
            holder.object_update_time.setTypeface(myfonts);

            holder.object_status_duration = (TextView) convertView.findViewById(R.id.object_status_duration);
            holder.object_status_duration.setTypeface(myfonts);

            holder.object_speed = (TextView) convertView.findViewById(R.id.object_speed);
            holder.object_speed.setTypeface(myfonts);

            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon_imgview);


            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        // Tag is "id,imei"; for example, object id 7 with IMEI X1 gives "7,X1".
        holder.object_name.setTag(rowItem.getObject_id()+","+rowItem.getObject_imei());
        holder.object_name.setText(objname);

        holder.object_location.setText(rowItem.getObject_location());
        // Both tags are rewritten on every bind so a recycled row's click handler sees this row's
        // values: the keyed tag is the position, the plain tag is "latitude,longitude".
        holder.object_location.setTag(R.string.list_item_id,(Integer) getItem(position));
        holder.object_location.setTag(rowItem.getLatlong().latitude+","+rowItem.getLatlong().longitude);

        holder.object_update_time.setText(rowItem.getObject_update_time());
        holder.itemIcon.setImageBitmap(rowItem.getIconBitmap());
        holder.object_status_duration.setText(rowItem.getObject_status_duration());

        // Status text is matched by substring in this order, so text containing both "Moving" and
        // "Halted" takes the moving style. Speed shows only for moving vehicles; for example,
        // speed 42 becomes "42 km/h". Text containing none of the four words leaves speed
        // visibility and background as the view last had them.
        if (rowItem.getObject_status_duration().contains("Moving")) {
            holder.object_speed.setVisibility(View.VISIBLE);
            holder.object_speed.setText(rowItem.getObject_speed() + " km/h");
            holder.object_status_duration.setBackgroundResource(R.drawable.moving_status_background);
        } else if (rowItem.getObject_status_duration().contains("Halted")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.halted_status_background);
        } else if (rowItem.getObject_status_duration().contains("Idle")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.idle_status_background);
        } else if (rowItem.getObject_status_duration().contains("No Data")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.nodata_status_background);
        }


        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView object_name;
        TextView object_location;
        TextView object_update_time;
        TextView object_speed;
        TextView object_status_duration;
        ImageView itemIcon;
        TextView more_btn;
    }
}
