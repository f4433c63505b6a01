/*
 * Drives the today widget: onUpdate gives each widget instance a list backed by WidgetTodayService
 * and a click template that broadcasts back to this provider. When a row is tapped, the row's
 * fill-in extras arrive in onReceive, which opens the matching task or event screen with its
 * parent back stack. onReceive passes every broadcast to the base class first, so standard widget
 * updates still reach onUpdate.
 */
package com.bratavo.me.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.task.TaskActivity;

public class WidgetTodayProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each widget id gets its own views so that the service intent can carry that id.
            RemoteViews widgetView = createWidgetViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews createWidgetViews(Context context, int appWidgetId) {
        // Build the widget update for today
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_today);

        //Set intent for remoteListView
        Intent serviceIntent = new Intent(context, WidgetTodayService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI into its data makes intents for different widget ids
        // unequal, since intent equality ignores extras; without it the system could share one
        // list factory among all widgets.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.lstToday, serviceIntent);
        // When the adapter reports no rows, empty_view is shown in place of the list.
        widgetView.setEmptyView(R.id.lstToday, R.id.empty_view);

        Intent itemClickIntent = new Intent(context, WidgetTodayProvider.class);
        itemClickIntent.setAction("com.bratavo.me.widget.today.item.click");
        itemClickIntent.setData(Uri.parse(itemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context,
                0, itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Rows in a collection widget cannot hold their own pending intents, so this template is
        // combined with each row's fill-in intent, which adds ITEM and either TASK or EVENT.
        widgetView.setPendingIntentTemplate(R.id.lstToday, onClickPendingIntent);

        return widgetView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        ComponentName widgetTodayComponent = new ComponentName(context, WidgetTodayProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetTodayComponent);

        // Nothing is handled when no instance of this widget is placed.
        if (appWidgetIds == null || appWidgetIds.length == 0) return;

        if (intent.getAction().equals("com.bratavo.me.widget.today.item.click")) {
            final int item = intent.getIntExtra("ITEM", 0);
            // ITEM 0 is the default for a missing extra and is ignored; 3 opens an event and 2
            // opens a task.
            if (item != 0) {
                if (item == 3) {
                    HTEvent event = intent.getParcelableExtra("EVENT");
                    Intent detail = EventActivity.createIntent(context, event);
                    // Building the stack from the activity's declared parents makes Back lead into
                    // the app's parent screen rather than straight out of the app.
                    PendingIntent viewPendingIntent = TaskStackBuilder.create(context)
                            .addNextIntentWithParentStack(detail)
                            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        viewPendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else if (item == 2) {
                    HTTask task = intent.getParcelableExtra("TASK");
                    Intent detail = TaskActivity.createIntent(context, task);
                    PendingIntent viewPendingIntent = TaskStackBuilder.create(context)
                            .addNextIntentWithParentStack(detail)
                            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        viewPendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
