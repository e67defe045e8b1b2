/*
 * Runs a home-screen widget that shows a list filled by ListViewWidgetService, a refresh image and
 * an "Updated" time stamp. onUpdate binds each widget's list to that service, makes list items
 * open MainActivity and makes the refresh image fire the PendingIntent from Util.getAlarmIntent.
 * onReceive handles broadcasts that show or hide the refresh image, stamp the current time or
 * re-query the list, and applies each one to every placed instance of this provider. onEnabled and
 * onDisabled start and stop periodic updates through Util when the first instance is added and the
 * last one removed.
 */
package com.calratra.ambitpro.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.calratra.ambitprogps.MainActivity;
import com.calratra.ambitpro.R;
import com.calratra.ambitpro.services.ListViewWidgetService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */

public class NewAppWidget extends AppWidgetProvider {

    public static final String EXTRA_ITEM="com.example.widgetdev.EXTRA_ITEM";
    /**
     * Custom actions matched in onReceive; the show and hide actions toggle the imageRefresh view
     * on every instance.
     */
    public static final String SHOW_REFRESH_BUTTON_ACTION="com.example.widgetdev.widgettest.NewAppWidget.SHOW_REF_BUTTON";
    public static final String HIDE_REFRESH_BUTTON_ACTION="com.example.widgetdev.widgettest.NewAppWidget.HIDE_REF_BUTTON";
    /**
     * This is the platform's own update action, so besides the data refresh below, super.onReceive
     * also treats the same broadcast as a normal widget update.
     */
    public static final String UPDATE_LIST_ACTION="android.appwidget.action.APPWIDGET_UPDATE";
    public static final String UPDATE_TIME_ACTION="com.example.widgetdev.widgettest.NewAppWidget.UPDATE_TIME";




    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        // The checks are separate ifs rather than else-ifs, but the action strings all differ, so
        // at most one branch runs per broadcast.
        if(intent.getAction().equals(HIDE_REFRESH_BUTTON_ACTION)){

            ComponentName cn = new ComponentName(context, NewAppWidget.class);

            // Returns every placed instance of this provider; with none placed the array is empty
            // and the loop does nothing.
            int[] ids = mgr.getAppWidgetIds(cn);
            for(int id : ids){
                hideButton(context, mgr, id);
            }

        }

        if(intent.getAction().equals(SHOW_REFRESH_BUTTON_ACTION)) {

            ComponentName cn = new ComponentName(context, NewAppWidget.class);

            int[] ids = mgr.getAppWidgetIds(cn);
            for (int id : ids) {
                showButton(context, mgr, id);
            }
        }

        if(intent.getAction().equals(UPDATE_LIST_ACTION)) {

            ComponentName cn = new ComponentName(context, NewAppWidget.class);
            int[] ids = mgr.getAppWidgetIds(cn);
            Log.e("received", intent.getAction());
            // Makes each widget's remote list adapter fetch its data again, without rebuilding the
            // rest of the layout.
            mgr.notifyAppWidgetViewDataChanged(ids, R.id.list_view);
        }

        if(intent.getAction().equals(UPDATE_TIME_ACTION)){
            ComponentName cn = new ComponentName(context, NewAppWidget.class);
            int[] ids = mgr.getAppWidgetIds(cn);
            for (int id : ids) {
                updateAppWidgetTime(context, mgr, id);
            }
        }

        // Lets the base class route the standard lifecycle broadcasts (update, enabled, disabled,
        // deleted) to the on* callbacks below.
        super.onReceive(context, intent);
    }

    static void hideButton(Context context, AppWidgetManager appWidgetManager,int id){
        // Builds RemoteViews that carry only the visibility change and pushes them to the one
        // widget id.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        remoteViews.setViewVisibility(R.id.imageRefresh, View.GONE);
        appWidgetManager.updateAppWidget(id, remoteViews);
    }

    static void showButton(Context context, AppWidgetManager appWidgetManager,int id){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        remoteViews.setViewVisibility(R.id.imageRefresh, View.VISIBLE);
        appWidgetManager.updateAppWidget(id,remoteViews);
    }

    static void updateAppWidgetTime(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);


        // Uses the default locale and time zone, so 5 March at 14:07 is shown as "Updated 05/03
        // 14:07".
        String time = new SimpleDateFormat("dd/MM HH:mm").format(new Date());
        views.setTextViewText(R.id.update_time, "Updated "+time);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {

        // For each widget: bind the list adapter service, click handlers and empty view,
        // then push the views to the AppWidgetManager.
        Log.e("trace: ", "onUpdate called");
        for (int i=0; i< appWidgetIds.length; i++) {

            // Each widget gets its own service intent, carrying its id as an extra.
            Intent serviceIntent = new Intent(context, ListViewWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intent matching ignores extras, so writing the intent's own URI into its data makes
            // each widget's intent distinct; without this, all widgets would share one list
            // factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));



            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
            widget.setRemoteAdapter(appWidgetIds[i], R.id.list_view, serviceIntent);


            Intent clickIntentTemplate = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent for all
            // widgets; each list row supplies the details through its fill-in intent.
            PendingIntent clickPendingIntentTemplate = PendingIntent.getActivity(context,0,clickIntentTemplate,PendingIntent.FLAG_UPDATE_CURRENT);
            widget.setPendingIntentTemplate(R.id.list_view, clickPendingIntentTemplate);
            widget.setOnClickPendingIntent(R.id.imageRefresh,
                    Util.getAlarmIntent(context));
            // The empty_view is shown in place of the list while the adapter has no items.
            widget.setEmptyView(R.id.list_view, R.id.empty_view);

            appWidgetManager.updateAppWidget(appWidgetIds[i], widget);

        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

    @Override
    public void onEnabled(Context context) {
            // Called when the first instance of the widget is placed.
            Util.scheduleUpdate(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed.
        Util.clearUpdate(context);
    }
}
