package com.calratra.ambitpro.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Refresh of the home-screen widget: the broadcast that reloads its list, and the alarm that
 * sends it on a schedule while a widget is placed.
 */
public class Util {

    // how often the alarm refreshes the widget list
    private static final long UPDATE_INTERVAL = 60 * 1000;

    /**
     * Broadcast to NewAppWidget with UPDATE_LIST_ACTION, which reloads the list data; used by
     * the refresh button and by the alarm.
     */
    public static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, NewAppWidget.class);
        intent.setAction(NewAppWidget.UPDATE_LIST_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + UPDATE_INTERVAL,
                UPDATE_INTERVAL, getAlarmIntent(context));
    }

    public static void clearUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }
}
