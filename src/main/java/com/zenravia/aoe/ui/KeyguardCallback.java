/*
 * Outcome of Ma's keyguard dismiss request (closeToGuard): whatever the user did, the cleared
 * screen closes.
 */
package com.zenravia.aoe.ui;

import android.app.KeyguardManager;

public final class KeyguardCallback extends KeyguardManager.KeyguardDismissCallback {
    public final Ma ma;

    public KeyguardCallback(Ma ma) {
        this.ma = ma;
    }

    @Override
    public void onDismissSucceeded() {
        ma.afterPowerButton = false;
        ma.finishApp();
    }

    @Override
    public void onDismissCancelled() {
        ma.finishApp();
    }

    @Override
    public void onDismissError() {
        ma.finishApp();
    }
}
