/*
 * Hands the widget's list a WidgetTodayListProvider built on the application context.
 */
package com.bratavo.me.ui.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTodayService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTodayListProvider(this.getApplicationContext(), intent);
    }
}
