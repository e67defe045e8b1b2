/*
 * Shows a pie chart of vehicle status counts for the stored user id, and opens the Second screen
 * when a slice or the all-vehicles button is tapped. onCreate sets up full-screen mode, the chart
 * style and the button, then starts a GetCount load through loadPie; onRestart repeats the load so
 * the counts refresh when the activity comes back. GetCount runs the HTTP request off the main
 * thread. Its onPostExecute splits the comma-separated reply into slice labels, colours and text
 * counts. The labels it stores in statuslabel are what onValueSelected later passes on as the list
 * type.
 */
package com.calratra.ambitprogps;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.calratra.ambitpro.drawerr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PieDashBoard extends drawerr implements OnChartValueSelectedListener {
    private PieChart pieChart;
    /**
     * Filled by GetCount in slice order, so an index here equals the chart x index of a slice.
     * Five slots hold up to four statuses plus the trailing "No Data2" slice.
     */
    protected String[] statuslabel = new String[5];
    /**
     * listtype holds the label of the last tapped slice. uid is null when no value is stored, and
     * string concatenation then puts the text "null" into the request URL.
     */
    protected String listtype,uid;
    Context cntx=this;
    private ProgressDialog progressDialog;
    private Button all_veh_btn;
    private TextView tv_pie_board;
    private int currentApiVersion;
    int color_res;
    Typeface typeface;
    private TextView txt_lbl_moving,txt_lbl_idle,txt_lbl_halted,txt_lbl_inactive;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // uid must be read before any GetCount is created, because its URL field takes the value
        // of uid at construction.
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
        uid = pref.getString("uid", null);

        // One dialog is reused for every load; it is shown and dismissed only through the two
        // helper methods at the end of the class.
        progressDialog = new ProgressDialog(this);

        bottm_menu_strip.setVisibility(View.GONE);
        filter_menu_strip.setVisibility(View.GONE);

        //*********************************Full Screen*******************************************//
        currentApiVersion = Build.VERSION.SDK_INT;
        color_res = getResources().getColor(R.color.list_item_selected);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");

        // The immersive sticky flags need API 19 or higher, so older devices keep the normal
        // window.
        if(currentApiVersion>=Build.VERSION_CODES.KITKAT){

            final int    flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            getWindow().getDecorView().setSystemUiVisibility(flags);

            // Re-apply full screen whenever the status bar becomes visible again
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Only the fullscreen bit is tested; other visibility changes leave
                            // the flags as they are.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flags);

                            }
                        }
                    });
        }



        //**********************************************************************************************/
        getLayoutInflater().inflate(R.layout.activity_pie_dash_board, mainLay);
        // These lookups work only after the layout has been inflated into mainLay on the line
        // above; before that, findViewById would return null.
        txt_lbl_moving = (TextView)findViewById(R.id.txt_lbl_moving);
        txt_lbl_idle = (TextView)findViewById(R.id.txt_lbl_idle);
        txt_lbl_halted = (TextView)findViewById(R.id.txt_lbl_halted);
        txt_lbl_inactive = (TextView)findViewById(R.id.txt_lbl_inactive);

        pieChart = (PieChart) findViewById(R.id.chart);

        // A tap on a slice calls onValueSelected on this activity.
        pieChart.setOnChartValueSelectedListener(this);

        pieChart.setHoleColorTransparent(false);
        pieChart.setHoleColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));

        // Hole radius 40 and transparent circle 45 are percentages of the chart radius, so a thin
        // translucent ring shows between the hole and the slices.
        pieChart.setHoleRadius(40);

        pieChart.setCenterText("Total");

        pieChart.setTransparentCircleRadius(45);

        pieChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        pieChart.getLegend().setForm(Legend.LegendForm.SQUARE);
        pieChart.getLegend().setTextColor(Color.BLACK);
        pieChart.getLegend().setTextSize(13f);
        pieChart.getLegend().setTypeface(typeface);

        pieChart.setRotationEnabled(false);
        // Shown until setData is called, which happens only after a successful load.
        pieChart.setNoDataText("Please check internet connection.");

        tv_pie_board = (TextView)findViewById(R.id.tv_notification);
        tv_pie_board.setTypeface(typeface);

        all_veh_btn = (Button)findViewById(R.id.all_veh_btn);
        all_veh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike a slice tap, this opens Second without a listtype extra.
                    if(isNetworkAvailable()) {
                        Intent im = new Intent(getApplicationContext(), Second.class);
                        startActivity(im);
                    }else{
                        Toast.makeText(getApplicationContext(),"Internet connection lost.",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Log.e("PieBoard Error",e.getMessage());
                }
            }
        });

        try {
            // When offline, no task starts and the chart keeps its no-data text.
            if(isNetworkAvailable()) {
                loadPie();
            }else{
                Toast.makeText(getApplicationContext(),"Internet connection lost.",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Log.e("PieBoard Error",e.getMessage());
        }
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        if (e == null)
            return;
        try {
            // Maps the slice's x index to the label stored by the last load. For example, index 1
            // gives "Halted", though that slice is shown as "Stop".
            if (h.getXIndex() == 0) {
                listtype = statuslabel[0];
            } else if (h.getXIndex() == 1) {
                listtype = statuslabel[1];
            } else if (h.getXIndex() == 2) {
                listtype = statuslabel[2];
            } else if (h.getXIndex() == 3) {
                listtype = statuslabel[3];
            }


            // The network check is repeated on each tap, since the connection may have dropped
            // after the chart loaded.
            if(isNetworkAvailable()) {
                Intent im = new Intent(getApplicationContext(), Second.class);
                im.putExtra("listtype", listtype);
                startActivity(im);
            }else{
                Toast.makeText(getApplicationContext(),"Internet connection lost.",Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            Log.e("PieBoard Error",ex.getMessage());
        }

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs each time the activity returns from the stopped state, for example after
        // going back from Second, so the counts are fetched again; the first load happens in
        // onCreate.
        try {
            if(isNetworkAvailable()) {
                loadPie();
            }else{
                Toast.makeText(getApplicationContext(),"Internet connection lost.",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Log.e("PieBoard Error",e.getMessage());
        }
    }

    private void loadPie() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new GetCount().execute();
    }

    class GetCount extends
            AsyncTask<String, Void, String> {
        /**
         * Built when the task is constructed, so it uses the uid value at that moment.
         */
        private String webadd = "http://203.0.113.10/livetracking/app_dashboard.php?" + "userid=" + uid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner cannot be cancelled, which blocks input until onPostExecute dismisses
            // it.
            showProgressDialogWithTitle("Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                URL url = new URL(webadd);

                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(
                                con.getInputStream()));
                // Only the first line is read; the reply is expected to be one comma-separated
                // line. Any exception, such as a connection failure or an HTTP error status, makes
                // the method return null.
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
            hideProgressDialogWithTitle();
            try {
                // A failed request (null) or a literal "error" reply shows a toast and leaves the
                // chart as it was.
                if (json == null || "error".equals(json)) {
                    Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_LONG).show();
                } else {

                    // Truncates slice values to whole numbers, so 20.0 becomes "20". The value
                    // text is drawn transparent further down.
                    ValueFormatter vf = new ValueFormatter() {


                        @Override
                        public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                            return "" + (int) v;
                        }

                    };

                    ArrayList<String> xVals = new ArrayList<String>();


                    int i = 0;
                    ArrayList<Entry> yValues = new ArrayList<Entry>();
                    // Example: the reply "5,3,2,1,11" gives five parts. Parts 0–3 become Moving 5,
                    // Stop 3, Idle 2 and Inactive 1, and the last part, 11, is the total.
                    String[] parts = json.split(",");
                    int a[] = new int[5];
                    int k = 0;

                    // the last value is the total count
                    pieChart.setCenterText(parts[parts.length - 1] + "\n Total");

                    // The i < 4 check drops extra fields before the total. With "1,2,3,4,5,15",
                    // part 4 ("5") is ignored and 15 is the total.
                    for (i = 0; i < parts.length - 1; i++) {
                        if (i < 4) {
                            if (i == 0) {
                                // A non-numeric field throws NumberFormatException, caught below.
                                // The chart data is then left unchanged, but the center text and
                                // earlier labels have already been updated.
                                int num1 = Integer.parseInt(parts[0]);
                                statuslabel[k] = "Moving";

                                txt_lbl_moving.setText(num1+"\nMoving");
                                xVals.add("Moving");
                                // Every slice gets the fixed value 20, so all slices are equal in
                                // size whatever the counts; the real numbers appear only in the
                                // text views.
                                yValues.add(new Entry(20, k));
                                a[k] = ContextCompat.getColor(getApplicationContext(), R.color.chartGreen);
                                k++;
                            } else if (i == 1) {
                                int num1 = Integer.parseInt(parts[1]);
                                // The stored label is "Halted", while the slice and text view show
                                // "Stop".
                                statuslabel[k] = "Halted";

                                txt_lbl_halted.setText(num1+"\nStop");
                                xVals.add("Stop");
                                yValues.add(new Entry(20, k));
                                a[k] = ContextCompat.getColor(getApplicationContext(), R.color.chartRed);
                                k++;

                            } else if (i == 2) {
                                int num1 = Integer.parseInt(parts[2]);
                                statuslabel[k] = "Idle";

                                txt_lbl_idle.setText(num1+"\nIdle");
                                xVals.add("Idle");
                                yValues.add(new Entry(20, k));
                                a[k] = ContextCompat.getColor(getApplicationContext(), R.color.chartOrange);
                                k++;

                            } else if (i == 3) {
                                int num1 = Integer.parseInt(parts[3]);
                                statuslabel[k] = "No Data";

                                txt_lbl_inactive.setText(num1+"\nInactive");
                                xVals.add("No Data");
                                yValues.add(new Entry(20, k));
                                a[k] = ContextCompat.getColor(getApplicationContext(), R.color.chartBlue);
                                k++;
                            }
                        }
                    }
                    // Always added after the loop at index k. k equals the number of statuses
                    // parsed (0–4), so the five-slot arrays always have room.
                    statuslabel[k] = "No Data2";
                    xVals.add("No Data2");
                    yValues.add(new Entry(20, k));

                    // Entries take colours by position, so a[k] colours the slice just added.
                    // Unused slots remain 0.
                    a[k] = ContextCompat.getColor(getApplicationContext(), R.color.chartBlack);

                    PieDataSet pieDataSet = new PieDataSet(yValues, "");
                    pieDataSet.setValueFormatter(vf);

                    // xVals and yValues are built in the same order, so the label at position i
                    // pairs with the entry whose x index is i.
                    PieData pieData = new PieData(xVals, pieDataSet);
                    pieData.setValueTextColor(Color.TRANSPARENT);
                    pieData.setValueTextSize(13f);

                    pieData.setValueTypeface(typeface);
                    pieDataSet.setColors(a);
                    pieChart.setDescription(" ");

                    pieChart.setData(pieData);
                    // The legend is hidden; the four text views show the counts in its place.
                    pieChart.getLegend().setEnabled(false);

                    pieChart.setTransparentCircleColor(Color.WHITE);
                    pieChart.setCenterTextTypeface(typeface);
                    // A zero-length animation redraws the chart with its new data straight away.
                    pieChart.animateY(0);

                }
            } catch (Exception e) {
                Log.e("PieBoard Error", e.getMessage());
            }

        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; it does not
     * check that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showProgressDialogWithTitle(String string) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(string);
        progressDialog.show();

    }


    private void hideProgressDialogWithTitle() {

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();

    }
    }
