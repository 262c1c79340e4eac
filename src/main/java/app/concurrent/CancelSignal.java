/*
 * Lets one listener be attached to a cancellation flag. Attaching waits until the locked flag
 * clears, and a listener attached after cancellation is told at once.
 */
package app.concurrent;

import androidx.core.os.CancellationSignal.OnCancelListener;

public final class CancelSignal {
    public boolean locked;
    public boolean canceled;
    public OnCancelListener listener;

    public final void setListener(OnCancelListener listener) {
        boolean cb = false;
        synchronized (this) {
            while (this.locked) {
                try {
                    this.wait();
                } catch (InterruptedException ignored) {
                }
            }
            if (this.listener != listener) {
                this.listener = listener;
                if (this.canceled && listener != null) {
                    cb = true;
                }
            }
        }
        // The callback runs after the monitor is released, so onCancel never runs while this
        // object's lock is held. It fires only when the listener actually changed.
        if (cb) {
            listener.onCancel();
        }
    }
}
