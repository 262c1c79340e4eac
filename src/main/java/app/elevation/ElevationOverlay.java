/*
 * Adjusts a color for elevation by layering a theme overlay color over it, using values resolved
 * once from the theme and the display. The constructor reads the enable flag, the overlay, accent
 * and surface colors, and the display density; compositeOverlay uses them on every call, so a
 * theme change needs a new instance.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import com.zenravia.aoe.R;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

import androidx.core.graphics.ColorUtils;

public final class ElevationOverlay {
    // Alpha applied to the accent color when it is layered over the overlay.
    public static final int ACCENT_OVERLAY_ALPHA = (int) Math.round(5.1000000000000005);
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int overlayAccentColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlay(Context ctx) {
        this.overlayEnabled = MaterialAttributes.resolveBoolean(ctx, R.attr.elevationOverlayEnabled, false);
        // Each unresolved color attribute falls back to 0, and an accent of 0 later disables the
        // accent layer.
        Integer ol = MaterialColors.getColorOrNull(ctx, R.attr.elevationOverlayColor);
        this.overlayColor = ol != null ? ol : 0;
        Integer aco = MaterialColors.getColorOrNull(ctx, R.attr.elevationOverlayAccentColor);
        this.overlayAccentColor = aco != null ? aco : 0;
        Integer col = MaterialColors.getColorOrNull(ctx, R.attr.colorSurface);
        this.surfaceColor = col != null ? col : 0;
        this.displayDensity = ctx.getResources().getDisplayMetrics().density;
    }

    public final int compositeOverlay(int color, float elev) {
        if (!this.overlayEnabled) {
            return color;
        }
        // Only colors whose opaque form equals the surface color are tinted; any other color comes
        // back untouched.
        if (ColorUtils.setAlphaComponent(color, 255) != this.surfaceColor) {
            return color;
        }
        // Overlay strength grows logarithmically with the elevation in dp, capped at 1.
        float ovmult = (this.displayDensity <= 0.0f || elev <= 0.0f) ? 0.0f : Math.min((((4.5f * ((float) Math.log1p(elev / this.displayDensity))) + ((float) 2.0d)) / 100.0f), 1.0f);
        int s = Color.alpha(color);
        int r = ColorUtils.setAlphaComponent(color, 255);
        int over = MaterialColors.layer(r, this.overlayColor, ovmult);
        if (ovmult > 0.0f && this.overlayAccentColor != 0) {
            int colan = ColorUtils.setAlphaComponent(this.overlayAccentColor, ACCENT_OVERLAY_ALPHA);
            over = ColorUtils.compositeColors(colan, over);
        }
        // The blend ran on the opaque color, so the caller's original alpha is put back here.
        return ColorUtils.setAlphaComponent(over, s);
    }
}
