/*
 * Outline with rounded corners for a clipped view. kind 1: the radius is the cornerRadius of the
 * WallpaperAdapter given as owner, so the animation previews match the screen's corners.
 */
package outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.ui.picker.WallpaperAdapter;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final Object owner;

    public RoundOutlineProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ((WallpaperAdapter) owner).cornerRadius);
    }
}
