/*
 * Shows the user's vehicles as labelled, rotated car markers on a map, with a horizontal list of
 * the same vehicles beneath it. onCreate builds one car bitmap per status, reads the stored uid
 * and an optional status filter, sets immersive mode and requests the map. onMapReady starts
 * LoadData, which queues a Volley GET. Its response handler adds a marker and an Objectv for each
 * vehicle that passes the filter and has coordinates, fits the camera to them and attaches
 * HLVAdapter. Because markers and list_items share indexes, tapping a marker scrolls the list and
 * tapping an item zooms to its marker.
 */
package com.calratra.ambitpro;

import android.content.Context;
import android.content.Intent;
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
import com.calratra.ambitpro.app.HLVAdapter;
import com.calratra.ambitpro.app.ItemClickListener;
import com.calratra.ambitpro.app.Objectv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the ready map back to this
 * activity.
 */
public class Second_h extends drawerr implements OnMapReadyCallback{

    /**
     * Static so the static ViewHolder can move the camera; it stays null until onMapReady assigns
     * it.
     */
    private static GoogleMap mMap;
    /**
     * Vehicles kept from the last response, in response order; entry i describes the same vehicle
     * as markers entry i, since both are appended in the same branch.
     */
    protected static ArrayList<Objectv> list_items;
    private int currentApiVersion;
    /**
     * Activity reference that LoadData's callbacks use for the Volley queue and toasts.
     */
    Context cntx = this;
    protected String uid ;
    /**
     * Replaced in onCreate by the intent extra, which can be null; both null and "NA" turn the
     * status filter off.
     */
    protected String listtype = "NA";
    Drawable drawable;

    static RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;

    int color_res;

    static int last_selection = -1;

    /**
     * Application context held statically because the static ViewHolder loads its typeface and
     * shows toasts through it; onCreate sets it before any adapter exists.
     */
    static Context context;
    Typeface typeface;

    /**
     * Markers in the order they were added, used to map a list position to a marker and back.
     */
    static List<Marker> markers;

    /**
     * The next four bitmaps are built by initCarBitmap, one for each status that
     * getMarkerIconWithLabel and LoadData recognise.
     */
    Bitmap carMovingBitmap;
    Bitmap carHaltedBitmap;
    Bitmap carIdleBitmap;
    Bitmap carNoDataBitmap;
    /**
     * Scratch slot for the bitmap chosen for the vehicle being parsed; it is reassigned on each
     * pass before Objectv receives it.
     */
    Bitmap img_bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be loaded before initCarBitmap, which reads this field.
        drawable= getApplication().getResources().getDrawable(R.drawable.ic_car);

        initCarBitmap();

        // Inflates the screen layout into the inherited mainLay container, so the findViewById
        // calls below only work after this line.
        getLayoutInflater().inflate(R.layout.activity_second_h, mainLay);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
        // Null if no uid was saved; string concatenation then puts the text "null" into the
        // request query.
        uid = sp.getString("uid", null);

        Intent i = getIntent();
        // Status name to show, for example "Idle"; null when the extra is absent.
        listtype = i.getStringExtra("listtype");

