/*
 * Turns a list of VehiclePickerItem values into vehicle_picker_item rows. Each row has one text
 * view, set to the vehicle's name in the custom font. The id is stored as that view's tag, so a
 * click handler can recover both the name and the id from the row view alone, without looking back
 * into this list.
 */
package com.calratra.ambitpro.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calratra.ambitpro.R;

import java.util.ArrayList;

/**
 * Rows of the vehicle picker. Each row's item_name_txtview shows the vehicle name and carries the
 * vehicle id as its tag; the pickers read both from the clicked row.
 */
public class VehicleListAdapter extends BaseAdapter {
    private ArrayList<VehiclePickerItem> vehicles;
    private LayoutInflater inflater;
    Typeface typeface;

    public VehicleListAdapter(Context context, ArrayList<VehiclePickerItem> vehicles) {
        this.vehicles = vehicles;
        this.inflater = LayoutInflater.from(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myfonts.ttf");
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vehicle_picker_item, parent, false);
        }

        TextView item_name_txtview = (TextView) convertView.findViewById(R.id.item_name_txtview);
        item_name_txtview.setTypeface(typeface);
        item_name_txtview.setText(vehicles.get(position).getName());
        // The tag is set on every call, so a recycled row always carries the id of the position it
        // now shows, matching its text.
        item_name_txtview.setTag(vehicles.get(position).getId());

        return convertView;
    }
}
