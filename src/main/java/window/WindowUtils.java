/*
 * The screens' window helpers, one class for the names R8 spread them under: setupWindow lays
 * the window out edge to edge (each screen then pads its container through InsetsListener), and
 * the cutout and battery-optimisation reads. It also holds resourceLookup, the settings reader
 * that SettingsManager's getters go through; the app installs it at start.
 */
package window;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.view.WindowCompat;

import java.util.List;

import config.ResourceLookup;

public final class WindowUtils {

    public static ResourceLookup resourceLookup;

    private WindowUtils() {}

    public static void setupWindow(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    public static DisplayCutout getCutout(WindowInsets insets) {
        return insets.getDisplayCutout();
    }

    public static List<Rect> getCutoutRects(DisplayCutout cutout) {
        return cutout.getBoundingRects();
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
