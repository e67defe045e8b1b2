/*
 * Exercises Second, the vehicle map screen. It covers the status counters and their filtered
 * lists, row styling, name search, address lookup, the map-type switch, live tracking of one
 * vehicle, and the actions on the live strip. Each test opens Second through open(), which signs
 * in, records the controller so the @After hook can pause and stop it, and waits for the list
 * adapter. mapOf fetches the GoogleMap by running the async callback on the idled main looper.
 * goLive taps a row and waits until only that vehicle's marker and its odometer are shown. The
 * tall screen qualifier lets every row be laid out, since names() and row() only see ListView
 * children that exist on screen.
 */
package com.calratra.ambitprogps;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.calratra.ambitpro.ObjecPlayback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle map list, live tracking and live actions on Second. */
@Config(qualifiers = "w360dp-h1400dp")
public class VehicleMapTest extends AppTestBase {

    /**
     * Holds every controller opened in the test so leaveScreens can take each one through pause
     * and stop.
     */
    private final List<ActivityController<Second>> screens = new ArrayList<>();

    @After
    public void leaveScreens() {
        // Pausing and stopping each opened screen gives it its lifecycle callbacks before the next
        // test starts.
        for (ActivityController<Second> screen : screens) {
            screen.pause().stop();
        }
    }

    /** Second started with the caller's intent, once its list has loaded. */
    private Second open(Intent intent) {
        loggedIn();
        // setup() runs create, start, resume and visible, so the screen has requested its list by
        // the time it returns.
        ActivityController<Second> controller = Robolectric.buildActivity(Second.class, intent).setup();
        screens.add(controller);
        final ListView list = (ListView) controller.get().findViewById(R.id.list_view1);
        // The list is ready once the adapter is set, which happens after the vehicle list reply
        // arrives.
        waitFor(() -> list.getAdapter() != null);
        return controller.get();
    }

    /** As the all-vehicles button and the menus open it. */
    private Second openAll() {
        return open(new Intent(context(), Second.class));
    }

