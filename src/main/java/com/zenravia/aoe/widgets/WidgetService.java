/*
 * Supplies the notification widget's list rows: each request gets a new WidgetViewsFactory on the
 * application context, without reading the intent.
 */
package com.zenravia.aoe.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import d5.WidgetViewsFactory;

public class WidgetService extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context context = this.getApplicationContext();
        return new WidgetViewsFactory(context);
    }
}
