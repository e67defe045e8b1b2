/*
 * Copies each push message's data payload into a Notification and stores it through
 * DatabaseHandler. It then shows the alert with NotificationUtils, using the vehicle name as title
 * and the description as text. Last, it sends a local Config.PUSH_NOTIFICATION broadcast carrying
 * the description.
 */
package com.calratra.ambitprogps.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calratra.ambitpro.app.Notification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push alerts: stores each in the notification table, shows it in the status bar and
 * tells the open screens about it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // data keys are the notification table's column names
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Data payload: " + data);

        // Any key missing from the payload leaves that field null; id is never set here.
        Notification notification = new Notification();
        notification.setVeh_id(data.get("vehicle_id"));
        notification.setVeh_name(data.get("vehicle_name"));
        notification.setLat(data.get("lat"));
        notification.setLng(data.get("lng"));
        notification.setType(data.get("type"));
        notification.setDescc(data.get("descc"));
        notification.setDatetime(data.get("time"));

        // Stored before the alert is shown and broadcast, so a screen that reacts to the broadcast
        // can already read the new row.
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        db.addNotification(notification);

        // NotificationUtils always uses the same notification id, so each push replaces the alert
        // already in the status bar.
        NotificationUtils.showNotificationMessage(getApplicationContext(),
                notification.getVeh_name(), notification.getDescc());

        Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
        // Only the description is attached, under "message"; the other fields reach screens only
        // through the stored row.
        pushNotification.putExtra("message", notification.getDescc());
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
