/*
 * Feeds the navigation drawer's list. Each Items entry becomes one drawer_list_item row, with its
 * icon and title taken from that entry and the title set in the custom font. The adapter reads the
 * caller's list directly, so the count and the rows follow whatever that list holds when the list
 * view asks.
 */
package com.calratra.ambitpro.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calratra.ambitpro.R;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: icon and title of each entry.
 */
public class DrawerListAdapter extends BaseAdapter {
    private ArrayList<Items> items;
    private LayoutInflater inflater;
    Typeface typeface;

    public DrawerListAdapter(Context context, ArrayList<Items> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Loaded once per adapter and applied to every row's title, so the font asset is not read
        // again for each row.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myfonts.ttf");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only points at the same entry while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its icon and title are both overwritten below, so
        // nothing from an earlier position survives.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.drawer_item_title);
        title.setTypeface(typeface);

        icon.setImageResource(items.get(position).getIcon());
        title.setText(items.get(position).getTitle());

        return convertView;
    }
}
