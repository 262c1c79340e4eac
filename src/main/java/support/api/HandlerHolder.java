/*
 * Keeps one shared holder, built at class load from a new LruCache(10) and the main looper;
 * only the cache is stored and exposed.
 */
package support.api;

import android.os.Looper;
import android.util.LruCache;

public final class HandlerHolder {
    public static final HandlerHolder instance;
    public final LruCache cache;

    static {
        instance = new HandlerHolder(new LruCache(10), Looper.getMainLooper());
    }

    // The looper is accepted but not kept.
    public HandlerHolder(LruCache cache, Looper looper) {
        this.cache = cache;
    }
}