        ImageView iv1 = (ImageView) findViewById(R.id.img_switch_btn2);
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any map type other than satellite switches to satellite; satellite switches back
                // to normal.
                if(mMap.getMapType()!=GoogleMap.MAP_TYPE_SATELLITE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        // Recreated on each onCreate, so markers from an earlier instance are not reused by index.
        markers = new ArrayList<>();

        context = getApplicationContext();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");

        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        color_res = Second_h.this.getResources().getColor(R.color.list_item_selected);

        // The immersive flags exist only from API 19 on, so older devices keep the normal system
        // bars.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Re-apply the immersive flags whenever fullscreen is cleared.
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

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called when the map is ready; nothing can load before that.
        mapFragment.getMapAsync(this);

        list_items = new ArrayList<Objectv>();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // Horizontal, not reversed, so list position 0 is at the left edge.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }



    /**
     * Returns the row view for an adapter position. Visible rows are taken from the ListView's
     * children; other rows are built by the adapter with no recycled view. For example, with first
     * visible 10 and 5 children, the visible range is 10 to 14, so pos 12 returns child 2 and pos
     * 20 asks the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    /**
     * Styles the map once it is ready and scrolls the vehicle list to the
     * entry of a tapped marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // the vehicles are loaded once the map can take their markers
        new LoadData().execute();

        // Applies the JSON style stored as a raw resource.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.uber_style_json));

        // Rotation is disabled, so the map stays north-up while markers carry their own rotated
        // icons.
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Uses the shared index, so the list scrolls to the item built from the same
                // response entry.
                Integer mPos = markers.indexOf(marker);

                mRecyclerView.smoothScrollToPosition(mPos);

                // Returning false lets the map keep its default marker-click behaviour as well.
                return false;
            }
        });
    }

    /**
     * Builds a marker bitmap from lay_marker: the car image for the status, turned to the heading,
     * with the label text set in tv_label, rendered by IconGenerator.
     */
    public Bitmap getMarkerIconWithLabel(Context context, String url, String status, String label, float angle) {
        // initialize icon generator object
        IconGenerator iconFactory = new IconGenerator(context);
        // get layout inflater
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate the marker view layout
        View markerView = inflater.inflate(R.layout.lay_marker, null);
        // get vehicle icon location inside marker layout
        ImageView carIcon = (ImageView) markerView.findViewById(R.id.img_marker);

        // A status that is none of the four names leaves the image that the layout itself defines.
        TextView carLabel = (TextView) markerView.findViewById(R.id.tv_label);
        // pick the car bitmap for the status
        if(status.equals("Moving")){
            carIcon.setImageBitmap(carMovingBitmap);
        } else if (status.equals("Halted")){
            carIcon.setImageBitmap(carHaltedBitmap);
        } else if (status.equals("Idle")){
            carIcon.setImageBitmap(carIdleBitmap);
        } else if (status.equals("No Data")){
            carIcon.setImageBitmap(carNoDataBitmap);
        }


        // rotation of car marker
        carIcon.setRotation(Math.round(angle));
        // Math.round rounds to the nearest whole degree first, so 44.6 becomes 45.
        carLabel.setText(label);

        iconFactory.setContentView(markerView);
        // A null background means only the inflated layout is drawn, without the generator's
        // default bubble.
        iconFactory.setBackground(null);
        return iconFactory.makeIcon(label);
    }

    /**
     * Derives each status bitmap from the shared drawable. Moving uses the drawable as is; the
     * other three each take a fresh copy, replace one exact body colour, then replace opaque white
     * with opaque black.
     */
    public void initCarBitmap(){
        carMovingBitmap = convertDrawableToBitmap(drawable);

        // replaceColor always returns a new bitmap, so the source bitmap stays unchanged even when
        // it is the drawable's own instance.
        carHaltedBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFF93537"));
        carHaltedBitmap = replaceColor(carHaltedBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));

        carIdleBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FFC9AC00"));
        carIdleBitmap = replaceColor(carIdleBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));

        carNoDataBitmap = replaceColor(convertDrawableToBitmap(drawable), Color.parseColor("#FF0FAF84"), Color.parseColor("#FF958EED"));
        carNoDataBitmap = replaceColor(carNoDataBitmap, Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF000000"));
    }

