/*
 * Shows a dashboard pie chart of vehicle status counts fetched from a web service, and opens the
 * Second activity when the user taps a slice or the all-vehicles button. onCreate and onRestart
 * each check connectivity and then call loadPie, which starts a GetCount task. That task's
 * onPostExecute parses one comma-separated reply line into label texts, equal-sized slices and the
 * statuslabel array. onValueSelected later reads statuslabel by slice index, so it depends on the
 * slice order written by the last successful load. A non-cancelable progress dialog covers the
 * screen while the request runs.
 */
package com.calratra.ambitpro;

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
import com.calratra.ambitprogps.Second;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Uses the mainLay container and the two menu strips inherited from drawerr, and registers itself
 * as the chart's selection listener.
 */
public class PieDashBoard extends drawerr implements OnChartValueSelectedListener {
    Context cntx = this;
    private PieChart pieChart;
    private TextView tv_pie_board;
    private Button all_veh_btn;
    int color_res;
    Typeface typeface;
    /**
     * Status names in slice order, filled by GetCount: index i names the i-th slice. There are at
     * most four status slices plus the fixed trailing one, so five entries are enough.
     */
    protected String [] statuslabel = new String[5];
    /**
     * listtype holds the statuslabel entry of the last tapped slice and is passed to Second as the
     * listtype extra.
     */
    protected String uid,listtype;
    private TextView txt_lbl_moving, txt_lbl_halted, txt_lbl_idle, txt_lbl_inactive;
    private int currentApiVersion;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the user id that GetCount puts into its request address; GetCount reads it when
        // the task is constructed.
        SharedPreferences gpstrapid = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
        uid = gpstrapid.getString("uid", null);
        progressDialog = new ProgressDialog(this);

        // Hides the bottom and filter strips inherited from drawerr.
        bottm_menu_strip.setVisibility(View.GONE);
        filter_menu_strip.setVisibility(View.GONE);

        currentApiVersion = Build.VERSION.SDK_INT;
        color_res = getResources().getColor(R.color.list_item_selected);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");

        // From API 19 on, enters sticky immersive fullscreen. The listener below re-applies the
        // same flags whenever the system clears FULLSCREEN, for example after the user swipes the
        // status bar in.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }

        // Inflates into the inherited mainLay container instead of calling setContentView, so the
        // parent's layout stays in place. Every findViewById below must run after this.
        getLayoutInflater().inflate(R.layout.activity_pie_dash_board, mainLay);

        txt_lbl_moving = (TextView) findViewById(R.id.txt_lbl_moving);
        txt_lbl_idle = (TextView) findViewById(R.id.txt_lbl_idle);
        txt_lbl_halted = (TextView) findViewById(R.id.txt_lbl_halted);
        txt_lbl_inactive = (TextView) findViewById(R.id.txt_lbl_inactive);

        pieChart = (PieChart) findViewById(R.id.chart);
        pieChart.setOnChartValueSelectedListener(this);
        // An opaque white hole with a 40 radius holds the centre text "Total", which GetCount
        // replaces with the count from the reply.
        pieChart.setHoleColorTransparent(false);
        pieChart.setHoleColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        pieChart.setHoleRadius(40f);
        pieChart.setCenterText("Total");
        pieChart.setTransparentCircleRadius(45f);
        pieChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        pieChart.getLegend().setForm(Legend.LegendForm.SQUARE);
        pieChart.getLegend().setTextColor(Color.BLACK);
        pieChart.getLegend().setTextSize(13f);
        pieChart.getLegend().setTypeface(typeface);
        pieChart.setRotationEnabled(false);
        // Shown until GetCount sets data, so it also appears when the request fails, not only when
        // the device is offline.
        pieChart.setNoDataText("Please check internet connection.");

        tv_pie_board = (TextView) findViewById(R.id.tv_notification);
        tv_pie_board.setTypeface(typeface);

