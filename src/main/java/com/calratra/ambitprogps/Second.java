/*
 * Shows a user's vehicles as labeled markers on a Google Map and in a searchable list, then tracks
 * one chosen vehicle live. LoadData fetches the list once and appends to markers, list_items and
 * backup_item in the same order. The list filter copies matches from backup_item back into
 * list_items. myClickHandler fills the bottom sheet from a list row and starts a Timer that every
 * 5 seconds posts LoadData_single and LoadData_single_extra to the main thread; each
 * LoadData_single response moves the single live marker with animateMarkerToGB and rebinds the
 * sheet from current_vobj. stopTimer halts polling when the screen pauses or another screen opens,
 * and hiding the sheet recreates the activity to return to the list.
 */
package com.calratra.ambitprogps;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.calratra.ambitprogps.app.DashboardVehicleListAdapter;
import com.calratra.ambitpro.app.LatLngInterpolator;
import com.calratra.ambitpro.app.Objectv;
import com.calratra.ambitpro.ObjecPlayback;
import com.calratra.ambitpro.drawerr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map callback, receiving the GoogleMap in onMapReady, and as the list adapter's
 * button listener, turning a row's button press into a GetAddress lookup. Volley response
 * listeners and AsyncTask onPostExecute methods run on the main thread, which is why they update
 * views and map objects directly.
 */
public class Second extends drawerr implements OnMapReadyCallback, DashboardVehicleListAdapter.customButtonListener {
    private  int currentApiVersion ;
    Context cntx=this;
    private DashboardVehicleListAdapter myadapter;
    private ProgressBar spinner;
    int last_selection=-1,color_res;
    ImageView img_btn_search,img_ignition,img_power,img_gps,img_fuel,img_ac,img_door,img_bs_object;
    Drawable drawable;
    RelativeLayout play_pause_layout;
    TextView pause_msg,go_live_btn,tv_bs_odometer,tv_bs_today_distance,tv_bs_idle_dur,tv_bs_move_dur,tv_bs_last_stop_dur,tv_bs_halt_dur,tv_bs_object_name,tv_bs_object_time,tv_bs_object_duration_status,tv_bs_object_speed;
    EditText et_poi_name,et_poi_radius,et_poi_desc;
    String poi_name,poi_radius,poi_desc,poi_lat,poi_lng,poi_vehicle_id;
    Typeface typeface;
    ImageView map_switch_btn;
    /**
     * Status filter taken from the launching intent. "All" or null keeps every vehicle; any other
     * value keeps only vehicles whose status string equals it.
     */
    protected String listtype="All";
    ListView listView;
    /**
     * Rows the list adapter shows. The filter rewrites this list in place, and GetAddress updates
     * its entries by position.
     */
    protected ArrayList<Objectv> list_items;
    /**
     * Full unfiltered set of the loaded vehicles, held as separate Objectv instances. The filter
     * searches this list so that a narrowed list can widen again.
     */
    protected ArrayList<Objectv> backup_item;
    /**
     * Handler of the latest marker animation. animateMarkerToGB replaces it on each call, and it
     * is used together with rnbl to remove the pending frame of an animation still running.
     */
    Handler handler;
    LinearLayout layoutBottomSheet;
    TextView tv_bs_object_location;
    BottomSheetBehavior sheetBehavior;
    private GoogleMap mMap;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted here from
     * the Timer thread run on the main thread.
     */
    private Handler mTimerHandler=new Handler();
    /**
     * The single tracked marker. It stays null until the first LoadData_single response adds it
     * and is reset only when the activity is recreated.
     */
    Marker live=null;
    int rcount=0;
    /**
     * rnbl is the current animation frame Runnable. last_loc is the latest polled position of the
     * tracked vehicle. current_ll is the position the POI dialog uses, taken first from the row
     * tag and then from each poll.
     */
    Runnable rnbl; LatLng last_loc,current_ll;
    /**
     * Vehicle id whose live polling go_live_btn restarts; it holds "0" until myClickHandler picks
     * a vehicle.
     */
    String current_live_vehicle_id="0";
    String webAddress="";
    /**
     * thisActivity reaches the activity from inside anonymous classes. img_bitmap is the status
     * bitmap chosen while parsing the latest vehicle, and bottomSheetDataBind reuses it.
     */
    Second thisActivity;Bitmap img_bitmap;
    /**
     * One car image per status, built once by initCarBitmap from ic_car.
     */
    Bitmap carMovingBitmap,carHaltedBitmap,carIdleBitmap,carNoDataBitmap;
    /**
     * Trail of the tracked vehicle. initializePolyLine resets rectOptions_main on each poll, and
     * animateMarkerToGB appends each frame's position to it.
     */
    Polyline polyLine_main;PolylineOptions rectOptions_main;
    /**
     * oldll and newll hold the previous and latest polled positions, used to detect movement.
     * mTimer1 and mTt1 are the polling timer and its task, and startTimer replaces both.
     */
    LatLng oldll,newll; private Timer mTimer1; private TimerTask mTt1;
    String bs_name,bs_time,bs_status,bs_speed,bs_location;
    private ArrayList<Objectv> tempVehicles;
    /**
     * Scratch list cleared and refilled by every filtering pass and handed to publishResults as
     * the result values.
     */
    private ArrayList<Objectv> suggestions;
    /**
     * Latest details of the tracked vehicle, rebuilt on each LoadData_single response. The
     * bottom-menu actions and dialogs read it, so they need at least one completed poll.
     */
    Objectv current_vobj;
    /**
     * fltr is handed to the list adapter. markers holds the list markers in the order list_items
     * was first filled, so marker i belongs to loaded row i.
     */
    Filter fltr; List<Marker> markers;
    /**
     * Voice search query, or the sentinel "NA" when the activity was not opened by the search
     * action. Any other value makes LoadData use the name-search endpoint.
     */
    String google_search="NA";
    /**
     * Request code passed with the CALL_PHONE permission request from the driver dialog.
     */
    private static final int MAKE_CALL_PERMISSION_REQUEST_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Combines fullscreen layout with a hidden status bar. The listener below applies the same
        // set again.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Only for Android 4.4+
        currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            getWindow().getDecorView().setSystemUiVisibility(flags);

