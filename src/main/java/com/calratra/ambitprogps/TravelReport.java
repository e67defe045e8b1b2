/*
 * Shows a travel summary for one asset (distance, moving, idle and halt durations, average and
 * maximum speed), fetched as a JSON array over HTTP. onCreate reads the asset and time window from
 * the launching Intent, falling back to today from midnight to the activity's creation time. It
 * then starts LoadData_single_extra, which queues a Volley GET whose callbacks fill the text views
 * and hide the progress bar. The asset fields and time strings are shared state: the vehicle
 * picker replaces the asset and reloads, and the move and halt views pass the same asset and
 * window to the playback and stoppage screens.
 */
package com.calratra.ambitprogps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.calratra.ambitprogps.app.DistanceReportAdapter;
import com.calratra.ambitprogps.app.DistanceReportObject_old;
import com.calratra.ambitpro.ObjecPlayback;
import com.calratra.ambitpro.StoppageReport;
import com.calratra.ambitpro.drawerr;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelReport extends drawerr {
    /**
     * Created once with the activity instance, so getCurDateTime reports the moment the activity
     * object was built, not the moment it is called.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Plain decimal strings with no zero padding, so an hour of 9 and minute of 7 become "9" and
     * "7".
     */
    private String  cr_year, cr_moth, cr_date, cr_hour,cr_min;

    private TextView tv_object_name_travel,tv_report_title_travel,  tv_distance_title,tv_distance,
        tv_move_duration_title,tv_move_duration,
        tv_idle_duration_title, tv_idle_duration,
        tv_halt_duration_title, tv_halt_duration, tv_avg_speed_title, tv_avg_speed, tv_max_speed_title,tv_max_speed;
    /**
     * starttime and endtime are in the form placed straight into the request URL; the _no_encode
     * pair is only copied from the incoming Intent and forwarded to the next screens.
     */
    private String assetname, assetid, starttime, endtime, starttime_no_encode, endtime_no_encode;

    private ListView lv;
    private ArrayList<DistanceReportObject_old> list;
    private DistanceReportAdapter dr_adapter;
    private ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's mainLay container rather than set as the
        // content view.
        getLayoutInflater().inflate(R.layout.activity_travel_report, mainLay);

        try {
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                // Hides the status and navigation bars in sticky immersive mode on KitKat and
                // later.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the full-screen bit has been cleared, for example by the bars being
                        // revealed, the same flags are applied again so the screen returns to
                        // immersive mode.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                });
            }

            list = new ArrayList<DistanceReportObject_old>();
            initTravelReportTV();
            // bottm_menu_strip and ShowHideBottomMenu come from drawerr.
            ShowHideBottomMenu(bottm_menu_strip);


            getCurDateTime();
            assetid = getIntent().getStringExtra("assetid");
            assetname = getIntent().getStringExtra("assetname");
            // Default window is midnight to now; with hour 9 and minute 7 the end part reads "
            // 9:7".
            starttime = cr_year+"-"+cr_moth+"-"+cr_date+" 00:00";
            endtime = cr_year+"-"+cr_moth+"-"+cr_date+" "+cr_hour+":"+cr_min;

            String startTimeExtra = getIntent().getStringExtra("starttime");
            String endTimeExtra = getIntent().getStringExtra("endtime");
            starttime_no_encode = getIntent().getStringExtra("starttime_no_encode");
            endtime_no_encode = getIntent().getStringExtra("endtime_no_encode");
            // The single-argument URLEncoder.encode turns the space into "+" and ":" into "%3A",
            // so " 00:00" becomes "+00%3A00".
            starttime = URLEncoder.encode(starttime);
            endtime = URLEncoder.encode(endtime);

            // Times passed in the Intent replace the defaults and are used as given, without
            // further encoding, so callers must supply them in URL-ready form.
            if (startTimeExtra != null) {
                starttime = startTimeExtra;
            }
            if (endTimeExtra != null) {
                endtime = endTimeExtra;
            }


            tv_object_name_travel = (TextView) findViewById(R.id.tv_object_name_travel);
            tv_object_name_travel.setText(assetname);
            tv_object_name_travel.setTypeface(typeface);
            tv_object_name_travel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showVehiclePickerDialog(tv_object_name_travel);
                    // The cancel listener is attached after the picker is shown, so dismissing the
                    // picker is what applies the chosen vehicle.
                    vehicle_selector_alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // "NA" means no vehicle was chosen, and then the current asset and
                            // report stay unchanged.
                            if (!"NA".equals(selected_vehicle_id)) {
                                assetid = selected_vehicle_id;
                                assetname = selected_vehicle_name;
                                // Reloads with the new asset but keeps the existing start and end
                                // times.
                                new LoadData_single_extra().execute();
                                spinner.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });


            tv_report_title_travel = (TextView) findViewById(R.id.tv_report_title_travel);
            tv_report_title_travel.setTypeface(typeface);

            // spinner must be assigned before any load starts, because both the load callbacks and
            // the picker's cancel handler change its visibility.
            spinner = (ProgressBar) findViewById(R.id.progressBar);
            // Calling async task to get json
            new LoadData_single_extra().execute();
            spinner.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.e("Travel Report", e.getMessage());
        }
    }

    /**
     * Binds the value and title views, applies the shared typeface, and makes the move and halt
     * values open drill-down screens.
     */
    protected void initTravelReportTV() {
        tv_move_duration = (TextView) findViewById(R.id.tv_move_duration);
        tv_move_duration.setTypeface(typeface);
        tv_move_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Forwards both the encoded and plain time pairs so the playback screen gets
                    // the same asset and window as this report.
                    Intent intent = new Intent(getApplicationContext(), ObjecPlayback.class);
                    intent.putExtra("assetid", assetid);
                    intent.putExtra("assetname", assetname);
                    intent.putExtra("starttime_no_encode", starttime_no_encode);
                    intent.putExtra("endtime_no_encode", endtime_no_encode);
                    intent.putExtra("starttime", starttime);
                    intent.putExtra("endtime", endtime);
                    startActivity(intent);

                } catch (Exception e) {
                    Log.e("Travel Summary : ", e.getMessage());
                }
            }
        });
        tv_halt_duration = (TextView) findViewById(R.id.tv_halt_duration);
        tv_halt_duration.setTypeface(typeface);
        tv_halt_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the stoppage report only when the halt value is neither "0" nor "NA", so a
                // zero or missing halt time does nothing on tap.
                if (!"0".equals(tv_halt_duration.getText().toString()) && !"NA".equals(tv_halt_duration.getText().toString())) {
                    try {

                        Intent intent = new Intent(getApplicationContext(), StoppageReport.class);
                        intent.putExtra("assetid", assetid);
                        intent.putExtra("assetname", assetname);
                        intent.putExtra("starttime_no_encode", starttime_no_encode);
                        intent.putExtra("endtime_no_encode", endtime_no_encode);
                        intent.putExtra("starttime", starttime);
                        intent.putExtra("endtime", endtime);
                        startActivity(intent);

                    } catch (Exception e) {
                        Log.e("Travel Summary : ", e.getMessage());
                    }
                }
            }
        });
        tv_idle_duration = (TextView) findViewById(R.id.tv_idle_duration);
        tv_idle_duration.setTypeface(typeface);
        // The value views use the ids ending in _placeholder, while the matching titles use the
        // _title ids below.
        tv_distance = (TextView) findViewById(R.id.tv_distance_placeholder);
        tv_distance.setTypeface(typeface);
        tv_avg_speed = (TextView) findViewById(R.id.tv_avg_speed_placeholder);
        tv_avg_speed.setTypeface(typeface);
        tv_max_speed = (TextView) findViewById(R.id.tv_max_speed_placeholder);
        tv_max_speed.setTypeface(typeface);
        tv_move_duration_title = (TextView) findViewById(R.id.tv_move);
        tv_move_duration_title.setTypeface(typeface);
        tv_halt_duration_title = (TextView) findViewById(R.id.tv_halt);
        tv_halt_duration_title.setTypeface(typeface);
        tv_idle_duration_title = (TextView) findViewById(R.id.tv_idle);
        tv_idle_duration_title.setTypeface(typeface);
        tv_distance_title = (TextView) findViewById(R.id.tv_distance_title);
        tv_distance_title.setTypeface(typeface);
        tv_avg_speed_title = (TextView) findViewById(R.id.tv_avg_speed_title);
        tv_avg_speed_title.setTypeface(typeface);
        tv_max_speed_title = (TextView) findViewById(R.id.tv_max_speed_title);
        tv_max_speed_title.setTypeface(typeface);
    }

    /**
     * Splits the calendar's stored time into the cr_* strings used to build the default window.
     */
    protected void getCurDateTime(){
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the usual 1 to 12 month number.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minite = calendar.get(Calendar.MINUTE);
        cr_year = ""+year;
        cr_moth = "" + month;
        cr_date = "" + day;
        cr_hour = "" + hour;
        cr_min = "" + minite;
    }

    /**
     * Async task class to get json by making HTTP call
     * */
    class LoadData_single_extra extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try{
                // Only assetid is encoded here, with UTF-8; a null assetid becomes the text "null"
                // through String.valueOf, and the time strings are appended as they already are.
                String url = "http://203.0.113.10/app_apis/travel_report.php?assetid=" + URLEncoder.encode(String.valueOf(assetid), "UTF-8") + "&starttime=" + starttime + "&endtime=" + endtime;
                Log.e("Travel Report: url: ", url);
                // A new Volley queue is created for every load, and the request runs
                // asynchronously on it.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

                JsonArrayRequest jArr = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.e("Travel Report: url: ", response.toString());

                            // Each array element writes to the same views, so when several
                            // elements arrive the last one's values are the ones shown.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                String odometer = object.getString("odometer");
                                String today_distance = object.getString("today_distance");
                                tv_distance.setText(today_distance);
                                String move = object.getString("move");
                                tv_move_duration.setText(move);
                                String idle = object.getString("idle");
                                tv_idle_duration.setText(idle);
                                String halt = object.getString("halt");
                                tv_halt_duration.setText(halt);
                                String avg_speed = object.getString("avg_speed");
                                tv_avg_speed.setText(avg_speed);
                                String max_speed = object.getString("max_speed");
                                tv_max_speed.setText(max_speed);

                                // Volley delivers this callback on the main thread, which is why
                                // views and the spinner are changed directly here.
                                spinner.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.d("Error", Log.getStackTraceString(error));
                        } catch (Exception e) {
                            Log.d("Error", Log.getStackTraceString(e));
                        }
                        // On any network or parse error from Volley, the spinner is hidden and a
                        // generic toast asks the user to retry.
                        spinner.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Facing some problem, please try again.", Toast.LENGTH_LONG).show();
                    }
                });

                // Sets a 50-second timeout per attempt.
                jArr.setRetryPolicy(new RetryPolicy() {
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
                        // Throwing the error tells Volley to give up, so a failed attempt is never
                        // retried and goes straight to the error listener.
                        throw error;
                    }
                });
                requestQueue.add(jArr);
                // The request is only queued at this point; results arrive later through the
                // listeners, not through this return value.
                return "";
            } catch (Exception e){
                e.printStackTrace();
                // null signals that building or queuing the request threw, for example while
                // encoding the asset id.
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // The result string is not used, since all view updates happen in the Volley
            // callbacks.
            super.onPostExecute(result);
        }
    }


}
