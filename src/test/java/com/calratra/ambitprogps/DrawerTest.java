/*
 * Exercises navigation on the drawer screens, with Reports as the host: the hamburger button and
 * drawer, the drawer rows, the bottom menu, logout, and the status circles of the Second list.
 * Clicks go through the views, and each test follows the next started intent with nextStarted. It
 * then checks which class the intent names and whether the screen finished. settle runs the
 * drawer's slide to rest before its open state is read.
 */
package com.calratra.ambitprogps;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.calratra.ambitpro.Geofence;
import com.calratra.ambitpro.HamburgerButton;
import com.calratra.ambitpro.SupportActivity;
import com.calratra.ambitpro.app.Notification;
import com.calratra.ambitprogps.app.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer rows, hamburger button, bottom menu, status circles and logout of the drawer screens. */
public class DrawerTest extends AppTestBase {

    private static void clickRow(Reports screen, int position) {
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        // The row view comes from the adapter, so rows that are not laid out can still be clicked;
        // the position also serves as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /** Runs the drawer's slide frame by frame, as the screen's drawing would, until it rests. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give about one second of slide, and computeScroll moves the drawer
        // one step each frame since nothing draws the screen here.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerRowsOpenScreensAndButtonFollowsDrawer() {
        loggedIn();
        Reports screen = start(Reports.class);
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        HamburgerButton button = (HamburgerButton) screen.findViewById(R.id.hmb1);
        assertEquals("Demo Logistics", ((TextView) screen.findViewById(R.id.orgname)).getText().toString());

        // The drawer opens at the END edge and the button's state turns to Close, then back to
        // Hamburger on the second click.
        button.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals(HamburgerButton.HamburgerState.Close, button.getState());
        button.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertEquals(HamburgerButton.HamburgerState.Hamburger, button.getState());

        // Drawer rows 2 to 6 open these screens in order and leave the Reports screen running. Row
        // 1 opens the other package's dashboard and finishes it.
        Class<?>[] rows = {Second.class, Reports.class, NotificationList.class, Geofence.class, SupportActivity.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(screen, i + 2);
            assertEquals(rows[i].getName(), opened(nextStarted(screen)));
        }
        assertFalse(screen.isFinishing());
        clickRow(screen, 1);
        assertEquals(com.calratra.ambitpro.PieDashBoard.class.getName(), opened(nextStarted(screen)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutForgetsUserAlertsAndToken() throws Exception {
        loggedIn();
        // A registration token goes into the preferences and onto the first user record of the
        // backend data, and one notification is stored, so logout has all three to clear.
        context().getSharedPreferences("calratra", 0).edit().putString("regId", "token-16").commit();
        JSONObject user = backend.data().getJSONArray("users").getJSONObject(0);
        user.put("regID", "token-16");
        new DatabaseHandler(context()).addNotification(new Notification(null, "101", "Alpha Van",
                "12.9716", "77.5946", "alert", "Ignition ON at Central Depot", "2024-03-05 10:15:00"));
        Reports screen = start(Reports.class);

        // Row 7 is logout. It must start MainActivity with exactly CLEAR_TASK and NEW_TASK, finish
        // the screen, empty all preferences, delete the stored notifications and blank the backend
        // token.
        clickRow(screen, 7);
        Intent next = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), opened(next));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(screen.isFinishing());
        assertTrue(context().getSharedPreferences("calratra", 0).getAll().isEmpty());
        assertEquals(0, new DatabaseHandler(context()).getAllNotifications().size());
        assertEquals("", user.getString("regID"));
    }

    @Test
    public void bottomMenuOpensScreens() {
        loggedIn();
        int[] buttons = {R.id.imagePieboard, R.id.imageMapView, R.id.imageReports, R.id.imageNotification};
        Class<?>[] screens = {com.calratra.ambitpro.PieDashBoard.class, Second.class, Reports.class, NotificationList.class};
        // A new Reports screen is started for each button, because each click finishes the screen
        // it came from.
        for (int i = 0; i < buttons.length; i++) {
            Reports screen = start(Reports.class);
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(nextStarted(screen)));
            assertTrue(screen.isFinishing());
        }
        Reports screen = start(Reports.class);
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // The menu button opens the drawer as the hamburger does and sets the hamburger to Close.
        screen.findViewById(R.id.imageMenu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals(HamburgerButton.HamburgerState.Close, ((HamburgerButton) screen.findViewById(R.id.hmb1)).getState());
    }

    @Test
    public void statusCirclesOpenListOrSayZero() throws Exception {
        loggedIn();
        // Removing the first vehicle leaves 3 in total, with 1 halted and none moving; waiting on
        // the total makes sure the counts have arrived.
        backend.data().getJSONArray("vehicles").remove(0);
        Second screen = start(Second.class);
        TextView halted = (TextView) screen.findViewById(R.id.circle_halt);
        TextView total = (TextView) screen.findViewById(R.id.circle_total);
        waitFor(() -> "3".equals(total.getText().toString()));
        assertEquals("1", halted.getText().toString());

        // A circle with a count of zero only toasts and stays on the screen. A non-zero one starts
        // Second for that status and finishes this screen.
        screen.findViewById(R.id.circle_move).performClick();
        assertEquals("Zero Moving Object", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        halted.performClick();
        Intent next = nextStarted(screen);
        assertEquals(Second.class.getName(), opened(next));
        assertEquals("Halted", next.getStringExtra("listtype"));
        assertTrue(screen.isFinishing());
    }
}
