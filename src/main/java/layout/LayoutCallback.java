/*
 * Insets listener of As's container (kind 3): the window is full screen, so the header
 * (expanded layout) is padded by the system bars and the cutout to stay clear of them, while the
 * preview under it keeps the whole screen.
 */
package layout;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class LayoutCallback implements OnApplyWindowInsetsListener {
    public final Activity activity;
    public final int kind;
    public final View expandedLayout;

    public LayoutCallback(Activity activity, int kind, View expandedLayout) {
        this.activity = activity;
        this.kind = kind;
        this.expandedLayout = expandedLayout;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        expandedLayout.setPadding(bars.left, bars.top, bars.right, 0);
        return insets;
    }
}
