/*
 * Home-screen widget listing recent notifications, fed by broadcasts that carry notification
 * extras. onReceive keeps each added notification in MMKV under its key, caps the set of current
 * keys at ten, and removes an entry when a removal broadcast arrives; clear_all empties
 * everything. onUpdate binds each widget's list to WidgetService, shows the clear button or the
 * empty placeholder from that key set, and sets the click templates. Enable, option-change and
 * delete broadcasts also post event 100101 through EventCenter.
 */
package com.zenravia.aoe.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import v4.EventCenter;

public class NotiWidgetProvider extends AppWidgetProvider {

    // Method to send an update event
    public static void sendUpdateEvent(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("widget_id", 0);
        EventCenter.getInstance().context = context.getApplicationContext();
        EventCenter.getInstance().sendEvent(100101, bundle);
    }

    // Method to clear notifications
    public final void clearNotifications(Context context, boolean doUpdate) {
        MMKV mmkv = MMKV.defaultMMKV();
        // The set lists each key that has a currentNotification_ record, so those records are
        // deleted first and then the set is emptied.
        Set<String> currentPacksSet = mmkv.getStringSet("currentNotificationsPacksSetNews", new HashSet<>());

        for (String pack : currentPacksSet) {
            mmkv.remove("currentNotification_" + pack);
        }

        mmkv.putStringSet("currentNotificationsPacksSetNews", new HashSet<>());
        // false skips the widget refresh, used when the last widget has been deleted.
        if (doUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, NotiWidgetProvider.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(widget);
            this.onUpdate(context, appWidgetManager, widgetIds);
        }
    }

    // Method to handle the widget update
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int length = appWidgetIds.length;
        Intent intent;
        RemoteViews views;
        MMKV mmkv = MMKV.defaultMMKV();

        for (int i = 0; i < length; i++) {
            int appWidgetId = appWidgetIds[i];
            intent = new Intent(context, WidgetService.class);
            Random random = new Random();
            int noti_id_jk = random.nextInt(10000);
            intent.putExtra("noti_id_jk", noti_id_jk);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            Uri data = Uri.parse(("widget://id/" + appWidgetId) + "/" + noti_id_jk);
            intent.setData(data);
            views = new RemoteViews(context.getPackageName(), R.layout.noti_widget);
            views.setRemoteAdapter(R.id.noti_list, intent);

            // Read once per widget, so every widget reflects the same stored state.
            Set<String> packSet = mmkv.getStringSet("currentNotificationsPacksSetNews", new HashSet<>());

            // Set the visibility of clear_all and no-new elements based on the stored notification keys
            if (packSet.isEmpty()) {
                views.setViewVisibility(R.id.clear_all, View.GONE);  // Hide clear_all when the set is empty
                views.setViewVisibility(R.id.nonew, View.VISIBLE);   // Show the "no new" view
            } else {
                views.setViewVisibility(R.id.clear_all, View.VISIBLE); // Show clear_all when the set is not empty
                views.setViewVisibility(R.id.nonew, View.GONE);        // Hide the "no new" view

                // The clear button broadcasts clear_all back to this provider, which onReceive
                // routes to clearNotifications with a refresh.
                Intent SwipeIntent = new Intent(context, getClass());
                SwipeIntent.setAction("clear_all");
                int requestCode = 0;
                int flags = 0;
                // FLAG_IMMUTABLE exists only from API 23; older devices use no flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags = PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent swipeActionPendingIntent = PendingIntent
                        .getBroadcast(context, requestCode, SwipeIntent, flags);
                views.setOnClickPendingIntent(R.id.clear_all, swipeActionPendingIntent);
            }

            // Create a pending intent template for list item clicks
            Intent intent1 = new Intent("com.zenravia.aoe.TOOLS_CONTROLLER");
            intent1.putExtra("notification_intent", true);
            intent1.setPackage("com.zenravia.aoe");
            int requestCode = 0;
            int flags = 0;
            // From API 31 a template must be mutable so each row's fill-in intent can add its
            // extras before the broadcast goes out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent itemPIntent =  PendingIntent.getBroadcast(context, requestCode, intent1,
                            flags);
            views.setPendingIntentTemplate(R.id.noti_list, itemPIntent);

