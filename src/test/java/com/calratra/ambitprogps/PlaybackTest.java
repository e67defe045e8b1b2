/*
 * Exercises the ObjecPlayback screen against vehicle 101's track. open writes the track, starts
 * the screen with the extras Reports would put, and waits for both the map and the end of the
 * spinner. shownTitles, movingMarker and assertStopped read map and button state. idle advances
 * the main looper's clock, so timed playback steps run without real waiting. The tests cover the
 * drawn track and halts, play and pause, the speed limits, reloading for another vehicle, a
 * refused halt request and an empty range.
 */
package com.calratra.ambitprogps;

import android.os.Looper;
import android.view.View;

import com.calratra.ambitpro.ObjecPlayback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.calratra.ambitprogps.ReportScreensTest.loaded;
import static com.calratra.ambitprogps.ReportScreensTest.reportIntent;
import static com.calratra.ambitprogps.ReportScreensTest.setPoints;
import static com.calratra.ambitprogps.ReportScreensTest.text;
import static com.calratra.ambitprogps.ReportScreensTest.writeTrack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback of a vehicle's history on the map, opened with the extras Reports puts. */
public class PlaybackTest extends AppTestBase {

    /**
     * Both are set by open. map stays null until the fragment's getMapAsync callback delivers it.
     */
    private ObjecPlayback playback;
    private GoogleMap map;

    private void open(String from, String to) throws Exception {
        loggedIn();
        writeTrack(backend.data());
        playback = start(ObjecPlayback.class, reportIntent(ObjecPlayback.class, "101", "Alpha Van", from, to));
        ((SupportMapFragment) playback.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // The map callback may come after the activity has started, so both it and the spinner are
        // awaited before any marker is read.
        waitFor(() -> map != null && loaded(playback));
    }

    /** Titles of the markers shown (the per-point markers are hidden), sorted. */
    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        // Sorting removes any dependence on the order in which the screen adds markers, so tests
        // compare against a fixed list such as "0h 30m", "0h 30m", "End Point", "Start Point".
        Collections.sort(titles);
        return titles;
    }

    private Marker movingMarker() {
        for (Marker marker : map.getMarkers()) {
            // The moving marker is told apart only by its blue_dot_marker icon. A null result
            // means no moving marker is on the map, which assertStopped relies on.
            if (marker.getIcon().getResourceId() == R.drawable.blue_dot_marker) {
                return marker;
            }
        }
        return null;
    }

    private void tap(int id) {
        playback.findViewById(id).performClick();
    }

