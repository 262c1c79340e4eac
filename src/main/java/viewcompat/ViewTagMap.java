/*
 * The static view map that the screens read (under tags/map) right before they set an insets
 * listener; R8 left that read of ViewCompat's map in place. Nothing is stored in it.
 */
package viewcompat;

import java.util.WeakHashMap;

public final class ViewTagMap {
    public static final WeakHashMap tags = new WeakHashMap();
    public static final WeakHashMap map = tags;

    private ViewTagMap() {}
}
