/*
 * RecyclerView adapter that shows each Objectv record in a grid_item card, using the ViewHolder
 * class nested in Second_h. Binding copies name, location, update time and status text, then picks
 * the status background and speed visibility by searching the status text for a keyword, the same
 * rule the dashboard list adapter uses, and finally sets the icon bitmap.
 */
package com.calratra.ambitpro.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calratra.ambitpro.R;
import com.calratra.ambitpro.Second_h;

import java.util.ArrayList;

public class HLVAdapter extends RecyclerView.Adapter<Second_h.ViewHolder> {

    ArrayList<Objectv> _objs;
    Context context;
    Integer imgI;

    public HLVAdapter(Context ctx, ArrayList<Objectv> objs, Integer imgI) {
        context = ctx;
        _objs = objs;
        this.imgI = imgI;
    }

    @Override
    public Second_h.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving the attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new Second_h.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Second_h.ViewHolder holder, int position) {
        holder.object_name.setText(_objs.get(position).getObject_name());
        holder.object_location.setText(_objs.get(position).getObject_location());
        holder.object_update_time.setText(_objs.get(position).getObject_update_time());
        holder.object_status_duration.setText(_objs.get(position).getObject_status_duration());

        // The first matching word wins; a status containing none of the four leaves speed
        // visibility and background as the holder's previous bind set them.
        if (_objs.get(position).getObject_status_duration().contains("Moving")) {
            holder.object_speed.setVisibility(View.VISIBLE);
            // Speed is shown only while moving, with units added: 42 shows as "42 km/h".
            holder.object_speed.setText(_objs.get(position).getObject_speed() + " km/h");
            holder.object_status_duration.setBackgroundResource(R.drawable.moving_status_background);

        } else if (_objs.get(position).getObject_status_duration().contains("Halted")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.halted_status_background);
        } else if (_objs.get(position).getObject_status_duration().contains("Idle")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.idle_status_background);
        } else if (_objs.get(position).getObject_status_duration().contains("No Data")) {
            holder.object_speed.setVisibility(View.GONE);
            holder.object_status_duration.setBackgroundResource(R.drawable.nodata_status_background);
        }
        holder.itemIcon.setImageBitmap(_objs.get(position).getIconBitmap());
    }

    @Override
    public int getItemCount() {
        // One card per record in the list passed to the constructor.
        return _objs.size();
    }
}
