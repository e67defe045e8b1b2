/*
 * Shows the details of a shared location link handed over in the launching Intent and lets the
 * user forward them as plain text. onCreate reads the extras, applies one font from the app's
 * assets to every label and button, maps the raw share type onto a display label, and builds the
 * outgoing message once. The share button's listener only reads that stored message, and the close
 * button finishes the activity. The window is kept in sticky immersive mode, and a listener
 * restores those flags whenever the status bar reappears.
 */
package com.calratra.ambitpro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShareActivity extends AppCompatActivity {
    private Typeface typeface;
    TextView tv_asset_name_lbl,tv_asset_name,tv_link_type_lbl,tv_link_type,tv_share_time_lbl;
    TextView tv_share_time,tv_share_link_lbl,tv_share_link;
    Button shareBtn,closeBtn;
    /**
     * msg is built once in onCreate from the other strings and is the only text the share button
     * sends. share_type is overwritten with its display label before msg is built.
     */
    String share_type,share_link,asset_id,asset_name,link_time,auth,time_lbl,msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Sticky immersive mode needs API 19 or later, so older devices keep the normal system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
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

        // The layout is set after the window flags, and every findViewById below depends on it.
        setContentView(R.layout.activity_share);

        // All values arrive as string extras, and a missing one is null. share_type must be
        // present, because the equals call below sits outside any try block and throws on null.
        share_type=getIntent().getStringExtra("share_type");
        share_link=getIntent().getStringExtra("share_link");
        asset_id=getIntent().getStringExtra("asset_id");
        asset_name=getIntent().getStringExtra("asset_name");
        link_time=getIntent().getStringExtra("link_time");
        auth=getIntent().getStringExtra("auth");

        tv_asset_name_lbl=(TextView) findViewById(R.id.tv_asset_name_lbl);
        tv_asset_name=(TextView) findViewById(R.id.tv_asset_name);

        tv_link_type_lbl=(TextView) findViewById(R.id.tv_link_type_lbl);
        tv_link_type=(TextView) findViewById(R.id.tv_link_type);

        tv_share_time_lbl=(TextView) findViewById(R.id.tv_share_time_lbl);
        tv_share_time=(TextView) findViewById(R.id.tv_share_time);

        tv_share_link_lbl=(TextView) findViewById(R.id.tv_share_link_lbl);
        tv_share_link=(TextView) findViewById(R.id.tv_share_link);

        shareBtn=(Button) findViewById(R.id.share_btn);
        closeBtn=(Button) findViewById(R.id.close_btn);

        // One font is loaded from the assets folder and applied to all eight text views and both
        // buttons.
        typeface= Typeface.createFromAsset(getAssets(),"fonts/myfonts.ttf");

        tv_asset_name_lbl.setTypeface(typeface);
        tv_asset_name.setTypeface(typeface);
        tv_link_type_lbl.setTypeface(typeface);
        tv_link_type.setTypeface(typeface);
        tv_share_time_lbl.setTypeface(typeface);
        tv_share_time.setTypeface(typeface);
        tv_share_link_lbl.setTypeface(typeface);
        tv_share_link.setTypeface(typeface);
        shareBtn.setTypeface(typeface);
        closeBtn.setTypeface(typeface);

        tv_asset_name.setText(asset_name);
        // Only the exact value "expiry" gives the live-tracking label with "Expiry Time". Any
        // other value, including a different case, falls to the one-time label with "Time".
        if(share_type.equals("expiry"))
        {
            share_type="Dynamic(Live Tracking)";
            time_lbl="Expiry Time";
            tv_share_time_lbl.setText(time_lbl);
        }
        else
        {
            share_type="Static(One Time)";
            time_lbl="Time";
            tv_share_time_lbl.setText(time_lbl);
        }
        tv_link_type.setText(share_type);
        tv_share_time.setText(link_time);
        tv_share_link.setText(share_link);
        // For asset "Truck 7", type "expiry" and link_time "10:30", this gives four lines: "Truck
        // 7", "Share Type:Dynamic(Live Tracking)", "Expiry Time:10:30", then the link.
        msg=asset_name+"\nShare Type:"+share_type+"\n"+time_lbl+":"+link_time+"\n"+share_link;

        // Wraps msg in a plain-text ACTION_SEND Intent and shows the system chooser, so the user
        // picks the target app on each tap.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try{
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Select an action"));
                }
                catch(Exception e)
                {
                    // A failure to start the chooser is only logged, and the screen stays open.
                    Log.e("Location Share Error",e.getMessage());
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Closes this screen without setting any result for the caller.
                finish();
            }
        });



    }
}
