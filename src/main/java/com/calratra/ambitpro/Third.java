/*
 * Shows a user's vehicles as markers on a Google map beside a list, keeping the two in step by
 * shared index. onCreate sets up immersive mode, the status-tinted car bitmaps, the layout and the
 * list click handler, then asks for the map. When onMapReady fires it starts LoadData, whose
 * Volley callback fills markers and list_items together and attaches the adapter. Each marker is
 * added to markers in the same step as its row to list_items, so list position i and marker i
 * describe the same vehicle. A tap on either a row or a marker runs through the list's click
 * listener, which moves the camera, swaps marker icons, highlights the row and records the choice
 * in last_selection.
 */
package com.calratra.ambitpro;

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
import com.calratra.ambitpro.app.DashboardVehicleListAdapter;
import com.calratra.ambitpro.app.Objectv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mainLay and uid, used below but not declared here, come from the drawerr superclass.
 */
public class Third extends drawerr implements OnMapReadyCallback {

    ListView listView;
    Drawable drawable;
    private int currentApiVersion;
    Typeface typeface;
    /**
     * The four status bitmaps are built once by initCarBitmap; img_bitmap is passed as it stands
     * into each Objectv.
     */
    Bitmap carMovingBitmap, carHaltedBitmap, carIdleBitmap, carNoDataBitmap, img_bitmap;
    /**
     * Element i here matches element i of markers, because LoadData adds both in the same branch.
     */
    protected ArrayList<Objectv> list_items;
    /**
     * -1 means nothing is selected; otherwise it is the index of the highlighted row and of its
     * marker.
     */
    int last_selection = -1;
    /**
     * The activity itself, used as the Context inside the inner classes and the Volley callbacks.
     */
    Context cntx = this;
    private GoogleMap mMap;
    /**
     * Resolved once here and reused for every row highlight.
     */
    int color_res;
    List<Marker> markers;
    /**
     * Handed on to the list adapter.
     */
    BottomSheetBehavior sheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded before initCarBitmap, which reads this field.
        drawable = getApplication().getResources().getDrawable(R.drawable.ic_car);
        initCarBitmap();
        markers = new ArrayList<>();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        color_res = getResources().getColor(R.color.list_item_selected);

        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            // Hides the status and navigation bars in sticky immersive mode, with content laid out
            // behind them.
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
                    // The fullscreen bit clears when the system bars come back, so the same flags
                    // are applied again to hide them.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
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


        // Inflates the screen's layout into the superclass's mainLay container.
        getLayoutInflater().inflate(R.layout.activity_second, mainLay);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, and the data load waits for it, so mMap is set before any marker
        // is added.
        mapFragment.getMapAsync(this);


