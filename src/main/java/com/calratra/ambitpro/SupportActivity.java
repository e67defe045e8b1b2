/*
 * Offers two ways to reach support: one button opens the phone dialer with a fixed number, and
 * another opens an email app addressed to a fixed support mailbox. onCreate reads the stored user
 * id and sets sticky immersive mode, with a listener that restores it when the status bar returns.
 * It then sets the layout, applies a font from assets to the asset label and both buttons, and
 * attaches the two click listeners.
 */
package com.calratra.ambitpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SupportActivity extends AppCompatActivity {
    private Typeface typeface;
    TextView tv_asset_name_lbl,tv_asset_name;
    Button callBtn,mailBtn;
    String asset_name,asset_id,command,uid,imei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "uid" entry from the private "calratra" preferences and falls back to "0" when
        // none is stored.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
        uid = settings.getString("uid", "0");
        // An error while setting the window flags is logged, and the layout is still set below.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-apply the immersive flags once the status bar shows again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });

            }
        }
        catch(Exception e)
        {
            Log.e("SupportActivity",e.getMessage());
        }

        setContentView(R.layout.activity_support);

        // A failure here, such as a missing view, is logged once and leaves the buttons set up
        // after that point without listeners.
        try {
            tv_asset_name = (TextView) findViewById(R.id.tv_asset_name);
            callBtn = (Button) findViewById(R.id.call_btn);
            mailBtn = (Button) findViewById(R.id.mail_btn);
            typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");

            tv_asset_name.setTypeface(typeface);

            callBtn.setTypeface(typeface);
            mailBtn.setTypeface(typeface);

            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL only fills the number into the dialer, and the user still
                        // places the call.
                        String phno="5550100199";
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phno));
                        // The dialer starts only if some app can handle the tel: URI. Otherwise
                        // the tap does nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                    catch(Exception e)
                    {
                        Log.e("SupportActivity Call",e.getMessage());
                    }

                }
            });
            mailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_SENDTO with a mailto: URI limits the choice to email apps. With
                        // none installed, startActivity throws ActivityNotFoundException, which
                        // the catch logs.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
                        startActivity(emailIntent);
                    }
                    catch(Exception e)
                    {
                        Log.e("SupportActivity mail",e.getMessage());
                    }
                }
            });

        }
        catch(Exception e)
        {
            Log.e("SupportActivity",e.getMessage());
        }
    }
}
