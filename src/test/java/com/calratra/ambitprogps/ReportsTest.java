/*
 * Drives the Reports screen. A vehicle must be chosen before any report button starts a report. A
 * range is picked through a date dialog followed by a time dialog, and each of four buttons starts
 * its report with the vehicle and range as extras. pick and pickVehicle work the dialogs through
 * ShadowDialog, and the report screen tests use them as well. The tests cover the buttons with and
 * without a chosen vehicle, a date whose time dialog is cancelled, and the default range taken
 * from the screen's calendar field.
 */
package com.calratra.ambitprogps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calratra.ambitpro.ObjecPlayback;
import com.calratra.ambitpro.StoppageReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.calratra.ambitprogps.ReportScreensTest.assertOpens;
import static com.calratra.ambitprogps.ReportScreensTest.reportIntent;
import static com.calratra.ambitprogps.ReportScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports (vehicle picker, date/time range, the four reports) and the report date rules. */
public class ReportsTest extends AppTestBase {

    private static final int[] BUTTONS = {R.id.tv_distance_btn, R.id.tv_stoppage_btn, R.id.tv_playback_btn, R.id.tv_travel_btn};
    /**
     * Parallel to BUTTONS: the button at index i must open the report at the same index.
     */
    private static final Class<?>[] REPORTS = {DistanceReport.class, StoppageReport.class, ObjecPlayback.class, TravelReport.class};

    /** Taps a date label and sets the date, then the time, in the dialogs it opens. */
    static void pick(Activity activity, int label, int year, int month, int day, int hour, int minute) {
        activity.findViewById(label).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based as in Calendar, while the labels show them 1-based, so FEBRUARY
        // appears as 2.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date choice be handled, so the time dialog it leads to is the latest
        // dialog when fetched next.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the named vehicle in the picker dialog that is showing; returns how many it listed. */
    static int pickVehicle(AppTestBase test, String name) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.vehicle_pickup_list);
        // The vehicle list fills asynchronously, so its adapter is awaited. populateItems then
        // lays out rows for the click by text.
        test.waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(name);
        assertFalse(picker.isShowing());
        return list.getAdapter().getCount();
    }

    @Test
    public void reportButtonAsksForVehicleFirstThenOpensReportsWithVehicleAndRange() {
        loggedIn();
        Reports reports = start(Reports.class);
        Dialog previous = null;
        for (int button : BUTTONS) {
            reports.findViewById(button).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            // Each button must open a new picker, not show the previous one again. Dismissing it
            // keeps the next check separate.
            assertNotSame(previous, picker);
            assertTrue(picker.isShowing() && picker.findViewById(R.id.vehicle_pickup_list) != null);
            picker.dismiss();
            previous = picker;
        }
        // With no vehicle chosen, no button may start a report.
        assertNull(shadowOf(reports).getNextStartedActivity());

        reports.findViewById(R.id.tv_report_vehicle_selector).performClick();
        // Four vehicles are listed. Bravo Truck is 102 in the expected intents.
        assertEquals(4, pickVehicle(this, "Bravo Truck"));
        assertEquals("Bravo Truck", text(reports, R.id.tv_report_vehicle_selector));

        pick(reports, R.id.tv_report_from_date, 2021, Calendar.FEBRUARY, 14, 7, 5);
        pick(reports, R.id.tv_report_to_date, 2021, Calendar.FEBRUARY, 14, 9, 8);
        // Picked times are zero-padded, as in "07:05", unlike the default range.
        assertEquals("2021-2-14\n07:05", text(reports, R.id.tv_report_from_date));
        assertEquals("2021-2-14\n09:08", text(reports, R.id.tv_report_to_date));
        for (int i = 0; i < BUTTONS.length; i++) {
            reports.findViewById(BUTTONS[i]).performClick();
            assertOpens(REPORTS[i], reportIntent(REPORTS[i], "102", "Bravo Truck", "2021-2-14 07:05", "2021-2-14 09:08"),
                    nextStarted(reports));
        }
    }

    @Test
    public void dateLeftWithoutTimeKeepsTheRangeAndItsLabel() {
        // There is no loggedIn here; the vehicle comes from the assetid and assetname extras.
        Reports reports = start(Reports.class, new Intent(context(), Reports.class).putExtra("assetid", "101").putExtra("assetname", "Alpha Van"));
        String from = text(reports, R.id.tv_report_from_date);
        String to = text(reports, R.id.tv_report_to_date);
        for (int label : new int[]{R.id.tv_report_from_date, R.id.tv_report_to_date}) {
            reports.findViewById(label).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(2021, Calendar.FEBRUARY, 14);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(from, text(reports, R.id.tv_report_from_date));
        assertEquals(to, text(reports, R.id.tv_report_to_date));
        reports.findViewById(R.id.tv_travel_btn).performClick();
        Intent travel = nextStarted(reports);
        assertEquals(from, travel.getStringExtra("starttime_no_encode"));
        assertEquals(to, travel.getStringExtra("endtime_no_encode"));
    }

    @Test
    public void defaultRangeIsTodayFromMidnightToNowUnpadded() {
        Intent intent = new Intent(context(), Reports.class).putExtra("assetid", "101").putExtra("assetname", "Alpha Van");
        ActivityController<Reports> controller = Robolectric.buildActivity(Reports.class, intent);
        // calendar is set on the built but not yet created activity, so setup works from a fixed
        // time of 4 March 2021, 07:05.
        controller.get().calendar.set(2021, Calendar.MARCH, 4, 7, 5);
        Reports reports = controller.setup().get();
        assertEquals("Alpha Van", text(reports, R.id.tv_report_vehicle_selector));
        assertEquals("2021-3-4\n00:00", text(reports, R.id.tv_report_from_date));
        // The default range runs from midnight to that time without padding: MARCH, value 2, shows
        // as 3, and 07:05 shows as "7:5".
        assertEquals("2021-3-4\n7:5", text(reports, R.id.tv_report_to_date));
        reports.findViewById(R.id.tv_travel_btn).performClick();
        // The encoded extras carry the unpadded form as well.
        assertOpens(TravelReport.class, reportIntent(TravelReport.class, "101", "Alpha Van", "2021-3-4 00:00", "2021-3-4 7:5"),
                nextStarted(reports));
    }
}
