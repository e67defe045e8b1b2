/*
 * Shows one asset's distance rows for a time range, fetched from a server as a JSON array, and
 * opens a playback screen for the row that is tapped. onCreate reads the asset id and name from
 * the launching intent. It builds a default range from today's midnight to the current minute,
 * which the intent's starttime and endtime replace when present, and then starts
 * DistanceReportList. That task queues a Volley request whose listener fills the shared list,
 * attaches the adapter built in onCreate and hides the spinner. The range fields are read when the
 * request URL is built, so they must be set before the task runs.
 */
package com.calratra.ambitpro;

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
import com.calratra.ambitpro.app.DistanceReportAdapter;
import com.calratra.ambitpro.app.DistanceReportObject;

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

    private String assetid, assetname, starttime, endtime;
    private TextView tv_object_name, tv_report_title_distance;
    private ListView lv;
    private ArrayList<DistanceReportObject> list;
    private DistanceReportAdapter dr_adapter;
    private String cr_date, cr_moth, cr_year,cr_hour,cr_min;

    /**
     * Captured when the activity instance is created, so "now" for the default range is that
     * moment, not when the request is sent.
     */
    Calendar calendar = Calendar.getInstance();
    private ProgressBar spinner;
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_distance_report, mainLay);

        try {
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // hide status bar
                // This work only for android 4.4+
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });

            }
            // The adapter created below wraps this same list instance, so rows added later by the
            // response listener appear once the adapter is attached.
            list = new ArrayList<DistanceReportObject>();
            ShowHideBottomMenu(bottm_menu_strip);
            tv_object_name = (TextView)findViewById(R.id.tv_object_name);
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
                    // The dates come from the tapped row's own text views, not from the list, so
                    // they match what the user sees.
                    String start_date = ((TextView)view.findViewById(R.id.tv_start_date)).getText().toString();
                    String end_date = ((TextView)view.findViewById(R.id.tv_end_date)).getText().toString();
                    Intent intentObjectPlayback = new Intent(getApplicationContext(), ObjecPlayback.class);
                    intentObjectPlayback.putExtra("assetid",assetid);
                    intentObjectPlayback.putExtra("assetname",assetname);
                    // The unencoded copies have their date/time space turned into a line break,
                    // while the encoded copies below are meant for URL query strings.
                    intentObjectPlayback.putExtra("starttime_no_encode",start_date.replace(" ","\n"));
                    intentObjectPlayback.putExtra("endtime_no_encode",end_date.replace(" ","\n"));

                    intentObjectPlayback.putExtra("starttime",URLEncoder.encode(start_date));
                    intentObjectPlayback.putExtra("endtime",URLEncoder.encode(end_date));

                    startActivity(intentObjectPlayback);
                }
            });
            // Created before any data exists; it is only attached to the list view after the
            // response has filled the list.
            dr_adapter = new DistanceReportAdapter(this, list, getApplicationContext());

            tv_object_name.setText(assetname);
            // The default range runs from 00:00 today to the current hour and minute.
            starttime = cr_year+"-"+cr_moth+"-"+cr_date+" 00:00";
            endtime = cr_year+"-"+ cr_moth+"-"+cr_date+" "+cr_hour+":"+cr_min;

            String starttime_get = getIntent().getStringExtra("starttime");
            String endtime_get = getIntent().getStringExtra("endtime");

            // URLEncoder turns the space into "+" and each colon into "%3A", because these strings
            // are pasted straight into query strings.
            starttime = URLEncoder.encode(starttime);
            endtime = URLEncoder.encode(endtime);

                // Values from the intent replace the defaults as they are, so callers must pass
                // them already URL-encoded.
                if(starttime_get!=null){
                    starttime = starttime_get;
                }
                if(endtime_get!=null){
                    endtime = endtime_get;
                }
                spinner = (ProgressBar)findViewById(R.id.progressBar);
                new DistanceReportList().execute();
        }
        catch (Exception e)
        {
            Log.e("Distance Report",e.getMessage());
        }

    }
    protected void getCurDateTime(){
        cr_year = calendar.get(Calendar.YEAR)+"";
        // Calendar months are zero-based, so March (2) becomes "3"; none of these parts are
        // zero-padded, so hour 9 minute 5 yields "9" and "5".
        cr_moth = (calendar.get(Calendar.MONTH)+1)+"";
        cr_date = calendar.get(Calendar.DATE)+"";
        cr_hour = calendar.get(Calendar.HOUR_OF_DAY)+"";
        cr_min = calendar.get(Calendar.MINUTE)+"";
    }
    class GetCount extends AsyncTask<String, Void, String> {

        /**
         * Built when the task object is constructed, using the asset id and range fields as they
         * stand at that moment.
         */
        private final String webadd = "http://203.0.113.20/distance_report_app.php?assetid=" + assetid +
                "&starttime=" + starttime + "&endtime=" + endtime;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
            Log.e("Distance Report",webadd);
        }

        @Override
        protected String doInBackground(String...s) {
            try {
                URL url = new URL(webadd);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                // Only the first line of the response body is returned; any exception gives null
                // instead.
                return rd.readLine();
            } catch (Exception ex) {
                Log.e("Distance Report","Got Error : " + ex.getMessage());
                return null;
            }
        }
        @Override
        protected void onPostExecute (String s){
            super.onPostExecute(s);
            try {
                // The literal reply "error" gets a toast; any other reply goes to the comma split.
                if ("error".equals(s))
                    Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_LONG).show();

                else {
                    // A null result throws here and is caught below, and the spinner is still
                    // hidden afterwards.
                    String[] dr_data = s.split(",");
                    // The loop stops before the last comma-separated piece, so "a_b,c_d" only
                    // visits "a_b".
                    for(int i=0; i<(dr_data.length-1); i++) {
                        String[] single_set = dr_data[i].split("_");

                    }
                    lv.setAdapter(dr_adapter);
                }

            } catch (Exception e) {
                Log.e("Distance Report",e.getMessage());
                e.printStackTrace();
            }
            spinner.setVisibility(View.GONE);
        }
    }
    /**
     * Only doInBackground does real work: it enqueues a Volley request, and Volley calls the
     * listeners on the main thread, so they may touch views directly. onPostExecute therefore runs
     * before the data arrives, and hiding the spinner is left to the listeners.
     */
    class DistanceReportList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute (String s){
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String...s) {
            try {

                String url_ = "http://203.0.113.10/app_apis/distance_report_multiple_days.php?assetid=" + assetid +
                        "&starttime=" + starttime + "&endtime=" + endtime;

                // A new request queue is created for each run of this task.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url_, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            // Every element must carry all six keys, because getString throws on a
                            // missing one. The first bad element ends the loop with the rows added
                            // so far but leaves the adapter unattached.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                String start_time = object.getString("start_time");
                                String end_time = object.getString("end_time");
                                String start_location = object.getString("start_location");
                                String end_location = object.getString("end_location");
                                String distance = object.getString("distance");
                                String total_distance = object.getString("total_distance");
                                list.add(new DistanceReportObject(start_time,end_time,start_location,end_location,distance));

                            }

                            lv.setAdapter(dr_adapter);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded, so the spinner never stays
                        // visible after a response.
                        spinner.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Erroring", Log.getStackTraceString(error));
                        spinner.setVisibility(View.GONE);
                    }
                });

                // Each attempt may take up to 50 seconds, and retry rethrows the error at once, so
                // a failed attempt goes straight to the error listener with no second try.
                jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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

                requestQueue.add(jsonArrayRequest);

                // An empty string means only that the request was queued; a null return means
                // building it threw.
                return "";
            } catch (Exception ex) {
                return null;
            }
        }
    }
}
