/*
 * Runs submitted tasks by posting them to an Android Handler, by default one built on the main
 * looper. The mode chosen at construction decides whether a refused post is reported as an error.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class MainThreadExecutor implements Executor {
    public final Handler handler;
    public final int mode;

    /**
     * The no-argument form uses mode 2, so execute always takes the default branch.
     */
    public MainThreadExecutor() {
        this.mode = 2;
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);
        Looper.getMainLooper();
    }

    public MainThreadExecutor(Handler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable r) {
        switch (mode) {
            case 0: {
                // getClass() makes a null task fail with a NullPointerException before anything is
                // posted.
                r.getClass();
                Handler h = this.handler;
                // Handler.post returns false when its looper is quitting, and that case becomes a
                // RejectedExecutionException instead of a silently dropped task.
                if (!h.post(r)) {
                    throw new RejectedExecutionException(h + " is shutting down");
                }
                return;
            }

            case 1: {
                r.getClass();
                Handler h = this.handler;
                if (!h.post(r)) {
                    throw new RejectedExecutionException(h + " is shutting down");
                }
                return;
            }

            // This branch does not check the post result.
            default:
                this.handler.post(r);
                return;
        }
    }

}
