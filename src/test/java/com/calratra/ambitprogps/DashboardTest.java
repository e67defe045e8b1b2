/*
 * Checks the two pie dashboards, the one reached after login and the one the drawer opens, by
 * drawing the chart with native graphics and reading its pixels. fleetOfSix sets a known fleet in
 * the backend data. chartOf waits for the chart data, then asserts the centre text, slice colours,
 * hole and status labels. tapSlice finds a slice by its colour's pixels and taps their centroid,
 * and each test follows the started intent into the Second list to compare its rows.
 */
package com.calratra.ambitprogps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pie dashboard login opens and the one the drawer opens, its chart drawn and tapped. */
@Config(qualifiers = "w360dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends AppTestBase {

    /** Counts become Moving 2, Halted 1, Idle 0, No Data 3 (two vehicles never reported), 6 in all. */
    private void fleetOfSix() throws Exception {
        // The third vehicle gets a fresh point with speed 20 and ignition on, and two vehicles
        // with no points are added for user 16. This happens before loggedIn and before any screen
        // starts, so the first request already sees it.
        JSONArray vehicles = backend.data().getJSONArray("vehicles");
        vehicles.getJSONObject(2).getJSONArray("points").put(new JSONObject().put("time", "now")
                .put("lat", 12.93).put("lng", 77.6).put("speed", 20).put("ignition", 1).put("power", 1));
        vehicles.put(new JSONObject().put("id", 105).put("name", "Spare One").put("user_id", 16));
        vehicles.put(new JSONObject().put("id", 106).put("name", "Spare Two").put("user_id", 16));
        loggedIn();
    }

    private PieChart chartOf(Activity dashboard) {
        final PieChart chart = (PieChart) dashboard.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null);
        // Six vehicles in all; the centre text holds a newline and a leading space before Total.
        assertEquals("6\n Total", chart.getCenterText());
        Bitmap shown = shown(chart);
        int[] slices = {R.color.chartGreen, R.color.chartRed, R.color.chartOrange, R.color.chartBlue, R.color.chartBlack};
        // Every colour in slices must cover the same pixel count as green within one twentieth: if
        // green covers 4000 pixels, each colour must cover 3800 to 4200.
        int ring = count(shown, color(slices[0]));
        for (int slice : slices) {
            assertEquals(ring, count(shown, color(slice)), ring / 20);
        }
        // The hole radius is taken as 40% of the smaller half-size. For a 360 by 400 pixel chart,
        // cx is 180, cy 200 and hole 72. The pixel at (116, 200), 90% of the way to the hole's
        // rim, must be white, and the 72-pixel square around the centre must hold dark text
        // pixels.
        int cx = shown.getWidth() / 2, cy = shown.getHeight() / 2, hole = Math.min(cx, cy) * 40 / 100;
        assertEquals(Color.WHITE, shown.getPixel(cx - hole * 9 / 10, cy));
        assertTrue("centre text drawn", count(Bitmap.createBitmap(shown, cx - hole / 2, cy - hole / 2, hole, hole), DashboardTest::dark) > 0);
        assertEquals(Arrays.asList("2\nMoving", "1\nStop", "0\nIdle", "3\nInactive"), Arrays.asList(
                text(dashboard, R.id.txt_lbl_moving), text(dashboard, R.id.txt_lbl_halted),
                text(dashboard, R.id.txt_lbl_idle), text(dashboard, R.id.txt_lbl_inactive)));
        return chart;
    }

    private int color(int id) {
        return ContextCompat.getColor(context(), id);
    }

    private static Bitmap shown(PieChart chart) {
        Bitmap shown = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shown));
        return shown;
    }

    /**
     * Scans every pixel row by row and counts those the predicate accepts; the int overload below
     * tests for exact equality, with no tolerance.
     */
    private static int count(Bitmap shown, IntPredicate pixel) {
        int n = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                n += pixel.test(shown.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    private static int count(Bitmap shown, int color) {
        return count(shown, p -> p == color);
    }

    /** An opaque dark pixel: text on the chart. */
    private static boolean dark(int p) {
        return Color.alpha(p) == 255 && Color.red(p) < 0x80 && Color.green(p) < 0x80 && Color.blue(p) < 0x80;
    }

    /** A finger down and up at x, y of the chart. */
    private static void tap(PieChart chart, float x, float y) {
        // Down at time 0 and up 10 ms later at the same point, so the chart gets a short tap with
        // no movement.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the middle of the area the chart shows in the given colour, as a user taps that slice. */
    private void tapSlice(PieChart chart, int colorId) {
        Bitmap shown = shown(chart);
        int color = color(colorId);
        // Sums the coordinates of every pixel of exactly that colour and taps their mean; long
        // sums hold large bitmaps. If the colour is absent, n is 0 and the division throws
        // ArithmeticException.
        long x = 0, y = 0, n = 0;
        for (int j = 0; j < shown.getHeight(); j++) {
            for (int i = 0; i < shown.getWidth(); i++) {
                if (shown.getPixel(i, j) == color) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        tap(chart, x / n, y / n);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> rowsOf(Second list) {
        final ListView listView = (ListView) list.findViewById(R.id.list_view1);
        waitFor(() -> listView.getAdapter() != null);
        List<String> names = new ArrayList<>();
        // Only rows the ListView has laid out are read, after the wait for its adapter.
        for (int i = 0; i < listView.getChildCount(); i++) {
            names.add(((TextView) listView.getChildAt(i).findViewById(R.id.item_name_txtview)).getText().toString());
        }
        return names;
    }

    @Test
    public void loginDashboardCountsStatusesAndSliceOpensThatList() throws Exception {
        fleetOfSix();
        PieDashBoard dashboard = start(PieDashBoard.class);
        // Tapping the blue slice must start the list with listtype No Data, and that list must
        // show only Delta Bus.
        tapSlice(chartOf(dashboard), R.color.chartBlue);

        Intent list = nextStarted(dashboard);
        assertEquals(Second.class.getName(), list.getComponent().getClassName());
        assertEquals("No Data", list.getStringExtra("listtype"));
        assertEquals(Arrays.asList("Delta Bus"), rowsOf(start(Second.class, list)));

        // The all-vehicles button opens the same list screen with no listtype extra at all.
        dashboard.findViewById(R.id.all_veh_btn).performClick();
        Intent all = nextStarted(dashboard);
        assertEquals(Second.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("listtype"));
    }

    @Test
    public void drawerDashboardCountsStatusesAndSliceOpensThatList() throws Exception {
        fleetOfSix();
        PieDashBoard login = start(PieDashBoard.class);
        ListView drawer = (ListView) login.findViewById(R.id.left_drawer);
        // Drawer row 1 on the login dashboard must start the dashboard class of the other package.
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        Intent next = nextStarted(login);
        assertEquals(com.calratra.ambitpro.PieDashBoard.class.getName(), next.getComponent().getClassName());

        com.calratra.ambitpro.PieDashBoard dashboard = start(com.calratra.ambitpro.PieDashBoard.class, next);
        PieChart chart = chartOf(dashboard);
        // Taps in the hole and at the top-left corner hit no slice, so no activity may be started.
        tap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        tap(chart, 0, 0);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // The black slice starts a list with no listtype. The red slice starts one for Halted that
        // shows only Bravo Truck.
        tapSlice(chart, R.color.chartBlack);
        assertNull(nextStarted(dashboard).getStringExtra("listtype"));
        tapSlice(chart, R.color.chartRed);
        Intent list = nextStarted(dashboard);
        assertEquals("Halted", list.getStringExtra("listtype"));
        assertEquals(Arrays.asList("Bravo Truck"), rowsOf(start(Second.class, list)));

        dashboard.findViewById(R.id.all_veh_btn).performClick();
        Intent all = nextStarted(dashboard);
        assertEquals(Second.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("listtype"));
    }

    @Test
    public void unknownUserGetsAnErrorAndNoChart() {
        // With user 99 logged in, the dashboard must toast Error. and leave the chart without
        // data.
        context().getSharedPreferences("calratra", 0).edit().putString("ustate", "99").putString("uid", "99").commit();
        PieDashBoard dashboard = start(PieDashBoard.class);
        waitFor(() -> "Error.".equals(ShadowToast.getTextOfLatestToast()));
        PieChart chart = (PieChart) dashboard.findViewById(R.id.chart);
        assertNull(chart.getData());
        Bitmap shown = shown(chart);
        assertEquals(0, count(shown, color(R.color.chartGreen)));
        // The empty chart draws no green, yet dark pixels must appear, from the text the chart
        // shows when it has no data.
        assertTrue("no-data text drawn", count(shown, DashboardTest::dark) > 0);
    }
}
