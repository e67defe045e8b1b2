/*
 * Shows the user's geofences in an embedded WebView and switches between the server's list page
 * and create page. onCreate loads the list page when a network is available and wires the add and
 * list icons to load the matching page. It also installs a WebChromeClient and a WebViewClient,
 * which drive the progress spinner, keep the screen in portrait and handle load errors. Back
 * presses walk the WebView history before leaving the activity.
 */
package com.calratra.ambitprogps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calratra.ambitpro.drawerr;

public class Geofence extends drawerr {

/**
 * Declared here, so this class reads its own copy, set from Build.VERSION.SDK_INT in onCreate.
 */
private int currentApiVersion;
    WebView wv;

    private ProgressBar spinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_geofence, mainLay);
        // Immersive full-screen flags
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        currentApiVersion = Build.VERSION.SDK_INT;
        // On KitKat and newer, hides the system bars and re-applies the flags whenever the system
        // reports the full-screen flag cleared.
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

        try{

            // Locks portrait up front; the client callbacks below lock it again on each page start
            // and each link navigation.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            wv = (WebView)findViewById(R.id.webView2);
            spinner = (ProgressBar) findViewById(R.id.progressBar);
            // Set before the first loadUrl below, so scripts run on the initial page as well.
            wv.getSettings().setJavaScriptEnabled(true);

            // Check if Internet connection is available.
            if (isNetworkAvailable()) {
                spinner.setVisibility(View.VISIBLE);
                // if yes.. load web page
                wv.loadUrl("http://203.0.113.133/geo_list_android.php?userid="+ uid +"");
            } else {
                // if no.. show Toast Message
                Toast.makeText(this, "Internet connection not available!", Toast.LENGTH_LONG).show();
            }

            TextView tv_title = (TextView)findViewById(R.id.tv_notification);
            tv_title.setTypeface(typeface);

            // Only the geofence strip of the base layout stays visible on this screen.
            bottm_menu_strip.setVisibility(View.GONE);
            filter_menu_strip.setVisibility(View.GONE);
            live_menu_strip.setVisibility(View.GONE);
            notification_menu_strip.setVisibility(View.GONE);
            geofence_menu_strip.setVisibility(View.VISIBLE);

            // The add icon loads the create page for the same uid, after the same network check as
            // the initial load.
            imageGeoAdd = (ImageView)findViewById(R.id.imageGeoAdd);
            imageGeoAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // check isInternetConnectionAvailable
                    if (isNetworkAvailable()) {
                        spinner.setVisibility(View.VISIBLE);
                        wv.loadUrl("http://203.0.113.133/creategeo_app.php?userid="+ uid +"");
                    } else {
                        // if NO isInternetConnectionAvailable > show Toast
                        Toast.makeText(getApplicationContext(), "Internet connection not available!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            ((ImageView)findViewById(R.id.imageListGeo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Check Internet connection & load webpage.
                    if (isNetworkAvailable()) {
                        spinner.setVisibility(View.VISIBLE);
                        wv.loadUrl("http://203.0.113.133/geo_list_android.php?userid="+ uid +"");

                    } else {
                        // Internet connection not available show Toast.
                        Toast.makeText(getApplicationContext(), "Internet connection not available!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            wv.getSettings().setAllowFileAccess(true);
            // A page whose title contains "404 Not Found" is stopped and the WebView steps back,
            // so the missing page does not stay on screen; with no earlier entry, goBack does
            // nothing.
            wv.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                    if(title.contains("404 Not Found")){
                        view.stopLoading();
                        wv.goBack();
                    }
                }

            });
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Shown at every page start, including link navigation and goBack, and hidden
                    // again in onPageFinished.
                    spinner.setVisibility(View.VISIBLE);
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Returning false lets the WebView load the link itself instead of handing it
                    // to another app.
                    return false;
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                    // Replaces the failed page with a small inline message; the match accepts the
                    // root with or without a trailing slash, so a failing root stays on the
                    // message instead of reloading itself again and again.
                    view.loadData("<html><h3 style='text-align:center;'>Error occurred!</h3></html>", "text/html", null);
                    // the root is reloaded unless it is the page that failed
                    if (!failingUrl.matches("http://203\\.0\\.113\\.133/?"))
                        wv.loadUrl("http://203.0.113.133");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                    if (spinner.getVisibility() == View.VISIBLE)
                        spinner.setVisibility(View.INVISIBLE);
                    super.onPageFinished(view, url);
                }

            });


            wv.setLongClickable(true);
            // Returning true consumes every long click, which suppresses the WebView's default
            // long-press handling such as text selection.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });

        }catch(Exception exx){

            Log.e("Geofence Error",exx.getMessage());
        }
    }
    private void goLandscape() {
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // Check if Internet connection is available
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the result is false;
        // otherwise the result follows isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Loads any given URL after the same network check and sets the action bar title to
     * "Loading.."; with no network it only shows a toast.
     */
    public void loadMyURL(String geo_url){
        if (isNetworkAvailable()) {
            wv.loadUrl(geo_url);
            getSupportActionBar().setTitle("Loading..");
        } else {
            // if NO isInternetConnectionAvailable > show Toast
            Toast.makeText(this, "Internet connection not available!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the permission is granted; any other result gives false.
     */
    private boolean checkPermission(String permission){
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            return false;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // Go to the previous step in history of web view
        if(wv.copyBackForwardList().getCurrentIndex() > 0)
        {
            wv.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

}
