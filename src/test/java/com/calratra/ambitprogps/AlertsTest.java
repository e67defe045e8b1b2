/*
 * Robolectric tests for the alert flow, run against the test base's backend and helpers. Push
 * messages are fed straight to the messaging service, or rows are written straight to the
 * database. The tests then build each row view from the alert list's adapter and read it. They
 * check the status-bar alert, the row texts and icons, filtering by vehicle, the vehicle picker,
 * deleting all alerts, and that a refreshed token is stored and sent at login.
 */
package com.calratra.ambitprogps;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calratra.ambitpro.app.Notification;
import com.calratra.ambitprogps.app.Config;
import com.calratra.ambitprogps.app.DatabaseHandler;
import com.calratra.ambitprogps.app.MyFirebaseInstanceIDService;
import com.calratra.ambitprogps.app.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alerts list, push alerts and the token, the icon and database rules under them. */
public class AlertsTest extends AppTestBase {

    /**
     * Builds a push payload with the keys MyFirebaseMessagingService reads. Only the vehicle and
     * the description vary; position, type and time are fixed.
     */
    private static Map<String, String> alert(String vehicleId, String vehicleName, String descc) {
        Map<String, String> data = new HashMap<>();
        data.put("vehicle_id", vehicleId);
        data.put("vehicle_name", vehicleName);
        data.put("lat", "12.9716");
        data.put("lng", "77.5946");
        data.put("type", "alert");
        data.put("descc", descc);
        data.put("time", "2024-03-05 10:15:00");
        return data;
    }

    /**
     * Writes a row directly, with no push and no status-bar alert; id is passed as null.
     */
    private void store(String vehicleId, String vehicleName, String descc) {
        new DatabaseHandler(context()).addNotification(new Notification(null, vehicleId, vehicleName,
                "12.9716", "77.5946", "alert", descc, "2024-03-05 10:15:00"));
    }

    private static ListView alerts(NotificationList screen) {
        return (ListView) screen.findViewById(R.id.notilist);
    }

