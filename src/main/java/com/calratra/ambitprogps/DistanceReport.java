/*
 * Shows per-trip distances for one asset between two times, and opens route playback for a tapped
 * row. onCreate reads the asset id and name from the launching Intent and builds a default window
 * from midnight today to now, which Intent extras can override. It then starts DistanceReportList,
 * which only enqueues a Volley GET. The response callback fills the shared list field, attaches
 * dr_adapter to the ListView and hides the spinner. The adapter is built over that same list
 * instance, so the rows added in the callback are the rows it shows.
 */
package com.calratra.ambitprogps;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.calratra.ambitprogps.app.DistanceReportObject;
import com.calratra.ambitpro.ObjecPlayback;
import com.calratra.ambitpro.drawerr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistanceReport extends drawerr {

    /**
     * Captured once when the activity object is created, so getCurDateTime reports the time of
     * construction, not the time of each call.
     */
    Calendar calendar = Calendar.getInstance();

    private TextView tv_object_name,tv_report_title_distance;
    /**
     * Unpadded calendar fields stored as strings by getCurDateTime; onCreate joins them into the
     * default start and end times.
     */
    private String cr_year,cr_moth,cr_date,cr_hour,cr_min;
    private String endtime;
    private String starttime;
    private String assetid;
    private String assetname;
    private ProgressBar spinner;

    private DistanceReportAdapter dr_adapter;
    private ListView lv;

    /**
     * Shared by the Volley callback, which appends rows, and dr_adapter, which is built over this
     * same instance; nothing here clears it.
     */
    private ArrayList<DistanceReportObject> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_distance_report, mainLay);

        try {
            // Immersive full-screen flags
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // On KitKat and newer, hides the system bars and re-applies the flags whenever the
            // system reports the full-screen flag cleared, for example after the user swipes the
            // bars into view.
            if ( currentApiVersion >= Build.VERSION_CODES.KITKAT){
                getWindow().getDecorView().setSystemUiVisibility(flags);
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(flags);
                        }
                    }
                });
            }

            list = new ArrayList<DistanceReportObject>();

            ShowHideBottomMenu(bottm_menu_strip);
            tv_object_name = (TextView) findViewById(R.id.tv_object_name);
            tv_object_name.setTypeface(typeface);

            tv_report_title_distance = (TextView) findViewById(R.id.tv_report_title_travel);
            tv_report_title_distance.setTypeface(typeface);

            getCurDateTime();
            assetid = getIntent().getStringExtra("assetid");
            assetname = getIntent().getStringExtra("assetname");



            lv = (ListView) findViewById(R.id.distance_report_list);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the text already shown in the tapped row, so playback gets exactly the
                    // dates the adapter rendered.
                    String startd = ((TextView) view.findViewById(R.id.tv_start_date)).getText().toString();
                    String endd = ((TextView) view.findViewById(R.id.tv_end_date)).getText().toString();


                    Intent intent = new Intent(getApplicationContext(), ObjecPlayback.class);
                    intent.putExtra("assetid", assetid);
                    intent.putExtra("assetname", assetname);
                    // Two forms are passed: the _no_encode extras swap the space between date and
                    // time for a newline, while starttime and endtime are URL-encoded, turning
                    // spaces into plus signs and colons into %3A, so they can go straight into a
                    // query string.
                    intent.putExtra("starttime_no_encode",startd.replace(" ","\n"));
                    intent.putExtra("endtime_no_encode",endd.replace(" ","\n"));
                    intent.putExtra("starttime",URLEncoder.encode(startd));
                    intent.putExtra("endtime",URLEncoder.encode(endd));
                    startActivity(intent);
                }
            });

            // Built over the still empty list; rows appear once the response callback adds to list
            // and sets this adapter.
            dr_adapter = new DistanceReportAdapter(this, list,getApplicationContext());

            tv_object_name.setText(assetname);
            // The default window runs from midnight today to the current hour and minute; fields
            // are not zero-padded, so 9:05 becomes "9:5".
            starttime = cr_year + "-" + cr_moth + "-" + cr_date + " 00:00";
            endtime = cr_year + "-" + cr_moth + "-" + cr_date + " " + cr_hour + ":" + cr_min;

            String starttime_get = getIntent().getStringExtra("starttime");
            String endtime_get = getIntent().getStringExtra("endtime");
            // The defaults are encoded here, but Intent overrides replace them without encoding,
            // so those extras must arrive already encoded, as the playback extras above are.
            starttime = URLEncoder.encode(starttime);
            endtime   = URLEncoder.encode(endtime);

            if (starttime_get != null) {
                starttime = starttime_get;
            }

            if (endtime_get != null) {
                endtime = endtime_get;
            }


            // Start Activity Indicator
            spinner = (ProgressBar) findViewById(R.id.progressBar);

            /* Load the distance report */
            new DistanceReportList().execute();

        }catch (Exception exx){Log.e("Distance Report",exx.getMessage());}

    }

    /**
     * Month is shifted by one because Calendar months start at zero, so the fifth month is stored
     * as "5".
     */
    protected void getCurDateTime() {

        cr_year=""+calendar.get(Calendar.YEAR) ;

        cr_moth=""+(calendar.get(Calendar.MONTH) + 1);

        cr_date= ""+calendar.get(Calendar.DATE) ;

        cr_hour=""+ calendar.get(Calendar.HOUR_OF_DAY);

        cr_min=""+calendar.get(Calendar.MINUTE);
    }

    /**
     * The worker thread only builds and enqueues the Volley request; the response arrives later
     * through Volley's listeners on the main thread, which is why they can touch the views.
     */
    class DistanceReportList extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the Volley success and error listeners hide it; onPostExecute does not.
            spinner.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // starttime and endtime are inserted as they stand and must already be
                // URL-encoded.
                String URL = "http://203.0.113.133/app_apis/distance_report_multiple_days.php?assetid=" + assetid + "&starttime=" + starttime + "&endtime=" + endtime;

                RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

                JsonArrayRequest jsonArrReq = new JsonArrayRequest(Request.Method.GET,
                        URL, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {


                                try {

                                    // An empty array skips the loop and still sets the adapter,
                                    // giving an empty list. A missing key makes getString throw;
                                    // control jumps to the catch, so the rows added so far stay
                                    // but setAdapter is skipped.
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject obj = response.getJSONObject(i);


                                        String start_time,end_time,start_loc,end_loc,distance;

                                        start_time = obj.getString("start_time");
                                        end_time   = obj.getString("end_time");
                                        start_loc  = obj.getString("start_location");
                                        end_loc    = obj.getString("end_location");
                                        distance   = obj.getString("distance");
                                        String total_distance = obj.getString("total_distance");

                                        // Populate Arrays.
                                        list.add(new DistanceReportObject(start_time,end_time,start_loc,end_loc,distance));
                                    }

                                    lv.setAdapter(dr_adapter);

                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                }

                                // Outside the try, so the spinner is hidden even when parsing
                                // failed.
                                spinner.setVisibility(View.GONE);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Log.d("Erroring", Log.getStackTraceString(e));
                        spinner.setVisibility(View.GONE);
                    }
                });

                // Each attempt waits up to 50000 ms; retry rethrows the error, so Volley stops
                // after the first timeout and the error listener runs, whatever
                // getCurrentRetryCount returns.
                jsonArrReq.setRetryPolicy(new RetryPolicy() {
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


                queue.add(jsonArrReq);

                // The empty string only means enqueueing succeeded and null means building the
                // request threw; onPostExecute ignores both.
                return "";
            } catch (Exception exx) {
                return null;
            }
        }


        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }
    }


    class GetCount extends AsyncTask<String, Void, String> {

        /**
         * Built when the task object is created, so it captures assetid, starttime and endtime as
         * they are at that moment.
         */
        private final String webadd = "http://203.0.113.57/distance_report_app.php?assetid=" + assetid + "&starttime=" + starttime + "&endtime=" + endtime;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
            Log.e("Distance Report",webadd);
        }

        @Override
        protected String doInBackground(String... params) {

            try {


                URL url = new URL(this.webadd);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                // Only the first line of the response body is returned; an exception is logged and
                // null is returned instead.
                return bufferedReader.readLine();

            } catch (Exception e) {

                Log.e("Distance Report","Got Error : " + e.getMessage());
            }

            return null;

        }


        protected void onPostExecute(String result) {

            try {
                super.onPostExecute(result);

                // Only the literal reply "error" shows a toast; any other result goes on to the
                // split, and exceptions there are caught and logged below.
                if ("error".equals(result)) {
                    Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_LONG).show();

                } else {
                    String[] array = result.split(",");

                    for (int i = 0; i < array.length - 1; i++) {

                        String[] dt = array[i].split("_");

                    }

                    // Distance Report Adapter
                    lv.setAdapter(dr_adapter);
                }

            } catch (Exception e) {
                Log.e("Distance Report",e.getMessage());
                e.printStackTrace();
            }

            // Outside the try, so the spinner is hidden whatever the reply was.
            spinner.setVisibility(View.GONE);
        }
    }
}
