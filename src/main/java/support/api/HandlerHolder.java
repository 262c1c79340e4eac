/*
 * Keeps one shared holder, built at class load from a new BoundedCache(10) and the main looper;
 * only the cache is stored and exposed.
 */
package support.api;

import android.os.Looper;

import cache.BoundedCache;

public final class HandlerHolder {
    public static final HandlerHolder instance;
    public final BoundedCache cache;

    static {
        instance = new HandlerHolder(new BoundedCache(10), Looper.getMainLooper());
    }

    // The looper is accepted but not kept.
    public HandlerHolder(BoundedCache cache, Looper looper) {
        this.cache = cache;
    }
}
