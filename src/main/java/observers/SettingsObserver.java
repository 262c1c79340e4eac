/*
 * Watches the vendor AOD mode and tap settings for Nli; a change reloads Nli's settings (message
 * 200), which re-reads whether the effect can run over AOD.
 */
package observers;

import android.database.ContentObserver;
import android.os.Handler;

import com.zenravia.aoe.notifications.Nli;

public final class SettingsObserver extends ContentObserver {
    public final Nli service;

    public SettingsObserver(Nli service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        service.ensureHandler();
        service.handler.sendEmptyMessage(200);
    }
}