    /**
     * On pre-Lollipop the drawable is wrapped and mutated so its state is not shared. A
     * BitmapDrawable gives back its own bitmap, not a copy.
     */
    public static Bitmap convertDrawableToBitmap(Drawable d) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            d = (DrawableCompat.wrap(d)).mutate();
        }
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Other drawables are drawn onto a new ARGB_8888 bitmap at intrinsic size; createBitmap
        // needs both sizes to be positive.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Copies every pixel into an int array, swaps exact matches only, and writes the result into a
     * new bitmap with the same config. A 96 by 96 source uses a 9216-entry array; a pixel
     * differing from from by one unit stays unchanged.
     */
    public static Bitmap replaceColor(Bitmap src, int from, int to) {
        int width = src.getWidth();
        int height = src.getHeight();

        int[] pixels = new int[width * height];

        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++)
            pixels[i] = pixels[i] == from ? to : pixels[i];

        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        return result;
    }

    /**
     * Row holder for the vehicle list. It is static, so it reaches the map, markers and
     * RecyclerView only through the activity's static fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private ItemClickListener clickListener;

        /**
         * Loaded once for each holder from the static context, which must already be set.
         */
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myfonts.ttf");

        public TextView object_name, object_location, object_update_time, object_status_duration, object_speed, more_btn;
        public ImageView itemIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            // getting child views
            itemIcon = (ImageView) itemView.findViewById(R.id.item_icon_imgview);
            object_name = (TextView) itemView.findViewById(R.id.item_name_txtview);
            object_name.setTypeface(typeface);
            object_location = (TextView) itemView.findViewById(R.id.object_location);
            object_location.setTypeface(typeface);
            object_update_time = (TextView) itemView.findViewById(R.id.object_update_time);
            object_update_time.setTypeface(typeface);
            object_status_duration = (TextView) itemView.findViewById(R.id.object_status_duration);
            object_status_duration.setTypeface(typeface);
            object_speed = (TextView) itemView.findViewById(R.id.object_speed);
            object_speed.setTypeface(typeface);
            more_btn = (TextView) itemView.findViewById(R.id.more_btn);
            more_btn.setTypeface(typeface);

            more_btn = (TextView) itemView.findViewById(R.id.more_btn);
            more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "I am clicked.", Toast.LENGTH_LONG).show();
                }
            });

            itemIcon = (ImageView) itemView.findViewById(R.id.item_icon_imgview);

            // Both clicks go to this holder, which forwards them to clickListener with the adapter
            // position.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // Installed in the constructor, so clickListener is never null unless replaced through
            // setClickListener.
            setClickListener(new ItemClickListener() {
                @Override
                public void onClick(View view, int pos, boolean isLongClick) {
                    // Zooms to level 18 on the marker with the same index as the tapped row;
                    // isLongClick is ignored, so a long press does the same.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(pos).getPosition(), 18));
                    markers.get(pos).setAnchor(.5f,.51f);

                    mRecyclerView.smoothScrollToPosition(pos);
                }
            });

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no ordinary click follows it.
            clickListener.onClick(view, getPosition(), true);
            return true;
        }
    }

/**
 * Inner, non-static task, so it reads uid, cntx, mMap and the bitmaps of the activity that started
 * it.
 */
