/*
 * Hosts a WebView that shows the server's geofence pages for the signed-in user (uid from the base
 * class), with the bottom bar reduced to the geofence strip. On start, and from the list button,
 * it loads the geofence list, while the add button loads the create page. A chrome client steps
 * back when a page title reports 404. A view client shows the spinner while pages load, keeps the
 * screen in portrait and swaps failed loads for a small error page before heading to the server
 * root. The back key walks the WebView history before leaving the activity.
 */
package com.calratra.ambitpro;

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

public class Geofence extends drawerr {

    private ProgressBar spinner;
    /**
     * Filled from SDK_INT at the start of onCreate and read only for the fullscreen check.
     */
    private int currentApiVersion;
    WebView wv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_geofence, mainLay);

        currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // This work only for android 4.4+
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system bars come back (the fullscreen bit is cleared), the flags
                    // are applied again so the activity stays immersive.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }

                }
            });
        }

        try {
            // Portrait is also set again on every page start and every link navigation below.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            wv = (WebView) findViewById(R.id.webView2);
            spinner = (ProgressBar)findViewById(R.id.progressBar);
            wv.getSettings().setJavaScriptEnabled(true);

            // Without a connection nothing is loaded, and the spinner stays in its layout state.
            if (isNetworkAvailable()) {
                spinner.setVisibility(View.VISIBLE);
                wv.loadUrl("http://203.0.113.10/geo_list_android.php?userid=" + uid);

            } else {

                Toast.makeText(Geofence.this, "Internet connection not available!", Toast.LENGTH_LONG).show();
            }
            ((TextView) findViewById(R.id.tv_notification)).setTypeface(typeface);
            // Only the geofence strip stays visible, so that its add and list buttons are the ones
            // the user sees.
            bottm_menu_strip.setVisibility(View.GONE);
            filter_menu_strip.setVisibility(View.GONE);
            live_menu_strip.setVisibility(View.GONE);
            notification_menu_strip.setVisibility(View.GONE);
            geofence_menu_strip.setVisibility(View.VISIBLE);
            imageGeoAdd = (ImageView) findViewById(R.id.imageGeoAdd);

            imageGeoAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        spinner.setVisibility(View.VISIBLE);
                        wv.loadUrl("http://203.0.113.10/creategeo_app.php?userid=" + uid);

                    } else {

                        Toast.makeText(getApplicationContext(), "Internet connection not available!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            ((ImageView) findViewById(R.id.imageListGeo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        spinner.setVisibility(View.VISIBLE);
                        wv.loadUrl("http://203.0.113.10/geo_list_android.php?userid=" + uid);

                    } else {

                        Toast.makeText(getApplicationContext(), "Internet connection not available!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            wv.getSettings().setAllowFileAccess(true);

            wv.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // A page whose title contains "404 Not Found" is stopped, and the WebView
                    // returns to the previous page.
                    if (title.contains("404 Not Found")) {
                        view.stopLoading();
                        wv.goBack();
                    }
                }

            });

            wv.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    spinner.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    String errorPageHtml = "<html><h3 style='text-align:center;'>" + "Error occurred!" + "</h3></html>";
                    // The inline error page replaces whatever failed, and a null encoding leaves
                    // the encoding choice to the WebView.
                    view.loadData(errorPageHtml, "text/html", null);
                    // the root is reloaded unless it is the page that failed
                    if (!failingUrl.matches("http://203\\.0\\.113\\.10/?"))
                        wv.loadUrl("http://203.0.113.10");

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // INVISIBLE, unlike GONE, keeps the spinner's space in the layout.
                    if (spinner.getVisibility() == View.VISIBLE)
                        spinner.setVisibility(View.INVISIBLE);
                    super.onPageFinished(view, url);
                }

            });

            wv.setLongClickable(true);
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Consuming the long click blocks the WebView's default long-press handling.
                    return true;
                }
            });
        }
        catch (Exception ex)
        {
            Log.e("Geofence Error",ex.getMessage());
        }
    }


    private void goLandscape(){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline here.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void loadMyURL(String url) {
        if (isNetworkAvailable()) {
            wv.loadUrl(url);
            getSupportActionBar().setTitle("Loading..");
        } else {
            Toast.makeText(this, "Internet connection not available!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the permission is currently granted.
     */
    private boolean checkPermission(String permission) {
        int check = ContextCompat.checkSelfPermission(this, permission);
        return (check == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {
        // An index above zero means there is an earlier page in the WebView history to return to.
        if (wv.copyBackForwardList().getCurrentIndex() > 0) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
