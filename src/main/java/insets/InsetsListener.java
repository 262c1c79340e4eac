/*
 * The screens' window-insets listeners, merged by R8 into one class; kind tells the screen.
 * Kinds 3 and 4 (Ma's root layout and decor view) take the insets whole, so the full-screen
 * layout spans the bars and the cutout; every other kind pads its container by the system bars
 * and the cutout, so the edge-to-edge content stays clear of them.
 */
package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        switch (kind) {
            case 3:
            case 4:
                return WindowInsetsCompat.CONSUMED;
            default:
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
        }
    }
}