        all_veh_btn = (Button) findViewById(R.id.all_veh_btn);
        // Opens Second without a listtype extra, unlike a slice tap, after the same connectivity
        // check.
        all_veh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isNetworkAvailable()) {
                        Intent asset_intent = new Intent(getApplicationContext(), Second.class);
                        startActivity(asset_intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Internet connection lost.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("PieBoard Error", e.getMessage());
                }
            }
        });

        // First load. onRestart repeats it, so the counts refresh when the user returns from
        // Second.
        try {
            if(isNetworkAvailable()) {
                loadPie();
            } else {
                Toast.makeText(getApplicationContext(), "Internet connection lost.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("PieBoard Error", e.getMessage());
        }

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // A null entry means no slice was hit, so nothing is opened.
        if (e == null)
            return;
        else {
            try {
                // Maps the slice x-index to the status name GetCount stored in the same slot.
                // Index 4 matches no branch, so listtype keeps its earlier value. With a short
                // reply the trailing "No Data2" slice sits at a lower index and is matched through
                // statuslabel like any other slice.
                if(h.getXIndex() == 0) {
                    listtype = statuslabel[0];
                } else if(h.getXIndex() == 1) {
                    listtype = statuslabel[1];
                } else if(h.getXIndex() == 2) {
                    listtype = statuslabel[2];
                } else if(h.getXIndex() == 3) {
                    listtype = statuslabel[3];
                }
                if(isNetworkAvailable()) {
                    Intent list_intent = new Intent(getApplicationContext(), Second.class);
                    list_intent.putExtra("listtype", listtype);
                    startActivity(list_intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Internet connection lost.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception er) {
                Log.e("PieBoard Error", er.getMessage());
            }
        }
    }

    /**
     * Clearing the selection needs no action.
     */
    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if(isNetworkAvailable()) {
                loadPie();
            } else {
                Toast.makeText(getApplicationContext(), "Internet connection lost.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("PieBoard Error", e.getMessage());
        }
    }

    /**
     * Fetches the dashboard counts for uid in the background and builds the chart on the UI
     * thread. The address is built when the task object is constructed, so uid must already be
     * read when loadPie runs.
     */
    class GetCount extends AsyncTask<String, Void, String> {
        private final String webadd = "http://203.0.113.10/livetracking/app_dashboard.php?userid=" + uid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialogWithTitle("Loading... Please wait");
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads only the first reply line. Any URL or I/O failure returns null, which
            // onPostExecute reports as "Error.".
            try {
                URL url = new URL(webadd);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = in.readLine();
                in.close();
                conn.disconnect();
                return line;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed before parsing, so a reply that fails to parse can't leave the
            // non-cancelable dialog on screen.
            hideProgressDialogWithTitle();
            try {
                // A reply of exactly "error" is treated the same as a failed request.
                if (response == null || "error".equals(response)) {
                    Toast.makeText(getApplicationContext(), "Error.", Toast.LENGTH_LONG).show();
                } else {
                    // Truncates slice values to whole numbers. The value text is made transparent
                    // further down, so this only shows if that colour changes.
                    ValueFormatter formatter = new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                            return "" + (int) v;
                        }
                    };

                    ArrayList<Entry> entries = new ArrayList<>();
                    ArrayList<String> PieEntryLabels = new ArrayList<String>();
                    // Expected layout is up to four status counts followed by the total. For
                    // example, "5,2,1,3,11" gives 5 Moving, 2 Stop, 1 Idle, 3 Inactive and a
                    // centre text of "11" over "Total".
                    String[] strArr = response.split(",");
                    int[] colorArr = new int[5];
                    int xIndex = 0, slot = 0;

                    // The last field is used without parsing. An empty reply splits into one empty
                    // field, so it becomes the centre text and the loop adds no status slices.
                    pieChart.setCenterText(strArr[strArr.length - 1] + "\n Total");

                    // All slices get the same size; the real counts are shown in the labels
                    for (int k = 0; k < strArr.length - 1; k++) {
                        // The k < 4 guard ignores fields between the fourth and the total; six
                        // fields, for example, read only the first four. Each branch writes
                        // statuslabel, the chart label, an entry and a colour at the same index so
                        // they stay aligned. A non-numeric count throws NumberFormatException, and
                        // the outer catch then skips setting chart data.
                        if (k < 4) {
                            if (k == 0) {
                                int val = Integer.parseInt(strArr[0]);
                                statuslabel[slot] = "Moving";
                                txt_lbl_moving.setText(val + "\nMoving");
                                PieEntryLabels.add("Moving");
                                entries.add(new Entry(20, xIndex++));
                                colorArr[slot++] = ContextCompat.getColor(getApplicationContext(), R.color.chartGreen);
                            } else if (k == 1) {
                                int val = Integer.parseInt(strArr[1]);
                                // statuslabel keeps "Halted" for the Second extra, while the
                                // screen shows "Stop".
                                statuslabel[slot] = "Halted";
                                txt_lbl_halted.setText(val + "\nStop");
                                PieEntryLabels.add("Stop");
                                entries.add(new Entry(20, xIndex++));
                                colorArr[slot++] = ContextCompat.getColor(getApplicationContext(), R.color.chartRed);
                            } else if (k == 2) {
                                int val = Integer.parseInt(strArr[2]);
                                statuslabel[slot] = "Idle";
                                txt_lbl_idle.setText(val + "\nIdle");
                                PieEntryLabels.add("Idle");
                                entries.add(new Entry(20, xIndex++));
                                colorArr[slot++] = ContextCompat.getColor(getApplicationContext(), R.color.chartOrange);
                            } else if (k == 3) {
                                int val = Integer.parseInt(strArr[3]);
                                // "No Data" is passed on to Second, while the label view reads
                                // "Inactive".
                                statuslabel[slot] = "No Data";
                                txt_lbl_inactive.setText(val + "\nInactive");
                                PieEntryLabels.add("No Data");
                                entries.add(new Entry(20, xIndex++));
                                colorArr[slot++] = ContextCompat.getColor(getApplicationContext(), R.color.chartBlue);
                            }
                        }
                    }

                    // The trailing slice is always added right after the status slices, at index
                    // slot. A full reply puts it at index 4, while "5,11" puts it at index 1.
                    statuslabel[slot] = "No Data2";
                    PieEntryLabels.add("No Data2");
                    entries.add(new Entry(20, xIndex++));
                    colorArr[slot++] = ContextCompat.getColor(getApplicationContext(), R.color.chartBlack);

                    PieDataSet dataset = new PieDataSet(entries, "");
                    dataset.setValueFormatter(formatter);
                    PieData data = new PieData(PieEntryLabels, dataset);
                    // Transparent value text means the equal slices show no numbers; the counts
                    // are shown in the four label views instead.
                    data.setValueTextColor(Color.TRANSPARENT);
                    data.setValueTextSize(13f);
                    data.setValueTypeface(typeface);
                    dataset.setColors(colorArr);
                    pieChart.setDescription(" ");
                    pieChart.setData(data);
                    // The legend is hidden, and the four label views name the statuses instead.
                    pieChart.getLegend().setEnabled(false);
                    pieChart.setTransparentCircleColor(Color.WHITE);
                    pieChart.setCenterTextTypeface(typeface);
                    // A zero-duration animation redraws the chart with the new data at once.
                    pieChart.animateY(0);

                }
            } catch (Exception e) {
                Log.e("PieBoard Error", e.getMessage());
            }
        }

    }

    private void loadPie() {
        new GetCount().execute();
    }

    /**
     * True only when an active network exists and reports itself connected. It is checked before
     * each load and before each navigation to Second.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Non-cancelable, so the user can't dismiss it while GetCount runs.
     * hideProgressDialogWithTitle is the only place that dismisses it.
     */
    private void showProgressDialogWithTitle(String title) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    private void hideProgressDialogWithTitle() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.dismiss();
    }
}
