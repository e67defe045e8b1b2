/*
 * Builds track data and report intents and tests the distance, travel and stoppage report screens
 * with them. writeTrack and writeSecondTrack fill the backend data through setPoints. reportIntent
 * builds the intent Reports would start, and assertOpens compares a started activity with such an
 * intent by class and by the six EXTRAS. text, loaded and row read what a screen shows, and
 * PlaybackTest and ReportsTest reuse several of these static helpers. Each test logs in, writes
 * tracks, starts a screen, waits for its spinner or adapter, and then checks totals, rows and the
 * reports it opens.
 */
package com.calratra.ambitprogps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calratra.ambitpro.ObjecPlayback;
import com.calratra.ambitpro.StoppageReport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Distance, travel and stoppage reports, opened with the extras Reports puts. */
public class ReportScreensTest extends AppTestBase {

    /**
     * The extras each report screen receives. assertOpens checks only the keys listed here.
     */
    static final String[] EXTRAS = {"assetid", "assetname", "starttime", "endtime", "starttime_no_encode", "endtime_no_encode"};

    /**
     * Vehicle 101 on 2021-02-14/15. Within 07:30-10:00: halts 08:00-08:30 and 09:10-09:40, a
     * 2-minute stop at 08:52; outside it: 07:00, 11:00 and the next day.
     */
    static void writeTrack(JSONObject data) throws Exception {
        // Points use the setPoints format: "14 08:00 12.90 0 0" is 08:00:00 on 14 February at
        // latitude 12.90, with speed 0 and ignition 0.
        setPoints(data, 101, "14 07:00 12.80 90 1", "14 08:00 12.90 0 0", "14 08:20 12.90 0 1",
                "14 08:30 12.90 40 1", "14 08:50 13.00 30 1", "14 08:52 13.00 0 1", "14 08:54 13.00 35 1",
                "14 09:10 13.10 0 0", "14 09:40 13.10 0 0", "14 11:00 13.20 80 1",
                "15 00:10 13.20 20 1", "15 00:20 13.30 20 1", "15 01:00 13.40 20 1");
    }

    /** Vehicle 102 within 07:30-10:00: moves 07:40-08:00, idles to 08:10, halts to 09:10, moves to 09:40. */
    static void writeSecondTrack(JSONObject data) throws Exception {
        // Vehicle 102's halt from 08:00 to 09:10 is the one stop its stoppage report is expected
        // to list.
        setPoints(data, 102, "14 07:40 12.80 60 1", "14 08:00 12.90 0 1", "14 08:10 12.90 0 0",
                "14 09:10 12.90 60 1", "14 09:40 13.10 60 1");
    }

