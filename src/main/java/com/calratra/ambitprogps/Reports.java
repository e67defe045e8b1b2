/*
 * Lets the user pick a vehicle and a from/to date-time range, then opens one of four report
 * screens for that vehicle and range. onCreate builds a default range of today from midnight to
 * the current minute, inflates the screen into the parent layout and wires the vehicle selector,
 * the two date labels and the report buttons. Each date label opens a date dialog whose listener
 * writes the date into the label, then opens a time dialog whose listener reads that label back
 * and stores the new bound in two forms. The report buttons pass both forms, with the vehicle id
 * and name, as intent extras.
 */
package com.calratra.ambitprogps;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calratra.ambitpro.ObjecPlayback;
import com.calratra.ambitpro.StoppageReport;
import com.calratra.ambitpro.drawerr;

import java.net.URLEncoder;
import java.util.Calendar;

public class Reports extends drawerr {
    private TextView tv_from_date,tv_to_date,tv_report_title,tv_vehicle_selector,tv_distance_btn,tv_stoppage_btn,tv_playback_btn,tv_travel_btn,tv_object_name;
    private ProgressBar spinner;
    /**
     * Each bound is kept in two forms that the time listeners update together: the *_no_encode
     * strings hold date and time split by a line break for the labels, and starttime and endtime
     * hold date and time split by a space, URL-encoded, for the report screens.
     */
    private String assetname,assetid,endtime,starttime,starttime_no_encode,endtime_no_encode;
    /**
     * Current date parts as unpadded strings, filled by getCurDateTime; the default range in
     * onCreate is built from them.
     */
    private String cr_date,cr_hour,cr_min,cr_moth,cr_year;
    /**
     * Created with the activity object, so getCurDateTime reads the moment this instance was made,
     * not the moment onCreate runs.
     */
    Calendar calendar = Calendar.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sticky immersive fullscreen
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            // Hides both system bars and lays content out behind them; the sticky immersive flag
            // lets a swipe show the bars only for a moment.
            final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // If the fullscreen bit has been cleared, for example after the bars
                            // were brought back, the same flags are applied again to hide them.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });
        }
        // The screen is inflated into the parent's container before any findViewById call, because
        // all the views looked up below come from this layout.
        getLayoutInflater().inflate(R.layout.activity_reports, mainLay);
        try{
            ShowHideBottomMenu(bottm_menu_strip);
            // Must run before the range strings are built, since they join the cr_ fields and
            // would otherwise contain "null".
            getCurDateTime();
            assetid = getIntent().getStringExtra("assetid");
            assetname = getIntent().getStringExtra("assetname");
            // default range: today from midnight until now
            starttime_no_encode = cr_year + "-" + cr_moth + "-" + cr_date + "\n" + "00:00";
            starttime = cr_year + "-" + cr_moth + "-" + cr_date + " " + "00:00";
            endtime_no_encode = cr_year + "-" + cr_moth + "-" + cr_date + "\n" +cr_hour+":"+cr_min;
            endtime = cr_year + "-" + cr_moth + "-" + cr_date + " "+cr_hour+":"+cr_min;
            // Form encoding turns the space into "+" and the colon into "%3A", so "…-5 00:00"
            // becomes "…-5+00%3A00"; the *_no_encode copies keep the readable text.
            starttime = URLEncoder.encode(starttime);
            endtime = URLEncoder.encode(endtime);
            tv_report_title = (TextView)findViewById(R.id.tv_report_title);
            tv_report_title.setTypeface(typeface);
            tv_vehicle_selector = (TextView)findViewById(R.id.tv_report_vehicle_selector);
            tv_vehicle_selector.setTypeface(typeface);
            tv_from_date = (TextView)findViewById(R.id.tv_report_from_date);
            tv_from_date.setTypeface(typeface);
            tv_from_date.setText(starttime_no_encode);
            tv_to_date = (TextView)findViewById(R.id.tv_report_to_date);
            tv_to_date.setTypeface(typeface);
            tv_to_date.setText(endtime_no_encode);
            tv_distance_btn = (TextView)findViewById(R.id.tv_distance_btn);
            tv_distance_btn.setTypeface(typeface);
            tv_stoppage_btn = (TextView)findViewById(R.id.tv_stoppage_btn);
            tv_stoppage_btn.setTypeface(typeface);
            tv_playback_btn = (TextView)findViewById(R.id.tv_playback_btn);
            tv_playback_btn.setTypeface(typeface);
            tv_travel_btn = (TextView)findViewById(R.id.tv_travel_btn);
            tv_travel_btn.setTypeface(typeface);
            // The vehicle selection is replaced only when both extras are present; if either is
            // missing the selection keeps its current value and the selector keeps its layout
            // text.
            if(assetid!=null)
                if(assetname!=null){
                    selected_vehicle_id = assetid;
                    selected_vehicle_name = assetname;
                    tv_vehicle_selector.setText(assetname);
                }
            tv_vehicle_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        showVehiclePickerDialog(tv_vehicle_selector);
                    }catch (Exception e){
                        // A failure while opening the vehicle picker is logged and shown to the
                        // user as a toast, so the screen stays open.
                        Log.e("Reports: VehicleSelect ",e.getMessage());
                        Toast.makeText(getApplicationContext(),"Facing some problem, please try again.",Toast.LENGTH_LONG).show();
                    }
                }
            });
            tv_from_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar cal = Calendar.getInstance();
                    // The dialog always opens on today's date, whatever the label shows; its month
                    // argument is zero-based, matching Calendar.MONTH.
                    DatePickerDialog dpd = new DatePickerDialog(Reports.this,fromdate_listner,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
                    dpd.show();
                }
            });
            tv_to_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar cal = Calendar.getInstance();
                    DatePickerDialog dpd = new DatePickerDialog(Reports.this,todate_listner,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
                    dpd.show();
                }
            });
            tv_playback_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // "NA" marks that no vehicle is chosen yet; then the picker opens instead
                        // of the report, and the user has to tap the button again afterwards.
                        if(selected_vehicle_id.equals("NA")){ showVehiclePickerDialog(tv_vehicle_selector); }
                        else{
                            // All four report buttons send the same six extras, so a report screen
                            // gets both the display and the encoded bounds and can use either.
                            Intent startIntent = new Intent(getApplicationContext(), ObjecPlayback.class);
                            startIntent.putExtra("assetid",selected_vehicle_id);
                            startIntent.putExtra("assetname",selected_vehicle_name);
                            startIntent.putExtra("starttime_no_encode",starttime_no_encode);
                            startIntent.putExtra("endtime_no_encode",endtime_no_encode);
                            startIntent.putExtra("starttime",starttime);
                            startIntent.putExtra("endtime",endtime);
                            startActivity(startIntent);
                        }
                    }catch (Exception e){Log.e("Reports: Playback btn",e.getMessage());}
                }
            });
            tv_distance_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Same vehicle check and extras as the playback button, opening the
                        // distance report.
                        if(selected_vehicle_id.equals("NA")){ showVehiclePickerDialog(tv_vehicle_selector); }
                        else{
                            Intent startIntent = new Intent(getApplicationContext(), DistanceReport.class);
                            startIntent.putExtra("assetid",selected_vehicle_id);
                            startIntent.putExtra("assetname",selected_vehicle_name);
                            startIntent.putExtra("starttime_no_encode",starttime_no_encode);
                            startIntent.putExtra("endtime_no_encode",endtime_no_encode);
                            startIntent.putExtra("starttime",starttime);
                            startIntent.putExtra("endtime",endtime);
                            startActivity(startIntent);
                        }
                    }catch (Exception e){Log.e("Reports: Distance btn",e.getMessage());}
                }
            });
            tv_travel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Same vehicle check and extras as the playback button, opening the travel
                        // report.
                        if(selected_vehicle_id.equals("NA")){ showVehiclePickerDialog(tv_vehicle_selector); }
                        else{
                            Intent startIntent = new Intent(getApplicationContext(), TravelReport.class);
                            startIntent.putExtra("assetid",selected_vehicle_id);
                            startIntent.putExtra("assetname",selected_vehicle_name);
                            startIntent.putExtra("starttime_no_encode",starttime_no_encode);
                            startIntent.putExtra("endtime_no_encode",endtime_no_encode);
                            startIntent.putExtra("starttime",starttime);
                            startIntent.putExtra("endtime",endtime);
                            startActivity(startIntent);
                        }
                    }catch (Exception e){Log.e("Reports: Travel btn",e.getMessage());}
                }
            });
            tv_stoppage_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Same vehicle check and extras as the playback button, opening the
                        // stoppage report.
                        if(selected_vehicle_id.equals("NA")){ showVehiclePickerDialog(tv_vehicle_selector); }
                        else{
                            Intent startIntent = new Intent(getApplicationContext(), StoppageReport.class);
                            startIntent.putExtra("assetid",selected_vehicle_id);
                            startIntent.putExtra("assetname",selected_vehicle_name);
                            startIntent.putExtra("starttime_no_encode",starttime_no_encode);
                            startIntent.putExtra("endtime_no_encode",endtime_no_encode);
                            startIntent.putExtra("starttime",starttime);
                            startIntent.putExtra("endtime",endtime);
                            startActivity(startIntent);
                        }
                    }catch (Exception e){Log.e("Reports: Stoppage btn",e.getMessage());}
                }
            });
        }catch (Exception e){Log.e("Reports: ",e.getMessage());}
    }

    @Override
    public void onBackPressed() {
        // Back starts the dashboard activity instead of calling the default handler, so this
        // method does not finish this screen.
        Intent startIntent = new Intent(getApplicationContext(), PieDashBoard.class);
        startActivity(startIntent);
    }

    protected void getCurDateTime(){
        cr_year = calendar.get(Calendar.YEAR)+"";
        // Calendar months count from zero, so one is added: a zero-based month of 2 gives "3". No
        // part is zero-padded, so minute 7 gives "7" in the default range, unlike the padded times
        // the time dialogs produce.
        cr_moth = (calendar.get(Calendar.MONTH)+1)+"";
        cr_date = calendar.get(Calendar.DATE)+"";
        cr_hour = calendar.get(Calendar.HOUR_OF_DAY)+"";
        cr_min = calendar.get(Calendar.MINUTE)+"";
    }

    private DatePickerDialog.OnDateSetListener fromdate_listner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The label holds only the date until a time is set; the time listener reads this
            // exact text back, so it must be written before the time dialog opens.
            tv_from_date.setText(year+"-"+(month+1)+"-"+day);
            // start time picker opens at midnight
            TimePickerDialog tpd = new TimePickerDialog(Reports.this,fromtime_listner,0,0,false);
            // without a time the label goes back to the start the reports use
            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    tv_from_date.setText(starttime_no_encode);
                }
            });
            // Setting a time saves the new start; cancelling only puts the label text back, so in
            // either case the label ends up matching the stored start.
            tpd.show();
        }
    };
    private TimePickerDialog.OnTimeSetListener fromtime_listner = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int min) {
            // Hour and minute are padded to two digits: hour 9 and minute 5 give "09" and "05".
            // The dialog is in 12-hour display, but the hour it reports runs from 0 to 23.
            String h="",m="";h=h+hour; if(hour<10) h="0"+hour;m=m+min; if(min<10)m="0"+min;
            String datentime = h+":"+m;
            // Holds the date just written by fromdate_listner, for example "2024-3-5", which
            // becomes the date part of the new start.
            String s = tv_from_date.getText().toString();
            tv_from_date.setText(s +"\n"+ datentime);
            // starttime changes only when a time is set. Picking a date and dismissing the time
            // dialog puts the label back to the stored start.
            starttime_no_encode = s + "\n" + h + ":" + m;
            // The encoded form gets a space where the label form has a line break, matching how
            // onCreate builds the default start.
            starttime = s + " " + h + ":" + m;
            starttime = URLEncoder.encode(starttime);
        }
    };

    private DatePickerDialog.OnDateSetListener todate_listner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // As with the start, the label holds only the date until the time listener appends the
            // time.
            tv_to_date.setText(year+"-"+(month+1)+"-"+day);
            final Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            // Unlike the start dialog, the end time dialog opens at the current hour and minute,
            // taken from a fresh Calendar.
            TimePickerDialog tpd = new TimePickerDialog(Reports.this,totime_listner,hour,minute,false);
            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the time dialog puts back the last saved end, so a picked date
                    // without a time is dropped.
                    tv_to_date.setText(endtime_no_encode);
                }
            });
            tpd.show();
        }
    };
    private TimePickerDialog.OnTimeSetListener totime_listner = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int min) {
            // Same two-digit padding as the start time: hour 14 and minute 3 give "14:03".
            String h="",m="";h=h+hour; if(hour<10) h="0"+hour;m=m+min; if(min<10)m="0"+min;
            String datentime = h+":"+m;
            String s = tv_to_date.getText().toString();
            tv_to_date.setText(s +"\n"+ datentime);
            // Both end forms are rebuilt from the date in the label and the padded time; endtime
            // is then form-encoded the same way as in onCreate.
            endtime_no_encode = s + "\n" + h + ":" + m;
            endtime = s + " " + h + ":" + m;
            endtime = URLEncoder.encode(endtime);
        }
    };

}
