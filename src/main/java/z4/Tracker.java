/*
 * Refresh after Gdpr returns from a permission screen: tells the services to reload their
 * settings, through the context EventCenter holds.
 */
package z4;

import app.init.SettingsManager;
import v4.EventCenter;

public final class Tracker {

    public static void update() {
        EventCenter center = EventCenter.getInstance();
        if (center.context != null) {
            SettingsManager.getInstance(center.context).setSettingsChanged();
        }
    }
}
