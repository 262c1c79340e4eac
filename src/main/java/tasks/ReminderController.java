/*
 * Runnable that Nli posts on its overlay handler 200 ms after an effect starts (mode 7): it takes
 * away the black backdrop the effect was started on, so only the edge lighting stays drawn.
 */
package tasks;

import com.zenravia.aoe.notifications.Nli;

public final class ReminderController implements Runnable {
    public final int mode;
    public final Object target;

    public ReminderController(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        Nli service = (Nli) target;
        if (service.overlayView != null) {
            service.overlayView.setBackgroundColor(0x00000000);
        }
    }
}
