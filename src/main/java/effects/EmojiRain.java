/*
 * Emoji rain over Ma: every spawnInterval ms up to spawnFrequency emoji TextViews of the given
 * size start above the top edge at random x and fall past the bottom, with at most
 * spawnFrequency / density of them on screen; detach stops it and removes them.
 */
package effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public final class EmojiRain {
    public boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This tracks the live drops, both for the on-screen cap and so that detach can remove them.
     */
    public final ArrayList<View> drops = new ArrayList<>();
    public final Random random = new Random();
    public Runnable spawner;

    public final void start(final Activity activity, final ViewGroup parent, final String emoji, final int sizePx,
                            final float density, final int spawnFrequency, final long spawnInterval) {
        running = true;
        // For example, spawnFrequency 10 and density 2.5 give 4. A density above spawnFrequency
        // truncates to 0 and is raised to 1. A density of 0 gives Infinity, which casts to
        // Integer.MAX_VALUE, so there is effectively no cap.
        final int maxDrops = Math.max(1, (int) (spawnFrequency / density));
        spawner = new Runnable() {
            @Override
            public void run() {
                // Once detach clears running, a tick that still runs neither spawns nor re-posts
                // itself.
                if (!running) return;
                // Before layout the parent reports 0, so the display size stands in for it.
                int width = parent.getWidth() > 0 ? parent.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
                int height = parent.getHeight() > 0 ? parent.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
                // Both limits apply: at most spawnFrequency drops per tick, and at most maxDrops
                // drops alive in total.
                for (int i = 0; i < spawnFrequency && drops.size() < maxDrops; i++) {
                    final TextView drop = new TextView(activity);
                    drop.setText(emoji);
                    // The text is sized at 80% of the sizePx box so the glyph fits inside its
                    // square.
                    drop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx * 0.8f);
                    // x lies in [0, width - sizePx) so the whole drop stays inside. Math.max keeps
                    // the bound positive, because nextInt rejects 0.
                    drop.setX(random.nextInt(Math.max(1, width - sizePx)));
                    drop.setY(-sizePx);
                    parent.addView(drop, new ViewGroup.LayoutParams(sizePx, sizePx));
                    drops.add(drop);
                    ObjectAnimator fall = ObjectAnimator.ofFloat(drop, View.TRANSLATION_Y, -sizePx, height + sizePx);
                    fall.setInterpolator(new LinearInterpolator());
                    // Each fall lasts 3000–5999 ms, so drops of one tick spread out as they fall.
                    fall.setDuration(3000 + random.nextInt(3000));
                    // The tag keeps the animator so that detach can cancel it.
                    drop.setTag(fall);
                    fall.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // onAnimationEnd also fires on cancel, so a drop is removed from the
                            // view and from the list whether it lands or is stopped.
                            parent.removeView(drop);
                            drops.remove(drop);
                        }
                    });
                    fall.start();
                }
                // Re-posting makes the spawner periodic until detach.
                handler.postDelayed(this, spawnInterval);
            }
        };
        handler.post(spawner);
    }

    public final void detach(ViewGroup parent) {
        running = false;
        // The handler belongs to this instance, so clearing all of its callbacks drops only the
        // pending spawner.
        handler.removeCallbacksAndMessages(null);
        // The loop goes over a copy because cancelling runs onAnimationEnd, which removes entries
        // from drops.
        for (View drop : new ArrayList<>(drops)) {
            drop.animate().cancel();
            if (drop.getTag() instanceof Animator) ((Animator) drop.getTag()).cancel();
            parent.removeView(drop);
        }
        // The list is emptied even for drops whose listener already removed them.
        drops.clear();
    }
}
