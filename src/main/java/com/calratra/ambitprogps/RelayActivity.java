/*
 * Sends lock or unlock relay commands over HTTP GET for one asset whose id, IMEI and name come
 * from intent extras. onCreate sets full-screen mode, reads uid from preferences (default "0") and
 * the extras, then wires each button to start its task after a network check. LockAction and
 * UnlockAction differ only in the command text and the button they relabel. Each disables both
 * buttons in onPreExecute and re-enables them in onPostExecute, so the buttons cannot start a
 * second command while one is running. Any non-null first line of the reply counts as success.
 */
package com.calratra.ambitprogps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class RelayActivity extends AppCompatActivity {
    /**
     * Any extra the caller omits is null. URLEncoder.encode then throws inside doInBackground,
     * which returns null, so the retry toast is shown.
     */
    String asset_id,imei,asset_name,uid;
    Button lockBtn,unlockBtn;
    TextView tv_asset_name,tv_asset_name_lbl;
    /**
     * Shared by both tasks; each one sets it just before building its URL.
     */
    String command;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = this.getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
        // Defaults to "0" when no user id is stored.
        uid = pref.getString("uid", "0");
        try {
            // Window setup is wrapped in its own try, so a failure there is only logged and the
            // layout is still set below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final int    flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                getWindow().getDecorView().setSystemUiVisibility(flags);

                // Re-apply full screen whenever the status bar becomes visible again
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener
                        (new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                    decorView.setSystemUiVisibility(flags);

                                }
                            }
                        });
            }

        }catch (Exception e){
            Log.e("RelayActivity",e.getMessage());
        }
        // Must come before the findViewById calls in the next block.
        setContentView(R.layout.activity_relay);
        try {
            asset_id = getIntent().getStringExtra("asset_id");
            imei = getIntent().getStringExtra("asset_imei");
            asset_name = getIntent().getStringExtra("asset_name");


            tv_asset_name_lbl = (TextView)  findViewById(R.id.tv_asset_name_lbl);
            tv_asset_name = (TextView)  findViewById(R.id.tv_asset_name);
            lockBtn = (Button)  findViewById(R.id.lock_btn);
            unlockBtn = (Button)  findViewById(R.id.unlock_btn);

            typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");
            tv_asset_name_lbl.setTypeface(typeface);
            tv_asset_name.setTypeface(typeface);
            lockBtn.setTypeface(typeface);
            unlockBtn.setTypeface(typeface);

            // A missing asset_name extra gives null here, and the TextView shows empty text.
            tv_asset_name.setText(asset_name);

            lockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // When offline, no task starts and both buttons stay enabled.
                        if(isNetworkAvailable()) {
                            new LockAction().execute();
                        }else{
                            Toast.makeText(getApplicationContext(),"Check network connection.",Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        Log.e("RelayActivity Lock",e.getMessage());
                    }
                }
            });

            unlockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(isNetworkAvailable()) {
                            new UnlockAction().execute();
                        }else{
                            Toast.makeText(getApplicationContext(),"Check network connection.",Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        Log.e("RelayActivity Unlock",e.getMessage());
                    }
                }
            });

        }catch (Exception e){
            Log.e("RelayActivity",e.getMessage());
        }

    }
    class UnlockAction extends
            AsyncTask<String, Void, String> {
        /**
         * Each click creates a new task, so this base URL is extended exactly once per request in
         * doInBackground.
         */
        private String webadd = "http://203.0.113.10/relay_api_test.php?";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both buttons are disabled, so a lock and an unlock cannot overlap.
            unlockBtn.setText("Please Wait..");
            unlockBtn.setEnabled(false);
            lockBtn.setEnabled(false);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                command="relay_recover";
                // User, asset and IMEI values are URL-encoded; the command is fixed text and is
                // appended as is. With uid "0", asset_id "12" and imei "3", the query becomes
                // user_id=0&asset_id=12&asset_imei=3&command=relay_recover.
                webadd=webadd+"user_id="+URLEncoder.encode(uid)+"&asset_id="+URLEncoder.encode(asset_id)+"&asset_imei="+URLEncoder.encode(imei)+"&command="+command;
                Log.e("RelayCommand Recover",webadd);
                URL url = new URL(webadd);

                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(
                                con.getInputStream()));
                // Only the first line is read, and its content is not inspected; whether it is
                // null decides the toast.
                String s = bufferedReader.readLine();
                bufferedReader.close();
                con.disconnect();
                return s;
            } catch (Exception e) {
                return null;
            }
        }
        protected void onPostExecute(final String json) {
            super.onPostExecute(json);
            // Runs on the main thread, so touching the toast and buttons here is allowed.
            Toast.makeText(getApplicationContext(),json != null ? "Command sent to device." : "Facing some problem, please try again.",Toast.LENGTH_LONG).show();
            // Restores the fixed label replaced in onPreExecute.
            unlockBtn.setText("Unlock");
            unlockBtn.setEnabled(true);
            lockBtn.setEnabled(true);

        }
    }
    class LockAction extends
            AsyncTask<String, Void, String> {
        private String webadd = "http://203.0.113.10/relay_api_test.php?";




        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lockBtn.setText("Please Wait..");
            lockBtn.setEnabled(false);
            unlockBtn.setEnabled(false);


        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Same request as UnlockAction; only this command value differs.
                command="relay_cut_off";
                webadd=webadd+"user_id="+URLEncoder.encode(uid)+"&asset_id="+URLEncoder.encode(asset_id)+"&asset_imei="+URLEncoder.encode(imei)+"&command="+command;

                Log.e("RelayCommand Cut_off",webadd);

                URL url = new URL(webadd);

                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(
                                con.getInputStream()));
                String s = bufferedReader.readLine();
                bufferedReader.close();
                con.disconnect();
                return s;
            } catch (Exception e) {
                // Unlike UnlockAction, this task logs the failure message before returning null.
                Log.e("RelayCommand Cut Error",e.getMessage());
                return null;
            }
        }

        protected void onPostExecute(final String json) {
            super.onPostExecute(json);
            Toast.makeText(getApplicationContext(),json != null ? "Command sent to device." : "Facing some problem, please try again.",Toast.LENGTH_LONG).show();
            lockBtn.setText("Lock");
            lockBtn.setEnabled(true);
            unlockBtn.setEnabled(true);

        }
    }
    /**
     * Sends a cut-off command through Volley instead of HttpURLConnection. The query values are
     * concatenated without URL encoding.
     */
    class LoadData_single extends
            AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lockBtn.setText("Please Wait..");
            lockBtn.setEnabled(false);
            unlockBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String webadd = "http://203.0.113.10/relay_api_test.php?user_id="+uid+"&asset_id="+asset_id+"&asset_imei="+imei+"&command=relay_cutoff";

                // A new request queue is created on each run.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                // The reply must parse as a JSON array; any other body goes to the error listener.
                // A successful reply is only logged.
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, webadd, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {

                            Log.e("Relay Command cutoff",response.toString());

                        } catch (Exception e) {

                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try{
                            // Failures are only logged; the screen shows no message for them.
                            Log.d("Error", error.getMessage());

                        }catch (Exception e){
                            Log.d("Error", e.getMessage());
                        }


                    }
                });

                // add() returns at once, so doInBackground returns "" before the reply arrives.
                // onPostExecute therefore re-enables the buttons while the request may still be
                // pending.
                requestQueue.add(jsonArrayRequest);

                return "";
            } catch (Exception e) {
                return null;
            }
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            lockBtn.setText("Lock");
            lockBtn.setEnabled(true);
            unlockBtn.setEnabled(true);
        }
    }
    /**
     * Same check as the dashboard: true only for an active, connected network; it does not test
     * whether the server is reachable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
