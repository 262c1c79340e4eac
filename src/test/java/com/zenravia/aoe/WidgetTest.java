package com.zenravia.aoe;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.zenravia.aoe.notifications.Nli;
import com.zenravia.aoe.widgets.NotiWidgetProvider;

import d5.WidgetViewsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WidgetViewsFactory rows() {
        WidgetViewsFactory factory = new WidgetViewsFactory(app);
        factory.onDataSetChanged();
        return factory;
    }

    @Test
    public void widgetListsNotificationsAndDropsRemovedOnes() throws Exception {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(NotiWidgetProvider.class, R.layout.noti_widget);
        Nli nli = NliTest.bindNli();
        StatusBarNotification a = NliTest.post(nli, "com.chat", "Alice", "Hello", 0);
        StatusBarNotification b = NliTest.post(nli, "com.mail", "Bob", "Invoice", 0);
        WidgetViewsFactory factory = rows();
        assertEquals(2, factory.getCount());
        nli.onNotificationRemoved(a, nli.getCurrentRanking(), NotificationListenerService.REASON_CANCEL);
        shadowOf(Looper.getMainLooper()).idle();
        factory = rows();
        assertEquals(1, factory.getCount());
        TextView title = (TextView) factory.getViewAt(0).apply(app, null).findViewById(R.id.noti_title);
        assertEquals("Bob", title.getText().toString());

        // a row's click: the provider's TOOLS_CONTROLLER template filled in by the row opens it
        app.sendBroadcast(new Intent("com.zenravia.aoe.TOOLS_CONTROLLER").setPackage(app.getPackageName())
                .putExtra("notification_intent", true).putExtra("noti_key", b.getKey()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app://com.mail", shadowOf(app).getNextStartedActivity().getDataString());

        app.sendBroadcast(new Intent(app, NotiWidgetProvider.class).setAction("clear_all"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows().getCount());
    }

    /** A download's progress notification reaches the widget, and again when it is posted after its removal. */
    @Test
    public void progressNotificationReachesWidgetAfterItsRemovalToo() throws Exception {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(NotiWidgetProvider.class, R.layout.noti_widget);
        Nli nli = NliTest.bindNli();
        StatusBarNotification download = NliTest.post(nli, "com.files", "Download", "photo.jpg", 0, 100);
        assertEquals(1, rows().getCount());
        nli.onNotificationRemoved(download, nli.getCurrentRanking(), NotificationListenerService.REASON_CANCEL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows().getCount());
        NliTest.post(nli, "com.files", "Download", "photo.jpg", 0, 100);
        assertEquals(1, rows().getCount());
    }
}
