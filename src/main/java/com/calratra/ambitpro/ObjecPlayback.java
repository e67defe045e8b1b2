/*
 * Shows a vehicle's recorded track for a chosen time range on a Google map and replays it as a
 * moving dot. onCreate fills the from/to labels with today's midnight and the current time,
 * URL-encodes them into starttime/endtime, and requests the map. onMapReady then starts
 * LoadHistory and HaltMarkers. LoadHistory draws the black path and the start/end markers and
 * fills the parallel lists markers and objectss; HaltMarkers adds stop markers. The Play button
 * drives the inner Animator, which walks markers pair by pair on the main-thread Handler,
 * extending a blue path and updating the distance, speed and timestamp labels. The date/time
 * pickers rewrite starttime/endtime, and the show-path button reruns both loads with them.
 */
package com.calratra.ambitpro;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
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
import com.calratra.ambitpro.app.History;
import com.calratra.ambitpro.app.HistoryAdapter;
import com.calratra.ambitpro.app.PlayBackObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjecPlayback extends drawerr implements OnMapReadyCallback {

    private static final String TAG = ObjecPlayback.class.getSimpleName();

    protected String assetname;
    protected String assetid;
    /**
     * Query-ready, URL-encoded "year-month-day hour:minute" strings. They are pasted unchanged
     * into both request URLs, so they must already be encoded whenever they are assigned.
     */
    protected String starttime, endtime;
    /**
     * Unencoded display forms taken only from intent extras. They are shown in the date labels
     * when the matching encoded extra is present.
     */
    protected String starttime_no_encode, endtime_no_encode;
    protected String table_data;
    protected TextView et_fromdate, et_todate;
    /**
     * Unpadded calendar fields written by getCurDateTime from the calendar field, which is fixed
     * when the activity is created. For example, minute 5 becomes "5", not "05".
     */
    String cr_date, cr_moth, cr_year, cr_hour, cr_min;

    protected String[] latlng_array;
    protected String[] vehicle_numbers;
    /**
     * Threshold for red versus green point markers, also sent as the speed parameter. With 0,
     * every point whose speed is above 0 gets a red dot.
     */
    protected int speed_limit = 0;
    private ProgressBar spinner;

    /**
     * Kept so that the next LoadHistory can remove the previous start and end markers before
     * drawing new ones.
     */
    Marker start_marker, end_marker;

    private GoogleMap mMap;
    private List<PlayBackObject> objectss;
    private ListView table;
    private ImageView img_map_style;
    private ImageView img_play, img_pause, img_table;
    HistoryAdapter historyadapter;
    ArrayList<History> list;
    private Handler mTimerHandler = new Handler();
    RelativeLayout speed_lay;
    TextView tv_object_distance, tv_object_name_playback, tv_object_name_playback2, tv_speedgauge;
    /**
     * Collects every track point so the camera can fit the whole route. It is replaced on each
     * load so old routes do not widen the bounds.
     */
    LatLngBounds.Builder builder;
    /**
     * Full route path and its options, rebuilt by each LoadHistory and removed in its
     * onPreExecute.
     */
    Polyline polyLine_main;
    PolylineOptions rectOptions_main;

    /**
     * Runs every animation frame. Animator.stop removes pending frames from this handler, so
     * frames after the first must be posted here.
     */
    private final Handler mHandler = new Handler();
    private Animator animator = new Animator();
    /**
     * One hidden marker per track point, in server order. Their positions are the animation
     * waypoints, and the same index in objectss holds that point's speed and time.
     */
    private List<Marker> markers;
    private List<Marker> halted_markers;
    /**
     * True from Play until playback ends or is paused. The Play, Pause and show-path handlers
     * check it to avoid starting twice or stopping when idle.
     */
    Boolean isStart = false, finish_flag = true;
    ImageView imagePause, imagePlay;
    /**
     * Milliseconds spent on each segment between two consecutive points. The slow/fast buttons
     * move it between 500 and 8000, and run reads it on every frame.
     */
    int ANIMATE_SPEEED = 5000;
    Calendar calendar = Calendar.getInstance();
    /**
     * Kilometres covered so far in playback. Each getEndLatLng call adds one segment to it, and
     * Animator.reset sets it back to 0.
     */
    double total_distance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent layout is inflated into mainLay, which comes from the base class, so this
        // screen's views live inside that container.
        getLayoutInflater().inflate(R.layout.activity_objec_playback, mainLay);

        try {

            // Immersive sticky fullscreen is only applied on KitKat and newer, where these flags
            // exist.
            if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
                // This work only for android 4.4+
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // Re-apply the fullscreen flags whenever the system UI becomes visible again
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        // The fullscreen bit is cleared when the system bars reappear. Re-applying
                        // the flags then hides them again.
                        if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
            }

            spinner = (ProgressBar) findViewById(R.id.progressBar);
            // The spinner stays visible until LoadHistory's onPostExecute hides it.
            spinner.setVisibility(View.VISIBLE);

            ShowHideBottomMenu(playback_menu_strip);

            getCurDateTime();
            et_fromdate = (TextView) this.findViewById(R.id.plaback_from_date);
            // The label shows the date and the time on two lines. The time picker listeners later
            // read the text back, so its format matters.
            et_fromdate.setText(cr_year + "-" + cr_moth + "-" + cr_date + "\n" + "00:00");
            et_fromdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    // The picker opens at today. Choosing a date chains into a time picker through
                    // fromdate_listner, and only that second step updates starttime.
                    DatePickerDialog dp = new DatePickerDialog(
                            ObjecPlayback.this,
                            fromdate_listner,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)
                    );
                    dp.show();
                }
            });

            et_todate = (TextView) this.findViewById(R.id.plaback_to_date);
            // The default "to" value is the current hour and minute, unpadded.
            et_todate.setText(cr_year + "-" + cr_moth + "-" + cr_date + "\n" + cr_hour + ":" + cr_min);
            et_todate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    DatePickerDialog dp = new DatePickerDialog(
                            ObjecPlayback.this,
                            todate_listner,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)
                    );
                    dp.show();
                }
            });

            assetid = getIntent().getStringExtra("assetid");
            assetname = getIntent().getStringExtra("assetname");

            tv_object_name_playback = (TextView) this.findViewById(R.id.tv_object_name_playback);
            tv_object_name_playback.setText(assetname);
            tv_object_name_playback.setTypeface(typeface);
            tv_object_name_playback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVehiclePickerDialog(tv_object_name_playback);
                }
            });

            tv_object_name_playback2 = (TextView) this.findViewById(R.id.tv_object_name_playback2);
            tv_object_name_playback2.setText(assetname);
            tv_object_name_playback2.setTypeface(typeface);

            tv_object_distance = (TextView) this.findViewById(R.id.tv_object_distance);
            tv_object_distance.setTypeface(typeface);

            tv_speedgauge = (TextView) this.findViewById(R.id.tv_speedgauge);
            tv_speedgauge.setTypeface(typeface);

            // Default range is midnight to now. URLEncoder turns spaces into '+' and ':' into
            // "%3A", so " 00:00" becomes "+00%3A00".
            starttime = cr_year + "-" + cr_moth + "-" + cr_date + " 00:00";
            endtime = cr_year + "-" + cr_moth + "-" + cr_date + " " + cr_hour + ":" + cr_min;
            starttime = URLEncoder.encode(starttime);
            endtime = URLEncoder.encode(endtime);

            // When the caller passes encoded start/end extras, they replace the defaults. The
            // label shows the matching unencoded extra instead.
            String starttime_temp = getIntent().getStringExtra("starttime");
            String endtime_temp = getIntent().getStringExtra("endtime");

            starttime_no_encode = getIntent().getStringExtra("starttime_no_encode");
            endtime_no_encode = getIntent().getStringExtra("endtime_no_encode");

            if (starttime_temp != null) {
                starttime = starttime_temp;
                et_fromdate.setText(starttime_no_encode);
            }
            if (endtime_temp != null) {
                endtime = endtime_temp;
                et_todate.setText(endtime_no_encode);
            }


            img_map_style = (ImageView) this.findViewById(R.id.img_map_style);
            // Toggles between normal and hybrid map types through the Animator.
            img_map_style.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animator.toggleStyle();
                }
            });

            builder = LatLngBounds.builder();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            // Without a network the map is never requested, so onMapReady and both loads never
            // run. Only the toast appears.
            if (isNetworkAvailable()) {
                mapFragment.getMapAsync(this);
            } else {
                Toast.makeText(getApplicationContext(), "Internet connection lost.", Toast.LENGTH_LONG).show();
            }

            // The playback buttons are wired even when the map is not requested. The show-path
            // button can then retry later.
            initPlaybackBottom();

        } catch (Exception e) {
            Log.e("Playback error", e.getMessage());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // Marker title and snippet are shown through the custom layout, so multi-line stop
            // snippets display in full.
            mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(true);

            // A fixed wide view at zoom 4 is shown until LoadHistory moves the camera to the route
            // bounds.
            LatLng india = new LatLng(22.717700, 75.854500);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(india, 4));

            // Both tasks start together and read the current assetid, starttime and endtime. The
            // map exists at this point, so their map calls have a target.
            new LoadHistory().execute();
            new HaltMarkers().execute();
        } catch (Exception e) {
            Log.e("ObjectPlayBack", e.getMessage());
        }
    }

    /**
     * Supplies the content view for every marker's info window. getInfoWindow returns null, so the
     * map keeps its default frame and asks getInfoContents for what goes inside.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        // Info window layout with a title and a snippet TextView
        private final View myContentsView;

        MyInfoWindowAdapter() {
            // Inflated once and refilled for each marker, so only one info window's content exists
            // at a time.
            myContentsView = getLayoutInflater().inflate(R.layout.myinfowindow, null);
        }

        @Override
        public View getInfoContents(Marker marker) {

            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.tv_title));
            tvTitle.setText(marker.getTitle());

            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.tv_snippest));
            tvSnippet.setText(marker.getSnippet());

            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    /**
     * Below Lollipop the drawable is wrapped and mutated first. A BitmapDrawable returns its own
     * bitmap; any other drawable is painted into a new ARGB_8888 bitmap of its intrinsic size. A
     * drawable that reports no intrinsic size (-1) makes createBitmap throw.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Plays the route back by moving a dot between consecutive entries of markers. Each segment
     * lasts ANIMATE_SPEEED milliseconds and frames are posted every 16 ms. It must be started
     * through startAnimation after LoadHistory has filled markers and objectss.
     */
    public class Animator implements Runnable {
        /**
         * Duration in milliseconds of the opening camera move before the first frame.
         */
        private static final int ANIMATE_SPEEED_TURN = 1000;
        private static final int BEARING_OFFSET = 20;
        /**
         * LinearInterpolator returns its input unchanged, so t in run is simply elapsed time
         * divided by ANIMATE_SPEEED.
         */
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Index in markers where the current segment starts. The segment ends at currentIndex + 1.
         */
        int currentIndex = 0;
        float tilt = 90;
        float zoom = 15.5f;
        boolean upward = true;
        /**
         * Uptime in milliseconds when the current segment began. It is reset at each segment
         * boundary so t restarts at 0.
         */
        long start = SystemClock.uptimeMillis();
        LatLng endLatLng = null;
        LatLng beginLatLng = null;
        boolean showPolyline = false;
        private Marker trackingMarker;
        private Polyline polyLine;
        private PolylineOptions rectOptions = new PolylineOptions();

        /**
         * Calls getEndLatLng before getBeginLatLng. The first zeroes total_distance and adds
         * segment 0→1, and the second shows point 0's speed and time. Because the total is zeroed
         * first, the second reset from the camera callback does not double-count.
         */
        public void reset() {
            resetMarkers();
            start = SystemClock.uptimeMillis();
            currentIndex = 0;
            total_distance = 0;
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();

        }

        private void resetMarkers() {

            for (Marker marker : markers) {
            }

        }

        /**
         * Removes the dot and any pending frame from mHandler. It needs trackingMarker, which
         * exists only after setupCameraPositionForMovement has run.
         */
        public void stop() {
            trackingMarker.remove();
            mHandler.removeCallbacks(animator);


        }

        private void highLightMarker(int index) {
            highLightMarker(markers.get(index));

        }

        /**
         * Called when the "start" button is clicked. Initialize the camera position and animation.
         *
         * @param showPolyLine
         */
        public void initialize(boolean showPolyLine) {
            // Called from startAnimation only when at least two markers exist, so markers.get(1)
            // below is in range.
            reset();
            this.showPolyline = showPolyLine;
            highLightMarker(0);
            if (showPolyLine) {
                polyLine = initializePolyLine();
            }
            // We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
            LatLng markerPos = markers.get(0).getPosition();
            markers.get(0).remove();
            LatLng secondPos = markers.get(1).getPosition();

            setupCameraPositionForMovement(markerPos, secondPos);
        }

        private void setupCameraPositionForMovement(LatLng markerPos,
                                                    LatLng secondPos) {

            // Creates the dot at the first point and animates the camera there at zoom 14 over
            // ANIMATE_SPEEED_TURN milliseconds.
            float bearing = bearingBetweenLatLngs(markerPos, secondPos);

            trackingMarker = mMap.addMarker(new MarkerOptions().position(markerPos)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot_marker)).anchor(0.5f, 0.5f));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(markerPos)
                    .zoom(14)
                    .build();

            // Frames are posted only from onFinish. A camera move cancelled by another camera
            // update therefore leaves the dot in place without starting playback.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    System.out.println("finished camera");
                    Log.e("animator before reset", "" + animator);
                    // Resetting here restarts the segment clock after the one-second camera move,
                    // so that move is not counted as progress along the first segment.
                    animator.reset();
                    Log.e("animator after reset", "" + animator);
                    Handler handler = new Handler();
                    handler.post(animator);
                }

                @Override
                public void onCancel() {
                    System.out.println("cancelling camera");
                }
            });

        }

        /**
         * The boolean chooses an animated camera move over an instant one. It does not set a tilt.
         */
        public void navigateToPoint(LatLng latLng,
                                    boolean tilt) {
            CameraPosition currentPlace = new CameraPosition.Builder()
                    .target(latLng).build();
            changeCameraPosition(currentPlace, tilt);
        }

        private void changeCameraPosition(CameraPosition cameraPosition,
                                          boolean animate) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(cameraPosition);
            if (animate) {
                mMap.animateCamera(cameraUpdate);
            } else {
                mMap.moveCamera(cameraUpdate);
            }

        }

        /**
         * Wraps a LatLng in a Location so the platform's distance and bearing math can be used.
         * The provider name is only a label.
         */
        private Location convertLatLngToLocation(LatLng latLng) {
            Location loc = new Location("someLoc");
            loc.setLatitude(latLng.latitude);
            loc.setLongitude(latLng.longitude);
            return loc;
        }

        private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
            Location beginL = convertLatLngToLocation(begin);
            Location endL = convertLatLngToLocation(end);

            // bearingTo returns degrees east of true north, in the range -180 to 180.
            return beginL.bearingTo(endL);
        }

        public void toggleStyle() {
            // Any type other than normal, including hybrid, switches back to normal.
            if (GoogleMap.MAP_TYPE_NORMAL == mMap.getMapType()) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }

        /**
         * The blue playback path starts at the first point. run then extends it one point per
         * frame while showPolyline is true.
         */
        private Polyline initializePolyLine() {

            rectOptions.add(markers.get(0).getPosition());
            rectOptions.color(ObjecPlayback.this.getResources().getColor(R.color.polycolor_blue));
            return mMap.addPolyline(rectOptions);

        }

        /**
         * Add the marker to the polyline.
         */
        private void updatePolyLine(LatLng latLng) {

            // The list from getPoints is written back with setPoints so the appended point takes
            // effect. At 5000 ms per segment and 16 ms frames, a segment adds about 312 points.
            List<LatLng> points = polyLine.getPoints();
            points.add(latLng);
            polyLine.setPoints(points);
        }

        /**
         * Does nothing unless playback is running. Otherwise it swaps the pause icon back to play,
         * removes the dot and pending frames, and clears isStart.
         */
        public void stopAnimation() {
            if (isStart) {

                imagePause.setVisibility(View.GONE);
                imagePlay.setVisibility(View.VISIBLE);
                animator.stop();
                isStart = false;
            }
        }

        public void startAnimation(boolean showPolyLine) {
            // With fewer than two track points there is no segment to animate, so the call does
            // nothing.
            if (markers.size() > 1) {
                isStart = true;
                animator.initialize(showPolyLine);
            }
        }

        @Override
        public void run() {
            // Example: 2500 ms into a 5000 ms segment gives t = 0.5, so the dot sits halfway
            // between the segment's points in both latitude and longitude.
            long elapsed = SystemClock.uptimeMillis() - start;
            double t = interpolator.getInterpolation((float) elapsed
                    / ANIMATE_SPEEED);

            Log.w("interpolator", t + "");

            double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
            double lng = t * endLatLng.longitude + (1 - t)
                    * beginLatLng.longitude;


            Log.w("lat. lng", lat + "," + lng);
            LatLng newPosition = new LatLng(lat, lng);

            Log.w("newPosition", newPosition + "");

            trackingMarker.setPosition(newPosition);


            // The bounds hold a single point, so their centre is newPosition. The camera follows
            // the dot at its current zoom with bearing 0.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(newPosition);
            LatLngBounds bounds = builder.build();


            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder().target(bounds.getCenter()).zoom(mMap.getCameraPosition().zoom);
            cameraPositionBuilder.bearing(0);

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()),
                    1,
                    null
            );

            if (showPolyline) {
                updatePolyLine(newPosition);
            }
            // Until the segment's time is used up, another frame is queued 16 ms later on
            // mHandler.
            if (t < 1) {
                mHandler.postDelayed(this, 16);
            } else {
                System.out.println("Move to next marker.... current = " + currentIndex + " and size = " + markers.size());
                // Continue with the next segment while a following marker exists.

                if (currentIndex < markers.size() - 2) {

                    currentIndex++;

                    // These calls add the new segment's length to the distance label and show the
                    // new start point's speed and time, in that order.
                    endLatLng = getEndLatLng();
                    beginLatLng = getBeginLatLng();


                    start = SystemClock.uptimeMillis();

                    highLightMarker(currentIndex);

                    start = SystemClock.uptimeMillis();
                    mHandler.postDelayed(animator, 16);

                } else {
                    currentIndex++;
                    highLightMarker(currentIndex);
                    // After the last segment the dot is removed and the Play icon is shown again.
                    stopAnimation();
                }
            }

        }

        /**
         * Location.distanceTo gives metres, which are converted to kilometres and added to
         * total_distance. For example, 1234 m adds 1.234 and the label then reads "1.23 km" if
         * that is the first segment.
         */
        private LatLng getEndLatLng() {
            Location a = new Location("locationA");
            a.setLatitude(markers.get(currentIndex).getPosition().latitude);
            a.setLongitude(markers.get(currentIndex).getPosition().longitude);

            Location b = new Location("locationA");
            b.setLatitude(markers.get(currentIndex + 1).getPosition().latitude);
            b.setLongitude(markers.get(currentIndex + 1).getPosition().longitude);

            double distanceInKm = a.distanceTo(b) / 1000.0;
            total_distance += distanceInKm;
            tv_object_distance.setText(String.format("%.2f", total_distance) + " km");

            return markers.get(currentIndex + 1).getPosition();
        }

        /**
         * Expects the datetime as "YYYY-MM-DD time". The label shows "DD/MM time"; a value without
         * a space or two hyphens makes the array lookups throw.
         */
        private LatLng getBeginLatLng() {
            tv_speedgauge.setText(objectss.get(currentIndex).getObject_speed());

            String datetimesplit[] = objectss.get(currentIndex).getDatetime().split(" ");
            String datedata[] = datetimesplit[0].split("-");
            tv_object_name_playback2.setText(datedata[2] + "/" + datedata[1] + " " + datetimesplit[1]);

            return markers.get(currentIndex).getPosition();
        }

        /**
         * Each call moves tilt one degree toward the current limit and zoom 0.01 the other way.
         * The direction reverses when tilt reaches 90 or 0.
         */
        private void adjustCameraPosition() {

            if (upward) {

                if (tilt < 90) {
                    tilt++;
                    zoom -= 0.01f;
                } else {
                    upward = false;
                }

            } else {
                if (tilt > 0) {
                    tilt--;
                    zoom += 0.01f;
                } else {
                    upward = true;
                }
            }

        }

        private void highLightMarker(Marker marker) {
        }

    }

    /**
     * Calendar.MONTH counts from 0, hence the +1. None of the values are zero-padded.
     */
    protected void getCurDateTime() {
        cr_year = calendar.get(Calendar.YEAR) + "";
        cr_moth = (calendar.get(Calendar.MONTH) + 1) + "";
        cr_date = calendar.get(Calendar.DAY_OF_MONTH) + "";
        cr_hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        cr_min = calendar.get(Calendar.MINUTE) + "";
    }

    private DatePickerDialog.OnDateSetListener fromdate_listner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the date is written here. fromtime_listner appends the time and rebuilds
            // starttime, so if the time picker is cancelled the label shows a date only and
            // starttime keeps its old value.
            int datemount = monthOfYear + 1;
            try {
                et_fromdate.setText(year + "-" + datemount + "-" + dayOfMonth);

                // The time picker opens at 00:00 in 12-hour mode, since the last argument is
                // false.
                new TimePickerDialog(ObjecPlayback.this, fromtime_listner, 0, 0, false).show();
            } catch (Exception e) {
                Log.e("ObjectPlayBack", e.getMessage());
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener fromtime_listner = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            try {
                String hrs = "" + hourOfDay;
                // Hours and minutes are zero-padded, so 9:05 becomes "09:05". The date part is
                // whatever the date listener just wrote into the label.
                if (hourOfDay < 10) {
                    hrs = "0" + hourOfDay;
                }
                String mts = "" + minute;
                if (minute < 10) {
                    mts = "0" + minute;
                }
                String get_cr_dt = "" + et_fromdate.getText();
                et_fromdate.setText(get_cr_dt + "\n" + hrs + ":" + mts);
                starttime = get_cr_dt + " " + hrs + ":" + mts;
                starttime = URLEncoder.encode(starttime);
            } catch (Exception e) {
                Log.e("Playback error", e.getMessage());
            }
        }
    };

    private DatePickerDialog.OnDateSetListener todate_listner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Works like the "from" pair, except the time picker opens at the current hour and
            // minute.
            int datemount = monthOfYear + 1;
            try {
                et_todate.setText(year + "-" + datemount + "-" + dayOfMonth);

                final Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                new TimePickerDialog(ObjecPlayback.this, totime_listner, hour, minute, false).show();
            } catch (Exception e) {
                Log.e("Playback error", e.getMessage());
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener totime_listner = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            try {
                String hrs = "" + hourOfDay;
                if (hourOfDay < 10) {
                    hrs = "0" + hourOfDay;
                }
                String mts = "" + minute;
                if (minute < 10) {
                    mts = "0" + minute;
                }
                // Reads back the date-only label text written by todate_listner, then encodes the
                // combined value into endtime.
                String get_cr_dt = "" + et_todate.getText();
                et_todate.setText(get_cr_dt + "\n" + hrs + ":" + mts);
                endtime = get_cr_dt + " " + hrs + ":" + mts;
                endtime = URLEncoder.encode(endtime);
            } catch (Exception e) {
                Log.e("Playback error", e.getMessage());
            }
        }
    };

    protected void addMarkerToMap(LatLng latLng, String object_speed, String datetime) {
        try {
            // A non-numeric speed throws before anything is added. The point is then skipped in
            // both objectss and markers, which keeps their indexes aligned.
            int current_speed = Integer.parseInt(object_speed);
            PlayBackObject pbo = new PlayBackObject(0, "", object_speed, latLng, datetime);
            objectss.add(pbo);

            Marker marker1;
            // Speeds above speed_limit get a red dot and the rest green. With limit 0, a speed of
            // "1" is red and "0" is green.
            if (current_speed > speed_limit) {
                marker1 = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(object_speed + " km/h")
                        .snippet(datetime)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.red_dot)));
            } else {
                marker1 = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(object_speed + " km/h")
                        .snippet(datetime)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.green_dot)));
            }
            // Point markers stay hidden. They serve as waypoints and as info for the animation,
            // not as visible pins.
            marker1.setVisible(false);
            markers.add(marker1);
        } catch (Exception e) {
            Log.e("PlayBack Error", e.getMessage());
        }
    }

    /**
     * Adds a visible stop marker whose title is the stop duration and whose multi-line snippet
     * holds the time span and location. The anchor sets the geographic point at 70% of the icon's
     * height. halted_markers must already exist, which HaltMarkers ensures before calling this.
     */
    protected void addHaltedMarkerToMap(LatLng latLng, String start_date, String end_date,String location,String duration) {
        try {
            Marker marker1 = mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(duration)
                            .snippet("From: "+start_date+"\nTo: "+end_date+"\n\n"+location)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.parking))
            );
            marker1.setAnchor(0.5f,0.7f);

            marker1.setVisible(true);
            halted_markers.add(marker1);
        } catch (Exception e) {
            Log.e("add halted marker Error", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Stops any running playback so no frame stays queued on mHandler after the screen
            // closes.
            animator.stopAnimation();
            finish();
        } catch (Exception e) {
            Log.e("PlayBack Error:", e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Downloads the track for the current asset and range, then redraws the route. A new instance
     * is needed for each load because the URL is fixed when the object is built.
     */
    class LoadHistory extends AsyncTask<String, Void, String> {

        /**
         * Built when the task is constructed, using assetid, the already-encoded times and
         * speed_limit as they are at that moment.
         */
        private final String webadd =
                "http://203.0.113.10/history_rpt_app_list.php?id=History&assetid=" + assetid + "&starttime=" + starttime + "&endtime=" + endtime + "&speed=" + speed_limit + "&stoptime=10";

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();

                spinner.setVisibility(View.VISIBLE);

                // Playback is stopped before the old start/end markers and route are removed, so
                // the animation never reads a route that is being replaced.
                animator.stopAnimation();

                Log.e("PlayBack", webadd);
                Log.d(TAG, webadd);


                if (start_marker != null) {
                    start_marker.remove();
                }

                if (end_marker != null) {
                    end_marker.remove();
                }

                if (polyLine_main != null) {
                    polyLine_main.remove();
                }
            } catch (Exception e) {
                Log.e("Playback error", e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The user id comes from the base class and is appended only here.
                URL url = new URL(webadd + "&userid=" + uid);
                Log.d("ObjectPlayBack webadd", webadd + "&userid=" + uid);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Only the first line of the response is read. All the data is expected on that
                // line.
                result = reader.readLine();
                reader.close();
                urlConnection.disconnect();
            } catch (Exception e1) {
                // Any network or read failure yields null, which onPostExecute treats as nothing
                // to show.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                spinner.setVisibility(View.GONE);

                if (result == null) {
                    return;
                }

                Log.e(TAG, "Data : " + result);
                // The first "#####"-separated part is either the literal "No Record Found" or a
                // JSON array of points with rawdate, latitude, longitude, speed and an optional
                // address.
                String data[] = result.split("#####");
                Log.e(TAG, "Data : " + data[0]);

                if (data[0].equals("No Record Found")) {
                    Toast.makeText(getApplicationContext(), "No Record Found.", Toast.LENGTH_LONG).show();

                } else {

                    JSONArray points = null;
                    try {
                        points = new JSONArray(data[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (points.length() > 0) {
                        rectOptions_main = new PolylineOptions();
                        rectOptions_main.width(5);
                        rectOptions_main.geodesic(true);

                        // New lists replace any earlier route, so playback after a reload uses
                        // only the new points.
                        markers = new ArrayList<Marker>();
                        objectss = new ArrayList<PlayBackObject>();

                        builder = LatLngBounds.builder();

                        for (int i = 0; i < points.length(); i++) {
                            try {
                                JSONObject object = points.getJSONObject(i);
                                String datetime = object.getString("rawdate");
                                Double lati = object.getDouble("latitude");
                                Double longi = object.getDouble("longitude");
                                String object_speed = object.getString("speed");
                                int current_speed = Integer.parseInt(object_speed);

                                builder.include(new LatLng(lati, longi));
                                rectOptions_main.add(new LatLng(lati, longi));

                                MarkerOptions markerOptions = null;
                                // The first point gets the start marker and the last gets the end
                                // marker. With a single point only the start marker is drawn,
                                // because the second test is an else-if.
                                if (i == 0) {
                                    markerOptions = new MarkerOptions().position(new LatLng(lati, longi));
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start));
                                    markerOptions.title("Start Point");
                                    if (object.has("address")) {
                                        markerOptions.snippet(object.getString("address"));
                                    } else {
                                        markerOptions.snippet(" ");
                                    }
                                    markerOptions.anchor(0.5f, 0.5f);
                                    start_marker = mMap.addMarker(markerOptions);
                                } else if (i == points.length() - 1) {
                                    markerOptions = new MarkerOptions().position(new LatLng(lati, longi));
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end));
                                    markerOptions.title("End Point");
                                    if (object.has("address")) {
                                        markerOptions.snippet(object.getString("address"));
                                    } else {
                                        markerOptions.snippet(" ");
                                    }
                                    markerOptions.anchor(0.5f, 0.5f);
                                    end_marker = mMap.addMarker(markerOptions);
                                }
                                rectOptions_main.color(Color.BLACK);

                                // Every point, including the first and last, is also added as a
                                // hidden waypoint through addMarkerToMap.
                                addMarkerToMap(new LatLng(lati, longi), object_speed, datetime);

                            } catch (JSONException e) {
                                Log.e(TAG, "JSON Parsing error: " + e.getMessage());
                            }
                        }

                        polyLine_main = mMap.addPolyline(rectOptions_main);

                        LatLngBounds bounds = builder.build();
                        // Fits the whole route in view with 200 pixels of padding.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                    }
                }
            } catch (Exception e) {
                Log.e("PlayBck Error", e.getMessage());
            }
        }
    }

    /**
     * Fetches the stop list for the current asset and range and pins each stop. Volley does the
     * network work, so doInBackground only enqueues the request and returns at once.
     */
    class HaltMarkers extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // hltlt=5 is passed as given. The times are the same encoded fields LoadHistory
                // uses.
                String url = "http://203.0.113.10/app_apis/stoppage_report.php?assetid=" + assetid + "&starttime=" + starttime + "&endtime=" + endtime + "&hltlt=5";
                Log.e("Stoppage Report: url: ", url);

                // Each run creates its own request queue, which is stopped once the single
                // response or error arrives.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    Log.e("HaltMarker result", "" + response.toString());

                                    // The last two array entries are not treated as stops. For
                                    // example, a length of 5 gives stops 0 to 2, and a length of 2
                                    // or less adds nothing and leaves halted_markers unchanged.
                                    if(response.length()>2){
                                        halted_markers = new ArrayList<Marker>();
                                        for(int i =0; i<response.length()-2;i++){
                                            JSONObject jsonObject = response.getJSONObject(i);
                                            String location = jsonObject.getString("location");
                                            String start_date = jsonObject.getString("start_date");
                                            String end_date = jsonObject.getString("end_date");
                                            String duration = jsonObject.getString("duration");
                                            String latitude = jsonObject.getString("latitude");
                                            String longitude = jsonObject.getString("longitude");

                                            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                            addHaltedMarkerToMap(latLng,start_date,end_date,location,duration);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.e("HaltMarker : ", e.getMessage());
                                    e.printStackTrace();
                                }
                                requestQueue.stop();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.d("Error", Log.getStackTraceString(error));
                        } catch (Exception e) {
                            Log.d("Error", Log.getStackTraceString(e));
                        }
                        requestQueue.stop();
                    }
                });
                // Each attempt may take up to 50 seconds. retry rethrows the error, so Volley
                // gives up after the first failed attempt instead of retrying.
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

                requestQueue.add(request);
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
     * Removes the stop markers from the map and empties the list. Before the first stop response
     * the list is null and nothing happens.
     */
    public void removeHalterMarker(){
        if(halted_markers!=null){
            for(Marker marker:halted_markers){
                marker.remove();
            }
            halted_markers.clear();
        }
    }

    private void initPlaybackBottom() {
        try {
            imagePlay = (ImageView) findViewById(R.id.imagePlay);
            imagePause = (ImageView) findViewById(R.id.imagePause);
            final ImageView imageFast = (ImageView) findViewById(R.id.imageFast);
            final ImageView imageSlow = (ImageView) findViewById(R.id.imageSlow);
            final ImageView imageShowPath = (ImageView) findViewById(R.id.imageShowPath);

            // Swaps to the pause icon and starts playback with the blue path drawn, unless
            // playback is already running.
            imagePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        imagePause.setVisibility(View.VISIBLE);
                        imagePlay.setVisibility(View.GONE);

                        if (!isStart) {
                            animator.startAnimation(true);
                        }
                    } catch (Exception e) {
                        Log.e("Playback error", e.getMessage());
                    }
                }
            });

            imagePause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        imagePlay.setVisibility(View.VISIBLE);
                        imagePause.setVisibility(View.GONE);

                        if (isStart) {
                            animator.stopAnimation();
                        }
                    } catch (Exception e) {
                        Log.e("Playback error", e.getMessage());
                    }
                }
            });

            imageSlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each tap adds 1000 ms per segment, up to a maximum of 8000. From the
                        // default of 5000 that allows three taps.
                        if (ANIMATE_SPEEED < 8000) {
                            ANIMATE_SPEEED += 1000;
                            Toast.makeText(getApplicationContext(), "Speed: -1", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Speed: Slowest", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("Playback error", e.getMessage());
                    }
                }
            });
            imageFast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each tap removes 1000 ms down to 1000, then one more tap halves it to
                        // 500. From 5000 that allows five taps before "Fastest".
                        if (ANIMATE_SPEEED > 1000) {
                            ANIMATE_SPEEED -= 1000;
                            Toast.makeText(getApplicationContext(), "Speed: +1", Toast.LENGTH_SHORT).show();
                        } else {
                            if (ANIMATE_SPEEED == 1000) {
                                ANIMATE_SPEEED -= 500;
                                Toast.makeText(getApplicationContext(), "Speed: +1", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Speed: Fastest", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Playback error", e.getMessage());
                    }
                }
            });
            imageShowPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        imagePlay.setVisibility(View.VISIBLE);
                        imagePause.setVisibility(View.GONE);

                        if (isStart) {
                            animator.stopAnimation();
                        }

                        // Reloads only when online. A picked vehicle replaces the current asset
                        // unless the pick is null or "NA", old stop markers are cleared, and both
                        // loads run with the current times.
                        if (isNetworkAvailable()) {

                            if (!(selected_vehicle_name == null || selected_vehicle_name.equals("NA"))) {
                                assetid = selected_vehicle_id;
                                assetname = selected_vehicle_name;
                            }
                            removeHalterMarker();
                            new LoadHistory().execute();
                            new HaltMarkers().execute();
                        }
                    } catch (Exception e) {
                        Log.e("Playback error", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Playback error", e.getMessage());
        }
    }

    /**
     * Returns true only when there is an active network that reports being connected.
     */
    private boolean isNetworkAvailable() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
