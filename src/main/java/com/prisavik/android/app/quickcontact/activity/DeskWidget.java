/*
 * A home-screen widget with four buttons, each of which starts EntryPointActivity with its own
 * action string. onUpdate builds one RemoteViews, binds a PendingIntent to each button, and
 * applies the result to every widget id it receives.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.movester.quickcontact.R;
import com.prisavik.android.app.quickcontact.EntryPointActivity;

public class DeskWidget extends AppWidgetProvider {

    private static String contactsAction = "com.prisavik.android.app.quickcontact.contactsAction";

    private static String callAction = "com.prisavik.android.app.quickcontact.callAction";

    private static String starredAction = "com.prisavik.android.app.quickcontact.starredAction";

    private static String contactGroupAction = "com.prisavik.android.app.quickcontact.contactGroupAction";

    /**
     * The request code and flags are both 0, but each Intent carries its own action. Because the
     * action takes part in PendingIntent matching, the four intents stay separate and do not
     * replace one another.
     */
    private static PendingIntent createPendingIntent(String action,
            Context context) {
        // start EntryPointActivity with the given action
        Intent intent = new Intent(action, null, context,EntryPointActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        return pendingIntent;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.desk_widget);

        views.setOnClickPendingIntent(R.id.button_contacts, createPendingIntent(
                contactsAction, context));

        views.setOnClickPendingIntent(R.id.button_dialer, createPendingIntent(
                callAction, context));

        views.setOnClickPendingIntent(R.id.button_favorite,
                createPendingIntent(starredAction, context));

        views.setOnClickPendingIntent(R.id.button_group, createPendingIntent(
                contactGroupAction, context));

        // Applies the same views to all widget ids in a single call.
        appWidgetManager.updateAppWidget(appWidgetIds, views);

    }

}
