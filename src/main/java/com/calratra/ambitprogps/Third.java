/*
 * Shows a user's vehicles both as map markers and as rows in a list, and keeps the two in step.
 * onCreate makes the window immersive, inflates the layout, builds tinted car bitmaps and asks for
 * the map asynchronously. Once onMapReady delivers the map, LoadData queues a Volley request whose
 * response fills markers and list_items at matching indices, fits the camera and installs the list
 * adapter. Clicks on a row or a marker look up the other side by that shared index. last_selection
 * records which marker and row are currently highlighted.
 */
package com.calratra.ambitprogps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.calratra.ambitprogps.app.DashboardVehicleListAdapter;
import com.calratra.ambitpro.app.Objectv;
import com.calratra.ambitpro.drawerr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Third extends drawerr implements OnMapReadyCallback {
    private GoogleMap mMap;
    int color_res;
    private int currentApiVersion;
    Context cntx = this;
    Drawable drawable;
    BottomSheetBehavior sheetBehavior;
    Bitmap img_bitmap;
    Bitmap carMovingBitmap;
    Bitmap carHaltedBitmap;
    Bitmap carIdleBitmap;
    Bitmap carNoDataBitmap;
    /**
     * Parallel to list_items: index i in both refers to the same vehicle, which both click
     * handlers depend on.
     */
    List<Marker> markers;
    protected ArrayList<Objectv> list_items;
    ListView listView;
    Typeface typeface;
    /**
     * Index of the highlighted row and marker; -1 means nothing has been selected yet.
     */
    int last_selection = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initCarBitmap, which reads this field to build every status
        // bitmap.
        drawable = getApplication().getResources().getDrawable(R.drawable.ic_car);
        initCarBitmap();
        markers = new ArrayList<Marker>();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");
        currentApiVersion = Build.VERSION.SDK_INT;
        color_res = getResources().getColor(R.color.list_item_selected);
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );

            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Showing the bars clears the fullscreen bit, so the same flag set is
                            // re-applied whenever that bit reads 0.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                // The system bars are visible; hide them again.
                                decorView
                                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    });
        }

        // mainLay is not declared in this class; the screen's layout is inflated into it rather
        // than set with setContentView.
        getLayoutInflater().inflate(R.layout.activity_second, mainLay);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called once the map exists, and the data load starts there, so markers are
        // never added to a null map.
        mapFragment.getMapAsync(this);

        listView = (ListView) findViewById(R.id.list_view1);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list has no adapter until the vehicle response arrives, so this listener only runs
        // after markers and list_items are filled.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Zooms to level 15 on the marker matching the clicked row.
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(markers.get(position).getPosition(),
                                15));
                markers.get(position).setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIconWithLabel(getApplicationContext(), "",
                        list_items.get(position).getObject_status(),
                        list_items.get(position).getObject_name(), 0
                                )));
                // The labelled icon is anchored near its centre, while the plain icon below is
                // anchored at its bottom centre.
                markers.get(position).setAnchor(0.5f, 0.51f);

                // When the same row is clicked twice, this branch runs on the marker just
                // relabelled, leaving it with the plain icon, while the row ends highlighted
                // because its colour is set after.
                if (last_selection != -1) {
                    markers.get(last_selection)
                            .setIcon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.map_car_running));
                    markers.get(last_selection).setAnchor(0.5f, 1.0f);
                    getViewByPosition(last_selection, listView).findViewById(R.id.main_layt).setBackgroundColor(
                            getResources().getColor(android.R.color.transparent)
                    );
                }
                getViewByPosition(position, listView).findViewById(R.id.main_layt).setBackgroundColor(
                        color_res
                );
                last_selection = position;
            }
        });
        list_items = new ArrayList<Objectv>();
    }

    /**
     * Returns the on-screen child for a visible position, or a fresh adapter view otherwise.
     * Example: first visible 3 with 5 children gives range 3 to 7; position 5 returns child 2,
     * while position 10 gets a detached view, so colouring it changes nothing on screen.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // the vehicles are loaded once the map can take their markers
        new LoadData().execute();
        // The style is applied after the load starts; the request runs asynchronously, so its
        // response still arrives after this method returns.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.uber_style_json));
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers are added in list order, so a marker's place in markers is its list position.
                int index = markers.indexOf(marker);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIconWithLabel(getApplicationContext(), "",
                        list_items.get(index).getObject_status(),
                        list_items.get(index).getObject_name(), Float.valueOf(list_items.get(index).getObject_angle().trim())
                )));
                listView.setSelection(index);
                // Runs the list click listener above, which zooms, moves the highlight and sets
                // this marker's icon again with rotation 0, replacing the rotated icon just set.
                listView.performItemClick(listView, index, listView.getItemIdAtPosition(index));

                // Returning false keeps the map's default marker behaviour of moving the camera to
                // it and opening its info window.
                return false;
            }
        });
    }

    /**
     * Inflates the marker layout, picks the car bitmap by status, rotates it and labels it, then
     * renders the view into a bitmap.
     */
    public Bitmap getMarkerIconWithLabel(Context context, String markerLabel, String status, String label, float degree) {
        IconGenerator icnGenerator = new IconGenerator(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View markerView = inflater.inflate(R.layout.lay_marker, null);
        ImageView imageView = (ImageView) markerView.findViewById(R.id.img_marker);
        TextView tv_label = (TextView) markerView.findViewById(R.id.tv_label);
        tv_label.setTypeface(typeface);
        // Only these four exact status strings set an image; any other status keeps whatever the
        // layout provides.
        if (status.equals("Moving")) {
            imageView.setImageBitmap(carMovingBitmap);
        } else if (status.equals("Halted")) {
            imageView.setImageBitmap(carHaltedBitmap);
        } else if (status.equals("Idle")) {
            imageView.setImageBitmap(carIdleBitmap);
        } else if (status.equals("No Data")) {
            imageView.setImageBitmap(carNoDataBitmap);
        }
        // The angle is rounded before rotating, so 37.6 becomes 38 degrees.
        imageView.setRotation(Math.round(degree));
        tv_label.setText(label);

        icnGenerator.setContentView(markerView);
        // A null background leaves only the inflated view in the icon, without the generator's
        // default frame.
        icnGenerator.setBackground(null);
        return icnGenerator.makeIcon(label);

    }

    /**
     * The moving bitmap is the drawable as is; each other status gets one exact ARGB value swapped
     * for its own colour, then white swapped for black. replaceColor returns a new bitmap each
     * time, so the source bitmap is not altered even when it is the drawable's own.
     */
    public void initCarBitmap() {
        carMovingBitmap = convertDrawableToBitmap(drawable);
        carHaltedBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        carHaltedBitmap = replaceColor(carHaltedBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));
        carIdleBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        carIdleBitmap = replaceColor(carIdleBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));
        carNoDataBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));
        carNoDataBitmap = replaceColor(carNoDataBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // Below Lollipop the drawable is wrapped and mutated so the compat wrapper is what gets
        // drawn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable returns its own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables without an intrinsic size report -1, which makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Swaps every pixel exactly equal to fromColor; near matches such as antialiased edges stay
     * unchanged. A 24 by 24 source reads 576 ints, rewrites matches and copies them into a new
     * bitmap of the same config.
     */
    public static Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        // get pixel array from source
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == fromColor) {
                pixels[i] = targetColor;
            }
        }

        // create result bitmap output
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
        // set pixels
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        return result;
    }


    /**
     * Only builds and queues the request in the background; Volley performs the network call on
     * its own threads and delivers callbacks on the main thread, where map and view updates
     * happen.
     */
    class LoadData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // A new request queue is created for each load.
                RequestQueue queue = Volley.newRequestQueue(cntx);
                // uid is not declared in this class; it is appended to the query unencoded.
                String url = "http://203.0.113.10/app_apis/getVeh.php?user_id=" + uid;

                // Request the vehicle list as a JSON array.
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                try {
                                    // Element 0 carries only the vehicle count, shown as a toast,
                                    // which is why the loop starts at 1.
                                    JSONObject obj_cnt = response.getJSONObject(0);
                                    String cnt = obj_cnt.getString("vehicle_count");
                                    Toast.makeText(cntx, cnt, Toast.LENGTH_LONG).show();
                                    LatLngBounds.Builder builder = LatLngBounds.builder();

                                    // A missing key makes getString throw JSONException, which
                                    // ends the loop and skips the camera move and adapter setup; a
                                    // non-numeric asset_id throws NumberFormatException, which
                                    // this catch does not handle.
                                    for (int i = 1; i < response.length(); i++) {
                                        JSONObject obj = response.getJSONObject(i);
                                        String name = obj.getString("asset_name");
                                        int asset_id = Integer.parseInt(obj.getString("asset_id"));
                                        String asset_imei = obj.getString("asset_imei");
                                        String address = obj.getString("last_location");
                                        String duration = obj.getString("dur");
                                        String speed = obj.getString("speed");
                                        String status = obj.getString("status");
                                        String status_dur = obj.getString("status_dur");
                                        String ignition = obj.getString("ignition");
                                        String power = obj.getString("power");
                                        String angle = obj.getString("angle");
                                        Double lat = 0.0, lng = 0.0;
                                        // Rejects an empty value and the literal text "null"; rows
                                        // failing either coordinate check get neither a marker nor
                                        // a list item, keeping both lists aligned.
                                        if (!obj.getString("latitude").equals(null) && !obj.getString("latitude").equals("") && obj.getString("latitude") != null && obj.getString("latitude") != "" && !obj.getString("latitude").equals("null")) {
                                            lat = Double.parseDouble(obj.getString("latitude"));

                                            if (!obj.getString("longitude").equals(null) && !obj.getString("longitude").equals("") && obj.getString("longitude") != null && obj.getString("longitude") != "" && !obj.getString("longitude").equals("null")) {
                                                lng = Double.parseDouble(obj.getString("longitude"));

                                                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                                                        .icon(BitmapDescriptorFactory
                                                                .fromResource(R.drawable.map_car_running)));
                                                // The marker and the list item are added together,
                                                // keeping indices matched.
                                                markers.add(marker);
                                                builder.include(new LatLng(lat, lng));
                                                list_items.add(new Objectv(name, asset_id, asset_imei, address, duration, speed, ignition, power, angle, status, status_dur, R.drawable.ic_car, img_bitmap, "", "", new LatLng(lat, lng)));

                                            }
                                        }
                                    }
                                    // LatLngBounds.Builder.build throws IllegalStateException when
                                    // no point was included, hence the guard.
                                    if (!markers.isEmpty()) {
                                        LatLngBounds bounds = builder.build();

                                        // Fits all included vehicles with 150 pixels of padding.
                                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                                    }
                                    // Setting the adapter here is what makes rows, and so row
                                    // clicks, appear.
                                    listView.setAdapter(new DashboardVehicleListAdapter(cntx, list_items, sheetBehavior, null, null));
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf prints "null" when the error carries no message.
                        Log.d("Error", String.valueOf(error.getMessage()));
                    }
                });

                queue.add(request);
            } catch (Exception e) {
                // The return value is not used by onPostExecute, so a failure here is silent.
                return null;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }

}
