/*
 * RecyclerView adapter that binds each vehicle in the list to a grid_item view wrapped in
 * Second_h.ViewHolder. For each position it writes name, location, update time, status text and
 * icon. It also picks a background and speed visibility from the status text, using the same rules
 * as DashboardVehicleListAdapter's list rows.
 */
package com.calratra.ambitprogps.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calratra.ambitprogps.R;
import com.calratra.ambitprogps.Second_h;
import com.calratra.ambitpro.app.Objectv;

import java.util.ArrayList;

public class HLVAdapter extends RecyclerView.Adapter<Second_h.ViewHolder>  {

    Context context;
    /**
     * The caller's list is kept as given, so later changes to it appear only after the caller
     * notifies this adapter.
     */
    ArrayList<Objectv> _objs;
    Integer imgI;

    public HLVAdapter(Context ctx, ArrayList<Objectv> objs, Integer imgI) {
        context = ctx;
        _objs= objs;
        this.imgI=imgI;
    }

    @Override
    public Second_h.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //create a new view
        // attachToRoot is false so grid_item keeps its layout params and RecyclerView adds the
        // view itself.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.grid_item, viewGroup, false);
        return new Second_h.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(Second_h.ViewHolder holder, int position) {
        // Each field is read through _objs.get(position), so position must be below getItemCount.
        holder.object_name.setText(_objs.get(position).getObject_name());
        holder.object_location.setText(_objs.get(position).getObject_location());
        holder.object_update_time.setText(_objs.get(position).getObject_update_time());
        holder.object_status_duration.setText(_objs.get(position).getObject_status_duration());

        // Status is matched by substring in this order, and only "Moving" shows speed; for
        // example, 60 becomes "60 km/h". Text containing none of the four words leaves the
        // recycled holder's speed visibility and background as they were.
        if (_objs.get(position).getObject_status_duration().contains("Moving")) {
            holder.object_speed.setVisibility(View.VISIBLE);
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
        return this._objs.size();
    }


}
