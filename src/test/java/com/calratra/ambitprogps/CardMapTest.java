package com.calratra.ambitprogps;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calratra.ambitpro.Second_h;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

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

/** Job 7: the card map (Second_h) the drawer's header row opens. */
public class CardMapTest extends AppTestBase {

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

        first.performClick();
        assertEquals(markers.get(0).getPosition(), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        assertFalse(shownNames(recycler).contains("Delta Bus"));
        map.getOnMarkerClickListener().onMarkerClick(markers.get(3));
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return shownNames(recycler).contains("Delta Bus");
        });
    }

    @Test
    @Config(qualifiers = "w1200dp")
    public void cardsTakeBackgroundAndSpeedFromTheStatusWord() {
        RecyclerView recycler = (RecyclerView) openFromDrawerHeader().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Alpha Van", "Bravo Truck", "Charlie Car", "Delta Bus"), shownNames(recycler));
        int[] backgrounds = {R.drawable.moving_status_background, R.drawable.halted_status_background,
                R.drawable.idle_status_background, R.drawable.nodata_status_background};
        for (int i = 0; i < 4; i++) {
            View card = recycler.getChildAt(i);
            assertEquals(backgrounds[i], shadowOf(card.findViewById(R.id.object_status_duration).getBackground()).getCreatedFromResId());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, card.findViewById(R.id.object_speed).getVisibility());
        }
    }
}