    /**
     * Asks the adapter for a fresh view with no recycled row, so the check sees exactly what
     * getView builds for that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.noti_image);
        // 0 stands for no image. Otherwise the shadow reports the drawable resource the image was
        // created from, which the tests compare with R.drawable ids.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pushedAlertIsNotifiedStoredAndListed() {
        loggedIn();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Two pushes in a row: both are stored, but the second should replace the first in the
        // status bar, since both use Config.NOTIFICATION_ID.
        service.onMessageReceived(new RemoteMessage(alert("101", "Alpha Van", "Ignition ON at Central Depot")));
        service.onMessageReceived(new RemoteMessage(alert("102", "Bravo Truck", "Overspeeding at North Gate")));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        android.app.Notification shown = shadowOf(manager).getNotification(Config.NOTIFICATION_ID);
        assertEquals("Bravo Truck", shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("Overspeeding at North Gate", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        ListView all = alerts(start(NotificationList.class));
        assertEquals(2, all.getAdapter().getCount());
        View first = row(all, 0);
        // The description is expected to split at " at " into type and place; the trim allows for
        // padding around the type.
        assertEquals("Ignition ON", text(first, R.id.notitype).trim());
        assertEquals("Central Depot", text(first, R.id.message));
        // The vehicle column is expected to join the name and the id with a space.
        assertEquals("Alpha Van 101", text(first, R.id.veh_name));
        assertEquals("2024-03-05 10:15:00", text(first, R.id.time));
        assertEquals(R.drawable.icon_ignition_on, icon(first));

        // Passing noti_vehicle_name should filter the list to that vehicle and show its name in
        // the header.
        NotificationList bravo = start(NotificationList.class, new Intent(context(), NotificationList.class)
                .putExtra("noti_vehicle_name", "Bravo Truck"));
        assertEquals("Bravo Truck", text(bravo.getWindow().getDecorView(), R.id.tv_notification_object_name));
        assertEquals(1, alerts(bravo).getAdapter().getCount());
        assertEquals("Bravo Truck 102", text(row(alerts(bravo), 0), R.id.veh_name));
        assertEquals(R.drawable.speedometer, icon(row(alerts(bravo), 0)));

        // Opening the main screen is expected to clear every shown alert.
        start(MainActivity.class);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void refreshedTokenIsStoredAndSentAtLogin() throws Exception {
        // The login screen is started first, so it is present to receive the registration-complete
        // broadcast sent by the token service.
        MainActivity login = start(MainActivity.class);
        List<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // Local broadcasts are delivered on the main looper, so idling it lets the screen react
        // before the topics are read again.
        shadowOf(getMainLooper()).idle();
        // Reads the "calratra" preferences file, so the test relies on Config.SHARED_PREF naming
        // that file.
        String token = context().getSharedPreferences("calratra", 0).getString("regId", null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        List<String> now = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(now.size() > topics.size());
        // The newest subscription must be the "global" topic, added in response to the broadcast.
        assertEquals("global", now.get(now.size() - 1));

        ((EditText) login.findViewById(R.id.et_user)).setText("demo");
        ((EditText) login.findViewById(R.id.et_pass)).setText("demo123");
        ((Button) login.findViewById(R.id.btn_login)).performClick();
        // Logging in with the demo credentials should send the stored token, which the test
        // backend keeps as the first user's regID.
        nextStarted(login);
        assertEquals(token, backend.data().getJSONArray("users").getJSONObject(0).getString("regID"));
    }

    @Test
    public void alertListPicksVehicleAndDeletesAll() {
        loggedIn();
        store("101", "Alpha Van", "Ignition OFF at Central Depot");
        store("103", "Charlie Car", "POI Riverside Yard reached at Riverside Yard");
        NotificationList screen = start(NotificationList.class);
        assertEquals(2, alerts(screen).getAdapter().getCount());

        screen.findViewById(R.id.tv_notification_object_name).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView vehicles = (ListView) picker.findViewById(R.id.vehicle_pickup_list);
        // The picker fills its list asynchronously, so the test waits until the adapter holds four
        // vehicles before reading one.
        waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 4);
        View charlie = vehicles.getAdapter().getView(2, null, vehicles);
        assertEquals("Charlie Car", text(charlie, R.id.item_name_txtview));
        // Clicking the third vehicle should restart the alert list for that vehicle, close the
        // picker and finish the current screen.
        vehicles.performItemClick(charlie, 2, 2);
        Intent next = nextStarted(screen);
        assertEquals(NotificationList.class.getName(), next.getComponent().getClassName());
        assertEquals("Charlie Car", next.getStringExtra("noti_vehicle_name"));
        assertFalse(picker.isShowing());
        assertTrue(screen.isFinishing());

        NotificationList charlieAlerts = start(NotificationList.class, next);
        assertEquals(1, alerts(charlieAlerts).getAdapter().getCount());
        assertEquals("Charlie Car 103", text(row(alerts(charlieAlerts), 0), R.id.veh_name));

        charlieAlerts.findViewById(R.id.imageNotiDelete).performClick();
        // After the delete the list is expected to have no adapter at all, and a freshly started
        // screen shows zero rows.
        assertNull(alerts(charlieAlerts).getAdapter());
        assertEquals(0, alerts(start(NotificationList.class)).getAdapter().getCount());
    }

    @Test
    public void alertIconFollowsDescription() {
        loggedIn();
        String[] descriptions = {
                "Ignition ON at Central Depot",
                "Ignition OFF at Central Depot",
                "Overspeeding at North Gate",
                "POI Market Square reached",
                "Geofence Depot Zone entered",
                "Geofence Depot Zone exit",
                "Overspeeding near POI at East Plaza",
                "ignition on at Central Depot",
                "Battery low at East Plaza",
                "Power cut"};
        // Expected icon for each description, by index; 0 means no image. The lower-case ignition
        // text gets none, so the match is case-sensitive. Overspeeding wins over POI when both
        // appear.
        int[] icons = {R.drawable.icon_ignition_on, R.drawable.icon_ignition_off, R.drawable.speedometer,
                R.drawable.icon_poi, R.drawable.geofence_in_icon, R.drawable.geofence_out_icon,
                R.drawable.speedometer, 0, 0, 0};
        for (String description : descriptions) {
            store("101", "Alpha Van", description);
        }
        // Rows are expected in insertion order, so row i matches description i.
        ListView list = alerts(start(NotificationList.class));
        for (int i = 0; i < descriptions.length; i++) {
            assertEquals(descriptions[i], icons[i], icon(row(list, i)));
        }
        assertEquals("Battery low", text(row(list, descriptions.length - 2), R.id.notitype).trim());
        assertEquals("East Plaza", text(row(list, descriptions.length - 2), R.id.message));
        // A description without " at " is expected to keep its whole text as the type and to show
        // "Location : NA" as the place.
        assertEquals("Power cut", text(row(list, descriptions.length - 1), R.id.notitype));
        assertEquals("Location : NA", text(row(list, descriptions.length - 1), R.id.message));
    }

    @Test
    public void databaseSelectsOneVehicleAndDeletesAll() {
        // No login here; this test works on the database alone.
        store("101", "Alpha Van", "Ignition ON at Central Depot");
        store("105", "Alpha Van 2", "Ignition ON at Central Depot");
        store("102", "Bravo Truck", "Overspeeding at North Gate");
        DatabaseHandler db = new DatabaseHandler(context());
        // The filter must match the name exactly: "Alpha Van 2" is excluded, so a prefix or
        // substring match would fail this check.
        List<Notification> alpha = db.getAllNotifications_where("Alpha Van");
        assertEquals(1, alpha.size());
        assertEquals("101", alpha.get(0).getVeh_id());
        assertEquals(3, db.getAllNotifications().size());

        // Deletes through the handler in the ambitpro.app package and reads through the other one,
        // so both are expected to use the same table.
        new com.calratra.ambitpro.app.DatabaseHandler(context()).deleteAllNotification();
        assertEquals(0, db.getAllNotifications().size());
    }
}