            // Update the widget
            try {
                // Errors from the widget host are swallowed per widget so the remaining widgets
                // still update.
                appWidgetManager.updateAppWidget(appWidgetId, views);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.noti_list);
            } catch (Exception ignored) {}
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // Method to handle broadcasts
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Branches are checked in order, so an intent with a widget action is never handled as a
        // notification, even if it carries noti.
        if ("clear_all".equals(intent.getAction())) {
            clearNotifications(context, true);
        }else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
            sendUpdateEvent(context);
        }else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction())) {
            sendUpdateEvent(context);
        }else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            sendUpdateEvent(context);

            // If no widgets remain, clear notifications
            int[] ids = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(
                    new ComponentName(context.getApplicationContext(), NotiWidgetProvider.class));
            if (ids.length == 0) {
                clearNotifications(context, false);
            }
        } else if (intent.hasExtra("noti")) {
            // A missing noti_added counts as an addition; a present one is read with default
            // false.
            boolean noti_added = true;
            String _id = "";
            String uniqueKey = "";
            if(intent.hasExtra("noti_added")){
                noti_added = intent.getBooleanExtra("noti_added", false);
            }
            if(intent.hasExtra("noti_id")){
                int id = intent.getIntExtra("noti_id", 0);
                // _id becomes the stored record: the fields that are present, in the order id,
                // package, title, text, key, icon, each followed by [#SPLIT#]. E.g. id 5 and
                // package p alone give 5[#SPLIT#]p[#SPLIT#].
                _id += id + "[#SPLIT#]";
            }
            if(intent.hasExtra("noti_pack")){
                String pack = intent.getStringExtra("noti_pack");
                _id += pack + "[#SPLIT#]";
            }
            if(noti_added) {
                String title = "";
                String text = "";
                int icon = 0;

                if(intent.hasExtra("noti_title")){
                    title = intent.getStringExtra("noti_title");
                    _id += title + "[#SPLIT#]";
                }
                if(intent.hasExtra("noti_text")){
                    text = intent.getStringExtra("noti_text");
                    _id += text + "[#SPLIT#]";
                }
                if(intent.hasExtra("noti_key")){
                    uniqueKey = intent.getStringExtra("noti_key");
                    _id += uniqueKey + "[#SPLIT#]";
                }

                if(intent.hasExtra("noti_icon")){
                    icon = intent.getIntExtra("noti_icon", 0);
                    _id += icon + "[#SPLIT#]";
                }

            }else{
                // A removal needs only the key; the partly built _id is not stored.
                if(intent.hasExtra("noti_key")){
                    uniqueKey = intent.getStringExtra("noti_key");
                }
            }
            // Without a non-empty noti_key nothing is stored or removed.
            if(uniqueKey != null && !uniqueKey.isEmpty()) {
                MMKV mmkv = MMKV.defaultMMKV();
                // Retrieve the stored set of notification keys
                try{
                    Set<String> packSet = mmkv.getStringSet("currentNotificationsPacksSetNews", new HashSet<>());

                    boolean updated = false;
                    if (noti_added) {
                        // Check if the set has reached its limit
                        if (packSet.size() < 10) {
                            updated = packSet.add(uniqueKey); // Add if under limit
                        } else {
                            // Drop one existing entry if the set is at limit
                            Iterator<String> iterator = packSet.iterator();
                            if (iterator.hasNext()) {
                                // The key dropped is whichever comes first in the set's iteration
                                // order, together with its stored record.
                                String oldest = iterator.next();
                                iterator.remove();
                                mmkv.remove("currentNotification_" + oldest); // Remove its stored entry as well
                            }
                            updated = packSet.add(uniqueKey); // Add the new entry
                        }
                    } else {
                        updated = packSet.remove(uniqueKey); // Remove from pack set if specified
                    }

                    // Only update the stored packSet if a change was made
                    if (updated) {
                        mmkv.putStringSet("currentNotificationsPacksSetNews", packSet);
                    }

                    // Store or remove the notification entry
                    if (noti_added) {
                        // An addition rewrites the record even when the key was already present,
                        // so a repeated key refreshes its fields.
                        mmkv.putString("currentNotification_" + uniqueKey, _id);
                    } else {
                        mmkv.remove("currentNotification_" + uniqueKey);
                    }
                }catch (Throwable tr){
                    try{
                        // On any error the key set itself is removed, so the next broadcast starts
                        // from an empty set.
                        mmkv.removeValueForKey("currentNotificationsPacksSetNews");
                    }catch (Exception ignored){}
                }
            }

        }

        // The base class still runs for every intent, which dispatches update, enable, delete and
        // option broadcasts to onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }
}
