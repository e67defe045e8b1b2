/*
 * Drives several single-purpose screens through Robolectric against the shared test backend: the
 * geofence web pages, relay lock and unlock commands, the support dial and mail buttons, and the
 * share-link sheet. Each test signs in where the screen needs a user, then starts the activity
 * with the extras it reads and clicks its buttons. It then checks the loaded URLs, started
 * intents, toasts, or the commands the backend recorded in its JSON data. Going offline clears the
 * active network in the shadow ConnectivityManager and nothing turns it back on, so each test does
 * its offline checks last.
 */
package com.calratra.ambitprogps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.calratra.ambitpro.Geofence;
import com.calratra.ambitpro.ShareActivity;
import com.calratra.ambitpro.SupportActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Geofences, relay lock/unlock, support and the share link. */
public class ScreensTest extends AppTestBase {

    /**
     * A null active network is what the screens' connectivity checks read as no connection; it
     * stays that way for the rest of the test.
     */
    private void offline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Reads the current text of a TextView found by id on the given screen; the cast fails if the
     * id names another view type.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void geofencePagesLoadInWebView() {
        loggedIn();
        Geofence screen = start(Geofence.class);
        WebView page = (WebView) screen.findViewById(R.id.webView2);
        // Opening the screen loads the geofence list page for the signed-in user's id, 16 in the
        // test data.
        assertEquals("http://203.0.113.10/geo_list_android.php?userid=16", shadowOf(page).getLastLoadedUrl());

        // The add and list buttons each point the same WebView at their page for that user, so the
        // last loaded URL follows the last click.
        screen.findViewById(R.id.imageGeoAdd).performClick();
        assertEquals("http://203.0.113.10/creategeo_app.php?userid=16", shadowOf(page).getLastLoadedUrl());
        screen.findViewById(R.id.imageListGeo).performClick();
        assertEquals("http://203.0.113.10/geo_list_android.php?userid=16", shadowOf(page).getLastLoadedUrl());

        // This screen is the same-named class from the app's own package, not the imported one. On
        // a connection error for a host root it loads the list page on that failing host instead
        // of showing an error.
        WebView other = (WebView) start(com.calratra.ambitprogps.Geofence.class).findViewById(R.id.webView2);
        shadowOf(other).getWebViewClient().onReceivedError(other, WebViewClient.ERROR_CONNECT, "unreachable", "http://203.0.113.133/");
        assertEquals("http://203.0.113.133/geo_list_android.php?userid=16", shadowOf(other).getLastLoadedUrl());

        // Offline, the add button only shows a toast and leaves the list page as the last loaded
        // URL.
        offline();
        screen.findViewById(R.id.imageGeoAdd).performClick();
        assertEquals("Internet connection not available!", ShadowToast.getTextOfLatestToast());
        assertEquals("http://203.0.113.10/geo_list_android.php?userid=16", shadowOf(page).getLastLoadedUrl());

        // The imported screen handles errors by failing URL. A host root gets an inline error page
        // through loadData and the URL is left alone, while a failure on the list page itself
        // loads the host root.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "unreachable", "http://203.0.113.10/");
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Error occurred!"));
        assertEquals("http://203.0.113.10/geo_list_android.php?userid=16", shadowOf(page).getLastLoadedUrl());
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "unreachable", "http://203.0.113.10/geo_list_android.php?userid=16");
        assertEquals("http://203.0.113.10", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void relayLockAndUnlockSendCommands() throws Exception {
        loggedIn();
        // The relay screen reads the asset id, name and IMEI from these extras; the name is shown
        // as the title text.
        RelayActivity screen = start(RelayActivity.class, new Intent(context(), RelayActivity.class)
                .putExtra("asset_id", "101").putExtra("asset_name", "Alpha Van").putExtra("asset_imei", "356938035643801"));
        Button lock = (Button) screen.findViewById(R.id.lock_btn);
        Button unlock = (Button) screen.findViewById(R.id.unlock_btn);
        // Each command the screen sends is appended to this array in the backend data, so index 0
        // is the first click and index 1 the second.
        JSONArray commands = backend.data().getJSONArray("relay_commands");
        assertEquals("Alpha Van", text(screen, R.id.tv_asset_name));

        // While a request is out, the clicked button reads Please Wait.. and both buttons are
        // disabled, so a second command cannot overlap. The clicked button becoming enabled again
        // marks the reply.
        lock.performClick();
        assertEquals("Please Wait..", lock.getText().toString());
        assertFalse(lock.isEnabled());
        assertFalse(unlock.isEnabled());
        waitFor(lock::isEnabled);
        assertEquals("Lock", lock.getText().toString());
        assertTrue(unlock.isEnabled());
        assertEquals("Command sent to device.", ShadowToast.getTextOfLatestToast());
        // The lock command carries the user id from the login together with all three asset
        // extras.
        JSONObject cut = commands.getJSONObject(0);
        assertEquals("relay_cut_off", cut.getString("command"));
        assertEquals("16", cut.getString("user_id"));
        assertEquals("101", cut.getString("asset_id"));
        assertEquals("356938035643801", cut.getString("asset_imei"));

        // Unlock mirrors lock with the relay_recover command; lock stays disabled until the unlock
        // reply is in.
        unlock.performClick();
        assertEquals("Please Wait..", unlock.getText().toString());
        assertFalse(lock.isEnabled());
        waitFor(unlock::isEnabled);
        assertEquals("Unlock", unlock.getText().toString());
        assertTrue(lock.isEnabled());
        assertEquals("relay_recover", commands.getJSONObject(1).getString("command"));

        // Offline, the click shows a toast without changing the button label. The array still
        // holds only the two earlier commands, which shows nothing was sent.
        offline();
        lock.performClick();
        assertEquals("Check network connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("Lock", lock.getText().toString());
        assertEquals(2, commands.length());
    }

    @Test
    public void refusedRelayCommandIsNotReportedAsSent() throws Exception {
        // With refuseAll() in effect, both relay screen classes, the package's own and the
        // imported one, must show the failure toast rather than the sent message for lock and for
        // unlock alike.
        loggedIn();
        refuseAll();
        for (Class<? extends Activity> type : Arrays.asList(RelayActivity.class, com.calratra.ambitpro.RelayActivity.class)) {
            Activity screen = start(type, new Intent(context(), type).putExtra("asset_id", "101")
                    .putExtra("asset_name", "Alpha Van").putExtra("asset_imei", "356938035643801"));
            for (int id : new int[]{R.id.lock_btn, R.id.unlock_btn}) {
                Button button = (Button) screen.findViewById(id);
                button.performClick();
                // Waiting for the button to be enabled again ensures the refused reply has been
                // handled before its toast is read.
                waitFor(button::isEnabled);
                assertEquals("Facing some problem, please try again.", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void supportDialsAndMails() {
        // No app resolves the dial intent yet, so the call button starts nothing.
        SupportActivity screen = start(SupportActivity.class);
        screen.findViewById(R.id.call_btn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Registering a dialer for exactly this intent makes it resolvable, so the next click
        // starts ACTION_DIAL with the support number.
        Intent dial = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:5550100199"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        screen.findViewById(R.id.call_btn).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100199", call.getDataString());

        // The mail button starts ACTION_SENDTO with a mailto URI for the support address.
        screen.findViewById(R.id.mail_btn).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    /**
     * Starts the share sheet with the extras it reads. Only share_type differs between calls, and
     * it selects the labels shown.
     */
    private ShareActivity share(String type) {
        return start(ShareActivity.class, new Intent(context(), ShareActivity.class)
                .putExtra("share_type", type).putExtra("share_link", "http://203.0.113.10/track.php?k=a1b2")
                .putExtra("asset_id", "101").putExtra("asset_name", "Alpha Van")
                .putExtra("link_time", "2024-03-05 18:00").putExtra("auth", "a1b2"));
    }

    @Test
    public void shareSendsLinkText() {
        // The expiry type is shown as a dynamic live-tracking link, and its time line is labelled
        // as an expiry.
        ShareActivity screen = share("expiry");
        assertEquals("Dynamic(Live Tracking)", text(screen, R.id.tv_link_type));
        assertEquals("Expiry Time", text(screen, R.id.tv_share_time_lbl));
        assertEquals("http://203.0.113.10/track.php?k=a1b2", text(screen, R.id.tv_share_link));

        // Share wraps an ACTION_SEND plain-text intent in a chooser. Its text joins the asset
        // name, the type line, the time line with its label, and the link, separated by newlines.
        screen.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Alpha Van\nShare Type:Dynamic(Live Tracking)\nExpiry Time:2024-03-05 18:00\n"
                + "http://203.0.113.10/track.php?k=a1b2", send.getStringExtra(Intent.EXTRA_TEXT));

        // The close button finishes the activity.
        screen.findViewById(R.id.close_btn).performClick();
        assertTrue(screen.isFinishing());

        // The fixed type switches both labels, giving a static one-time link with a plain Time
        // label.
        ShareActivity once = share("fixed");
        assertEquals("Static(One Time)", text(once, R.id.tv_link_type));
        assertEquals("Time", text(once, R.id.tv_share_time_lbl));
    }
}