    /** Points "day HH:mm latitude speed ignition" of February 2021, all at longitude 77.60. */
    static void setPoints(JSONObject data, int vehicleId, String... points) throws Exception {
        // Each point becomes one JSON object, with ":00" seconds appended and power fixed at 1.
        // The day must have two digits because it follows "2021-02-" directly.
        JSONArray list = new JSONArray();
        for (String point : points) {
            // Fields are split on single spaces, so each point needs all five. A missing field
            // throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
            // NumberFormatException.
            String[] f = point.split(" ");
            list.put(new JSONObject().put("time", "2021-02-" + f[0] + " " + f[1] + ":00")
                    .put("lat", Double.parseDouble(f[2])).put("lng", 77.60).put("speed", Integer.parseInt(f[3]))
                    .put("ignition", Integer.parseInt(f[4])).put("power", 1));
        }
        JSONArray vehicles = data.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            // Each vehicle with a matching id gets the list, replacing its earlier points. With no
            // match the data stays unchanged.
            if (vehicles.getJSONObject(i).getInt("id") == vehicleId) {
                vehicles.getJSONObject(i).put("points", list);
            }
        }
    }

    /** The intent Reports starts for a range picked as e.g. "2021-2-14" and "07:30". */
    static Intent reportIntent(Class<?> report, String id, String name, String from, String to) {
        // starttime and endtime are form-encoded, so "2021-2-14 07:30" becomes
        // "2021-2-14+07%3A30". The _no_encode extras turn the space into a newline instead, giving
        // "2021-2-14\n07:30".
        return new Intent(RuntimeEnvironment.getApplication(), report).putExtra("assetid", id).putExtra("assetname", name)
                .putExtra("starttime", URLEncoder.encode(from)).putExtra("endtime", URLEncoder.encode(to))
                .putExtra("starttime_no_encode", from.replace(" ", "\n"))
                .putExtra("endtime_no_encode", to.replace(" ", "\n"));
    }

    static void assertOpens(Class<?> report, Intent expected, Intent started) {
        assertEquals(report.getName(), started.getComponent().getClassName());
        for (String key : EXTRAS) {
            // The key is the failure message, so a mismatch names the extra that differs.
            assertEquals(key, expected.getStringExtra(key), started.getStringExtra(key));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean loaded(Activity activity) {
        // A screen counts as loaded once its progressBar is GONE. Every screen passed here must
        // have a view with that id.
        return activity.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    /** The texts of the given views of row i, joined by "|". */
    private static String row(ListView list, int i, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // A separator goes only between texts. The row must already be laid out, which is why
            // tests call populateItems first.
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
        }
        return texts.toString();
    }

    private Intent report(Class<?> report, String from, String to) {
        return reportIntent(report, "101", "Alpha Van", from, to);
    }

    @Test
    public void distanceReportHasRowPerDayAndRowOpensPlaybackOfThatDay() throws Exception {
        loggedIn();
        writeTrack(backend.data());
        DistanceReport report = start(DistanceReport.class, report(DistanceReport.class, "2021-2-14 07:30", "2021-2-15 00:30"));
        ListView list = (ListView) report.findViewById(R.id.distance_report_list);
        // The adapter appears once the reply is handled. populateItems then lays out the rows so
        // getChildAt can reach them.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        assertEquals("Alpha Van", text(report, R.id.tv_object_name));
        // The range from 07:30 on the 14th to 00:30 on the 15th spans two days, giving one row
        // each.
        assertEquals(2, list.getChildCount());
        int[] ids = {R.id.tv_start_date, R.id.tv_end_date, R.id.tv_start_location, R.id.tv_end_location, R.id.tv_distance};
        // Day one runs from the first in-range point, 08:00 at 12.90, to 11:00 at 13.20. 0.30
        // degrees of latitude at about 111.2 km per degree gives 33.36 km.
        assertEquals("2021-02-14 08:00:00|2021-02-14 11:00:00|Riverside Yard|North Gate|33.36 km", row(list, 0, ids));
        // Day two ends at 00:20 because 01:00 lies past the 00:30 end. Its 0.10 degrees give 11.12
        // km.
        assertEquals("2021-02-15 00:10:00|2021-02-15 00:20:00|North Gate|North Gate|11.12 km", row(list, 1, ids));

        // Clicking a row opens playback for exactly that row's start and end.
        shadowOf(list).performItemClick(1);
        assertOpens(ObjecPlayback.class, report(ObjecPlayback.class, "2021-02-15 00:10:00", "2021-02-15 00:20:00"),
                nextStarted(report));
    }

    @Test
    public void travelReportShowsDurationsAndSpeedsAndOpensStoppageAndPlayback() throws Exception {
        loggedIn();
        writeTrack(backend.data());
        Intent intent = report(TravelReport.class, "2021-2-14 07:30", "2021-2-14 10:00");
        TravelReport report = start(TravelReport.class, intent);
        waitFor(() -> loaded(report));
        assertEquals("Alpha Van", text(report, R.id.tv_object_name_travel));
        assertEquals("0h 38m", text(report, R.id.tv_move_duration));
        assertEquals("0h 12m", text(report, R.id.tv_idle_duration));
        assertEquals("0h 50m", text(report, R.id.tv_halt_duration));
        // The in-range track climbs from 12.90 to 13.10; those 0.20 degrees make the 22.2 km.
        assertEquals("22.2 km", text(report, R.id.tv_distance_placeholder));
        assertEquals("35 km/h", text(report, R.id.tv_avg_speed_placeholder));
        // The maximum of 40 comes from the 08:30 point. The 90 and 80 km/h points lie outside the
        // range.
        assertEquals("40 km/h", text(report, R.id.tv_max_speed_placeholder));

        // The halt duration opens the stoppage report and the move duration opens playback, each
        // with the intent this screen received.
        report.findViewById(R.id.tv_halt_duration).performClick();
        assertOpens(StoppageReport.class, intent, nextStarted(report));
        report.findViewById(R.id.tv_move_duration).performClick();
        assertOpens(ObjecPlayback.class, intent, nextStarted(report));
    }

    @Test
    public void refusedReportRequestIsSentOnceAndEndsTheSpinner() throws Exception {
        loggedIn();
        // Clearing the paths list before each start keeps one screen's requests separate from the
        // next.
        List<String> paths = refuseAll();
        // TravelReport and DistanceReport each exist in two packages, and each pair is expected to
        // call the same endpoint. asked[i] must stay aligned with reports.get(i).
        List<Class<? extends Activity>> reports = Arrays.asList(StoppageReport.class, DistanceReport.class,
                com.calratra.ambitpro.DistanceReport.class, TravelReport.class, com.calratra.ambitpro.TravelReport.class);
        String[] asked = {"/app_apis/stoppage_report.php", "/app_apis/distance_report_multiple_days.php",
                "/app_apis/distance_report_multiple_days.php", "/app_apis/travel_report.php", "/app_apis/travel_report.php"};
        for (int i = 0; i < asked.length; i++) {
            paths.clear();
            Activity report = start(reports.get(i), report(reports.get(i), "2021-2-14 07:30", "2021-2-14 10:00"));
            assertAskedOnce(paths, asked[i]);
            waitFor(() -> loaded(report));
            // Only StoppageReport is required to show the failure toast. The others need only end
            // their spinner.
            if (i == 0) {
                assertEquals("Facing some problem, please try again.", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void travelReportShowsVehiclePickedOnItAndItsHaltLinkOpensThatVehicle() throws Exception {
        loggedIn();
        writeTrack(backend.data());
        writeSecondTrack(backend.data());
        TravelReport report = start(TravelReport.class, report(TravelReport.class, "2021-2-14 07:30", "2021-2-14 10:00"));
        waitFor(() -> loaded(report));
        // Picking Bravo Truck reloads the report for 102 over the same range, so the test waits
        // for the new move total.
        report.findViewById(R.id.tv_object_name_travel).performClick();
        ReportsTest.pickVehicle(this, "Bravo Truck");
        waitFor(() -> "0h 50m".equals(text(report, R.id.tv_move_duration)));
        assertEquals("Bravo Truck", text(report, R.id.tv_object_name_travel));
        assertEquals("0h 10m", text(report, R.id.tv_idle_duration));
        assertEquals("1h 0m", text(report, R.id.tv_halt_duration));
        assertEquals("33.4 km", text(report, R.id.tv_distance_placeholder));
        assertEquals("40 km/h", text(report, R.id.tv_avg_speed_placeholder));
        // Vehicle 102's top speed is 60. Its track goes from 12.80 to 13.10, and 0.30 degrees
        // rounds to 33.4 km.
        assertEquals("60 km/h", text(report, R.id.tv_max_speed_placeholder));

        // The halt link must carry the picked vehicle, 102 and Bravo Truck, and not the vehicle
        // the screen was opened with.
        report.findViewById(R.id.tv_halt_duration).performClick();
        assertOpens(StoppageReport.class, reportIntent(StoppageReport.class, "102", "Bravo Truck",
                "2021-2-14 07:30", "2021-2-14 10:00"), nextStarted(report));
    }

    @Test
    public void stoppageReportListsStopsOfVehiclePickedOnItAndKeepsItsOwnWhenNoneIsPicked() throws Exception {
        loggedIn();
        writeTrack(backend.data());
        writeSecondTrack(backend.data());
        StoppageReport report = start(StoppageReport.class, report(StoppageReport.class, "2021-2-14 07:30", "2021-2-14 10:00"));
        waitFor(() -> loaded(report));
        report.findViewById(R.id.tv_object_name_travel).performClick();
        ShadowDialog.getLatestDialog().cancel();
        // Runs whatever the cancel posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(report));
        // Cancelling the picker must leave the report loaded and still on Alpha Van.
        assertEquals("Alpha Van", text(report, R.id.tv_object_name_travel));

        report.findViewById(R.id.tv_object_name_travel).performClick();
        ReportsTest.pickVehicle(this, "Bravo Truck");
        waitFor(() -> "1".equals(text(report, R.id.tv_stoppage_count)));
        assertEquals("Bravo Truck", text(report, R.id.tv_object_name_travel));
        // Vehicle 102 halts once, from 08:00 to 09:10 at Riverside Yard, giving a count of 1 and
        // 1h 10m.
        assertEquals("1h 10m", text(report, R.id.tv_stoppage_duration));
        ListView list = (ListView) report.findViewById(R.id.stoppage_report_list);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("2021-02-14 08:00:00|2021-02-14 09:10:00|Riverside Yard|1h 10m",
                row(list, 0, R.id.tv_stop_start, R.id.tv_stop_end, R.id.tv_stop_location, R.id.tv_stop_duration));
    }

    @Test
    public void stoppageReportListsStopsOfFiveMinutesWithCountAndTotal() throws Exception {
        loggedIn();
        writeTrack(backend.data());
        StoppageReport report = start(StoppageReport.class, report(StoppageReport.class, "2021-2-14 07:30", "2021-2-14 10:00"));
        // These are checked before waiting, so the screen must set them without the backend's
        // reply. The dates show with a space, not a newline.
        assertEquals("Alpha Van", text(report, R.id.tv_object_name_travel));
        assertEquals("2021-2-14 07:30", text(report, R.id.tv_stoppage_from_date_main));
        assertEquals("2021-2-14 10:00", text(report, R.id.tv_stoppage_to_date_main));
        waitFor(() -> loaded(report));
        assertEquals("2", text(report, R.id.tv_stoppage_count));
        // Two 30-minute halts make 1h 0m. The 2-minute stop at 08:52 is left out, so the count is
        // 2.
        assertEquals("1h 0m", text(report, R.id.tv_stoppage_duration));
        ListView list = (ListView) report.findViewById(R.id.stoppage_report_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        int[] ids = {R.id.tv_stop_start, R.id.tv_stop_end, R.id.tv_stop_location, R.id.tv_stop_duration};
        assertEquals("2021-02-14 08:00:00|2021-02-14 08:30:00|Riverside Yard|0h 30m", row(list, 0, ids));
        assertEquals("2021-02-14 09:10:00|2021-02-14 09:40:00|North Gate|0h 30m", row(list, 1, ids));
    }

    @Test
    public void stoppageReportOfEmptyRangeShowsZeroCountAndNoRows() throws Exception {
        loggedIn();
        writeTrack(backend.data());
        StoppageReport report = start(StoppageReport.class, report(StoppageReport.class, "2021-2-13 00:00", "2021-2-13 23:59"));
        waitFor(() -> loaded(report));
        assertEquals("0", text(report, R.id.tv_stoppage_count));
        assertEquals("0h 0m", text(report, R.id.tv_stoppage_duration));
        // An empty range leaves the list with no adapter at all.
        assertNull(((ListView) report.findViewById(R.id.stoppage_report_list)).getAdapter());
    }
}
