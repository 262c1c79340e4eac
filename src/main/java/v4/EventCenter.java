/*
 * The app's event hand-over to the notification listener: an event code sent here reaches Nli as
 * the NLI message of the same code (100101: the home-screen widgets were added or removed, so Nli
 * recounts them and resends its feed).
 */
package v4;

import android.content.Context;
import android.os.Bundle;

import app.init.SettingsManager;

public final class EventCenter {
    public static final EventCenter instance = new EventCenter();
    public Context context;

    public static EventCenter getInstance() {
        return instance;
    }

    public final void sendEvent(int code, Bundle extras) {
        if (context != null) {
            SettingsManager.getInstance(context).setNliChanged(code);
        }
    }
}
