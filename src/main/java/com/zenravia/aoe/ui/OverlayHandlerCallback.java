/*
 * Handler callback of Eo2's main-looper handler (kind 1): message 0 ends the lighting when its
 * time is over, message 1 is the lightingMode 1 step that stops the animation after 1800 ms,
 * and message -1 is the debounced redraw that (re)starts the animators.
 */
package com.zenravia.aoe.ui;

import android.os.Handler;
import android.os.Message;

import com.zenravia.aoe.ui.v.Eo2;

public final class OverlayHandlerCallback implements Handler.Callback {
    public final Eo2 view;
    public final int kind;

    public OverlayHandlerCallback(Eo2 view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                view.hideEffect();
                return true;
            case 1:
                view.pauseAnimations();
                return true;
            case -1:
                view.resumeAnimations();
                return true;
            default:
                return false;
        }
    }
}
