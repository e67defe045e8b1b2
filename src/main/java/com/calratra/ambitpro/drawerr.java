/*
 * Builds an activity shell with a fullscreen window, an end-side navigation drawer, a bottom strip
 * of status counters and shortcut buttons, and a vehicle picker dialog. onCreate reads the user
 * id, registration id and organization from the "calratra" preferences, loads the font, wires the
 * bottom strip, then fills the drawer and hooks its clicks and its open/close icon animation.
 * Drawer and button clicks start other screens; Logout clears preferences and stored
 * notifications, then a background task drops the Firebase instance id, reports the logout to the
 * server and returns to MainActivity in a fresh task. showVehiclePickerDialog shows a list that
 * LoadVehicleList fills through a Volley request, and it keeps the picked id and name in fields.
 * Protected fields and helpers such as ShowHideBottomMenu are laid out for activities that extend
 * this one.
 */
package com.calratra.ambitpro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calratra.ambitpro.app.DatabaseHandler;
import com.calratra.ambitpro.app.DrawerListAdapter;
import com.calratra.ambitpro.app.Items;
import com.calratra.ambitpro.app.VehicleListAdapter;
import com.calratra.ambitpro.app.VehiclePickerItem;
import com.calratra.ambitprogps.MainActivity;
import com.calratra.ambitprogps.NotificationList;
import com.calratra.ambitprogps.Reports;
import com.calratra.ambitprogps.Second;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class drawerr extends AppCompatActivity {
    DrawerLayout mDrawer;
    HamburgerButton hmb1;
    ListView mDrawerListView;
    /**
     * Drawer entries in display order; entry i appears at list position i + 1 because the header
     * view takes position 0, and the click handler's position numbers depend on that shift.
     */
    protected ArrayList<Items> list_items;
    TextView org;
    String organization;

    protected ListView Vehicle_list_view;
    /**
     * Kept as a field so the row click listener can close the dialog after a pick; each
     * showVehiclePickerDialog call replaces it with a new dialog.
     */
    protected AlertDialog vehicle_selector_alertDialog;

    /**
     * "NA" marks that no vehicle has been picked; showVehiclePickerDialog resets both fields to it
     * on every open, and a row click overwrites them with that row's id tag and visible name.
     */
    protected String selected_vehicle_id = "NA";
    protected String selected_vehicle_name = "NA";
    protected RelativeLayout mainLay;


    /**
     * User id read from preferences in onCreate, defaulting to "0"; it is sent URL-encoded in both
     * the logout request and the vehicle list request.
     */
    protected String uid;
    /**
     * Registration id from preferences (default "NA"), held in memory so the logout request can
     * still send it after the preferences are cleared.
     */
    String temp_regID;
    protected Typeface typeface;

    protected TextView circle_move, circle_halt, circle_idle, circle_nodata, circle_total;
    ImageView btn_img_pieboard, btn_img_map_with_list, btn_img_menu, btn_img_report, btn_img_notification;


    SharedPreferences pref;
    /**
     * Editor over the same "calratra" preferences file; only the Logout branch writes through it
     * here.
     */
    SharedPreferences.Editor speditor;

    protected RelativeLayout bottm_menu_strip;  // bottom menu strip bar
    /**
     * Together with bottm_menu_strip these make the six strips that ShowHideBottomMenu switches
     * between.
     */
    protected RelativeLayout notification_menu_strip, geofence_menu_strip, playback_menu_strip, filter_menu_strip, live_menu_strip;   // bottom menu sub strips bar

    protected ImageView imagePlayBack, imageSingleReport, imageOdometer, imageObjectNotification2, imageGeoAdd;
    protected ImageView imageCallDriver, imageObjectShare, imageNavigate, imageAddPOI, imageNotiDelete, imageLock;

    /**
     * SDK level cached once so the immersive-mode and navigation-bar calls can be gated on it.
     */
    protected int currentApiVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawerr);

        // Defaults apply when a key is missing: uid "0", regId "NA", organization "NA", which the
        // drawer header then shows as the organization name.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
        uid = prefs.getString("uid", "0");
        temp_regID = prefs.getString("regId", "NA");
        organization = prefs.getString("organization", "NA");

        // Must be loaded before initBottomButton runs, because that method applies it to every
        // counter view; the drawer header label uses it too.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");

        // bottom menu button init
        initBottomButton();

        speditor = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE).edit();

        hmb1 = (HamburgerButton) findViewById(R.id.hmb1);

        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // The immersive-sticky flag exists from KitKat (API 19), so older devices keep the normal
        // system bars.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // re-enter fullscreen once the system bars become visible again
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                // Runs only when the fullscreen bit has been cleared, for example
                                // when visibility comes back as 0 after the system shows its bars;
                                // the same four flags are then applied again.
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                );
                            }
                        }
                    });
        }
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor exists from Lollipop (API 21), hence the separate, stricter
            // check.
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        }

        ////////////////////// Custom Drawer
        mDrawerListView = (ListView) findViewById(R.id.left_drawer);
        list_items = new ArrayList<>();
        list_items.add(new Items("PieBoard", "", R.drawable.piechart));
        list_items.add(new Items("Map with List", "", R.drawable.car_list_image));
        list_items.add(new Items("Reports", "", R.drawable.report_icon));
        list_items.add(new Items("Notifications", "", R.drawable.yellow_notification));
        list_items.add(new Items("Geo-Fence", "", R.drawable.geomenu_bfill));
        list_items.add(new Items("Support", "", R.drawable.support_icon));
        list_items.add(new Items("Logout", "", R.drawable.logout_icon));


        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; ListView supplies layout parameters when the header is added.
        View header = inflater.inflate(R.layout.drawer_list_header, null);

        org = (TextView) header.findViewById(R.id.orgname);
        org.setTypeface(typeface);
        org.setText(organization);

        // Adding the header moves every entry down one position, so "PieBoard" is clicked as
        // position 1, not 0.
        mDrawerListView.addHeaderView(header);
        mDrawerListView.setAdapter(new DrawerListAdapter(this, list_items));
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mainLay = (RelativeLayout) findViewById(R.id.mainLay);


        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed first so it is shut whichever branch runs, including
                // logout.
                mDrawer.closeDrawers();
                // Example mapping: position 2 is "Map with List" and opens Second, position 7 is
                // "Logout"; positions follow the order of list_items plus one.
                if (position == 1) {

                    Intent intent_pieboard = new Intent(getApplicationContext(), PieDashBoard.class);
                    startActivity(intent_pieboard);
                    // Only this entry and Logout finish the activity; the other entries leave it
                    // on the back stack under the new screen.
                    finish();

                } else if (position == 2) {

                    Intent intent_second = new Intent(getApplicationContext(), Second.class);
                    startActivity(intent_second);

                } else if (position == 3) {

                    Intent intent_repots = new Intent(getApplicationContext(), Reports.class);
                    startActivity(intent_repots);

                } else if (position == 4) {

                    Intent intent_noti = new Intent(getApplicationContext(), NotificationList.class);
                    startActivity(intent_noti);

                } else if (position == 5) {

                    Intent intent_geofence = new Intent(getApplicationContext(), Geofence.class);
                    startActivity(intent_geofence);

                } else if (position == 6) {

                    Intent intent_support = new Intent(getApplicationContext(), SupportActivity.class);
                    startActivity(intent_support);

                } else if (position == 7) {

                    // commit writes synchronously, so the removed and cleared values are already
                    // stored before the logout work starts.
                    speditor.remove("ustate");
                    speditor.remove("uid");

                    speditor.clear();
                    speditor.commit();

                    // Locally stored notifications are deleted on the UI thread before any network
                    // work, so they are gone even if the server call fails.
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    db.deleteAllNotification();

                    // The Firebase and HTTP calls below block, so they run in doInBackground;
                    // navigation waits for onPostExecute.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {

                            try {


                                // deleteInstanceId blocks and can throw IOException; when it
                                // throws, the server request below is skipped because both share
                                // one try block.
                                FirebaseInstanceId.getInstance().deleteInstanceId();

                                // Both values are URL-encoded, so a uid of "12 3" is sent as
                                // "12+3"; temp_regID still holds the value read in onCreate.
                                String logout_url = "http://203.0.113.10/app_apis/app_logout_action.php?userid="
                                        + URLEncoder.encode(uid, "UTF-8") +
                                        "&regID=" + URLEncoder.encode(temp_regID, "UTF-8");
                                Log.e("logout", "logout request for userid " + uid);

                                HttpURLConnection urlConnection = (HttpURLConnection) new URL(logout_url).openConnection();
                                // Only the first response line is read, and it is used just for
                                // logging.
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                Log.e("logout", String.valueOf(bufferedReader.readLine()));
                                bufferedReader.close();
                                urlConnection.disconnect();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            Intent main = new Intent(getApplicationContext(), MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // task, so Back cannot return to screens from the ended session.
                            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(main);
                            finish();

                        }
                    }.execute();

                } else {
                    // Reached for position 0, the header, and for any position not matched above.
                    Intent intent_map_with_list = new Intent(getApplicationContext(), Second_h.class);

                    startActivity(intent_map_with_list);
                }
            }
        });


        hmb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the drawer docked at the end edge; the drawer listener below then
                // animates this button's icon.
                if (mDrawer.isDrawerOpen(Gravity.END)) {
                    mDrawer.closeDrawers();
                } else {
                    mDrawer.openDrawer(Gravity.END);
                }
            }
        });


        // Keeps the hamburger icon in step with the drawer whichever control opened or closed it,
        // including the bottom menu button and swipes.
        mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {

            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                hmb1.swichToState(HamburgerButton.HamburgerState.Close, true);
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                hmb1.swichToState(HamburgerButton.HamburgerState.Hamburger, true);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

    }

    /**
     * Looks up the bottom strips, counters and shortcut buttons and wires their clicks; it must
     * run after setContentView and after typeface is set.
     */
    private void initBottomButton() {

        bottm_menu_strip = (RelativeLayout) findViewById(R.id.menu_strip);

        filter_menu_strip = (RelativeLayout) findViewById(R.id.filter_menu_strip);
        live_menu_strip = (RelativeLayout) findViewById(R.id.live_menu_strip);
        notification_menu_strip = (RelativeLayout) findViewById(R.id.notification_menu_strip);
        geofence_menu_strip = (RelativeLayout) findViewById(R.id.geofence_menu_strip);
        playback_menu_strip = (RelativeLayout) findViewById(R.id.playback_menu_strip);


        circle_move = (TextView) findViewById(R.id.circle_move);
        circle_move.setTypeface(typeface);
        circle_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the counter's current text with "0", so a counter showing "0" shows a
                // toast instead of opening the list; "3" opens Second filtered to moving objects
                // and finishes this screen.
                if (!circle_move.getText().equals("0")) {
                    Intent intent_second = new Intent(getApplicationContext(), Second.class);
                    // The "listtype" extra tells Second which group to show; the counters below
                    // pass "Halted", "Idle" and "No Data".
                    intent_second.putExtra("listtype", "Moving");
                    startActivity(intent_second);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Zero Moving Object", Toast.LENGTH_LONG).show();
                }
            }
        });
        circle_halt = (TextView) findViewById(R.id.circle_halt);
        circle_halt.setTypeface(typeface);
        circle_halt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!circle_halt.getText().equals("0")) {
                    Intent intent_second = new Intent(getApplicationContext(), Second.class);
                    intent_second.putExtra("listtype", "Halted");
                    startActivity(intent_second);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Zero Halted Object", Toast.LENGTH_LONG).show();
                }
            }
        });
        circle_idle = (TextView) findViewById(R.id.circle_idle);
        circle_idle.setTypeface(typeface);
        circle_idle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!circle_idle.getText().equals("0")) {
                    Intent intent_second = new Intent(getApplicationContext(), Second.class);
                    intent_second.putExtra("listtype", "Idle");
                    startActivity(intent_second);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Zero Idle Object", Toast.LENGTH_LONG).show();
                }
            }
        });
        circle_nodata = (TextView) findViewById(R.id.circle_nodata);
        circle_nodata.setTypeface(typeface);
        circle_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!circle_nodata.getText().equals("0")) {
                    Intent intent_second = new Intent(getApplicationContext(), Second.class);
                    intent_second.putExtra("listtype", "No Data");
                    startActivity(intent_second);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Zero NoData Object", Toast.LENGTH_LONG).show();
                }
            }
        });
        circle_total = (TextView) findViewById(R.id.circle_total);
        circle_total.setTypeface(typeface);
        circle_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!circle_total.getText().equals("0")) {
                    Intent intent_second = new Intent(getApplicationContext(), Second.class);
                    // The total counter passes no "listtype" extra, so Second gets the same intent
                    // as the map button.
                    startActivity(intent_second);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Zero Object", Toast.LENGTH_LONG).show();
                }
            }
        });


        btn_img_pieboard = (ImageView) findViewById(R.id.imagePieboard);
        btn_img_pieboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Bottom shortcuts all finish this activity after starting their target, unlike
                // most drawer entries.
                Intent intent_pieboard = new Intent(getApplicationContext(), PieDashBoard.class);

                startActivity(intent_pieboard);
                finish();


            }
        });

        btn_img_map_with_list = (ImageView) findViewById(R.id.imageMapView);
        btn_img_map_with_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_map = new Intent(getApplicationContext(), Second.class);

                startActivity(intent_map);
                finish();


            }
        });
        btn_img_menu = (ImageView) findViewById(R.id.imageMenu);
        btn_img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the hamburger button, so either control opens or closes the end
                // drawer.
                if (mDrawer.isDrawerOpen(Gravity.END)) {
                    mDrawer.closeDrawers();
                } else {
                    mDrawer.openDrawer(Gravity.END);
                }
            }
        });
        btn_img_report = (ImageView) findViewById(R.id.imageReports);
        btn_img_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_repots = new Intent(getApplicationContext(), Reports.class);
                startActivity(intent_repots);
                finish();
            }
        });
        btn_img_notification = (ImageView) findViewById(R.id.imageNotification);
        btn_img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NotificationList.class);

                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Hides all six strips and then shows the given one, so exactly one strip is visible when the
     * argument is one of them; initBottomButton must have run first, or the fields are still null.
     */
    protected void ShowHideBottomMenu(RelativeLayout buttom_strip) {

        bottm_menu_strip.setVisibility(View.GONE);
        filter_menu_strip.setVisibility(View.GONE);
        live_menu_strip.setVisibility(View.GONE);
        notification_menu_strip.setVisibility(View.GONE);
        geofence_menu_strip.setVisibility(View.GONE);
        playback_menu_strip.setVisibility(View.GONE);

        buttom_strip.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pure delegation: no menu item gets handling of its own here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Adds nothing to the default post-create behaviour.
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Adds nothing to the default configuration handling.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens a dialog listing the user's vehicles; picking a row writes the vehicle name into tv,
     * stores id and name in the selected_vehicle fields and closes the dialog.
     */
    public void showVehiclePickerDialog(final TextView tv) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.select_vehicle_dialog, viewGroup, false);

        Vehicle_list_view = (ListView) dialogView.findViewById(R.id.vehicle_pickup_list);
        // The load starts before the dialog is shown and finishes asynchronously, so the list may
        // show up empty at first and fill in once the response arrives.
        new LoadVehicleList().execute();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);


        //creating the alert dialog and showing it
        vehicle_selector_alertDialog = builder.create();
        vehicle_selector_alertDialog.show();
        // Reset after show so a dialog that is dismissed without a pick leaves both fields at
        // "NA".
        selected_vehicle_id = "NA";
        selected_vehicle_name = "NA";


        Vehicle_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View viewitem, int position, long l) {
                TextView itemName = (TextView) viewitem.findViewById(R.id.item_name_txtview);

                // The row's name view carries the vehicle id as its tag, so one click yields both
                // the id and the displayed name.
                selected_vehicle_id = itemName.getTag().toString();
                selected_vehicle_name = itemName.getText().toString();

                tv.setText(selected_vehicle_name);
                // Closes the dialog; tv keeps the chosen name and the fields keep the chosen id
                // and name.
                vehicle_selector_alertDialog.cancel();

            }
        });
    }


    /**
     * Fetches the user's vehicle list and binds it to Vehicle_list_view of the open picker dialog.
     */
    public class LoadVehicleList extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... param) {
            // Only builds and enqueues the Volley request; the network call and its callbacks run
            // outside this task, so doInBackground returns almost at once.
            try {

                // A fresh queue is created per load and stopped in both the success and the error
                // listener once the single request is done.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

                String url_vehiclelist_new = "http://203.0.113.10/list_vehicles.php?userid=" + URLEncoder.encode(uid, "UTF-8");

                JsonArrayRequest request = new JsonArrayRequest(url_vehiclelist_new,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                Log.d("VehicleList_selector", response.toString());

                                // An empty array sets no adapter, leaving the newly inflated
                                // dialog list empty with no message.
                                if (response.length() > 0) {
                                    ArrayList<VehiclePickerItem> list = new ArrayList<>();

                                    for (int i = 0; i < response.length(); i++) {
                                        try {

                                            // Get current json object
                                            JSONObject details = response.getJSONObject(i);
                                            // getInt and getString throw JSONException when a key
                                            // is missing or unconvertible; that element is logged
                                            // and skipped while the others still load.
                                            int id = details.getInt("id");
                                            String name = details.getString("name");

                                            // The numeric id becomes a string, so 42 is stored as
                                            // "42".
                                            VehiclePickerItem vehiclePickerItem = new VehiclePickerItem("" + id, name);
                                            list.add(vehiclePickerItem);

                                        } catch (JSONException e) {
                                            Log.e("VehicleList_selector", "JSON Parsing error: " + e.getMessage());
                                        }
                                    }
                                    // Application context is passed to the adapter that builds the
                                    // rows.
                                    Vehicle_list_view.setAdapter(new VehicleListAdapter(getApplicationContext(), list));

                                }
                                requestQueue.stop();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("VehicleList_selector", "Server Error: " + error.getMessage());

                                // A request failure only shows a toast; the dialog stays open with
                                // whatever the list already held.
                                Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_LONG).show();
                                requestQueue.stop();
                            }
                        }
                );
                requestQueue.add(request);

            } catch (Exception e) {
                // null when building the request throws, for example on an encoding failure, and
                // "" after a successful enqueue; onPostExecute does not use either value.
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
