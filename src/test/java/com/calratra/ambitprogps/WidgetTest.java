/*
 * Tests the home-screen widget: its vehicle list, the refresh button, the update time, and the
 * repeating alarm that refreshes it. Host shadows AppWidgetManager so that a data-changed notice
 * immediately reloads the list through the factory placeWidget built, which is the job a launcher
 * would do. placeWidget creates the widget, builds and loads the list factory from
 * ListViewWidgetService, and idles the main looper. The tests then read rows through the factory
 * and the update time from the widget's view.
 */
package com.calratra.ambitprogps;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.calratra.ambitpro.app.NewAppWidget;
import com.calratra.ambitpro.services.ListViewWidgetService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget's vehicle list, refresh, update time and scheduled updates. */
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest extends AppTestBase {

    /** The launcher's part: a data change of a bound widget list reloads it through the list's factory. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Static fields, so the shadow instance and the test share them. They persist across
         * tests, which is why placeWidget resets the factory.
         */
        static RemoteViewsService.RemoteViewsFactory factory;
        /**
         * Records the view id of the most recent data-changed notice, so a test can confirm the
         * list view was the one notified.
         */
        static int changedView;

        /**
         * Replaces the real call: it records the view id and reloads the factory synchronously, so
         * rows can be read right after the looper is idled.
         */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            changedView = viewId;
            if (factory != null) {
                factory.onDataSetChanged();
            }
        }
    }

    private View widget;

    /** Places one widget and binds its list, loading it as the launcher does when it shows the list. */
    private void placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        // Clearing the factory before creating the widget keeps any notices sent during creation
        // from reloading a factory left over from an earlier test.
        Host.factory = null;
        int id = shadowOf(manager).createWidget(NewAppWidget.class, R.layout.new_app_widget);
        widget = shadowOf(manager).getViewFor(id);
        // The factory receives the widget id in the intent, just as a bound list would send it.
        Host.factory = Robolectric.setupService(ListViewWidgetService.class).onGetViewFactory(
                new Intent(context(), ListViewWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate followed by onDataSetChanged is the order a host uses for the first load.
        Host.factory.onCreate();
        Host.factory.onDataSetChanged();
        shadowOf(getMainLooper()).idle();
    }

    private String row(int position, int id) {
        // getViewAt returns RemoteViews, and applying them into a throwaway parent inflates a real
        // row whose text can be read.
        View row = Host.factory.getViewAt(position).apply(context(), new FrameLayout(context()));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private TextView updateTime() {
        return (TextView) widget.findViewById(R.id.update_time);
    }

    @Test
    public void widgetListsVehiclesAndRefreshes() throws Exception {
        loggedIn();
        placeWidget();
        assertEquals(4, Host.factory.getCount());
        assertEquals("Alpha Van", row(0, R.id.widget_item_name));
        assertEquals("Moving", row(0, R.id.widget_item_status));
        assertTrue(updateTime().getText().toString().matches("Updated \\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageRefresh).getVisibility());

        backend.data().getJSONArray("vehicles").put(new JSONObject().put("id", 105).put("name", "Foxtrot Van").put("user_id", 16));
        // Blanking the update time and resetting changedView means the checks below can only pass
        // if the refresh click itself rewrote both.
        updateTime().setText("");
        Host.changedView = 0;
        widget.findViewById(R.id.imageRefresh).performClick();
        shadowOf(getMainLooper()).idle();
        // The refresh must notify the list view, which makes Host reload the factory and pick up
        // the fifth vehicle.
        assertEquals(R.id.list_view, Host.changedView);
        assertEquals(5, Host.factory.getCount());
        assertEquals("Foxtrot Van", row(4, R.id.widget_item_name));
        assertTrue(updateTime().getText().toString().startsWith("Updated "));

        // Clearing the app's preferences drops the login, and after that a refresh loads an empty
        // list.
        context().getSharedPreferences("calratra", 0).edit().clear().commit();
        widget.findViewById(R.id.imageRefresh).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, Host.factory.getCount());
    }

    @Test
    public void enabledWidgetIsUpdatedOnSchedule() throws Exception {
        loggedIn();
        placeWidget();
        ComponentName provider = new ComponentName(context(), NewAppWidget.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));

        // Enabling the provider schedules exactly one repeating alarm with a 60000 ms interval.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        shadowOf(getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(60 * 1000, scheduled.get(0).getIntervalMs());

        // Removing the first vehicle and firing the alarm must reload the list, leaving three rows
        // with the second vehicle at the top.
        backend.data().getJSONArray("vehicles").remove(0);
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, Host.factory.getCount());
        assertEquals("Bravo Truck", row(0, R.id.widget_item_name));

        // Disabling the provider cancels the scheduled alarm.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        shadowOf(getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
