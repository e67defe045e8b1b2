/*
 * Supplies the home-screen widget's list rows. The widget host asks this service for a factory. On
 * each data refresh the factory fetches the logged-in user's vehicles from the backend as a JSON
 * array, keeps their names and statuses in two parallel lists, and builds one row per index from
 * them. Around each fetch it broadcasts actions to NewAppWidget, so the provider can hide its
 * refresh button, record the update time and show the button again.
 */
package com.calratra.ambitpro.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calratra.ambitpro.R;
import com.calratra.ambitpro.app.NewAppWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Remote adapter of the widget list: one row per vehicle of the logged-in user, with its name and
 * status.
 */
public class ListViewWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets a fresh factory with empty lists; getCount stays 0 until
        // onDataSetChanged fills them.
        return new ListViewRemoteViewsFactory(getApplicationContext());
    }

    static class ListViewRemoteViewsFactory implements RemoteViewsFactory {

        private static final String TAG = "ListViewWidgetService";

        private Context context;
        /**
         * Parallel lists: index i of vehicle_names and index i of vehicle_status describe the same
         * vehicle, and getViewAt reads both at the same position.
         */
        private ArrayList<String> vehicle_names = new ArrayList<>();
        private ArrayList<String> vehicle_status = new ArrayList<>();

        ListViewRemoteViewsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        /**
         * Runs off the main thread: loads the user's vehicles from the backend. The refresh button
         * is hidden while loading, then shown again with the update time.
         */
        @Override
        public void onDataSetChanged() {
            sendToWidget(NewAppWidget.HIDE_REFRESH_BUTTON_ACTION);

            // Rows are collected in local lists and assigned to the fields only once the fetch has
            // ended, so the fields hold the previous rows throughout the network call.
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> status = new ArrayList<>();

            SharedPreferences prefs = context.getSharedPreferences("calratra", Context.MODE_PRIVATE);
            String uid = prefs.getString("uid", null);

            // nobody logged in: no rows, so the widget shows its empty view
            if (uid != null) {
                try {
                    // The uid is URL-encoded, so characters such as '&' or spaces cannot break the
                    // query string.
                    URL url = new URL("http://203.0.113.10/app_apis/getVeh.php?user_id=" + URLEncoder.encode(uid, "UTF-8"));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // The whole body is read line by line into one string before parsing. The line
                    // breaks are dropped, which JSON parsing does not need.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                    urlConnection.disconnect();

                    // Throws JSONException if the body is not a JSON array. That error and any
                    // read error are only logged, and the rows collected before the error are
                    // kept.
                    JSONArray response = new JSONArray(result.toString());
                    // the first element only carries the vehicle count; vehicles follow from index 1
                    for (int i = 1; i < response.length(); i++) {
                        // For a response of three elements, indexes 1 and 2 become two rows. An
                        // element lacking asset_name or status throws JSONException and stops the
                        // loop there.
                        JSONObject vehicle = response.getJSONObject(i);
                        names.add(vehicle.getString("asset_name"));
                        status.add(vehicle.getString("status"));
                    }
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "Vehicle list error: " + e.getMessage());
                }
            }

            vehicle_names = names;
            vehicle_status = status;

            // Sent only after the new lists are in place, so the update time and the returned
            // refresh button follow a finished load, whether it failed or not.
            sendToWidget(NewAppWidget.UPDATE_TIME_ACTION);
            sendToWidget(NewAppWidget.SHOW_REFRESH_BUTTON_ACTION);
        }

        /**
         * Explicit broadcast to the widget provider class; NewAppWidget decides what each action
         * does.
         */
        private void sendToWidget(String action) {
            Intent intent = new Intent(context, NewAppWidget.class);
            intent.setAction(action);
            context.sendBroadcast(intent);
        }

        @Override
        public void onDestroy() {
            vehicle_names.clear();
            vehicle_status.clear();
        }

        @Override
        public int getCount() {
            return vehicle_names.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            row.setTextViewText(R.id.widget_item_name, vehicle_names.get(position));
            row.setTextViewText(R.id.widget_item_status, vehicle_status.get(position));

            // filled into the provider's click template, which opens MainActivity
            Intent fillInIntent = new Intent();
            // Only the position travels in the fill-in intent. The receiver gets an index into the
            // list as it stood when the row was built, not a vehicle id.
            fillInIntent.putExtra(NewAppWidget.EXTRA_ITEM, position);
            row.setOnClickFillInIntent(R.id.widget_item, fillInIntent);

            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view while the rows are built.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses widget_list_item, so one view type is enough.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, so they keep naming the same vehicle only while a refresh returns
            // the vehicles in the same order.
            return true;
        }
    }
}
