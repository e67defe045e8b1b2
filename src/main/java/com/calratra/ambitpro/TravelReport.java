/*
 * Shows a one-asset travel summary (distance, moving, halt and idle durations, average and maximum
 * speed) for a time range that defaults to today from midnight to now. onCreate inflates the
 * layout into the inherited container, wires the text views, builds and URL-encodes the default
 * range, lets start and end extras from the launching intent replace it, then starts
 * LoadData_single_extra. That task only queues a Volley GET. The response listener fills the text
 * views and hides the progress bar, while the error listener hides it and shows a toast. The move
 * and halt values are clickable and pass the asset and the same range on to playback and stoppage
 * screens.
 */
package com.calratra.ambitpro;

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
import com.calratra.ambitpro.app.DistanceReportAdapter;
import com.calratra.ambitpro.app.DistanceReportObject_old;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelReport extends drawerr {

    private TextView tv_move_duration, tv_halt_duration, tv_idle_duration, tv_distance, tv_avg_speed, tv_max_speed;
    private TextView tv_object_name_travel;
    private ProgressBar spinner;
    private TextView tv_report_title_travel;

    private TextView tv_move_duration_title, tv_halt_duration_title, tv_idle_duration_title, tv_distance_title, tv_avg_speed_title, tv_max_speed_title;

    private ListView lv;

    private DistanceReportAdapter dr_adapter = null;
    private ArrayList<DistanceReportObject_old> list;
    /**
     * Captured once when the activity instance is created, so every "current" value read from it
     * in getCurDateTime is the creation time.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Date and time parts as decimal strings without zero padding; cr_moth holds the 1-based
     * month.
     */
    private String cr_year, cr_date, cr_moth, cr_hour, cr_min;

    /**
     * starttime and endtime hold URL-encoded values that are appended to the request URL as they
     * are; the _no_encode pair is only copied from the intent to the screens opened from here and
     * is null when the intent lacks it.
     */
    private String assetid, assetname, starttime, endtime, starttime_no_encode, endtime_no_encode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout goes into the container provided by drawerr, so every findViewById call below
        // depends on this running first.
        getLayoutInflater().inflate(R.layout.activity_travel_report, mainLay);

        try {
            // On KitKat and later the bars are hidden in sticky immersive mode; the listener
            // re-applies the same flags whenever the fullscreen flag is reported cleared, so the
            // bars hide again after the user reveals them.
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                });
            }

            list = new ArrayList<DistanceReportObject_old>();
            // Must follow the inflate above, because it looks up and dereferences views from that
            // layout.
            initTravelReportTV();

            ShowHideBottomMenu(bottm_menu_strip);
            // Fills the cr_* parts before the default range is built from them.
            getCurDateTime();

            assetid = getIntent().getStringExtra("assetid");
            assetname = getIntent().getStringExtra("assetname");
            //get current date and time to urlencode the date time
            starttime = cr_year + "-" + cr_moth + "-" + cr_date + " 00:00";
            endtime = cr_year + "-" + cr_moth + "-" + cr_date + " " + cr_hour + ":" + cr_min;

            String intent_starttime = getIntent().getStringExtra("starttime");
            String intent_endtime = getIntent().getStringExtra("endtime");
            starttime_no_encode = getIntent().getStringExtra("starttime_no_encode");
            endtime_no_encode = getIntent().getStringExtra("endtime_no_encode");

            // The one-argument encoder uses the platform default charset and turns the space into
            // "+" and ":" into "%3A", so "YYYY-3-5 00:00" becomes "YYYY-3-5+00%3A00".
            starttime = URLEncoder.encode(starttime);
            endtime = URLEncoder.encode(endtime);

            // Intent values replace the encoded defaults without being encoded again, so a caller
            // must pass them already URL-encoded; the defaults are still computed even when both
            // are replaced.
            if (intent_starttime != null){
                starttime = intent_starttime;
            }

            if (intent_endtime != null) {
                endtime = intent_endtime;
            }

            tv_object_name_travel = (TextView) findViewById(R.id.tv_object_name_travel);
            tv_object_name_travel.setText(assetname);
            tv_object_name_travel.setTypeface(typeface);

            tv_object_name_travel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVehiclePickerDialog(tv_object_name_travel);
                }
            });

            tv_report_title_travel = (TextView) findViewById(R.id.tv_report_title_travel);
            tv_report_title_travel.setTypeface(typeface);

            spinner = (ProgressBar)findViewById(R.id.progressBar);

            // The task returns as soon as the request is queued, and Volley delivers the response
            // on the main thread, which cannot run before this method ends, so showing the spinner
            // after execute still comes before any callback can hide it.
            new LoadData_single_extra().execute();

            spinner.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // A failure during setup is only logged; the activity stays open with whatever views
            // were configured before the exception.
            Log.e("Travel Report", ex.getMessage());
        }

    }

    protected void initTravelReportTV() {
        tv_move_duration = (TextView) findViewById(R.id.tv_move_duration);
        tv_move_duration.setTypeface(typeface);
        // Reads the fields at click time, so the playback screen gets the same asset and range, in
        // both encoded and _no_encode forms, that this report was loaded with.
        tv_move_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), ObjecPlayback.class);
                    intent.putExtra("assetid", assetid);
                    intent.putExtra("assetname", assetname);
                    intent.putExtra("starttime_no_encode", starttime_no_encode);
                    intent.putExtra("endtime_no_encode", endtime_no_encode);
                    intent.putExtra("starttime", starttime);
                    intent.putExtra("endtime", endtime);
                    startActivity(intent);
                }
                catch (Exception ex){
                    Log.e("Travel Summary : ", ex.getMessage());
                }
            }
        });

        tv_halt_duration = (TextView) findViewById(R.id.tv_halt_duration);
        tv_halt_duration.setTypeface(typeface);
        tv_halt_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text other than exactly "0" or "NA" passes this check and opens the stoppage
                // screen with the same asset and range.
                if (!tv_halt_duration.getText().toString().equals("0") && !tv_halt_duration.getText().toString().equals("NA")) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), StoppageReport.class);
                        intent.putExtra("assetid", assetid);
                        intent.putExtra("assetname", assetname);
                        intent.putExtra("starttime_no_encode", starttime_no_encode);
                        intent.putExtra("endtime_no_encode", endtime_no_encode);
                        intent.putExtra("starttime", starttime);
                        intent.putExtra("endtime", endtime);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.e("Travel Summary : ", ex.getMessage());
                    }
                }
            }
        });

        tv_idle_duration = (TextView) findViewById(R.id.tv_idle_duration);
        tv_idle_duration.setTypeface(typeface);
        tv_distance = (TextView) findViewById(R.id.tv_distance_placeholder);
        tv_distance.setTypeface(typeface);
        tv_avg_speed = (TextView) findViewById(R.id.tv_avg_speed_placeholder);
        tv_avg_speed.setTypeface(typeface);
        tv_max_speed = (TextView) findViewById(R.id.tv_max_speed_placeholder);
        tv_max_speed.setTypeface(typeface);

        tv_move_duration_title = (TextView) findViewById(R.id.tv_move);
        tv_move_duration_title .setTypeface(typeface);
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
    //get current time in seperate mode to url encode it
    protected void getCurDateTime() {
        // Concatenating onto an empty string gives the plain decimal text; MONTH is zero-based, so
        // 1 is added and January's 0 becomes "1".
        cr_year = "" + calendar.get(Calendar.YEAR);
        cr_moth = ""+ (calendar.get(Calendar.MONTH) + 1);
        cr_date = "" +calendar.get(Calendar.DATE);

        cr_hour = ""+calendar.get(Calendar.HOUR_OF_DAY);
        cr_min = "" +calendar.get(Calendar.MINUTE);
    }

    /**
     * Only the URL building runs off the main thread; the network call itself is made by Volley's
     * own threads after the request is queued, so doInBackground finishes almost at once.
     */
    class LoadData_single_extra extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // String.valueOf turns a missing assetid extra into the text "null", which is then
                // sent as the parameter, while starttime and endtime are appended already encoded.
                String TRV_URL = "http://203.0.113.10/app_apis/travel_report.php?assetid="+URLEncoder.encode(String.valueOf(assetid), "UTF-8")+"&starttime="+starttime+"&endtime="+endtime;
                Log.e("Travel Report: url: ", TRV_URL);

                // A new request queue is created on every load.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,TRV_URL,null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray array) {
                            try {
                                Log.e("Travel Report: url: ", array.toString());

                                // Each element overwrites the same views, so with several objects
                                // the last one wins; with an empty array nothing is set and the
                                // spinner stays visible, because it is only hidden inside this
                                // loop.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    // getString throws JSONException when a key is missing, which
                                    // ends the loop; views set earlier for that element keep their
                                    // new text and the spinner is left visible.
                                    String total_distance = object.getString("odometer");
                                    String today_distance = object.getString("today_distance");
                                    tv_distance.setText(today_distance);
                                    String todat_move = object.getString("move");
                                    tv_move_duration.setText(todat_move);
                                    String today_idl = object.getString("idle");
                                    tv_idle_duration.setText(today_idl);
                                    String today_halt = object.getString("halt");
                                    tv_halt_duration.setText(today_halt);
                                    String today_avgspd = object.getString("avg_speed");
                                    tv_avg_speed.setText(today_avgspd);
                                    String today_mxspd = object.getString("max_speed");
                                    tv_max_speed.setText(today_mxspd);
                                    spinner.setVisibility(View.GONE);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try
                            {
                                Log.d("Error", Log.getStackTraceString(error));
                            }
                            catch (Exception ex)
                            {
                                Log.d("Error", Log.getStackTraceString(ex));
                            }
                            // Hidden on every failure, including a timeout, so the spinner does
                            // not stay up behind the toast.
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Facing some problem, please try again.", Toast.LENGTH_LONG).show();

                        }

                    });

                // set max timeout till we don't get output from server
                jsonArrayRequest.setRetryPolicy(new RetryPolicy() {

                    @Override
                    public int getCurrentTimeout() {
                        // Each attempt waits up to 50000 ms for the server.
                        return 50000;
                    }
                    @Override
                    public int getCurrentRetryCount() {
                        return 50000;
                    }
                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        // Rethrowing ends the request after its first failure, so no second
                        // attempt is made and the error goes straight to the error listener.
                        throw error;
                    }
                });
                requestQueue.add(jsonArrayRequest);
                // The empty string only signals that the request was queued, and null that
                // building it failed; onPostExecute does nothing with either.
                return "";

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
}
