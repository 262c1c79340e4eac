/*
 * API-27 outline: whether the notification listener component has been granted access.
 */
package com.zenravia.aoe.ui;

import android.app.NotificationManager;
import android.content.ComponentName;

public final class NotificationAccessHelper {

    public static boolean hasListenerAccess(NotificationManager notificationManager, ComponentName componentName) {
        return notificationManager.isNotificationListenerAccessGranted(componentName);
    }

    /** API-27 outline of Ma.onCreate: the activity shows over the lock screen. */
    public static void enable(android.app.Activity activity) {
        activity.setShowWhenLocked(true);
    }

    /** API-27 outline of Ma.onCreate: showing the activity turns the screen on. */
    public static void enableListener(android.app.Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