class LoadData extends AsyncTask<String, Void, String> {

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }




  @Override
  protected String doInBackground(String... args) {
    try {
      // The user id is appended as typed, with no encoding.
      String url = "http://203.0.113.10/app_apis/getVeh.php?user_id="+uid;
      // The background thread only builds and queues the request; Volley delivers the response on
      // the main thread, where markers and views may be changed.
      RequestQueue queue = Volley.newRequestQueue(cntx);
      JsonArrayRequest request = new JsonArrayRequest
              (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {

                  try {

                    // Entry 0 is read only for vehicle_count, which is shown as a toast.
                    String vehcount = response.getJSONObject(0).getString("vehicle_count");
                    Toast.makeText(cntx,vehcount,Toast.LENGTH_LONG).show();

                    LatLngBounds.Builder builder = LatLngBounds.builder();

                    // the first entry only carries the vehicle count
                    for(int i = 1; i < response.length(); i++){

                      JSONObject individualObject = response.getJSONObject(i);

                      String vehicle_name = individualObject.getString("asset_name");
                      int asset_id = Integer.parseInt(individualObject.getString("asset_id"));
                      String asset_imei = individualObject.getString("asset_imei");
                      String loc= individualObject.getString("last_location");
                      String dur= individualObject.getString("dur");
                      String speed = individualObject.getString("speed");
                      String status = individualObject.getString("status");
                      String status_dur = individualObject.getString("status_dur");
                      // Example: with listtype "Idle", a row whose status is "Moving" is skipped
                      // before any marker or list item is made.
                      if (listtype != null && !listtype.equals(null) && !listtype.equals("NA")) {
                        if (!listtype.equals(status)) {
                          continue;
                        }
                      }

                      String ignition = individualObject.getString("ignition");
                      String power = individualObject.getString("power");
                      String angle = individualObject.getString("angle");
                      // A missing heading, given as "null" or empty, becomes "0" so parseFloat
                      // succeeds and the icon is not rotated.
                      if(angle.equals("null") || angle == "null" || angle.equals("") || angle == "" || angle.equals(null) || angle == null){
                        angle = "0";
                      }

                      Float fangle= Float.parseFloat(angle);



                      Double flati = 0.0;
                      Double flongi = 0.0;
                      // A vehicle gets a marker and list item only when both coordinates are
                      // present and not "null"; otherwise it is dropped entirely, which keeps
                      // markers and list_items aligned.
                      if(!individualObject.getString("latitude").equals(null) && !individualObject.getString("latitude").equals("") && individualObject.getString("latitude") != null && individualObject.getString("latitude") != "" && !individualObject.getString("latitude").equals("null")) {
                        flati = Double.parseDouble(individualObject.getString("latitude"));
                        if(!individualObject.getString("longitude").equals(null) && !individualObject.getString("longitude").equals("") && individualObject.getString("longitude") != null && individualObject.getString("longitude") != "" && !individualObject.getString("longitude").equals("null")) {
                          flongi = Double.parseDouble(individualObject.getString("longitude"));

                          LatLng position = new LatLng(flati, flongi);

                          // The marker is added first and then given the generated icon; the
                          // anchor sits just below the centre so the car image covers the point.
                          Marker vehMarker = mMap.addMarker(new MarkerOptions().position(position));
                          vehMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIconWithLabel(getApplicationContext(), "", status, vehicle_name, fangle)));

                          vehMarker.setAnchor(.5f,.51f);
                          markers.add(vehMarker);

                          // Each kept position widens the bounds used below to frame all vehicles.
                          builder.include(new LatLng(flati, flongi));


                          long image;

                          // Chooses both a mipmap id and a bitmap for the row; an unknown status
                          // gets 0 and null.
                          if (status.equals("Moving")) {
                            image = R.mipmap.carb;
                            img_bitmap = carMovingBitmap;
                          } else if (status.equals("Halted")) {
                            image = R.mipmap.carr;
                            img_bitmap = carHaltedBitmap;
                          } else if (status.equals("Idle")) {
                            image = R.mipmap.card;
                            img_bitmap = carIdleBitmap;
                          } else if (status.equals("No Data")) {
                            image = R.mipmap.carw;
                            img_bitmap = carNoDataBitmap;
                          } else {
                            image = 0;
                            img_bitmap = null;
                          }
                          Objectv item = new Objectv(vehicle_name, asset_id, asset_imei, loc, dur, speed, ignition, power, angle, status, status_dur, image, img_bitmap);
                          list_items.add(item);
                          Log.d("Speed Data : ", vehicle_name + " " + speed + " " + status_dur);
                        }
                      }
                    }

                    // LatLngBounds.Builder.build throws when no point was included, so the camera
                    // moves only when at least one vehicle was kept; the 150 is padding in pixels.
                    if (!list_items.isEmpty()) {
                      LatLngBounds bounds = builder.build();
                      mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                    }

                    // The adapter is created only now, so the list stays empty until the response
                    // arrives.
                    mAdapter = new HLVAdapter(Second_h.this, list_items, R.mipmap.ic_launcher);
                    mRecyclerView.setAdapter(mAdapter);

                  } catch (JSONException e) {
                    e.printStackTrace();
                  }

                }

              }, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error) {
                  // String.valueOf turns a null message into the text "null" rather than failing.
                  Log.d("Error", String.valueOf(error.getMessage()));

                }

              }
              );


      // Queuing returns at once; parsing happens later in onResponse.
      queue.add(request);

    } catch (Exception e){
      // null means building or queuing the request threw, while "" means it was queued;
      // onPostExecute does not look at either.
      return null;
    }
    return "";
  }

  @Override
  protected void onPostExecute(String result) {

    super.onPostExecute(result);
  }
}

}