        listView = (ListView) findViewById(R.id.list_view1);


        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Uses the row position directly as the index into markers, which relies on the
                // shared order of the two lists.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        markers.get(position).getPosition(), 15));
                // The selected marker gets a generated icon with its status colour and name; angle
                // 0 keeps the car upright, and the 0.5, 0.51 anchor centres it on the position.
                markers.get(position).setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIconWithLabel(getApplicationContext(), "", list_items.get(position).getObject_status(), list_items.get(position).getObject_name(), 0)));
                markers.get(position).setAnchor(0.5f, 0.51f);

                // The previous selection goes back to the plain running icon with a bottom-centre
                // anchor, and its row loses its highlight.
                if (last_selection != -1) {
                    markers.get(last_selection).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_car_running));
                    markers.get(last_selection).setAnchor(0.5f, 1f);
                    // getViewByPosition may return a view that is not one of the list's on-screen
                    // children.
                    getViewByPosition(last_selection, listView).findViewById(R.id.main_layt).setBackgroundColor(getResources().getColor(android.R.color.transparent));

                }

                getViewByPosition(position, listView).findViewById(R.id.main_layt).setBackgroundColor(color_res);

                last_selection = position;
            }
        });


        // Created here so it exists before the map callback can start LoadData, which appends to
        // it.
        list_items = new ArrayList<>();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Calling async task to get json, once the map can take the markers
        new LoadData().execute();

        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.uber_style_json));
        // With rotation gestures off, the map stays north-up.
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // markers are added in list order, so a marker's place in markers is its list position
                int marker_pos = markers.indexOf(marker);

                // The angle is parsed from its trimmed string; a non-numeric value throws
                // NumberFormatException.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIconWithLabel(getApplicationContext(), "", list_items.get(marker_pos).getObject_status(), list_items.get(marker_pos).getObject_name(), Float.valueOf(list_items.get(marker_pos).getObject_angle().trim()))));

                listView.setSelection(marker_pos);
                // performItemClick runs the list listener set in onCreate, so a marker tap gets
                // the same camera move, row highlight and reset of the previous marker as a row
                // tap.
                listView.performItemClick(listView, marker_pos, listView.getItemIdAtPosition(marker_pos));

                // Returning false lets the map also apply its default marker-click behaviour.
                return false;
            }

        });
    }


    /**
     * Inflates lay_marker, picks the car bitmap by status, rotates it, sets the name label and
     * renders the whole layout into a bitmap through IconGenerator.
     */
    public Bitmap getMarkerIconWithLabel(Context context, String markerLabel, String status, String deviceName, float angle) {

        IconGenerator iconGenerator = new IconGenerator(context);
        View marker_layout = LayoutInflater.from(context).inflate(R.layout.lay_marker, null);

        ImageView markerIcon = (ImageView) marker_layout.findViewById(R.id.img_marker);
        TextView tv_label = marker_layout.findViewById(R.id.tv_label);
        tv_label.setTypeface(typeface);

        // Matching is exact and case-sensitive; any other status leaves the ImageView with
        // whatever lay_marker gives it.
        if (status.equals("Moving")) {
            markerIcon.setImageBitmap(carMovingBitmap);
        } else if (status.equals("Halted")) {
            markerIcon.setImageBitmap(carHaltedBitmap);
        } else if (status.equals("Idle")) {
            markerIcon.setImageBitmap(carIdleBitmap);
        } else if (status.equals("No Data")) {
            markerIcon.setImageBitmap(carNoDataBitmap);
        }

        // Rounds to the nearest whole degree, for example 87.6 becomes 88.0.
        angle = Math.round(angle);

        markerIcon.setRotation(angle);
        tv_label.setText(deviceName);

        iconGenerator.setContentView(marker_layout);

        // Clearing IconGenerator's background leaves only the inflated layout in the icon.
        iconGenerator.setBackground(null);

        return iconGenerator.makeIcon(deviceName);
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {


        // On older versions the drawable is wrapped and mutated so later changes do not touch the
        // shared resource state.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy; replaceColor never writes to its
            // input, so the tinted variants leave it unchanged.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Renders at the drawable's intrinsic size, so the drawable must report a positive width
        // and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * Returns a new bitmap in which every pixel exactly equal to fromColor becomes targetColor;
     * src is left as it is.
     */
    public static Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        // Pixels are stored row by row, so pixel (col, row) sits at row * width + col; a 48 by 48
        // image needs 2304 ints.
        int[] pixels = new int[width * height];
        // get pixels
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int x = 0; x < pixels.length; ++x) {
            // Only exact ARGB matches change, so anti-aliased edge pixels with slightly different
            // values keep their colour.
            pixels[x] = (pixels[x] == fromColor) ? targetColor : pixels[x];
        }
        // create result bitmap output
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
        // set pixels
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        return result;
    }

    public void initCarBitmap(){

        // The moving icon keeps the drawable's own colours.
        carMovingBitmap = convertDrawableToBitmap(drawable);
        // Each variant takes two passes: the body colour is swapped for the status colour, then
        // white becomes black. No status colour is white, so the second pass does not undo the
        // first.
        carHaltedBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        carHaltedBitmap = replaceColor(carHaltedBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));
        carIdleBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        carIdleBitmap = replaceColor(carIdleBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));
        carNoDataBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));
        carNoDataBitmap = replaceColor(carNoDataBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));
    }

    /**
     * Loads the vehicle list once the map is ready.
     */
    class LoadData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            try {


                // Instantiate the RequestQueue.
                RequestQueue queue = Volley.newRequestQueue(cntx);
                // uid is the superclass's user id.
                String url = "http://203.0.113.10/app_apis/getVeh.php?user_id=" + uid;


                // Request a JSON array response from the provided URL.
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                        url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {


                        // These defaults are overwritten for every row.
                        Double lat = 0.0, lng = 0.0;
                        String speed = "0", asset_name = "", last_loctn = "", asset_imei = "", v_lastupdt = "", status = "Moving", main_bat = "", angle = "", v_ignition = "", status_dur = "Standing", vehicle_count = "";
                        int asset_id = 0;


                        try {
                            // Element 0 holds only the vehicle count, shown as a toast; vehicles
                            // start at index 1. An empty array throws here, is caught below, and
                            // no adapter is set.
                            JSONObject object_count = response.getJSONObject(0);
                            vehicle_count = object_count.getString("vehicle_count");
                            Toast.makeText(cntx, vehicle_count, Toast.LENGTH_LONG).show();
                            // Collects only the positions that get markers.
                            LatLngBounds.Builder builder = LatLngBounds.builder();
                            for (int i = 1; i < response.length(); i++) {
                                JSONObject row = response.getJSONObject(i);

                                asset_name = row.getString("asset_name");
                                asset_id = Integer.parseInt(row.getString("asset_id"));
                                asset_imei = row.getString("asset_imei");
                                last_loctn = row.getString("last_location");


                                // The "dur" field is stored as the last-update value.
                                v_lastupdt = row.getString("dur");

                                speed = row.getString("speed");
                                status = row.getString("status");
                                status_dur = row.getString("status_dur");
                                v_ignition = row.getString("ignition");
                                main_bat = row.getString("power");
                                angle = row.getString("angle");

                                // Reset for each row so one row's coordinates never carry over to
                                // the next.
                                lat = 0.0;
                                lng = 0.0;
                                // A row without a usable latitude or longitude is skipped
                                // entirely, with no marker and no list item, so indices stay
                                // aligned. For rows 1 to 4 where row 2 has no latitude, positions
                                // 0, 1 and 2 hold rows 1, 3 and 4 in both lists.
                                if (!(row.getString("latitude").equals(null)) && !(row.getString("latitude").equals("")) && (row.getString("latitude") != null) && (row.getString("latitude") != "") && !(row.getString("latitude").equals("null"))) {
                                    lat = Double.parseDouble(row.getString("latitude"));

                                    if (!(row.getString("longitude").equals(null)) && !(row.getString("longitude").equals("")) && (row.getString("longitude") != null) && (row.getString("longitude") != "") && !(row.getString("longitude").equals("null"))) {
                                        lng = Double.parseDouble(row.getString("longitude"));

                                        // Every marker starts with the plain running icon whatever
                                        // its status; the status icon appears only on selection.
                                        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_car_running)));

                                        markers.add(marker);

                                        builder.include(new LatLng(lat, lng));

                                        // Added right after its marker so both lists share the
                                        // same index.
                                        list_items.add(new Objectv(asset_name, asset_id, asset_imei, last_loctn, v_lastupdt, speed, v_ignition, main_bat, angle, status, status_dur, R.drawable.ic_car,img_bitmap, "", "", new LatLng(lat, lng)));
                                    }
                                }

                            }

                            // LatLngBounds.Builder.build throws when no point was included, so the
                            // camera fit runs only when at least one marker exists.
                            if (!markers.isEmpty()) {
                                LatLngBounds bounds = builder.build();
                                // Fits all markers with 150 pixels of padding.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                            }
                            // The adapter is attached only after all rows are in list_items.
                            listView.setAdapter(new DashboardVehicleListAdapter(cntx, list_items, sheetBehavior, null, null));


                        } catch (JSONException e) {
                            // A parse error stops the loop; markers added before it stay on the
                            // map, but no adapter is set.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a null message into the text "null".
                        Log.d("Error", String.valueOf(error.getMessage()));
                    }
                });

                // Adding the request to the queue starts the network call.
                queue.add(request);

                return "";
            } catch (Exception ex) {
                return null;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Returns the row view for an adapter position, whether or not that row is on screen.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // With first visible position 3 and 5 children, visible positions run from 3 to 7:
        // position 5 maps to child 2, while position 9 falls outside and goes to the adapter.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // For an off-screen position, asks the adapter for a view with no recycled view
            // instead of one of the list's children.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}
