/*
 * Starts profile installation off the calling thread. Kind 0 hands a kind 1 copy of itself to a
 * fresh single-thread executor, and kind 1 performs the write through ProfileWriter with the
 * default diagnostics callback.
 */
package app.profile;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallTask implements Runnable {
    public final Context context;
    public final int kind;

    public ProfileInstallTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LinkedBlockingQueue queue = new LinkedBlockingQueue();
                TimeUnit milli = TimeUnit.MILLISECONDS;
                // With zero core threads and a zero keep-alive, the single worker exits once the
                // queue is empty, so the pool holds no thread after its task finishes.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, milli, queue);
                Context ctx = this.context;
                int static_code = 1;
                executor.execute(new ProfileInstallTask(ctx, static_code));
                return;
            default:
                // This write runs on whichever thread calls run. It reaches the executor's worker
                // thread only when kind 0 scheduled it.
                InstallExecutor installExecutor = new InstallExecutor();
                s4.f_2 diagnostics = ProfileWriter.defaultCallback;
                ProfileWriter.writeProfile(this.context, installExecutor, diagnostics, false);
        }
    }

}