            // Re-apply the flags whenever the system bars come back.
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // When the fullscreen bit has been cleared, for example after the user
                            // reveals the status bar, the flags are set again so the screen
                            // returns to fullscreen.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });
        }

        // Any exception during setup is caught and logged. A failing step therefore leaves every
        // later step undone and the screen only partly built.
        try {
            Intent intent = getIntent();

            // Get the search query.
            if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
                // google_search keeps "NA" unless the activity was started with this action;
                // LoadData checks it later to pick the endpoint.
                google_search=intent.getStringExtra(SearchManager.QUERY);
            }
            // drawable must be set before initCarBitmap, which converts it into the four status
            // bitmaps.
            drawable = getApplication().getResources().getDrawable(R.drawable.ic_car);
            initCarBitmap();
            // Runs before activity_second is inflated into mainLay, so it can only find views that
            // are already in the content view at this point.
            initLiveBottomMenu();
            thisActivity=this;
            bottm_menu_strip.setVisibility(View.GONE);
            filter_menu_strip.setVisibility(View.VISIBLE);
            live_menu_strip.setVisibility(View.GONE);

            // Null when the intent has no such extra; LoadData treats null as "All".
            listtype=getIntent().getStringExtra("listtype");

            markers=new ArrayList<Marker>();
            color_res=getResources().getColor(R.color.list_item_selected);
            typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");
            // Every view looked up below lives in activity_second, so this inflation must come
            // before those findViewById calls and before bottomSheetInit.
            getLayoutInflater().inflate(R.layout.activity_second, mainLay);

            play_pause_layout=(RelativeLayout)findViewById(R.id.play_pause_layout);
            pause_msg=(TextView)findViewById(R.id.pause_msg);
            pause_msg.setTypeface(typeface);
            go_live_btn=(TextView)findViewById(R.id.go_live_btn);
            go_live_btn.setTypeface(typeface);
            go_live_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play_pause_layout.setVisibility(View.GONE);
                    startTimer(current_live_vehicle_id);
                }
            });


            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // mMap stays null until onMapReady runs. The click handlers below use it without a
            // check, so they assume the map has already arrived.
            mapFragment.getMapAsync(this);

            spinner=(ProgressBar)findViewById(R.id.progressBar);
            spinner.setVisibility(View.VISIBLE);
            map_switch_btn = (ImageView) findViewById(R.id.img_switch_btn2);
            map_switch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips between the normal and hybrid map types; any other type
                    // switches to normal.
                    if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            });

            listView = (ListView) findViewById(R.id.list_view1);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
            sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
            // The sheet stays hidden until myClickHandler makes it visible.
            layoutBottomSheet.setVisibility(View.GONE);
            // Binds the sheet's views and applies the font once; the later binders only set text
            // and images.
            bottomSheetInit();
            //bottom sheet state change listener
            sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            break;
                        case BottomSheetBehavior.STATE_DRAGGING:
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            break;
                        // Hiding the sheet ends live tracking. The pending animation frame is
                        // removed, polling stops, and recreate() rebuilds the activity, which
                        // resets live, markers and the lists and loads the vehicle list again.
                        case BottomSheetBehavior.STATE_HIDDEN:

                            // handler is null when no marker animation has run yet, so the check
                            // is needed before removing rnbl.
                            if (handler != null) {
                                handler.removeCallbacks(rnbl);
                            }
                            stopTimer();

                            thisActivity.recreate();

                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, final View view,
                                        final int position, long id) {

                    // markers and list_items were appended together in LoadData, so a row position
                    // selects that vehicle's marker. The camera zooms to it at level 18.
                    mMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(markers.get(position).getPosition(), 18f));
                    markers.get(position).setAnchor(0.5f, 0.51f);
                    // Removes every list marker from the map, the chosen one included, which
                    // leaves the map free for the live marker that LoadData_single adds.
                    hideAllMarker();

                    live_menu_strip.setVisibility(View.VISIBLE);
                    filter_menu_strip.setVisibility(View.GONE);
                    bottm_menu_strip.setVisibility(View.GONE);

                    int height = mapFragment.getView().getMeasuredHeight();
                    int screenHeight = mapFragment.getView().getRootView().getMeasuredHeight();
                    ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
                    // Grows the map to half the root height plus its current height, then takes
                    // off 200 px. For example, a 1200 px map in a 2000 px root becomes 1000 + 1200
                    // − 200 = 2000 px.
                    layoutParams.height = screenHeight/2+height;
                    layoutParams.height=layoutParams.height-200;
                    mapFragment.getView().setLayoutParams(layoutParams);
                    listView.setVisibility(View.GONE);
                    img_btn_search.setVisibility(View.GONE);
                    View v = view.findViewById(R.id.more_btn);
                    // Performs the row's more_btn click, so whatever click handling that button
                    // has runs as if the user had tapped it.
                    v.callOnClick();
                }
            });

            list_items = new ArrayList<Objectv>();
            tempVehicles = new ArrayList<Objectv>();
            suggestions = new ArrayList<>();
            backup_item = new ArrayList<Objectv>();
            // Builds fltr now, before LoadData creates the adapter that receives it.
            listSearchFilter();

            // GetCount fills the status counters, and LoadData fills the list and markers; the two
            // run independently. Without a network, only a toast is shown and nothing is loaded.
            if (isNetworkAvailable()) {
                new GetCount().execute();
                new LoadData().execute();
            }
            else {
                Toast.makeText(getApplicationContext(), "Internet Connection lost.", Toast.LENGTH_LONG).show();
            }

            final SearchView object_list_search = (SearchView) findViewById(R.id.object_list_search);
            object_list_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String queryText) {
                    try {
                        // myadapter is null until LoadData's response builds it, so typing before
                        // then throws, and the exception is caught here.
                        myadapter.getFilter().filter(queryText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            img_btn_search = (ImageView) findViewById(R.id.img_btn_search);
            img_btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(object_list_search.getVisibility()==View.GONE) {
                        object_list_search.setVisibility(View.VISIBLE);
                        // setIconifiedByDefault(false) shows the text field already expanded, so
                        // the user can start typing at once.
                        object_list_search.setIconifiedByDefault(false);
                        object_list_search.requestFocus();
                    }
                    else {
                        object_list_search.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            Log.e("MapListView Error", e.getMessage());
        }
    }


    /**
     * Expects v to sit two levels below a row layout. That row's item_name_txtview tag holds
     * "id,..." and its object_location tag holds "lat,lng". For tags "42,x" and "12.5,77.25" it
     * tracks vehicle "42" starting from LatLng(12.5, 77.25). It copies the row's text into the
     * sheet so the sheet shows data before the first poll returns.
     */
    public void myClickHandler(View v) {
        try {
            layoutBottomSheet.setVisibility(View.VISIBLE);
            // Collapsed shows the sheet's peek part. Hiding it later triggers the recreate path in
            // the callback set in onCreate.
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            LinearLayout pairRow = (LinearLayout) v.getParent().getParent();

            TextView tv = (TextView) pairRow.findViewById(R.id.item_name_txtview);
            bs_name=tv.getText().toString();

            String idImei = tv.getTag().toString();
            String idImeiBuffer[] = idImei.split(",");

            TextView tvLoc = (TextView) pairRow.findViewById(R.id.object_location);
            String loc = tvLoc.getTag().toString();
            // The location tag must hold two comma-separated numbers, otherwise parsing throws and
            // the catch skips the rest of the binding.
            String locBuffer[] =loc.split(",");
            current_ll = new LatLng(Double.parseDouble(locBuffer[0]), Double.parseDouble(locBuffer[1]));
            String veh_id=idImeiBuffer[0];
            current_live_vehicle_id=veh_id;
            // The timer's first tick comes after 1 ms, but it only posts to the main thread, so it
            // runs after this method has finished filling the sheet.
            startTimer(veh_id);

            tv_bs_object_name.setText(bs_name);
            tv = (TextView) pairRow.findViewById(R.id.object_update_time);
            bs_time=tv.getText().toString();
            tv_bs_object_time.setText(bs_time);
            tv = (TextView) pairRow.findViewById(R.id.object_status_duration);
            bs_status=tv.getText().toString();
            // Reuses the row's status background so the sheet shows the same status colour as the
            // list.
            Drawable background = tv.getBackground();
            tv_bs_object_duration_status.setBackground(background); // requires API level 16
            tv_bs_object_duration_status.setText(bs_status);
            tv = (TextView) pairRow.findViewById(R.id.object_speed);

            // Speed is shown in the sheet only when the row itself displays it.
            if(tv.getVisibility()==View.VISIBLE) {
                bs_speed=tv.getText().toString();
                tv_bs_object_speed.setVisibility(View.VISIBLE);
                tv_bs_object_speed.setText(bs_speed);
            }
            else
            {
                tv_bs_object_speed.setVisibility(View.GONE);
            }
            tv = (TextView) pairRow.findViewById(R.id.object_location);
            bs_location=tv.getText().toString();
            tv_bs_object_location.setText(bs_location);
        } catch (Exception e) {
            Log.e("PieBoard Error", e.getMessage());
        }
    }

    /**
     * Looks up the sheet's views and applies the custom font once. It must run after
     * activity_second is inflated, and it must run before the binders below write to these fields.
     */
    private void bottomSheetInit()
    {
        img_ignition=(ImageView)findViewById(R.id.img_igni);
        img_power=(ImageView)findViewById(R.id.img_power);
        img_gps=(ImageView)findViewById(R.id.img_gps);
        img_fuel=(ImageView)findViewById(R.id.img_fuel);
        img_ac=(ImageView)findViewById(R.id.img_ac);
        img_door=(ImageView)findViewById(R.id.img_door);

        tv_bs_object_name=(TextView)findViewById(R.id.bs_item_name_txtview);
        tv_bs_object_name.setTypeface(typeface);
        tv_bs_object_time=(TextView)findViewById(R.id.bs_object_update_time);
        tv_bs_object_time.setTypeface(typeface);
        tv_bs_object_duration_status=(TextView)findViewById(R.id.tv_snippest);
        tv_bs_object_duration_status.setTypeface(typeface);
        tv_bs_object_speed=(TextView)findViewById(R.id.bs_object_speed);
        tv_bs_object_speed.setTypeface(typeface);
        tv_bs_object_location=(TextView)findViewById(R.id.bs_object_location);
        tv_bs_object_location.setTypeface(typeface);
        img_bs_object=(ImageView)findViewById(R.id.bs_item_icon_imgview);

        tv_bs_odometer=(TextView)findViewById(R.id.tv_bs_odometer);
        tv_bs_odometer.setTypeface(typeface);
        tv_bs_today_distance=(TextView)findViewById(R.id.tv_bs_today_distance);
        tv_bs_today_distance.setTypeface(typeface);
        tv_bs_idle_dur=(TextView)findViewById(R.id.tv_bs_idle_dur);
        tv_bs_idle_dur.setTypeface(typeface);
        tv_bs_move_dur=(TextView)findViewById(R.id.tv_bs_move_dur);
        tv_bs_move_dur.setTypeface(typeface);
        tv_bs_last_stop_dur=(TextView)findViewById(R.id.tv_bs_last_stop_dur);
        tv_bs_last_stop_dur.setTypeface(typeface);
        tv_bs_halt_dur=(TextView)findViewById(R.id.tv_bs_halt_dur);
        tv_bs_halt_dur.setTypeface(typeface);
    }

    /**
     * Fills the sheet from a polled vehicle. The status is matched by substring, so "Moving 5 min"
     * picks the moving branch and shows speed with " km/h". A status matching none of the four
     * leaves speed visibility and background as the previous call set them.
     */
    private void bottomSheetDataBind(Objectv vo)
    {
        tv_bs_object_name.setText(vo.getObject_name());
        tv_bs_object_time.setText(vo.getObject_update_time());
        tv_bs_object_duration_status.setText(vo.getObject_status_duration());
        tv_bs_object_location.setText(vo.getObject_location());
        // img_bitmap is the bitmap chosen while parsing this same response, not a value read from
        // vo.
        img_bs_object.setImageBitmap(img_bitmap);

        if(vo.getObject_status_duration().contains("Moving"))
        {
            tv_bs_object_speed.setVisibility(View.VISIBLE);
            tv_bs_object_speed.setText(vo.getObject_speed()+" km/h");
            tv_bs_object_duration_status.setBackgroundResource(R.drawable.moving_status_background);
        }
        else if(vo.getObject_status_duration().contains("Halted"))
        {
            tv_bs_object_speed.setVisibility(View.GONE);
            tv_bs_object_duration_status.setBackgroundResource(R.drawable.halted_status_background);
        }
        else if(vo.getObject_status_duration().contains("Idle"))
        {
            tv_bs_object_speed.setVisibility(View.GONE);
            tv_bs_object_duration_status.setBackgroundResource(R.drawable.idle_status_background);
        }
        else if(vo.getObject_status_duration().contains("No Data"))
        {
            tv_bs_object_speed.setVisibility(View.GONE);
            tv_bs_object_duration_status.setBackgroundResource(R.drawable.nodata_status_background);
        }
    }

    /**
     * Writes the trip counters from LoadData_single_extra. Last stop is always shown as "NA",
     * because no value for it is passed in.
     */
    private void bottomSheetDataBind_extra(String odometer,String today_distance,String move,String idle,String halt)
    {
        tv_bs_odometer.setText(odometer);
        tv_bs_today_distance.setText(today_distance);
        tv_bs_move_dur.setText(move);
        tv_bs_idle_dur.setText(idle);
        tv_bs_last_stop_dur.setText("NA");
        tv_bs_halt_dur.setText(halt);
    }

    /**
     * Returns the on-screen child for a visible position by subtracting the first visible
     * position; position 7 with position 5 first on screen is child 2. For a position off screen,
     * the adapter builds a fresh view that is not attached to the list.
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {
                return false;
            }
        });
    }

    @Override
    public void onButtonClickListner(int position, String map_location) {
        new GetAddress().execute(position + "", map_location);
    }

    public void showToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Renders lay_marker into one bitmap: the status car image, rotated to heading, with the
     * vehicle name beside it. The protocol argument is not read. A status other than the four
     * known ones leaves the layout's own image.
     */
    public Bitmap getMarkerIconWithLabel(Context context, String protocol, String status, String label, float heading) {

        final IconGenerator iconGenerator = new IconGenerator(context);

        final View customView = LayoutInflater.from(context).inflate(R.layout.lay_marker, null);
        final ImageView iconImageView = (ImageView) customView.findViewById(R.id.img_marker);
        final TextView tv = (TextView) customView.findViewById(R.id.tv_label);
        tv.setTypeface(typeface);
        if (status.equals("Moving")) {
            iconImageView.setImageBitmap(carMovingBitmap);
        } else if (status.equals("Halted")) {
            iconImageView.setImageBitmap(carHaltedBitmap);
        } else if (status.equals("Idle")) {
            iconImageView.setImageBitmap(carIdleBitmap);
        } else if (status.equals("No Data")) {
            iconImageView.setImageBitmap(carNoDataBitmap);
        }

        // Rotation is rounded to whole degrees, so a heading of 37.6 becomes 38.
        iconImageView.setRotation(Math.round(heading));

        tv.setText(label);
        iconGenerator.setContentView(customView);
        // A null background keeps the generator from drawing its default bubble, so only the
        // custom view appears in the icon.
        iconGenerator.setBackground(null);
        return iconGenerator.makeIcon(label);
    }

    /**
     * The moving bitmap keeps the drawable's own colours. The other three copy it and swap every
     * pixel exactly equal to #FF0FAF84 for another colour; pixels of any other shade stay as they
     * were.
     */
    public void initCarBitmap()
    {
        // For a BitmapDrawable this is the drawable's own bitmap. replaceColor writes into new
        // bitmaps, so this one is never changed.
        carMovingBitmap = convertDrawableToBitmap(drawable);
        // Six-digit colour strings parse as fully opaque, which matches the opaque source colour
        // being replaced.
        carHaltedBitmap = replaceColor(
                convertDrawableToBitmap(drawable),
                Color.parseColor("#FF0FAF84"),
                Color.parseColor("#FF4444")
        );

        carIdleBitmap = replaceColor(
                convertDrawableToBitmap(drawable),
                Color.parseColor("#FF0FAF84"),
                Color.parseColor("#F4BE44")
        );

        carNoDataBitmap = replaceColor(
                convertDrawableToBitmap(drawable),
                Color.parseColor("#FF0FAF84"),
                Color.parseColor("#4493F4")
        );
    }

    /**
     * Works like getMarkerIconWithLabel but uses fixed status drawables from lay_marker2 and no
     * name text view; the label is only handed to makeIcon.
     */
    public Bitmap getMarkerIconWithAngle(Context context, String protocol, String status, String label, float heading) {

        final IconGenerator iconGenerator = new IconGenerator(context);

        final View customView = LayoutInflater.from(context).inflate(R.layout.lay_marker2, null);
        final ImageView iconImageView = (ImageView) customView.findViewById(R.id.img_marker);
        if (status.equals("Moving")) {
            iconImageView.setImageResource(R.drawable.map_car_running);
        } else if (status.equals("Halted")) {
            iconImageView.setImageResource(R.drawable.map_car_stop);
        } else if (status.equals("Idle")) {
            iconImageView.setImageResource(R.drawable.map_car_idle);
        } else if (status.equals("No Data")) {
            iconImageView.setImageResource(R.drawable.map_car_inactive);
        }

        iconImageView.setRotation(Math.round(heading));

        iconGenerator.setContentView(customView);
        iconGenerator.setBackground(null);
        return iconGenerator.makeIcon(label);
    }

    /**
     * Starts an empty 15 px wide geodesic polyline in polycolor_blue and keeps its options in
     * rectOptions_main, so later points go into this fresh trail. Polylines added earlier remain
     * on the map.
     */
    private Polyline initializePolyLine() {
        rectOptions_main = new PolylineOptions();
        rectOptions_main.color(getResources().getColor(R.color.polycolor_blue));
        rectOptions_main.width(15);
        rectOptions_main.geodesic(true);
        return mMap.addPolyline(rectOptions_main);
    }

    /**
     * Cancels the polling timer and its task, then shows the paused banner, whose go_live_btn
     * restarts polling. mTimer1 is never set back to null, so after the first start every call
     * shows the banner again.
     */
    private void stopTimer(){
        if(mTimer1!=null){
            mTimer1.cancel();
            // Removes the cancelled task from the timer's queue.
            mTimer1.purge();
            mTt1.cancel();
            play_pause_layout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaces any running timer with one that polls veh_id. The TimerTask runs on the timer's own
     * thread, so it posts to mTimerHandler to build the polyline and launch both AsyncTasks on the
     * main thread, where map calls and AsyncTask.execute belong.
     */
    private void startTimer(final String veh_id)
    {
        // Cancelling drops the old timer's pending runs, so only one vehicle is polled at a time.
        if(mTimer1!=null){
            mTimer1.cancel();
        }
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        if(isNetworkAvailable()) {
                            // Each tick gives the next animation a fresh trail to extend.
                            polyLine_main = initializePolyLine();
                            new LoadData_single().execute(veh_id, "", "");
                            new LoadData_single_extra().execute(veh_id, "", "");
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Internet Connection lost.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        // The first run comes after 1 ms. Later runs follow with fixed delay, each scheduled 5000
        // ms after the previous run actually started.
        mTimer1.schedule(mTt1, 1, 5000);
    }
    /**
     * Removes each list marker from the map. The Marker objects stay in the markers list.
     */
    private void hideAllMarker()
    {
        for(int i=0;i<markers.size();i++)
        {
            markers.get(i).remove();
        }
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission. Returns false when there is no active network or
     * that network is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Encodes a value for use in a URL query string.
    private static String encodeParam(String value) {
        // A null value stays null, and string concatenation then writes it into the URL as "null".
        if (value == null) {
            return null;
        }
        try {
            // Spaces become '+' and reserved characters are percent-escaped, so "A & B" becomes
            // "A+%26+B".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Android, so this branch only returns the raw value as a
            // fallback.
            return value;
        }
    }

    /**
     * Moves marker from its current position to finalPosition over 19 s, one frame every 16 ms,
     * easing in and out. Each frame recentres the camera at the current zoom with bearing angle
     * and adds the frame position to the trail. rnbl and handler are kept so that a newer poll can
     * remove the pending frame and start again from wherever the marker is at that moment.
     */
    public void animateMarkerToGB(Context cnt, final Marker marker, final float angle, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        // A new Handler per call. LoadData_single removes rnbl from the previous handler before
        // this call replaces it.
        handler = new Handler();

        final long start = SystemClock.uptimeMillis();

        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        final float durationInMs = 19000;

        rnbl = new Runnable() {

            long elapsed;
            float t;
            float v;
            public void run() {

                // A bounds built from one point has that point as its centre, so the camera
                // follows the marker's frame position.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                elapsed = SystemClock.uptimeMillis() - start;
                // t is the fraction of the 19000 ms run. At 9500 ms, t is 0.5 and the
                // accelerate-decelerate curve gives v = 0.5, halfway along the path.
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                LatLng intermediatePosition = latLngInterpolator.interpolate(v, startPosition, finalPosition);

                builder.include(intermediatePosition);

                LatLngBounds bounds = builder.build();

                CameraPosition.Builder CB = new CameraPosition.Builder().target(bounds.getCenter()).zoom(mMap.getCameraPosition().zoom);

                CB.bearing(angle);
                // A 125 ms camera move per frame keeps the view sliding along behind the marker.
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CB.build()), 125, null);


                marker.setPosition(intermediatePosition);
                rectOptions_main.add(intermediatePosition);
                // Each frame draws all points collected so far as a new polyline on the map.
                polyLine_main = mMap.addPolyline(rectOptions_main);

                // Stops rescheduling once t reaches 1, which takes about 1190 frames at 16 ms
                // each.
                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        };

        handler.post(rnbl);

    }

    /**
     * Bearing in degrees clockwise from north. It takes the arctangent of the absolute longitude
     * and latitude differences, then shifts it by quadrant. From (0,0) to (1,1) it returns 45.
     * From (1,0) to (0,1) it returns (90 − 45) + 90 = 135. From (0,0) to (0,1), lng/lat is
     * infinite, atan gives 90, and the second branch returns 90. Degrees are treated as flat, with
     * no spherical correction.
     */
    private double getBearing(LatLng begin, LatLng end) {
        double lat = Math.abs(begin.latitude - end.latitude);
        double lng = Math.abs(begin.longitude - end.longitude);

        if (begin.latitude < end.latitude && begin.longitude < end.longitude)
            return Math.toDegrees(Math.atan(lng / lat));
        else if (begin.latitude >= end.latitude && begin.longitude < end.longitude)
            return (90 - Math.toDegrees(Math.atan(lng / lat))) + 90;
        else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude)
            return Math.toDegrees(Math.atan(lng / lat)) + 180;
        else if (begin.latitude < end.latitude && begin.longitude >= end.longitude)
            return (90 - Math.toDegrees(Math.atan(lng / lat))) + 270;
        // The four branches cover every ordering of two numbers, so this is reached only when a
        // coordinate is NaN.
        return -1;
    }

    /**
     * Turns a drawable into a bitmap. A BitmapDrawable gives back its own bitmap. Anything else is
     * drawn onto a new ARGB_8888 bitmap at its intrinsic size, which must be positive, otherwise
     * createBitmap throws.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // wrap the drawable for backwards compat before Lollipop
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the canvas; a drawable's default bounds are empty and would draw
        // nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns a new bitmap with the same size and config as src, in which every pixel exactly
     * equal to fromColor is set to targetColor; src is only read. A 10×10 bitmap uses a 100-int
     * array indexed row by row.
     */
    public static Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        // Get pixels
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // Iterate through all pixels
        for (int x = 0; x < pixels.length; ++x) {
            // Replace color
            pixels[x] = (pixels[x] == fromColor) ? targetColor : pixels[x];
        }
        // Create output bitmap
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        // Set pixels
        bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmOut;
    }

    public double getBearing2(LatLng p1, LatLng p2) {
        double Aplat, Aplong, Bplat, Bplong, dteta;

        Aplat = p1.latitude;
        Aplong = p1.longitude;
        Bplat = p2.latitude;
        Bplong = p2.longitude;

        dteta = Bplong - Aplong;
        return (360 - ((Math.toDegrees(Math.atan2(Math.sin(dteta) * Math.cos(Bplat), (Math.cos(Aplat) * Math.sin(Bplat)) - (Math.sin(Aplat) * Math.cos(Bplat) * Math.cos(dteta)))) + 360) % 360));
    }

    /**
     * Shows the driver's name and number from current_vobj, so it needs a completed poll. Calling
     * needs CALL_PHONE. When that permission is granted, the button starts ACTION_CALL to "tel:"
     * plus the number and hides the dialog; otherwise it asks for the permission.
     */
    private void showCustomDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.driver_dialog, viewGroup, false);

        TextView txtDriver = (TextView) dialogView.findViewById(R.id.txt_driver_name);
        TextView txtDriverNumber = (TextView) dialogView.findViewById(R.id.txt_driver_number);
        txtDriver.setText(current_vobj.getObject_driver_name());
        txtDriverNumber.setText(current_vobj.getObject_driver_number());
        //Now we need an AlertDialog.Builder object

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button close_btn=(Button)dialogView.findViewById(R.id.driver_dialog_close);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(alertDialog.isShowing()) {
                    // hide() leaves the dialog object in place; each open builds a new dialog
                    // anyway.
                    alertDialog.hide();
                }
            }
        });

        Button call_btn=(Button)dialogView.findViewById(R.id.driver_call);
        call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(current_vobj.getObject_driver_number()!="Number Not Available") {
                    if (checkPermission(Manifest.permission.CALL_PHONE)) {

                        String phoneNumberType = "tel:" + current_vobj.getObject_driver_number();
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumberType));
                        startActivity(callIntent);

                        if (alertDialog.isShowing()) {
                            alertDialog.hide();
                        }
                    } else {
                        ActivityCompat.requestPermissions(thisActivity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                MAKE_CALL_PERMISSION_REQUEST_CODE);
                    }
                }
            }
        });
    }

    /**
     * Copies the vehicle id and current_ll into the poi_* fields when the dialog opens, so the POI
     * uses the position at that moment even while polling moves the vehicle. Name, radius and
     * description are read only when the create button is pressed. An empty name does nothing.
     */
    private void showPOIDialog() {
        poi_vehicle_id=current_vobj.getObject_id()+"";
        poi_lat=current_ll.latitude+"";
        poi_lng=current_ll.longitude+"";

        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.poi_dialog, viewGroup, false);

        TextView txtLatLng = (TextView) dialogView.findViewById(R.id.txt_lat_long);
        txtLatLng.setText(current_ll.latitude+", "+current_ll.longitude);

        et_poi_name=(EditText)dialogView.findViewById(R.id.editText_poi_name);
        et_poi_radius=(EditText)dialogView.findViewById(R.id.editText_poi_radius);
        et_poi_desc=(EditText)dialogView.findViewById(R.id.editText_poi_desc);

        TextView tv=(TextView)dialogView.findViewById(R.id.dialog_title);
        tv.setTypeface(typeface);
        //Now we need an AlertDialog.Builder object
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button close_btn=(Button)dialogView.findViewById(R.id.driver_dialog_close);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(alertDialog.isShowing()) {
                    alertDialog.hide();
                }
            }
        });

        Button btn_create_poi=(Button)dialogView.findViewById(R.id.btn_create_poi);
        btn_create_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                poi_name=et_poi_name.getText().toString();
                poi_radius=et_poi_radius.getText().toString();
                poi_desc=et_poi_desc.getText().toString();

                if(poi_name!=null&&!poi_name.isEmpty()) {
                    if(isNetworkAvailable()) {
                        // SavePOI builds its URL in a field initializer, so the poi_* fields must
                        // already hold their values when it is constructed, as they do here.
                        new SavePOI().execute("","","");
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Internet Connection Lost", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    private boolean checkPermission(String permission) {
        int checkPermission = ContextCompat.checkSelfPermission(this, permission);
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wires the live menu. Each action reads current_vobj or last_loc. The actions that open
     * another screen or app call stopTimer, so polling halts while the user is away and the paused
     * banner shows on return.
     */
    private void initLiveBottomMenu()
    {
        imageAddPOI = (ImageView) findViewById(R.id.imageAddPOI);
        imageAddPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPOIDialog();
            }
        });

        imageNavigate = (ImageView) findViewById(R.id.imageNavigate);
        imageNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens turn-by-turn navigation to the last polled position in the Google Maps
                // app. Because the package is set, startActivity throws if that app is not
                // installed.
                String webAddress="google.navigation:q="+last_loc.latitude+","+ last_loc.longitude+"&avoid=tf";
                Uri uri = Uri.parse(webAddress);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);

                stopTimer();

            }
        });

        imagePlayBack = (ImageView) findViewById(R.id.imagePlayBack);
        imagePlayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ObjecPlayback.class);
                intent.putExtra("assetid", current_vobj.getObject_id()+"");
                intent.putExtra("assetname", current_vobj.getObject_name());
                startActivity(intent);

                stopTimer();
            }
        });

        imageObjectNotification2 = (ImageView) findViewById(R.id.imageObjectNotification2);
        imageObjectNotification2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NotificationList.class);
                intent.putExtra("noti_vehicle_name", current_vobj.getObject_name());
                startActivity(intent);

                stopTimer();
            }
        });

        imageObjectShare = (ImageView) findViewById(R.id.imageObjectShare);
        imageObjectShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds three lines of text, such as "Object: Van 1", "Time: …" and
                    // "Location: …", and offers them through the system chooser.
                    final String message="Object: "+current_vobj.getObject_name()+"\nTime: "+current_vobj.getObject_update_time()+"\nLocation: "+current_vobj.getObject_location();

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Current Location of " + current_vobj.getObject_name());
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent, "Select an action"));

                    stopTimer();

                } catch (Exception e) {
                    Log.e("Location Share Error", e.getMessage());
                }
            }
        });

        imageSingleReport = (ImageView) findViewById(R.id.imageSingleReport);
        imageSingleReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Reports.class);
                intent.putExtra("assetid", current_vobj.getObject_id()+"");
                intent.putExtra("assetname", current_vobj.getObject_name());
                startActivity(intent);

                stopTimer();
            }
        });

        imageCallDriver = (ImageView) findViewById(R.id.imageCallDriver);
        imageCallDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });

        imageLock = (ImageView) findViewById(R.id.imageLock);
        imageLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes id, name and IMEI under the asset_* keys that RelayActivity reads.
                Intent intent = new Intent(getApplicationContext(), RelayActivity.class);
                intent.putExtra("asset_id", current_vobj.getObject_id()+"");
                intent.putExtra("asset_name", current_vobj.getObject_name());
                intent.putExtra("asset_imei", current_vobj.getObject_imei());
                startActivity(intent);


                stopTimer();
            }
        });
    }

    /**
     * Builds fltr, which searches backup_item so that a narrowed list can widen again.
     * performFiltering runs on a worker thread and matches case-insensitive substrings: "tr" keeps
     * "Truck A" but drops "Van 1". A null or empty constraint returns every vehicle.
     */
    private void listSearchFilter()
    {
        fltr = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null && constraint.length() > 0) {
                    // suggestions is cleared, refilled and handed over as the result values, so
                    // each pass reuses the same list object.
                    suggestions.clear();

                    for (Objectv vehicle : backup_item) {
                        if (vehicle.getObject_name().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(vehicle);
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    suggestions.clear();

                    for (Objectv vehicle : backup_item) {
                            suggestions.add(vehicle);
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                }

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread and replaces list_items' contents in
                // place, so the adapter, which was given that same list, sees the change.
                ArrayList<Objectv> filterList = (ArrayList<Objectv>) results.values;

                if (results != null && results.count > 0) {
                    list_items.clear();
                    for (Objectv vehicle : filterList) {
                        list_items.add(vehicle);
                        myadapter.notifyDataSetChanged();
                    }
                } else {
                    myadapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling whenever the screen leaves the foreground. Polling resumes only through
        // go_live_btn.
        stopTimer();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopTimer();
    }

    /**
     * Sends the new POI as a GET query and shows the first line of the reply in a toast. The URL
     * is fixed when the task is constructed, from uid and the poi_* fields. Name, radius and
     * description are URL-encoded; the id and coordinates go in as they are.
     */
    class SavePOI extends AsyncTask<String, String, String> {
        private String webadd = "http://203.0.113.10/app_apis/poi_submit.php?user_id="+uid+"&vehicle_id="+poi_vehicle_id+"&poi_name="+encodeParam(poi_name)+"&lat="+poi_lat+"&lng="+poi_lng+"&radius="+encodeParam(poi_radius)+"&geo_descr="+encodeParam(poi_desc);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                URL url = new URL(webadd);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Only the first line is returned. Any failure, including an HTTP error status
                // that makes getInputStream throw, gives null.
                return in.readLine();

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }
    }

/**
 * Fetches trip counters for one vehicle and writes them into the sheet. doInBackground only queues
 * a Volley request and returns at once. The listener runs later on the main thread, so
 * onPostExecute finishes before the data arrives.
 */
class LoadData_single_extra extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String webAddress = "http://203.0.113.10/app_apis/getVeh_detail_extra.php?asset_id=" + strings[0];

            // A new queue per request. Both listeners stop it once the request ends, so its
            // dispatcher threads do not keep running.
            RequestQueue queue = Volley.newRequestQueue(cntx);

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, webAddress, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            JSONObject obj = null;
                            try {
                                // Each element overwrites the sheet, so with several elements the
                                // last one wins; an empty array leaves the sheet unchanged.
                                for (int i = 0; i < response.length(); i++) {
                                    obj = response.getJSONObject(i);

                                    String odometer = obj.getString("odometer");
                                    String today_distance = obj.getString("today_distance");
                                    String move = obj.getString("move");
                                    String idle = obj.getString("idle");
                                    String halt = obj.getString("halt");


                                    bottomSheetDataBind_extra(odometer,today_distance,move,idle,halt);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            queue.stop();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                Log.d("Error", Log.getStackTraceString(error));
                            }
                            catch (Exception err)
                            {
                                Log.d("Error", Log.getStackTraceString(err));
                            }
                            queue.stop();
                        }
                    });

            // Each attempt may wait up to 50000 ms. retry rethrows the error, so Volley gives up
            // after the first failure instead of trying again.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            queue.add(request);

            return "";

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

    }
}

    /**
     * Polls one vehicle's live details and drives the tracked marker. For each element with usable
     * latitude and longitude, it picks the status bitmap and port icons, then either adds the live
     * marker on first use or animates it to the new position. After that it rebuilds current_vobj
     * and rebinds the sheet.
     */
    class LoadData_single extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String webAddress = "http://203.0.113.10/app_apis/getVeh_detail.php?asset_id=" + strings[0];

                RequestQueue queue = Volley.newRequestQueue(cntx);

                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, webAddress, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                JSONObject obj = null;
                                try {
                                    String imei="";
                                    Float angle=0F;Double lat=0.0,lng=0.0;

                                    LatLngBounds.Builder builder = LatLngBounds.builder();
                                    for (int i = 0; i < response.length(); i++) {
                                        obj = response.getJSONObject(i);

                                        String name = obj.getString("asset_name");
                                        int id = Integer.parseInt(obj.getString("asset_id"));
                                        imei=obj.getString("asset_imei");
                                        String location = obj.getString("last_location");
                                        String duration = obj.getString("dur");
                                        String speed = obj.getString("speed");
                                        String status = obj.getString("status");
                                        String status_duration = obj.getString("status_dur");
                                        String ignition = obj.getString("ignition");
                                        String power = obj.getString("power");
                                        String angle_str = obj.getString("angle");
                                        String driver_name = obj.getString("driver_name");
                                        String driver_number = obj.getString("driver_number");
                                        long img = 0;

                                        // A blank or "null" driver name or number falls back to a
                                        // placeholder text that the dialogs show.
                                        if(driver_name.equals("null")||driver_name=="null"||driver_name.equals("")||driver_name==""||driver_name.equals(null)||driver_name==null)
                                        {
                                            driver_name="Name Not Available";
                                        }

                                        if(driver_number.equals("null")||driver_number=="null"||driver_number.equals("")||driver_number==""||driver_number.equals(null)||driver_number==null)
                                        {
                                            driver_number="Number Not Available";
                                        }

                                        // A blank or "null" angle becomes "0", which the moving
                                        // branch below reads as "no angle given".
                                        if(angle_str.equals("null")||angle_str=="null"||angle_str.equals("")||angle_str==""||angle_str.equals(null)||angle_str==null)
                                        {
                                            angle_str="0";
                                        }
                                        angle = Float.parseFloat(angle_str);

                                        // Elements without a usable latitude, or with a latitude
                                        // but no longitude, are skipped entirely, leaving live,
                                        // current_vobj and the sheet as they were.
                                        if (!obj.getString("latitude").equals(null) && !obj.getString("latitude").equals("") && obj.getString("latitude") != null && obj.getString("latitude") != "" && obj.getString("latitude") != "null") {
                                            lat = Double.parseDouble(obj.getString("latitude"));
                                            if (!obj.getString("longitude").equals(null) && !obj.getString("longitude").equals("") && obj.getString("longitude") != null && obj.getString("longitude") != "" && obj.getString("longitude") != "null") {

                                                lng = Double.parseDouble(obj.getString("longitude"));
                                                // An unknown status keeps img at 0 and img_bitmap at
                                                // its previous value; only "No Data" changes the
                                                // power and GPS icons.
                                                if (status.equals("Moving")) {
                                                    img = R.drawable.map_car_running;
                                                    img_bitmap=carMovingBitmap;
                                                    img_ignition.setImageResource(R.drawable.port_ignition_on);
                                                } else if (status.equals("Halted")) {
                                                    img = R.drawable.map_car_stop;
                                                    img_bitmap=carHaltedBitmap;
                                                    img_ignition.setImageResource(R.drawable.port_ignition_off);
                                                } else if (status.equals("Idle")) {
                                                    img = R.drawable.map_car_idle;
                                                    img_bitmap=carIdleBitmap;
                                                    img_ignition.setImageResource(R.drawable.port_ignition_on);
                                                } else if (status.equals("No Data")) {
                                                    img = R.drawable.map_car_inactive;
                                                    img_bitmap=carNoDataBitmap;
                                                    img_power.setImageResource(R.drawable.port_power_na);
                                                    img_ignition.setImageResource(R.drawable.port_ignition_na);
                                                    img_gps.setImageResource(R.drawable.port_gps_na);
                                                }

                                                // On the first fix, it adds the marker and moves the
                                                // camera over 2000 ms to zoom 16.5, turned to the
                                                // reported angle. oldll is seeded here so that the
                                                // next poll can detect movement.
                                                if (live == null) {
                                                    live = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
                                                    live.setIcon(BitmapDescriptorFactory.fromBitmap(img_bitmap));
                                                    builder.include(new LatLng(lat, lng));
                                                    LatLngBounds bounds = builder.build();

                                                    CameraPosition.Builder CB = new CameraPosition.Builder().target(bounds.getCenter()).zoom(16.5f);
                                                    CB.bearing(Float.parseFloat(angle_str));
                                                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CB.build()), 2000, null);

                                                    oldll = new LatLng(lat, lng);
                                                    last_loc = oldll;
                                                } else {

                                                    try {
                                                        live.setIcon(BitmapDescriptorFactory.fromBitmap(img_bitmap));
                                                    } catch (Exception er) {
                                                        er.printStackTrace();
                                                    }

                                                    newll = new LatLng(lat, lng);
                                                    last_loc = newll;
                                                    // Animates only when the position changed; an
                                                    // unchanged position just refreshes the icon.
                                                    if (!newll.equals(oldll)) {
                                                        Double dou_angle = Double.parseDouble(angle_str);

                                                        // no angle from the server: use the bearing between the last two positions
                                                        if (dou_angle == 0) {
                                                            // For a move due east, getBearing gives 90. The
                                                            // resulting string also goes into current_vobj as
                                                            // its angle.
                                                            double angle_double_val = getBearing(oldll, newll);
                                                            angle_str = Double.valueOf(angle_double_val).toString();
                                                        }

                                                        builder.include(newll);
                                                        builder.include(oldll);

                                                        // Removes the pending frame of the previous
                                                        // animation. Without this, both runnables would keep
                                                        // moving the same marker toward different targets.
                                                        if (handler != null) {
                                                            handler.removeCallbacks(rnbl);
                                                        }

                                                        //for rotating marker
                                                        animateMarkerToGB(getApplicationContext(), live, Float.parseFloat(angle_str), new LatLng(lat, lng), new LatLngInterpolator.Spherical());
                                                    }

                                                    // oldll advances on every poll, whether or not the
                                                    // vehicle moved.
                                                    oldll = newll;
                                                }

                                                current_vobj = new Objectv(name, id, imei, location, duration, speed, ignition, power, angle_str, status, status_duration, img,img_bitmap,driver_name,driver_number,last_loc);

                                                // current_ll follows the polls, so a POI dialog
                                                // opened later uses the latest position.
                                                current_ll=last_loc;
                                                bottomSheetDataBind(current_vobj);

                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Stops this response's own queue once it has been handled, as
                                // LoadData_single_extra does.
                                queue.stop();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    Log.d("Error", error.getMessage());
                                }
                                catch (Exception err)
                                {
                                    Log.d("Error", err.getMessage());
                                }
                                queue.stop();
                            }
                        });

                request.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        return 50000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        return 50000;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        throw error;
                    }
                });
                queue.add(request);

                return "";

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Loads the user's vehicle list once. It picks the list endpoint or the name-search endpoint.
     * In the Volley listener it adds a labeled marker and two Objectv copies for each vehicle
     * whose status passes listtype, then fits the camera to them and installs the adapter. The
     * spinner is hidden when the response or error arrives, not in onPostExecute, which runs right
     * after the request is queued.
     */
    class LoadData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                webAddress = "";
                if(listtype==null){listtype="All";}
                webAddress = "http://203.0.113.10/app_apis/getVeh_wo_location.php?user_id="+uid+"&listtype="+encodeParam(listtype);
                // A voice search replaces the list endpoint; listtype is still applied to the
                // results below.
                if(!google_search.equals("NA"))
                {
                    webAddress = "http://203.0.113.10/app_apis/getVeh_search.php?user_id=" + uid + "&asset_name="+encodeParam(google_search);
                }

                RequestQueue queue = Volley.newRequestQueue(cntx);

                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, webAddress, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                JSONObject obj = null;
                                try {
                                    LatLngBounds.Builder builder = LatLngBounds.builder();
                                    for (int i = 1; i < response.length(); i++) {
                                        obj = response.getJSONObject(i);

                                        String name = obj.getString("asset_name");
                                        int id = Integer.parseInt(obj.getString("asset_id"));
                                        String imei=obj.getString("asset_imei");
                                        String location = obj.getString("last_location");
                                        String duration = obj.getString("dur");
                                        String speed = obj.getString("speed");
                                        String status = obj.getString("status");
                                        String status_duration = obj.getString("status_dur");
                                        long img = 0;
                                        Float angle_obj = 0F;
                                        Double lat = 0.0, lng = 0.0;

                                        // listtype "All" keeps every vehicle. Another value, such
                                        // as "Idle", keeps only vehicles whose status equals it
                                        // exactly.
                                        if (listtype == null || listtype.equals(null) || listtype == "All" || listtype.equals("All") || listtype.equals(status)) {

                                            String ignition = obj.getString("ignition");
                                            String power = obj.getString("power");
                                            String angle = obj.getString("angle");
                                            if (angle.equals("null") || angle == "null" || angle.equals("") || angle == "" || angle.equals(null) || angle == null) {
                                                angle = "0";
                                            }
                                            angle_obj = Float.parseFloat(angle);

                                            // Vehicles without both coordinates get no marker and
                                            // no list row, so markers and list_items stay aligned
                                            // by index.
                                            if (!obj.getString("latitude").equals("") && obj.getString("latitude") != null && obj.getString("latitude") != "" && obj.getString("latitude") != "null") {
                                                lat = Double.parseDouble(obj.getString("latitude"));
                                                if (!obj.getString("longitude").equals("") && obj.getString("longitude") != null && obj.getString("longitude") != "" && obj.getString("longitude") != "null") {
                                                    lng = Double.parseDouble(obj.getString("longitude"));

                                                    Marker m1 = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
                                                    // The icon shows the status car rotated to the
                                                    // parsed angle, with the vehicle name as its label.
                                                    m1.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIconWithLabel(getApplicationContext(), "", status, name,angle_obj)));
                                                    m1.setAnchor(0.5f, 0.51f);
                                                    markers.add(m1);

                                                    LatLng latLng = new LatLng(lat, lng);
                                                    builder.include(latLng);

                                                    if (status.equals("Moving")) {
                                                        img = R.drawable.map_car_running;
                                                        img_bitmap=carMovingBitmap;
                                                    } else if (status.equals("Halted")) {
                                                        img = R.drawable.map_car_stop;
                                                        img_bitmap=carHaltedBitmap;
                                                    } else if (status.equals("Idle")) {
                                                        img = R.drawable.map_car_idle;
                                                        img_bitmap=carIdleBitmap;
                                                    } else if (status.equals("No Data")) {
                                                        img = R.drawable.map_car_inactive;
                                                        img_bitmap=carNoDataBitmap;
                                                    }

                                                    // Two separate Objectv instances are made.
                                                    // list_items is changed by GetAddress and the
                                                    // filter, while backup_item keeps the loaded values
                                                    // for searching. Driver fields are left blank here.
                                                    list_items.add(new Objectv(name, id, imei, location, duration, speed, ignition, power, angle, status, status_duration, img,img_bitmap,"","",latLng));
                                                    backup_item.add(new Objectv(name, id, imei, location, duration, speed, ignition, power, angle, status, status_duration, img,img_bitmap,"","",latLng));
                                                }
                                            }
                                        }
                                    }

                                    // builder.build() throws IllegalStateException when no vehicle
                                    // had coordinates. The catch then also skips creating the
                                    // adapter, so myadapter stays null.
                                    try {
                                        LatLngBounds bounds = builder.build();
                                        // 150 px of padding keeps edge markers and their labels
                                        // inside the view.
                                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));

                                        myadapter = new DashboardVehicleListAdapter(
                                                cntx,
                                                list_items,
                                                sheetBehavior, thisActivity, fltr
                                        );
                                        // Row button presses come back to this activity through
                                        // onButtonClickListner.
                                        myadapter.setCustomButtonListner(Second.this);
                                        listView.setAdapter(myadapter);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                spinner.setVisibility(View.GONE);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Erroring", Log.getStackTraceString(error));
                                spinner.setVisibility(View.GONE);
                            }
                        });

                request.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public int getCurrentTimeout() {
                        return 50000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        return 50000;
                    }

                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        throw error;
                    }
                });
                queue.add(request);
                return "";

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Reads one comma-separated line of counts and shows them in the dashboard circles. The last
     * value goes to circle_total, and the first four go to circle_move, circle_halt, circle_idle
     * and circle_nodata. For "3,5,1,2,11" that gives 3, 5, 1, 2 and a total of 11. For "3,4" only
     * circle_move is set, to 3, and the total is 4.
     */
    class GetCount extends AsyncTask<String, Void, String> {
        private final String webadd = "http://203.0.113.10/livetracking/app_dashboard.php?userid="+uid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                URL url = new URL(webadd);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                return in.readLine();

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // An "error" reply only shows a toast. A null reply from a failed request throws
                // on split, and the catch handles it.
                if ("error".equals(s)) {
                    Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_LONG).show();
                } else {
                    String dataBuffer[] = s.split(",");

                    int cnt = dataBuffer.length - 1;
                    circle_total.setText(dataBuffer[cnt]);//total is the last index
                    for (int i = 0; i < dataBuffer.length - 1; i++) {
                        if (i < 4) {
                            if (i == 0) {
                                circle_move.setText(dataBuffer[0]);
                            } else if (i == 1) {
                                circle_halt.setText(dataBuffer[1]);
                            } else if (i == 2) {
                                circle_idle.setText(dataBuffer[2]);
                            } else if (i == 3) {
                                circle_nodata.setText(dataBuffer[3]);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Log.e("PieBoard Error", e.getMessage());
            }
        }
    }

    /**
     * Looks up a street address for one row's coordinates, writes the first reply line into that
     * row's location in list_items, and refreshes the list. strings[0] is the row position and
     * strings[1] is "lat,lng"; for example, "3" and "12.5,77.25" query latitude 12.5 and longitude
     * 77.25 and update row 3.
     */
    class GetAddress extends AsyncTask<String, Void, String> {
        int pos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // pos is kept in a field because onPostExecute needs it. It stays 0 if parsing
                // fails.
                pos = Integer.parseInt(strings[0]);
                String lat_lng[] = strings[1].split(",");

                String webAddress = "http://203.0.113.10/app_apis/getAddress.php?latitude=" + lat_lng[0] + "&longitude=" + lat_lng[1];
                Log.e("getAddress",webAddress);

                URL url = new URL(webAddress);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                return in.readLine();

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Objectv objectv = list_items.get(pos);
            // objectv is the same instance the adapter shows, so the setter alone changes the row;
            // set stores that same object back at its position.
            objectv.setObject_location(s);
            list_items.set(pos, objectv);

            myadapter.notifyDataSetChanged();
        }
    }

}
