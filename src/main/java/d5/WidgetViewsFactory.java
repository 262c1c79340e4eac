/*
 * Rows of the notifications widget (WidgetService): one per key in the MMKV set
 * currentNotificationsPacksSetNews, read from currentNotification_<key> as written by
 * NotiWidgetProvider: id, package, title, text, key and small-icon id joined by [#SPLIT#]. A row's
 * click fills the provider's TOOLS_CONTROLLER template with notification_intent and noti_key.
 */
package d5;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    public final ArrayList<String[]> rows = new ArrayList<>();

    public WidgetViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final void onDataSetChanged() {
        // The list is cleared first so that each reload replaces the rows instead of adding to
        // them.
        rows.clear();
        MMKV mmkv = MMKV.defaultMMKV();
        // The order of the rows follows the iteration order of the stored set, so it can change
        // between reloads.
        Set<String> keys = mmkv.getStringSet("currentNotificationsPacksSetNews", new HashSet<>());
        for (String key : keys) {
            String entry = mmkv.getString("currentNotification_" + key, null);
            // A key in the set with no stored entry is skipped, so getCount can be smaller than
            // the set.
            if (entry != null) {
                // The limit of -1 keeps trailing empty fields. For example,
                // "7[#SPLIT#]pkg[#SPLIT#]T[#SPLIT#][#SPLIT#]k[#SPLIT#]" gives six fields, ending
                // in an empty text and an empty icon, instead of being cut down to five.
                rows.add(entry.split("\\[#SPLIT#\\]", -1));
            }
        }
    }

    @Override
    public final void onDestroy() {
        rows.clear();
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final RemoteViews getViewAt(int position) {
        String[] row = rows.get(position);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.noti_widget_item);
        // The length checks let a short row render with empty text instead of throwing.
        views.setTextViewText(R.id.noti_title, row.length > 2 ? row[2] : "");
        views.setTextViewText(R.id.noti_text, row.length > 3 ? row[3] : "");
        int icon = 0;
        try {
            // row[5] is not length-checked. A missing field or a non-numeric one lands in the
            // catch, which leaves icon at 0 and so gives the default icon.
            icon = Integer.parseInt(row[5]);
        } catch (Exception ignored) {
        }
        if (icon != 0) {
            // The icon id belongs to the posting app, so it is resolved in the resources of the
            // package in row[1].
            views.setImageViewIcon(R.id.noti_icon, Icon.createWithResource(row[1], icon));
        } else {
            views.setImageViewResource(R.id.noti_icon, R.drawable.ic_noty);
        }
        Intent fillIn = new Intent();
        fillIn.putExtra("notification_intent", true);
        fillIn.putExtra("noti_key", row.length > 4 ? row[4] : "");
        // The fill-in is merged into the click template the provider set on the list, so each row
        // only adds its own extras.
        views.setOnClickFillInIntent(R.id.noti_item, fillIn);
        return views;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        // The ids are only positions, and rows can reorder on each reload, so they are not stable.
        return false;
    }
}
