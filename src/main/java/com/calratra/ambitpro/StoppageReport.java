/*
 * Shows the stoppages of one asset over a time range, as list rows plus a count and a total
 * duration fetched from a server API. onCreate inflates the layout into the superclass's container
 * and fills default times, from today's midnight to now. It then overrides those times with values
 * from the launching Intent and starts LoadData_single_extra. That task's background step only
 * builds and queues a Volley request. The response listener fills list, the adapter's backing
 * list, and updates the summary views and the spinner. Picking another vehicle from the name label
 * clears the rows and reruns the same load over the same time range.
 */
package com.calratra.ambitpro;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.calratra.ambitpro.app.StoppageReportAdapter;
import com.calratra.ambitpro.app.StoppageReportObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mainLay, currentApiVersion, typeface, bottm_menu_strip and the vehicle-picker members used here
 * come from the superclass drawerr.
 */
public class StoppageReport extends drawerr {
    private ListView lv;
    private ArrayList<StoppageReportObject> list;
    private StoppageReportAdapter dr_adapter;
    private TextView tv_object_name_travel,tv_stoppage_from_date_main,tv_stoppage_to_date_main,tv_stoppage_count,tv_stoppage_duration;
    private TextView tv_stoppage_from_date_main_title,tv_stoppage_to_date_main_title,tv_stoppage_count_title,tv_stoppage_duration_title,tv_report_title_travel;
    private String assetid,assetname,starttime,endtime;
    private String cr_hour,cr_min;
    /**
     * The instance is captured once, when the activity object is created, so getCurDateTime
     * reports that moment and not the time of a later reload.
     */
    Calendar calendar = Calendar.getInstance();
    private String cr_year,cr_moth,cr_date;
    private ProgressBar spinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The report layout goes into mainLay, so the views looked up below exist only after this
        // call.
        getLayoutInflater().inflate(R.layout.activity_stoppage_report,mainLay);