    static GoogleMap mapOf(FragmentActivity screen) {
        // A one-element array lets the lambda store the map. The callback only runs once the main
        // looper is idled, so the result is null if it never fires.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    private static List<String> names(Second screen) {
        ListView list = (ListView) screen.findViewById(R.id.list_view1);
        List<String> names = new ArrayList<>();
        // getChildCount counts only rows that are laid out, which is why the test config asks for
        // a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.item_name_txtview));
        }
        return names;
    }

    private static View row(Second screen, int position) {
        return ((ListView) screen.findViewById(R.id.list_view1)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Second screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compares coordinates with a tolerance of 1e-6 degrees, because the positions are doubles
     * that have passed through JSON.
     */
    private static void assertAt(double lat, double lng, LatLng position) {
        assertEquals(lat, position.latitude, 1e-6);
        assertEquals(lng, position.longitude, 1e-6);
    }

    /** Taps the vehicle's row and waits until its live marker and its extras are in. */
    private GoogleMap goLive(Second screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.list_view1);
        // performItemClick calls the list's item-click listener the same way a tap on the row
        // would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        final GoogleMap map = mapOf(screen);
        final TextView odometer = (TextView) screen.findViewById(R.id.tv_bs_odometer);
        // One marker means live mode has replaced the per-vehicle markers, and a non-empty
        // odometer means the extra-detail reply has been applied.
        waitFor(() -> map.getMarkers().size() == 1 && odometer.getText().length() > 0);
        return map;
    }

    @Test
    public void statusCircleListsThatStatusWithMarkers() throws Exception {
        // The four base vehicles are moving, halted, idle and no data, in that order. A moving
        // point is added to the third, and a fifth vehicle with no points is added.
        JSONArray vehicles = backend.data().getJSONArray("vehicles");
        vehicles.getJSONObject(2).getJSONArray("points").put(new JSONObject().put("time", "now")
                .put("lat", 12.93).put("lng", 77.6).put("speed", 20).put("ignition", 1).put("power", 1));
        vehicles.put(new JSONObject().put("id", 105).put("name", "Spare One").put("user_id", 16));
        Second all = openAll();
        final TextView total = (TextView) all.findViewById(R.id.circle_total);
        // The expected counts are: total 5, moving 2 (first and third), halted 1, idle 0, no data
        // 2 (the fourth and the point-less one). There are only 4 markers because the added
        // vehicle has no position.
        waitFor(() -> total.getText().toString().equals("5"));
        assertEquals(Arrays.asList("2", "1", "0", "2"), Arrays.asList(text(all, R.id.circle_move),
                text(all, R.id.circle_halt), text(all, R.id.circle_idle), text(all, R.id.circle_nodata)));
        assertEquals(4, mapOf(all).getMarkers().size());

        // A zero count only shows a toast and opens nothing.
        all.findViewById(R.id.circle_idle).performClick();
        assertEquals("Zero Idle Object", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(all).getNextStartedActivity());

        // A non-zero counter starts Second again with listtype set to the status word. That list
        // shows a single row and a single marker at its position.
        all.findViewById(R.id.circle_nodata).performClick();
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals("No Data", next.getStringExtra("listtype"));
        Second noData = open(next);
        assertEquals(Arrays.asList("Delta Bus"), names(noData));
        List<Marker> markers = mapOf(noData).getMarkers();
        assertEquals(1, markers.size());
        assertAt(12.9716, 77.5946, markers.get(0).getPosition());
    }

    @Test
    public void rowsTakeIconBackgroundAndSpeedFromTheStatusWord() {
        Second screen = openAll();
        assertEquals(Arrays.asList("Alpha Van", "Bravo Truck", "Charlie Car", "Delta Bus"), names(screen));
        // Row i must get the i-th background, icon and speed visibility. The icons are compared by
        // identity with the screen's bitmap fields, so each row must reuse the shared bitmap.
        int[] backgrounds = {R.drawable.moving_status_background, R.drawable.halted_status_background,
                R.drawable.idle_status_background, R.drawable.nodata_status_background};
        Object[] icons = {screen.carMovingBitmap, screen.carHaltedBitmap, screen.carIdleBitmap, screen.carNoDataBitmap};
        for (int i = 0; i < 4; i++) {
            View status = row(screen, i).findViewById(R.id.object_status_duration);
            assertEquals(backgrounds[i], shadowOf(status.getBackground()).getCreatedFromResId());
            assertSame(icons[i], ((BitmapDrawable) ((ImageView) row(screen, i).findViewById(R.id.item_icon_imgview)).getDrawable()).getBitmap());
            // Speed is shown only on the moving row; the other rows hide it with GONE.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row(screen, i).findViewById(R.id.object_speed).getVisibility());
        }
        assertTrue(text(row(screen, 0), R.id.object_status_duration).startsWith("Moving "));
        assertEquals("40 km/h", text(row(screen, 0), R.id.object_speed));
    }

    @Test
    public void searchNarrowsTheListByName() {
        final Second screen = openAll();
        SearchView search = (SearchView) screen.findViewById(R.id.object_list_search);
        // The search button reveals the SearchView, which starts hidden.
        screen.findViewById(R.id.img_btn_search).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());

        // Matching ignores case: the query VAN keeps only the row whose name contains Van.
        search.setQuery("VAN", false);
        waitFor(() -> names(screen).equals(Arrays.asList("Alpha Van")));

        // Filtering runs off the main thread. Calling the adapter's filter directly with a
        // listener shows when the no-match query has finished. The rows from the previous query
        // are expected to remain after it.
        search.setQuery("zzz", false);
        final boolean[] done = new boolean[1];
        ((Filterable) ((ListView) screen.findViewById(R.id.list_view1)).getAdapter()).getFilter().filter("zzz", count -> done[0] = true);
        waitFor(() -> done[0]);
        assertEquals(Arrays.asList("Alpha Van"), names(screen));

        // An empty query brings back all four rows.
        search.setQuery("", false);
        waitFor(() -> names(screen).size() == 4);
    }

    @Test
    public void tappingARowsLocationLooksUpItsAddress() {
        final Second screen = openAll();
        // Rows start with a placeholder. Tapping one looks up and shows only that row's address,
        // and the other rows keep the placeholder.
        assertEquals("Tap for address", text(row(screen, 0), R.id.object_location));
        row(screen, 0).findViewById(R.id.object_location).performClick();
        waitFor(() -> text(row(screen, 0), R.id.object_location).equals("East Plaza"));
        assertEquals("Tap for address", text(row(screen, 1), R.id.object_location));
    }

    @Test
    public void mapSwitchTogglesHybridAndNormal() {
        Second screen = openAll();
        GoogleMap map = mapOf(screen);
        // Each tap flips the map between hybrid and normal, starting from normal.
        screen.findViewById(R.id.img_switch_btn2).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        screen.findViewById(R.id.img_switch_btn2).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void rowOpensLiveSheetThatFollowsTheVehicle() throws Exception {
        Second screen = openAll();
        final GoogleMap map = goLive(screen, 0);

        // Live mode shows the bottom sheet and the action strip and hides the list with GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_sheet).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_menu_strip).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_view1).getVisibility());
        assertEquals("Alpha Van", text(screen, R.id.bs_item_name_txtview));
        assertEquals("East Plaza", text(screen, R.id.bs_object_location));
        assertEquals("40 km/h", text(screen, R.id.bs_object_speed));
        assertEquals("12450.5 km", text(screen, R.id.tv_bs_odometer));
        assertAt(12.9716, 77.6530, map.getMarkers().get(0).getPosition());

        // Appending a stopped, ignition-off point to the first vehicle's track is what the
        // periodic refresh should pick up, turning it from moving to halted.
        backend.data().getJSONArray("vehicles").getJSONObject(0).getJSONArray("points").put(new JSONObject()
                .put("time", "now").put("lat", 12.9800).put("lng", 77.6600).put("speed", 0).put("ignition", 0).put("power", 1));
        final Marker live = map.getMarkers().get(0);
        waitFor(() -> {
            // Each poll moves the main looper clock forward one second, so the refresh timer gets
            // a chance to fire before the marker position is checked.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Math.abs(live.getPosition().latitude - 12.98) < 1e-5 && Math.abs(live.getPosition().longitude - 77.66) < 1e-5;
        });
        assertTrue(text(screen, R.id.tv_snippest).startsWith("Halted "));
        assertEquals(View.GONE, screen.findViewById(R.id.bs_object_speed).getVisibility());
        // The newest polyline must end at the marker, so the drawn trail follows each new
        // position.
        List<Polyline> lines = map.getPolylines();
        List<LatLng> trail = lines.get(lines.size() - 1).getPoints();
        assertEquals(live.getPosition(), trail.get(trail.size() - 1));
    }

    /**
     * Counts the live Volley network dispatcher threads; each request queue started runs its own
     * set of them.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void liveRefreshSendsARefusedRequestOnceAndLeavesNoDispatchers() throws Exception {
        Second screen = openAll();
        goLive(screen, 0);
        // The baseline is taken after goLive, so it includes the threads the live screen already
        // runs.
        long before = dispatchers();
        // refuseAll returns the request paths it receives from then on. Each live endpoint must
        // appear once, with no retries of a refused call.
        List<String> paths = refuseAll();
        assertAskedOnce(paths, "/app_apis/getVeh_detail_extra.php");
        assertAskedOnce(paths, "/app_apis/getVeh_detail.php");
        // The count must fall back to the baseline or below, which shows the refused refresh
        // leaves no extra dispatcher threads alive.
        waitFor(() -> dispatchers() <= before);
    }

    @Test
    public void liveStripButtonsOpenTheirScreensForTheVehicle() {
        Second screen = openAll();
        goLive(screen, 0);

        // Playback starts the playback screen with the asset id and name and also shows the play
        // and pause controls on this screen.
        screen.findViewById(R.id.imagePlayBack).performClick();
        Intent playback = shadowOf(screen).getNextStartedActivity();
        assertEquals(ObjecPlayback.class.getName(), playback.getComponent().getClassName());
        assertEquals("101", playback.getStringExtra("assetid"));
        assertEquals("Alpha Van", playback.getStringExtra("assetname"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_pause_layout).getVisibility());

        screen.findViewById(R.id.imageObjectNotification2).performClick();
        Intent alerts = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationList.class.getName(), alerts.getComponent().getClassName());
        assertEquals("Alpha Van", alerts.getStringExtra("noti_vehicle_name"));

        screen.findViewById(R.id.imageSingleReport).performClick();
        Intent reports = shadowOf(screen).getNextStartedActivity();
        assertEquals(Reports.class.getName(), reports.getComponent().getClassName());
        assertEquals("101", reports.getStringExtra("assetid"));

        // The lock button passes the same three extras the relay screen reads.
        screen.findViewById(R.id.imageLock).performClick();
        Intent lock = shadowOf(screen).getNextStartedActivity();
        assertEquals(RelayActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("101", lock.getStringExtra("asset_id"));
        assertEquals("356938035643801", lock.getStringExtra("asset_imei"));
        assertEquals("Alpha Van", lock.getStringExtra("asset_name"));

        // Navigation targets the maps app package with the live position. The longitude 77.6530
        // appears as 77.653 because a double's string form drops trailing zeros.
        screen.findViewById(R.id.imageNavigate).performClick();
        Intent navigate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertEquals("google.navigation:q=12.9716,77.653&avoid=tf", navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());

        screen.findViewById(R.id.imageObjectShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the object name and a time line and ends with the looked-up
        // address; the time itself is not fixed.
        assertTrue(message, message.startsWith("Object: Alpha Van\nTime: ") && message.endsWith("\nLocation: East Plaza"));
    }

    @Test
    public void addPoiSavesTheVehiclesPositionWithAName() throws Exception {
        Second screen = openAll();
        goLive(screen, 0);
        screen.findViewById(R.id.imageAddPOI).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog shows the live position as lat, comma, space, lng.
        assertEquals("12.9716, 77.653", text(dialog, R.id.txt_lat_long));

        // The first create click comes before any field is filled. The later check that exactly
        // one POI is stored shows this empty attempt saved nothing.
        dialog.findViewById(R.id.btn_create_poi).performClick();
        ((EditText) dialog.findViewById(R.id.editText_poi_name)).setText("Gate 4");
        ((EditText) dialog.findViewById(R.id.editText_poi_radius)).setText("150");
        ((EditText) dialog.findViewById(R.id.editText_poi_desc)).setText("loading bay & dock");
        dialog.findViewById(R.id.btn_create_poi).performClick();

        final JSONArray pois = backend.data().getJSONArray("pois");
        waitFor(() -> "POI Gate 4 saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pois.length());
        JSONObject poi = pois.getJSONObject(0);
        // Every field is stored as a string, with the user id from the login and the vehicle id of
        // the live vehicle.
        assertEquals(Arrays.asList("16", "101", "Gate 4", "12.9716", "77.653", "150", "loading bay & dock"), Arrays.asList(
                poi.getString("user_id"), poi.getString("vehicle_id"), poi.getString("poi_name"), poi.getString("lat"),
                poi.getString("lng"), poi.getString("radius"), poi.getString("geo_descr")));
    }

    @Test
    public void callDriverAsksForPermissionThenCallsOnlyAKnownNumber() {
        Second screen = openAll();
        goLive(screen, 0);
        screen.findViewById(R.id.imageCallDriver).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Ravi Kumar", text(dialog, R.id.txt_driver_name));
        assertEquals("9800000001", text(dialog, R.id.txt_driver_number));

        // Without CALL_PHONE the click requests that permission and does not start ACTION_CALL.
        dialog.findViewById(R.id.driver_call).performClick();
        assertNotEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same dialog button places the call to the driver's
        // number.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.driver_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9800000001", call.getDataString());

        // The second vehicle has no driver, so the dialog shows placeholders and its call button
        // starts nothing.
        Second other = openAll();
        goLive(other, 1);
        other.findViewById(R.id.imageCallDriver).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Name Not Available", text(dialog, R.id.txt_driver_name));
        assertEquals("Number Not Available", text(dialog, R.id.txt_driver_number));
        dialog.findViewById(R.id.driver_call).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
