/*
 * Settings observer of lock.as (its settingsObserver field): on a change of an observed setting it
 * asks the service to reload its settings (message 200). The service creates it but registers it
 * nowhere.
 */
package tasks;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.zenravia.aoe.lock.as;

public final class ServiceWatcher extends ContentObserver {
    public final as service;

    public ServiceWatcher(as service) {
        super(new Handler(Looper.getMainLooper()));
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        service.messageHandler.sendEmptyMessage(200);
    }
}
