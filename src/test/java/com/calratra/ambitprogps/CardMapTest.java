/*
 * Drives the card map and the two map-list screens against the backend data, checking rows, cards
 * and markers against each other. openFromDrawerHeader reaches the card screen the way a user
 * does, from the dashboard drawer. The tests compare the recycler's cards with the GoogleMap's
 * markers and click one to focus the other; some first change the backend data to give another
 * user's fleet or a fleet without positions.
 */
package com.calratra.ambitprogps;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calratra.ambitpro.Second_h;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The card map (Second_h) the drawer's header row opens, and the map list (Third). */
public class CardMapTest extends AppTestBase {

    /**
     * Row 0 of the dashboard drawer must start Second_h, and that same intent then starts it. The
     * wait lasts until the recycler has an adapter and at least one laid-out card.
     */
    private Second_h openFromDrawerHeader() {
        loggedIn();
        PieDashBoard dashboard = start(PieDashBoard.class);
        ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(0), 0, drawer.getItemIdAtPosition(0));
        Intent next = nextStarted(dashboard);
        assertEquals(Second_h.class.getName(), next.getComponent().getClassName());
        Second_h cards = start(Second_h.class, next);
        final RecyclerView recycler = (RecyclerView) cards.findViewById(R.id.recycler_view);
        waitFor(() -> recycler.getAdapter() != null && recycler.getChildCount() > 0);
        return cards;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Only children the RecyclerView has laid out are read, so a card outside the visible area is
     * missing from the result.
     */
    private static List<String> shownNames(RecyclerView recycler) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(text(recycler.getChildAt(i), R.id.item_name_txtview));
        }
        return names;
    }

    @Test
    public void cardsAndMarkersFocusEachOther() {
        Second_h cards = openFromDrawerHeader();
        // The latest toast must read 4, the same as the adapter's item count checked next.
        assertEquals("4", ShadowToast.getTextOfLatestToast());
        final RecyclerView recycler = (RecyclerView) cards.findViewById(R.id.recycler_view);
        assertEquals(4, recycler.getAdapter().getItemCount());
        View first = recycler.getChildAt(0);
        assertEquals(Arrays.asList("Alpha Van", "East Plaza", "40 km/h"), Arrays.asList(text(first, R.id.item_name_txtview),
                text(first, R.id.object_location), text(first, R.id.object_speed)));

        GoogleMap map = VehicleMapTest.mapOf(cards);
        List<Marker> markers = map.getMarkers();
        assertEquals(4, markers.size());
        assertEquals(13.02, markers.get(1).getPosition().latitude, 1e-6);

        // Clicking a card centres the camera on the marker of the same index at zoom 18.
        first.performClick();
        assertEquals(markers.get(0).getPosition(), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        // Delta Bus, the fourth card, is not among the laid-out cards at first; tapping its marker
        // must bring it into view.
        assertFalse(shownNames(recycler).contains("Delta Bus"));
        map.getOnMarkerClickListener().onMarkerClick(markers.get(3));
        waitFor(() -> {
            // idleFor advances the main looper's clock by 200 ms on each pass, so delayed steps of
            // the scroll run before the names are read again.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return shownNames(recycler).contains("Delta Bus");
        });
    }

    /** Logs in user 17, who has Echo Van and here Foxtrot Van too; without points neither has a position. */
    private void fleetUser(boolean withPoints) throws Exception {
        // Sets only ustate and uid, not organization, so user 17 is the user for the screens
        // started afterwards.
        context().getSharedPreferences("calratra", 0).edit().putString("ustate", "17").putString("uid", "17").commit();
        JSONArray vehicles = backend.data().getJSONArray("vehicles");
        // Foxtrot Van is added for user 17 with one point. The backend data is changed in place,
        // so later requests in this test see it.
        vehicles.put(new JSONObject().put("id", 202).put("name", "Foxtrot Van").put("imei", "356938035643806").put("user_id", 17)
                .put("points", new JSONArray().put(new JSONObject().put("time", "now-3m").put("lat", 13.05).put("lng", 77.7)
                        .put("speed", 0).put("ignition", 0).put("power", 1))));
        // The loop runs only when withPoints is false and strips points from every vehicle in the
        // data, not just from user 17's.
        for (int i = 0; !withPoints && i < vehicles.length(); i++) {
            vehicles.getJSONObject(i).remove("points");
        }
    }

    @Test
    public void mapListShowsTheUsersVehiclesAndATappedMarkerFocusesItsRow() throws Exception {
        fleetUser(true);
        // Both Third classes, from the two packages, go through the same steps.
        for (Class<? extends FragmentActivity> type : Arrays.asList(Third.class, com.calratra.ambitpro.Third.class)) {
            FragmentActivity screen = start(type);
            ListView list = (ListView) screen.findViewById(R.id.list_view1);
            waitFor(() -> list.getAdapter() != null);
            // populateItems makes the shadow list create its child rows, which getChildAt needs.
            shadowOf(list).populateItems();
            assertEquals(Arrays.asList("Echo Van", "Foxtrot Van"), Arrays.asList(text(list.getChildAt(0), R.id.item_name_txtview),
                    text(list.getChildAt(1), R.id.item_name_txtview)));
            GoogleMap map = VehicleMapTest.mapOf(screen);
            List<Marker> markers = map.getMarkers();
            assertEquals(2, markers.size());
            // Tapping the second marker centres the camera on it at zoom 15, not at the card map's
            // 18.
            map.getOnMarkerClickListener().onMarkerClick(markers.get(1));
            assertEquals(markers.get(1).getPosition(), map.getCameraPosition().target);
            assertEquals(15f, map.getCameraPosition().zoom, 0f);
        }
    }

    @Test
    public void mapsOfAUserWithoutPositionsOpenEmpty() throws Exception {
        fleetUser(false);
        for (Class<? extends FragmentActivity> type : Arrays.asList(Third.class, com.calratra.ambitpro.Third.class)) {
            ListView list = (ListView) start(type).findViewById(R.id.list_view1);
            waitFor(() -> list.getAdapter() != null);
            // Without points the list adapter exists but holds no rows, and the card screen below
            // gets an empty adapter too.
            assertEquals(0, list.getAdapter().getCount());
        }
        RecyclerView cards = (RecyclerView) start(Second_h.class).findViewById(R.id.recycler_view);
        waitFor(() -> cards.getAdapter() != null);
        assertEquals(0, cards.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w1200dp")
    public void cardsTakeBackgroundAndSpeedFromTheStatusWord() {
        // The wide w1200dp screen lets all four cards be laid out at once, so shownNames sees
        // every one.
        RecyclerView recycler = (RecyclerView) openFromDrawerHeader().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Alpha Van", "Bravo Truck", "Charlie Car", "Delta Bus"), shownNames(recycler));
        int[] backgrounds = {R.drawable.moving_status_background, R.drawable.halted_status_background,
                R.drawable.idle_status_background, R.drawable.nodata_status_background};
        // Each card's status box must be created from the drawable for its status, in the order
        // moving, halted, idle, no data. Only the first card, the moving one, shows its speed.
        for (int i = 0; i < 4; i++) {
            View card = recycler.getChildAt(i);
            assertEquals(backgrounds[i], shadowOf(card.findViewById(R.id.object_status_duration).getBackground()).getCreatedFromResId());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, card.findViewById(R.id.object_speed).getVisibility());
        }
    }
}
