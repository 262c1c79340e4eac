/*
 * The companion-app buttons of SaTools, each opening its store listing: 0 Peek, 1 Notiguy,
 * 2 Notch Touch, 3 AOE Lite.
 */
package com.zenravia.aoe.ui;

import android.view.View;

public final class ToolButtonClickListener implements View.OnClickListener {
    public final SaTools activity;
    public final int kind;

    public ToolButtonClickListener(SaTools activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // kind is fixed when the listener is built, so each button gets its own listener and opens
        // one store listing.
        switch (kind) {
            case 0:
                activity.openStoreListing("com.notification.aod");
                break;
            case 1:
                activity.openStoreListing("com.dynamic.notifications");
                break;
            case 2:
                activity.openStoreListing("com.notch.touch");
                break;
            // Any kind other than 0, 1 or 2 lands here, so kind 3 and any other value open the
            // lite app's listing.
            default:
                activity.openStoreListing("com.zenravia.aoelite");
        }
    }
}
