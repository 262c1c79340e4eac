/*
 * The emoji edge-lighting preview of the intro's emoji page: over a light scrim (alpha), the
 * chosen emoji runs round the four edges of root at the given size (thickness, px), one lap per
 * duration ms, with speed emojis per edge. detach removes it again.
 */
package lottie;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public final class LottieOverlay {
    public View view;
    /**
     * These references are kept only so that detach can cancel and remove them.
     */
    public ValueAnimator animator;

    public void show(Activity activity, ViewGroup root, String text, int thickness, float alpha, int speed, long duration) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(thickness);
        paint.setTextAlign(Paint.Align.CENTER);
        // alpha runs from 0 to 1 and is scaled to 0–255; for example, 0.4 gives 102, a translucent
        // black.
        final int scrim = Color.argb((int) (alpha * 255), 0, 0, 0);
        // The one-element array gives the draw code and the update listener one shared, mutable
        // phase.
        final float[] phase = new float[1];
        view = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(scrim);
                // Inseting the width and height by thickness keeps the last emoji box inside the
                // view.
                int w = getWidth() - thickness, h = getHeight() - thickness;
                float perimeter = 2f * (w + h);
                // A view that is not yet laid out, or is smaller than thickness, draws only the
                // scrim.
                if (perimeter <= 0) return;
                int count = speed * 4;
                for (int i = 0; i < count; i++) {
                    // The emojis sit evenly every 1/count of a lap. For example, with phase 0.1, i
                    // = 1 and count 8, d = 0.225 of the perimeter.
                    float d = ((phase[0] + (float) i / count) % 1f) * perimeter;
                    float x, y;
                    // The path goes clockwise: the top edge from left to right, the right edge
                    // downward, the bottom edge from right to left, and the left edge upward.
                    if (d < w) { x = d; y = 0; }
                    else if (d < w + h) { x = w; y = d - w; }
                    else if (d < 2 * w + h) { x = w - (d - w - h); y = h; }
                    else { x = 0; y = h - (d - 2 * w - h); }
                    // Centre alignment and a baseline at 0.85 of thickness place each glyph inside
                    // its thickness-sized box.
                    canvas.drawText(text, x + thickness / 2f, y + thickness * 0.85f, paint);
                }
            }
        };
        // Not being clickable lets touches pass through to the page below.
        view.setClickable(false);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        // The animation repeats forever, and each repeat is one lap as phase runs from 0 to 1.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            phase[0] = (float) a.getAnimatedValue();
            view.invalidate();
        });
        animator.start();
    }

    public void detach(ViewGroup root) {
        // The null checks allow detach before show.
        if (animator != null) animator.cancel();
        if (view != null) root.removeView(view);
    }
}
