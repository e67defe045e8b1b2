package com.calratra.ambitprogps;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 3: the pie dashboard login opens and the one the drawer opens. */
@Config(qualifiers = "w360dp-h1400dp")
public class DashboardTest extends AppTestBase {

    /** Counts become Moving 2, Halted 1, Idle 0, No Data 3 (two vehicles never reported), 6 in all. */
    private void fleetOfSix() throws Exception {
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
        assertEquals("6\n Total", chart.getCenterText());
        assertEquals(Arrays.asList("2\nMoving", "1\nStop", "0\nIdle", "3\nInactive"), Arrays.asList(
                text(dashboard, R.id.txt_lbl_moving), text(dashboard, R.id.txt_lbl_halted),
                text(dashboard, R.id.txt_lbl_idle), text(dashboard, R.id.txt_lbl_inactive)));
        return chart;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> rowsOf(Second list) {
        final ListView listView = (ListView) list.findViewById(R.id.list_view1);
        waitFor(() -> listView.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            names.add(((TextView) listView.getChildAt(i).findViewById(R.id.item_name_txtview)).getText().toString());
        }
        return names;
    }

    @Test
    public void loginDashboardCountsStatusesAndSliceOpensThatList() throws Exception {
        fleetOfSix();
        PieDashBoard dashboard = start(PieDashBoard.class);
        chartOf(dashboard).selectEntry(3);

        Intent list = nextStarted(dashboard);
        assertEquals(Second.class.getName(), list.getComponent().getClassName());
        assertEquals("No Data", list.getStringExtra("listtype"));
        assertEquals(Arrays.asList("Delta Bus"), rowsOf(start(Second.class, list)));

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
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        Intent next = nextStarted(login);
        assertEquals(com.calratra.ambitpro.PieDashBoard.class.getName(), next.getComponent().getClassName());

        com.calratra.ambitpro.PieDashBoard dashboard = start(com.calratra.ambitpro.PieDashBoard.class, next);
        PieChart chart = chartOf(dashboard);
        chart.selectEntry(4);
        assertNull(nextStarted(dashboard).getStringExtra("listtype"));
        chart.selectEntry(0);
        Intent list = nextStarted(dashboard);
        assertEquals("Moving", list.getStringExtra("listtype"));
        assertEquals(Arrays.asList("Alpha Van", "Charlie Car"), rowsOf(start(Second.class, list)));

        dashboard.findViewById(R.id.all_veh_btn).performClick();
        Intent all = nextStarted(dashboard);
        assertEquals(Second.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("listtype"));
    }

    @Test
    public void unknownUserGetsAnErrorAndNoChart() {
        context().getSharedPreferences("calratra", 0).edit().putString("ustate", "99").putString("uid", "99").commit();
        PieDashBoard dashboard = start(PieDashBoard.class);
        waitFor(() -> "Error.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((PieChart) dashboard.findViewById(R.id.chart)).getData());
    }
}
