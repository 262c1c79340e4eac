/*
 * Handler callbacks (R8 group; kind picks the owner). Kind 1 is the panel handler of lock.as,
 * fed with LAS_CHANGED codes: 10001 (Nli is about to open Ma over the lock screen) puts the
 * service's full-screen panel (dimView with dimParams: turns the screen on and hides the system
 * bars) on screen; 10004 (Ma's proximity sensor is covered) locks the screen with the
 * accessibility global action (API 28+); 0 (two seconds after the screen came on) takes the panel
 * away again.
 */
package callbacks;

import android.accessibilityservice.AccessibilityService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.zenravia.aoe.lock.as;

public final class WindowAttributesHelper implements Handler.Callback {
    public final int kind;
    public final Object owner;

    public WindowAttributesHelper(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        as service = (as) owner;
        switch (msg.what) {
            case 0:
                service.removeDimView();
                return true;
            case 10001:
                if (service.dimView == null || service.dimParams == null) service.addDimView();
                if (!service.dimView.isAttachedToWindow()) {
                    try {
                        ((WindowManager) service.getSystemService(as.WINDOW_SERVICE)).addView(service.dimView, service.dimParams);
                    } catch (Exception ignored) {}
                }
                return true;
            case 10004:
                if (Build.VERSION.SDK_INT >= 28) {
                    service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                }
                return true;
        }
        return true;
    }
}
