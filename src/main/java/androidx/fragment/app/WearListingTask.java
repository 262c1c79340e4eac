/*
 * The app's own merged Runnable that R8 placed in this package (not part of the fragment
 * library). Kind 1 is SaWear's "get wear" task: it opens the store listing of the AOE Wear
 * companion on the UI thread.
 */
package androidx.fragment.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenravia.aoe.ui.SaWear;

public final class WearListingTask implements Runnable {
    public final Object owner;
    public final Context context;
    public final SaWear activity;
    public final int kind;

    public WearListingTask(Object owner, Context context, SaWear activity, int kind) {
        this.owner = owner;
        this.context = context;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 1 || activity.isDestroyed()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenravia.aoewear"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.runOnUiThread(() -> {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenravia.aoewear")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
