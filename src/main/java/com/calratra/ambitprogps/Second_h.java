/*
 * Shows a user's vehicles both as markers on a Google map and as a horizontal card list, fetched
 * as one JSON array from a web endpoint. onCreate reads the stored user id and the optional status
 * filter, builds the status car bitmaps and asks for the map. onMapReady then starts LoadData,
 * whose Volley callback adds one marker and one list item per vehicle that has coordinates, fits
 * the camera to them and sets the list adapter. Markers and list items are added in the same step,
 * so index i in each refers to the same vehicle, and marker clicks and card clicks both rely on
 * that to move between map and list. The map, marker list, recycler view and context are kept in
 * static fields so the static ViewHolder can reach them.
 */
package com.calratra.ambitprogps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.calratra.ambitprogps.app.HLVAdapter;
import com.calratra.ambitprogps.app.ItemClickListener;
import com.calratra.ambitpro.app.Objectv;
import com.calratra.ambitpro.drawerr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Second_h extends drawerr implements OnMapReadyCallback {

    /**
     * Set in onCreate; the ViewHolder's typeface initializer reads it, so holders can only be
     * built after onCreate has run.
     */
    static Context context;
    static int last_selection = -1;
    protected String uid;
    Context cntx = this;
    Drawable drawable;
    int color_res;
    /**
     * Vehicles shown in the card list, in the same order as markers; recreated empty on each
     * onCreate.
     */
    protected static ArrayList<Objectv> list_items;
    /**
     * Static so the static ViewHolder and the marker click listener can scroll it.
     */
    static RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    Bitmap img_bitmap;
    Typeface typeface;
    /**
     * Status filter from the launching intent; null or "NA" shows every vehicle, and any other
     * value keeps only vehicles whose status equals it.
     */
    protected String listtype = "NA";
    /**
     * Car icons per status, built once by initCarBitmap from ic_car and reused for every marker
     * and list row.
     */
    Bitmap carMovingBitmap;
    Bitmap carHaltedBitmap;
    Bitmap carIdleBitmap;
    Bitmap carNoDataBitmap;
    private int currentApiVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded before initCarBitmap, which converts and recolours this drawable.
        drawable = getApplication().getResources().getDrawable(R.drawable.ic_car);
        initCarBitmap();

        getLayoutInflater().inflate(R.layout.activity_second_h, mainLay);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
        uid = pref.getString("uid", null);

        // Null when the intent carries no such extra; LoadData treats null like "NA".
        listtype = getIntent().getStringExtra("listtype");

        ImageView img_switch_btn2 = (ImageView) findViewById(R.id.img_switch_btn2);
        img_switch_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than satellite switches to satellite, so hybrid or terrain also
                // go to satellite; relies on mMap, which onMapReady assigns.
                if(mMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        // Must exist before LoadData adds markers; LoadData only starts from onMapReady, which
        // comes after this.
        markers = new ArrayList<>();

        context = getApplicationContext();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        color_res = getResources().getColor(R.color.list_item_selected);
        // Immersive sticky flags need API 19; on older devices the system bars stay visible.
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system clears the fullscreen bit, for example after the user swipes
                    // the bars in, the same flags are set again so the activity returns to full
                    // screen.
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Loading starts in onMapReady rather than here because markers need a GoogleMap instance.
        mapFragment.getMapAsync(this);

        list_items = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Horizontal, non-reversed list; the adapter is attached later by LoadData once data
        // arrives.
        mLayoutManager = new LinearLayoutManager(this,  LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Wraps a Volley request in an AsyncTask; Volley does the network work and delivers the
     * callbacks, so the task itself only builds and queues the request.
     */
    class LoadData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The query carries the user id read from preferences in onCreate.
                final String url = "http://203.0.113.10/app_apis/getVeh.php?user_id=" + uid;



                // A new queue per load; it is stopped in both the success and the error callback
                // so its threads do not outlive this one request.
                RequestQueue queue = Volley.newRequestQueue(cntx);

                JsonArrayRequest request = new JsonArrayRequest
                        (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    // The first element only carries the vehicle count; vehicles follow from index 1
                                    String vehicle_count = response.getJSONObject(0).getString("vehicle_count");
                                    Toast.makeText(cntx, vehicle_count, Toast.LENGTH_LONG).show();
                                    LatLngBounds bounds;
                                    LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                                    boolean hasBounds = false;
                                    // Starts at 1 because index 0 holds only the count; an array
                                    // of length 1 yields no markers and an empty list.
                                    for (int i = 1; i < response.length(); i++) {
                                        JSONObject individualObject = response.getJSONObject(i);

                                        String vehicle_name = individualObject.getString("asset_name");

                                        // asset_id must be a decimal integer string.
                                        int asset_id = Integer.parseInt(individualObject.getString("asset_id"));
                                        String asset_imei = individualObject.getString("asset_imei");
                                        String last_location = individualObject.getString("last_location");
                                        String duration = individualObject.getString("dur");
                                        String speed = individualObject.getString("speed");
                                        String status = individualObject.getString("status");
                                        String status_dur = individualObject.getString("status_dur");

                                        // Example: listtype "Moving" with status "Halted" skips
                                        // the vehicle, while listtype null or "NA" lets every
                                        // vehicle through.
                                        if (listtype == null || (listtype.equals(null)) || listtype == "NA" || listtype.equals("NA") || (listtype.equals(status))) {
                                            String ignition = individualObject.getString("ignition");
                                            String power = individualObject.getString("power");
                                            String angle = individualObject.getString("angle");

                                            // A missing heading, sent as "null" or empty, becomes
                                            // 0 so parseFloat gets a number and the icon is drawn
                                            // unrotated.
                                            if (angle.equals("null") || angle == "null" || angle.equals("") || angle == "" || angle.equals(null) || angle == null) {
                                                angle = "0";
                                            }
                                            Float F_angle = Float.parseFloat(angle);
                                            Double latitude = 0.0, longitude = 0.0;
                                            // A vehicle whose latitude is empty or "null" gets no
                                            // marker and no list item; the same holds for
                                            // longitude below.
                                            if (individualObject.getString("latitude").equals(null) || individualObject.getString("latitude").equals("") || individualObject.getString("latitude") == null || individualObject.getString("latitude") == "" || individualObject.getString("latitude").equals("null")) {
                                            } else {
                                                latitude = Double.parseDouble(individualObject.getString("latitude"));
                                                if (individualObject.getString("longitude").equals(null) || individualObject.getString("longitude").equals("") || individualObject.getString("longitude") == null || individualObject.getString("longitude") == "" || individualObject.getString("longitude").equals("null")) {
                                                } else {
                                                    longitude = Double.parseDouble(individualObject.getString("longitude"));
                                                    // Marker and list item are added in this same
                                                    // branch, which keeps markers and list_items
                                                    // index-aligned.
                                                    Marker vehMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
                                                    vehMarker.setIcon(BitmapDescriptorFactory.fromBitmap((getMarkerIconWithLabel(getApplicationContext(), "", status, vehicle_name, F_angle))));
                                                    // An anchor near the centre puts the middle of the
                                                    // rotated car icon on the position rather than its
                                                    // bottom edge.
                                                    vehMarker.setAnchor(0.5f, 0.51f);
                                                    markers.add(vehMarker);

                                                    // Only vehicles with a marker widen the bounds;
                                                    // hasBounds keeps build() from being called on an
                                                    // empty builder, which throws.
                                                    boundsBuilder.include(new LatLng(latitude, longitude));
                                                    hasBounds = true;
                                                    // Resource id stored with the item; it stays 0 for a
                                                    // status outside the four handled.
                                                    long image = 0;
                                                    if (status.equals("Moving")) {
                                                        img_bitmap = carMovingBitmap;
                                                        image = R.drawable.marker_car_green;
                                                    } else if (status.equals("Halted")) {
                                                        img_bitmap = carHaltedBitmap;
                                                        image = R.drawable.marker_car_red;
                                                    } else if (status.equals("Idle")) {
                                                        img_bitmap = carIdleBitmap;
                                                        image = R.drawable.ic_marker_car_idle_icon;
                                                    } else if (status.equals("No Data")) {
                                                        img_bitmap = carNoDataBitmap;
                                                        image = R.drawable.ic_marker_car_no_data_icon;
                                                    }
                                                    list_items.add(new Objectv(vehicle_name, asset_id, asset_imei, last_location, duration, speed, ignition, power, angle, status, status_dur, image, img_bitmap));
                                                    Log.d("Speed Data : ", vehicle_name + " " + speed + " " + status_dur);
                                                }
                                            }
                                        }
                                    }
                                    if (hasBounds) {
                                        bounds = boundsBuilder.build();
                                        // 150 px padding keeps edge markers clear of the screen
                                        // border; with a single vehicle the bounds collapse to one
                                        // point.
                                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                                    }

                                    // A new adapter over the whole list_items is set each time a
                                    // response arrives.
                                    mAdapter = new HLVAdapter(cntx, list_items, R.mipmap.ic_launcher);
                                    mRecyclerView.setAdapter(mAdapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after both success and JSON failure, ending this one-shot
                                // queue.
                                queue.stop();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", String.valueOf(error.getMessage()));
                                queue.stop();
                            }
                        }
                );
                queue.add(request);

            } catch (Exception e) {
                // Any exception while building or queueing yields null; otherwise "" is returned
                // right after queueing, before the response arrives, so onPostExecute never sees
                // load results.
                return null;
            }
            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Returns the `View` of the `AdapterView` item that corresponds to the specified position.
     *
     * @param pos The position that we want to retrieve.
     * @param listView The `ListView` we want to search.
     *
     * @return The visible `View` at the specified position, or a new one from the adapter if the
     * position is not currently visible.
     */
    public View getViewByPosition(int pos, ListView listView) {


        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Example: first visible 10 with 5 children gives last 14; pos 12 maps to child 2, while
        // pos 20 is built fresh by the adapter without a convert view and is not attached to the
        // list.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Static so the ViewHolder's click listener can move the camera; null until onMapReady.
     */
    private static GoogleMap mMap;

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here the map style is applied and a marker click scrolls the list to the matching vehicle.
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Assigned before LoadData starts, so the callback's addMarker calls have a map.
        mMap = googleMap;
        // the vehicles are loaded once the map can take their markers
        new LoadData().execute();

        // The style comes from a raw JSON resource; rotation is turned off so the map stays
        // north-up while car icons carry their own heading.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.uber_style_json));
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Works because markers and list_items share indices, so the marker's index is
                // also its card's position.
                Integer mPos = markers.indexOf(marker);
                mRecyclerView.smoothScrollToPosition(mPos);
                // Returning false lets the map also run its default handling, centring on the
                // marker and showing its info window if it has one.
                return false;
            }
        });
    }

    /**
     * Inflates lay_marker, shows the status car bitmap rotated by the heading with the vehicle
     * name as label, and renders that view through IconGenerator; for a status outside the four,
     * the image keeps the layout's default.
     */
    public Bitmap getMarkerIconWithLabel(Context context, String cat_code, String marker_status, String label, float angle) {
        final IconGenerator iconFactory = new IconGenerator(context);
        View markerView = LayoutInflater.from(context).inflate(R.layout.lay_marker, null);
        ImageView img_marker = (ImageView) markerView.findViewById(R.id.img_marker);
        TextView tv_label = (TextView) markerView.findViewById(R.id.tv_label);


        if (marker_status.equals("Moving")) {
            img_marker.setImageBitmap(carMovingBitmap);
        } else if (marker_status.equals("Halted")) {
            img_marker.setImageBitmap(carHaltedBitmap);
        } else if (marker_status.equals("Idle")) {
            img_marker.setImageBitmap(carIdleBitmap);
        } else if (marker_status.equals("No Data")) {
            img_marker.setImageBitmap(carNoDataBitmap);
        }

        // Rounded to whole degrees; for example 87.6 becomes 88.
        img_marker.setRotation(Math.round(angle));

        tv_label.setText(label);

        iconFactory.setContentView(markerView);
        // A null background removes IconGenerator's default bubble so only the inflated view is
        // drawn.
        iconFactory.setBackground(null);
        return iconFactory.makeIcon(label);
    }

    /**
     * Markers in the order LoadData added them; position i matches list_items position i.
     */
    static List<Marker> markers;

    /**
     * Binds the card views, applies the font, and routes both tap and long press to one listener
     * that zooms the map to the matching marker.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView object_name;
        /**
         * Read from the static context, which onCreate must already have set.
         */
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myfonts.ttf");
        public ImageView itemIcon;
        private ItemClickListener clickListener;
        public TextView object_location;
        public TextView object_update_time;
        public TextView object_status_duration;
        public TextView object_speed;
        public TextView more_btn;


        public ViewHolder(View view) {
            super(view);


            object_name = (TextView) view.findViewById(R.id.item_name_txtview);
            object_name.setTypeface(typeface);

            object_location = (TextView) view.findViewById(R.id.object_location);
            object_location.setTypeface(typeface);

            object_update_time = (TextView) view.findViewById(R.id.object_update_time);
            object_update_time.setTypeface(typeface);

            object_status_duration = (TextView) view.findViewById(R.id.object_status_duration);
            object_status_duration.setTypeface(typeface);

            object_speed = (TextView) view.findViewById(R.id.object_speed);
            object_speed.setTypeface(typeface);

            more_btn = (TextView) view.findViewById(R.id.more_btn);
            more_btn.setTypeface(typeface);


            // Looks up the same view again before attaching the toast listener; the font set above
            // still applies.
            more_btn = (TextView) view.findViewById(R.id.more_btn);
            more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "I am clicked.",Toast.LENGTH_LONG).show();
                }
            });
            itemIcon = (ImageView) view.findViewById(R.id.item_icon_imgview);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            // Same action for tap and long press; pos indexes markers directly, relying on their
            // shared order with list_items.
            setClickListener(new ItemClickListener() {
                @Override
                public void onClick(View v, int pos, boolean isLongClick) {
                    // Zoom 18 centred on the marker's position.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(pos).getPosition(), 18.0f));
                    markers.get(pos).setAnchor(0.5f, 0.51f);
                    mRecyclerView.smoothScrollToPosition(pos);
                }
            });


        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's position in the adapter at the time of the click.
            clickListener.onClick(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press so no normal click follows it.
            return true;
        }
    }

    /**
     * Moving keeps the drawable's own colours; each other status converts the drawable afresh,
     * swaps one exact ARGB colour for its status colour, then swaps white for black.
     */
    public void initCarBitmap(){

        carMovingBitmap = convertDrawableToBitmap(drawable);

        carHaltedBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        carHaltedBitmap = replaceColor(carHaltedBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));

        carIdleBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        carIdleBitmap = replaceColor(carIdleBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));

        carNoDataBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));
        carNoDataBitmap = replaceColor(carNoDataBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));

    }

    /**
     * For a BitmapDrawable its own bitmap is returned; anything else, such as a vector, is drawn
     * onto a new ARGB_8888 bitmap at its intrinsic size, with the drawable wrapped and mutated
     * first below Lollipop.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable)
    {
        // Convert vector drawable to bitmap
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        else
        {
            // Intrinsic width and height must be positive; a drawable without an intrinsic size
            // reports -1, which createBitmap rejects.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Copies all pixels into an array, swaps exact matches and writes them into a new bitmap of
     * the same size and config, so src itself is left unchanged and can be reused for several
     * recolourings.
     */
    public static Bitmap replaceColor(Bitmap src,int colorToReplace,int replacementColor) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // Only exact ARGB equality counts: with colorToReplace 0xFF0FAF84, a pixel 0xFF0FAF84 is
        // swapped, but an anti-aliased edge pixel 0x800FAF84 differs in alpha and keeps its
        // colour.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == colorToReplace ? replacementColor : pixels[i];
        }
        Bitmap newSrc = Bitmap.createBitmap(width, height, src.getConfig());
        newSrc.setPixels(pixels, 0, width, 0, 0, width, height);
        return newSrc;
    }


}