        // One try wraps the whole setup. Any exception, such as a missing time extra below, is
        // logged, and the remaining steps, including the first load, are skipped.
        try {
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-apply the immersive flags once the status bar shows again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });

            }

        lv = (ListView) findViewById(R.id.stoppage_report_list);
        list = new ArrayList<StoppageReportObject>();
        // The adapter wraps list itself, so rows added to or cleared from list show up after
        // notifyDataSetChanged or setAdapter.
        dr_adapter = new StoppageReportAdapter(this,list,getApplicationContext());

        ShowHideBottomMenu(bottm_menu_strip);
        // Must run before the defaults below, which read the cr_ fields.
        getCurDateTime();
        initStoppageReportTV();

        assetid=getIntent().getStringExtra("assetid");
        assetname=getIntent().getStringExtra("assetname");
        // The default start is midnight today and the default end is the current minute. The parts
        // are not zero-padded, so 9:05 gives "9:5".
        starttime=cr_year+"-"+cr_moth+"-"+cr_date+" 00:00";
        tv_stoppage_from_date_main.setText(starttime);
        endtime=cr_year+"-"+cr_moth+"-"+cr_date+" "+cr_hour+":"+cr_min;
        tv_stoppage_to_date_main.setText(endtime);

        String starttime_extra=getIntent().getStringExtra("starttime");
        String endtime_extra=getIntent().getStringExtra("endtime");
        String starttime_no_encode=getIntent().getStringExtra("starttime_no_encode");
        // These displayed values replace the defaults just set, with line breaks turned into
        // spaces for the single-line labels. Both extras are required, because replace on a null
        // one throws.
        tv_stoppage_from_date_main.setText(starttime_no_encode.replace("\n", " " ));
        String endtime_no_encode=getIntent().getStringExtra("endtime_no_encode");
        tv_stoppage_to_date_main.setText(endtime_no_encode.replace("\n", " " ));
        // The query values are URL-encoded, so " 00:00" with its leading space becomes "+00%3A00".
        starttime= URLEncoder.encode(starttime);
        endtime=URLEncoder.encode(endtime);

        // Times passed in by the caller replace today's defaults
        if(starttime_extra!=null){
            // The value is decoded first and then encoded again. A caller may therefore pass a
            // date-time plain or already encoded, and the URL gets it encoded once.
            this.starttime=URLEncoder.encode(URLDecoder.decode(starttime_extra));
        }
        if(endtime_extra!=null){
            this.endtime=URLEncoder.encode(URLDecoder.decode(endtime_extra));
        }
        tv_object_name_travel=(TextView) findViewById(R.id.tv_object_name_travel);
        tv_object_name_travel.setText(assetname);
        tv_object_name_travel.setTypeface(typeface);
        tv_object_name_travel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVehiclePickerDialog(tv_object_name_travel);
                // The cancel listener is attached after the picker is shown. The reload happens
                // only when the selected id is something other than "NA".
                vehicle_selector_alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!"NA".equals(selected_vehicle_id)) {
                            assetid = selected_vehicle_id;
                            assetname = selected_vehicle_name;
                            // Old rows are cleared first so the new asset's rows are not appended
                            // to them. starttime and endtime are kept, so the same range is
                            // reloaded.
                            list.clear();
                            dr_adapter.notifyDataSetChanged();
                            new LoadData_single_extra().execute();
                            spinner.setVisibility(ProgressBar.VISIBLE);
                        }
                    }
                });
            }
        });
        tv_report_title_travel=(TextView) findViewById(R.id.tv_report_title_travel);
        tv_report_title_travel.setTypeface(typeface);
        spinner= (ProgressBar) findViewById(R.id.progressBar);
        // The spinner is shown right after the task starts, and either the response listener or
        // the error listener hides it.
        new LoadData_single_extra().execute();
        spinner.setVisibility(ProgressBar.VISIBLE);
    }
        catch(Exception e)
        {
            Log.e("StoppageReport Error",e.getMessage());
        }
    }
    /**
     * Looks up the summary labels and applies the inherited typeface, so it must run after the
     * layout is inflated.
     */
    protected void initStoppageReportTV(){
        tv_stoppage_from_date_main=(TextView) findViewById(R.id.tv_stoppage_from_date_main);
        tv_stoppage_from_date_main.setTypeface(typeface);
        tv_stoppage_to_date_main=(TextView) findViewById(R.id.tv_stoppage_to_date_main);
        tv_stoppage_to_date_main.setTypeface(typeface);
        tv_stoppage_count=(TextView) findViewById(R.id.tv_stoppage_count);
        tv_stoppage_count.setTypeface(typeface);
        tv_stoppage_duration=(TextView) findViewById(R.id.tv_stoppage_duration);
        tv_stoppage_duration.setTypeface(typeface);
        tv_stoppage_from_date_main_title=(TextView) findViewById(R.id.tv_stoppage_from_date_main_title);
        tv_stoppage_from_date_main_title.setTypeface(typeface);
        tv_stoppage_to_date_main_title=(TextView) findViewById(R.id.tv_stoppage_to_date_main_title);
        tv_stoppage_to_date_main_title.setTypeface(typeface);
        tv_stoppage_count_title=(TextView) findViewById(R.id.tv_stoppage_count_title);
        tv_stoppage_count_title.setTypeface(typeface);
        tv_stoppage_duration_title=(TextView) findViewById(R.id.tv_stoppage_duration_title);
        tv_stoppage_duration_title.setTypeface(typeface);

    }
    /**
     * Stores the parts of calendar as decimal strings. Calendar fields are plain ints, so there
     * are no leading zeros.
     */
    protected void getCurDateTime(){
        cr_year = ""+calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        cr_moth = ""+(calendar.get(Calendar.MONTH)+1);
        cr_date = ""+calendar.get(Calendar.DATE);
        cr_hour = ""+calendar.get(Calendar.HOUR_OF_DAY);
        cr_min = ""+calendar.get(Calendar.MINUTE);
    }

    /**
     * Only the request setup runs off the main thread. Volley performs the network call and
     * delivers its listener callbacks on the main thread, which is why those callbacks can update
     * views.
     */
    class LoadData_single_extra extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            try{

                // assetid is encoded when present. A null one is concatenated into the query as
                // the text "null".
                String encodedAssetId=assetid==null ? null : URLEncoder.encode(assetid);
                String url="http://203.0.113.10/app_apis/stoppage_report.php?assetid="+encodedAssetId+"&starttime="+starttime+"&endtime="+endtime+"&hltlt=5";
                Log.e("Stoppage Report: url: ",url);
                // Each load creates a new queue, and its listeners stop that queue once the single
                // request completes.
                RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
                JsonArrayRequest request = new JsonArrayRequest(url,new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try{

                            Log.e("Stoppage Report result",response.toString());
                            // The last two entries hold the stoppage count and total duration
                            if(response.length()>=2) {
                                tv_stoppage_count.setText(response.get(response.length() - 2).toString());
                                tv_stoppage_duration.setText(response.get(response.length() - 1).toString());
                            }


                            // Rows are built only when more than the two summary entries arrive.
                            // With exactly two entries the counts update, but the list view is
                            // left as it was.
                            if(response.length()>2){
                                for (int i = 0; i < response.length()-2; i++) {
                                    JSONObject obj=response.getJSONObject(i);
                                    String location,stoppage_start,stoppage_end,duration,lat,lon;
                                    location=obj.getString("location");
                                    stoppage_start=obj.getString("start_date");
                                    stoppage_end=obj.getString("end_date");
                                    duration=obj.getString("duration");
                                    lat=obj.getString("latitude");
                                    lon=obj.getString("longitude");
                                    // The row object takes start, end, location, duration,
                                    // latitude and longitude in that order. A missing key makes
                                    // getString throw JSONException, which the catch below logs.
                                    // Rows already added stay in list, but setAdapter is not
                                    // reached.
                                    StoppageReportObject stoppage = new StoppageReportObject(stoppage_start,stoppage_end,location,duration,lat,lon);
                                    list.add(stoppage);
                                }
                                // Setting the adapter after each load makes the list view show the
                                // current contents of list.
                                lv.setAdapter(dr_adapter);
                            }
                            spinner.setVisibility(View.GONE);
                        }catch(JSONException e){
                            Log.e("Stoppage Report : ",e.getMessage());
                            e.printStackTrace();
                            spinner.setVisibility(View.GONE);
                        }
                        // Reached after both the normal path and the JSON-error path, so this
                        // load's queue always stops once a response arrives.
                        queue.stop();

                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            Log.d("Error",Log.getStackTraceString(error));
                        }catch(Exception e){
                            Log.d("Error",Log.getStackTraceString(e));
                        }
                        spinner.setVisibility(View.GONE);
                        // A network or server error only logs and shows a toast. The summary
                        // labels keep their earlier values.
                        Toast.makeText(getApplicationContext(),"Facing some problem, please try again.",Toast.LENGTH_LONG).show();
                        queue.stop();

                    }
                });



                // Each attempt may wait up to 50 seconds. retry rethrows at once, so the first
                // failure goes straight to the error listener and the request is never sent again.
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
                // The empty string marks a queued request and null marks a setup failure.
                // onPostExecute does nothing with either.
                return "";
            }
            catch(Exception e)
            {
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
