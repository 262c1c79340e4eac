/*
 * The app's API-29 outline (R8 placed it in this package; it is not Lifecycle's): the system
 * bars of Ma's window get no contrast scrim, so they stay fully transparent over black.
 */
package androidx.lifecycle;

import android.view.Window;

public final class WindowBars {

    public static void prepareNavigationBar(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static void prepareStatusBar(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