    private void idle(long ms) {
        // Runs every main-looper task due within ms, so a 12500 ms playback step takes no real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertStopped() {
        assertNull(movingMarker());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.imagePlay).getVisibility());
        assertEquals(View.GONE, playback.findViewById(R.id.imagePause).getVisibility());
    }

    @Test
    public void historyOfChosenRangeShowsTrackStartEndAndHalts() throws Exception {
        // Within 07:30-10:00 writeTrack leaves 8 points, from 08:00 at latitude 12.90 to 09:40 at
        // 13.10. The 07:00 and 11:00 points lie outside the range and are not drawn.
        open("2021-2-14 07:30", "2021-2-14 10:00");
        waitFor(() -> shownTitles().size() == 4);
        assertEquals("Alpha Van", text(playback, R.id.tv_object_name_playback));
        assertEquals("2021-2-14\n07:30", text(playback, R.id.plaback_from_date));
        assertEquals("2021-2-14\n10:00", text(playback, R.id.plaback_to_date));
        // There are four shown markers: start, end and one for each half-hour halt, titled with
        // its duration. The 2-minute stop at 08:52 gets none.
        assertEquals(Arrays.asList("0h 30m", "0h 30m", "End Point", "Start Point"), shownTitles());
        List<LatLng> track = map.getPolylines().get(0).getPoints();
        assertEquals(8, track.size());
        assertEquals(new LatLng(12.90, 77.60), track.get(0));
        assertEquals(new LatLng(13.10, 77.60), track.get(7));
        // One hidden marker for each track point plus the four shown ones: 8 + 4.
        assertEquals(8 + 4, map.getMarkers().size());
        List<String> halts = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Halt markers carry the parking icon, and their snippets give start, end and place in
            // the order the markers were added.
            if (marker.getIcon().getResourceId() == R.drawable.parking) {
                halts.add(marker.getSnippet());
            }
        }
        assertEquals(Arrays.asList("From: 2021-02-14 08:00:00\nTo: 2021-02-14 08:30:00\n\nRiverside Yard",
                "From: 2021-02-14 09:10:00\nTo: 2021-02-14 09:40:00\n\nNorth Gate"), halts);
    }

    private void assertThirdSegmentHalfway() {
        // Halfway along the third segment, from 08:30 at 12.90 to 08:50 at 13.00, the marker sits
        // near 12.95. It shows speed 40 and time 08:30 from that segment's first point. The last
        // polyline is the trail drawn so far, ending at the marker.
        assertEquals(12.95, movingMarker().getPosition().latitude, 0.01);
        assertEquals("40", text(playback, R.id.tv_speedgauge));
        assertEquals("14/02 08:30:00", text(playback, R.id.tv_object_name_playback2));
        assertEquals("11.06 km", text(playback, R.id.tv_object_distance));
        List<LatLng> trail = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        assertEquals(12.95, trail.get(trail.size() - 1).latitude, 0.01);
    }

    @Test
    public void playMovesMarkerAlongTrackPauseStopsItPlayStartsOver() throws Exception {
        open("2021-2-14 07:30", "2021-2-14 10:00");
        tap(R.id.imagePlay);
        assertEquals(View.VISIBLE, playback.findViewById(R.id.imagePause).getVisibility());
        // At the default speed, 12.5 seconds reaches the halfway point of the third segment.
        idle(12500);
        assertThirdSegmentHalfway();

        tap(R.id.imagePause);
        assertStopped();
        // A long idle after pause shows that nothing keeps moving the marker or the time label.
        idle(30000);
        assertStopped();
        assertEquals("14/02 08:30:00", text(playback, R.id.tv_object_name_playback2));

        // Play after pause starts over. Only a restart reaches the same halfway point after the
        // same 12.5 seconds; a resume would be further along.
        tap(R.id.imagePlay);
        idle(12500);
        assertThirdSegmentHalfway();
    }

    @Test
    public void speedStepsStopAtSlowestAndFastestAndFastestPlaysTrackInSeconds() throws Exception {
        open("2021-2-14 07:30", "2021-2-14 10:00");
        // Each direction is tapped until its limit. Every tap but the last toasts a one-step
        // change, and the last toasts the limit's name.
        for (int i = 1; i <= 4; i++) {
            tap(R.id.imageSlow);
            assertEquals(i < 4 ? "Speed: -1" : "Speed: Slowest", ShadowToast.getTextOfLatestToast());
        }
        for (int i = 1; i <= 9; i++) {
            tap(R.id.imageFast);
            assertEquals(i < 9 ? "Speed: +1" : "Speed: Fastest", ShadowToast.getTextOfLatestToast());
        }
        // At the fastest speed the marker still moves after 2 seconds and has stopped by 4, ending
        // at 09:10 with 22.13 km covered.
        tap(R.id.imagePlay);
        idle(2000);
        assertNotNull(movingMarker());
        idle(2000);
        assertStopped();
        assertEquals("14/02 09:10:00", text(playback, R.id.tv_object_name_playback2));
        assertEquals("22.13 km", text(playback, R.id.tv_object_distance));
    }

    @Test
    public void showPathLoadsChosenVehicleAndRange() throws Exception {
        open("2021-2-14 07:30", "2021-2-14 10:00");
        waitFor(() -> shownTitles().size() == 4);
        // Vehicle 102 gets four points. Only 08:10 (13.05) and 08:40 (13.15) fall within the
        // 08:00-09:00 range picked below, so those two alone must form the new polyline.
        setPoints(backend.data(), 102, "14 07:50 13.00 20 1", "14 08:10 13.05 20 1", "14 08:40 13.15 20 1", "14 09:30 13.25 20 1");
        // Tapping the vehicle name opens the picker. The new range is then picked on the screen's
        // own date labels.
        tap(R.id.tv_object_name_playback);
        ReportsTest.pickVehicle(this, "Bravo Truck");
        ReportsTest.pick(playback, R.id.plaback_from_date, 2021, Calendar.FEBRUARY, 14, 8, 0);
        ReportsTest.pick(playback, R.id.plaback_to_date, 2021, Calendar.FEBRUARY, 14, 9, 0);
        assertEquals("2021-2-14\n08:00", text(playback, R.id.plaback_from_date));
        assertEquals("2021-2-14\n09:00", text(playback, R.id.plaback_to_date));

        // Show path reloads. Vehicle 101's markers and track must be gone, leaving one polyline
        // with only start and end markers.
        tap(R.id.imageShowPath);
        waitFor(() -> shownTitles().size() == 2);
        assertEquals("Bravo Truck", text(playback, R.id.tv_object_name_playback));
        assertEquals(Arrays.asList("End Point", "Start Point"), shownTitles());
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList(new LatLng(13.05, 77.60), new LatLng(13.15, 77.60)), map.getPolylines().get(0).getPoints());
    }

    @Test
    public void refusedHaltRequestIsSentOnce() throws Exception {
        loggedIn();
        // The list refuseAll returns is the one assertAskedOnce checks. The failed halt request
        // must not be sent again, and the spinner must still end.
        List<String> paths = refuseAll();
        playback = start(ObjecPlayback.class, reportIntent(ObjecPlayback.class, "101", "Alpha Van", "2021-2-14 07:30", "2021-2-14 10:00"));
        assertAskedOnce(paths, "/app_apis/stoppage_report.php");
        waitFor(() -> loaded(playback));
    }

    @Test
    public void rangeWithoutPointsShowsNoRecordFound() throws Exception {
        // writeTrack has no points on 2021-02-13, so the screen toasts and draws nothing.
        open("2021-2-13 00:00", "2021-2-13 23:59");
        assertEquals("No Record Found.", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
    }
}
