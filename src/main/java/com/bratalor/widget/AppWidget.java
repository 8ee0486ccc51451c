/*
 * Builds the home-screen widget and wires its two buttons to open AppActivity with a connect or
 * disconnect action. Each update builds one RemoteViews, attaches a PendingIntent per button, then
 * pushes it to every instance of this provider by ComponentName, so appWidgetIds is never read.
 */
package com.bratalor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bratalor.AppActivity;
import com.bratalor.R;

public class AppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        // Create an Intent that asks AppActivity to connect
        Intent connectIntent = new Intent(context, AppActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an AppActivity already in the task receives this intent
        // in onNewIntent, and activities above it are cleared, instead of a new instance starting.
        connectIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        );
        connectIntent.setAction(AppActivity.SHORTCUT_CONNECT);
        // Both PendingIntents use request code 0 yet stay separate because their actions differ;
        // matching compares action, not extras.
        PendingIntent connectPendingIntent = PendingIntent.getActivity(context, 0, connectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent disconnectIntent = new Intent(context, AppActivity.class);
        disconnectIntent.setAction(AppActivity.SHORTCUT_DISCONNECT);
        PendingIntent disconnectPendingIntent = PendingIntent.getActivity(context, 0, disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Attach on-click handlers to the connect and disconnect buttons
        views.setOnClickPendingIntent(R.id.btnWidgetConnct, connectPendingIntent);

        views.setOnClickPendingIntent(R.id.btnWidgetDisconnect, disconnectPendingIntent);

        // Targets all placed instances of this widget class at once.
        ComponentName myWidget = new ComponentName(context, AppWidget.class);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(myWidget, views);
    }

}
