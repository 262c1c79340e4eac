/*
 * Touch listener that turns a finger near the edges of a list into scroll speeds. Each down or
 * move event converts the touch position into a delta per axis with computeDelta and stores both
 * deltas in state. If the list can still move in the vertical direction, it starts scrollRunnable,
 * delayed by the tap timeout on the first start. Up or cancel calls updateAnimation. Each array
 * holds one value per axis, index 0 for x and 1 for y, and all of them are fixed in the
 * constructor; only the boolean flags change later.
 */
package app.widget.scroll;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import e0.p0_2;

import app.widget.scroll.a_2;

import java.util.WeakHashMap;

import k.u1_2;

public final class AutoScroller implements View.OnTouchListener {

    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public final int runDelay;
    public final u1_2 listView;
    public final AccelerateInterpolator interpolator;
    public final u1_2 view;
    public final a_2 state;
    public final int edgeMode;
    public c1.l_2 scrollRunnable;
    public boolean enabled;
    public boolean running;
    public boolean animating;
    public boolean touching;
    public boolean scrollStarted;
    public final float[] accelerationScale;
    public final float[] minVelocity;
    public final float[] maxVelocity;
    public final float[] scrollSpeed;
    public final float[] maxScroll;

    public AutoScroller(u1_2 listView) {
        interpolator = new AccelerateInterpolator();
        scrollSpeed = new float[]{0, 0};
        maxScroll = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        accelerationScale = new float[]{0, 0};
        minVelocity = new float[]{0, 0};
        maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.view = listView;
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // Velocity limits are scaled by density and divided by 1000. At density 2.0,
        // (int)(1575*2+0.5) = 3150 gives 3.15 and (int)(315*2+0.5) = 630 gives 0.63.
        final float maxVelocityD = (int) (1575 * density + 0.5f) / 1000F;
        final float minVelocityD = (int) (315 * density + 0.5f) / 1000F;
        maxVelocity[0] = maxVelocity[1] = maxVelocityD;
        minVelocity[0] = minVelocity[1] = minVelocityD;
        // In mode 1, computeEdge returns full strength for a touch outside the view while running
        // is set.
        edgeMode = 1;
        maxScroll[0] = Float.MAX_VALUE;
        maxScroll[1] = Float.MAX_VALUE;
        // The edge zone on each axis is 20% of the view's size, and 1e-3 times the window size
        // gives the target speed.
        float r = 0.2f;
        scrollSpeed[0] = r;
        scrollSpeed[1] = r;
        accelerationScale[0] = 1e-3f;
        accelerationScale[1] = 1e-3f;
        runDelay = tapTimeout;
        state = new a_2();
        state.a = 500;
        state.b = 500;
        state.e = Long.MIN_VALUE;
        state.g = -1;
        state.f = 0;
        // listView is copied from view, so both fields hold the same object.
        this.listView = view;
    }

    /**
     * Bounds value to [min, max], testing max first.
     */
    public static float clamp(float value, float min, float max) {
        return value > max ? max : (value < min ? min : value);
    }

    /**
     * Turns a coordinate into a signed speed. Far-edge strength minus near-edge strength gives a
     * factor, which the accelerate interpolator shapes and which is clamped to [-1, 1]. The factor
     * is then scaled by accelerationScale*windowSize and the result clamped between the min and
     * max velocity. For y with size 1000 and density 2: the zone is 200, and a touch at 950 gives
     * 1-50/200 = 0.75. Squared by the default interpolator that is 0.5625, times a target of
     * 0.001*1000 = 1, so 0.5625, raised to the minimum 0.63.
     */
    public final float computeDelta(float relativeCoord, float size, float windowSize, int axis) {
        float _maxScroll = maxScroll[axis];
        float edgeSize = scrollSpeed[axis] * size;
        // maxScroll is Float.MAX_VALUE, so this clamp only rules out a negative edge size.
        edgeSize = clamp(edgeSize, 0, _maxScroll);
        float ascendingArea = computeEdge(relativeCoord, edgeSize);
        float descendingArea = computeEdge(size - relativeCoord, edgeSize);
        relativeCoord = descendingArea - ascendingArea;
        float scrollFactor;
        if (relativeCoord < 0) {
            scrollFactor = interpolator.getInterpolation(-relativeCoord);
            scrollFactor = clamp(-scrollFactor, -1, 1);
        } else if (relativeCoord > 0) {
            scrollFactor = interpolator.getInterpolation(relativeCoord);
            scrollFactor = clamp(scrollFactor, -1, 1);
        } else {
            scrollFactor = 0;
        }
        // Returning early in the middle band skips the minimum-velocity floor, so a touch away
        // from both edges gives 0 and not 0.63.
        if (scrollFactor == 0) {
            return 0;
        }
        float acceleration = accelerationScale[axis];
        float minVelocity = this.minVelocity[axis];
        float maxVelocity = this.maxVelocity[axis];
        float targetVelocity = acceleration * windowSize;
        if (scrollFactor > 0)
            return clamp(scrollFactor * targetVelocity, minVelocity, maxVelocity);
        else
            return -clamp(-scrollFactor * targetVelocity, minVelocity, maxVelocity);
    }

    /**
     * Strength of one edge. In modes 0 and 1 it falls linearly from 1 at the edge to 0 at size
     * pixels in: position 50 with size 200 gives 0.75. A negative position, outside the view,
     * gives 1 only in mode 1 while running. Mode 2 counts only negative positions, growing with
     * distance. A size of 0 returns 0 before any division.
     */
    public final float computeEdge(float relativeScrollPosition, float size) {
        if (size == 0)
            return 0;
        final int edgeMode = this.edgeMode;
        switch (edgeMode) {
            case 0:
            case 1:
                if (relativeScrollPosition < size) {
                    if (relativeScrollPosition >= 0) {
                        return 1 - relativeScrollPosition / size;
                    } else if (running && edgeMode == 1) {
                        return 1;
                    }
                }
                break;
            case 2:
                if (relativeScrollPosition < 0) {
                    return relativeScrollPosition / -size;
                }
                break;
        }
        return 0;
    }

    public final void updateAnimation() {
        // Once a start has set animating, release only clears running, so the next down event can
        // start the runnable again.
        if (animating) {
            running = false;
            return;
        }
        a_2 s = state;
        final long now = AnimationUtils.currentAnimationTimeMillis();

        final int duration = (int) (now - s.e);
        // Time elapsed since s.e, bounded to the range 0 to s.b before it is stored.
        s.i = duration > s.b ? s.b : (duration < 0 ? 0 : duration);
        s.h = s.a(now);
        s.g = now;
    }

    public final boolean canScrollFurther() {
        a_2 s = state;
        float dy = s.d;
        // Only the vertical delta is checked. Its sign picks the direction, and for dy 0 the
        // division is 0/0 = NaN, which casts to 0, so no direction and false.
        final int verticalDirection = (int) (dy / Math.abs(dy));
        if (verticalDirection != 0) {
            u1_2 lv = listView;
            final int ic = lv.getCount();
            if (ic != 0) {
                final int cc = lv.getChildCount();
                final int fp = lv.getFirstVisiblePosition();
                boolean mayUp, mayDown;
                // Downward
                if (verticalDirection > 0) {
                    // The list can move down when items lie past the last visible child or that
                    // child sticks out below the list: 20 items, first visible 5 and 10 children
                    // gives 15 < 20, which is true without reading any child bounds.
                    mayUp = fp + cc < ic || lv.getChildAt(cc - 1).getBottom() > lv.getHeight();
                } else if (verticalDirection < 0) {
                    // Upward
                    mayDown = fp > 0 || lv.getChildAt(0).getTop() < 0;
                    mayUp = mayDown;
                } else {
                    mayUp = false;
                }
                if (mayUp)
                    return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (enabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    scrollStarted = false;
                case MotionEvent.ACTION_MOVE:
                    float scrollDeltaX = computeDelta(event.getX(), v.getWidth(), view.getWidth(), 0);
                    float scrollDeltaY = computeDelta(event.getY(), v.getHeight(), view.getHeight(), 1);
                    a_2 s = state;
                    s.c = scrollDeltaX;
                    s.d = scrollDeltaY;
                    // Starts only when not already running and the list can still move;
                    // scrollRunnable is created once and then reused.
                    if (!running && canScrollFurther()) {
                        if (scrollRunnable == null) {
                            scrollRunnable = new c1.l_2(10, this);
                        }
                        animating = running = true;
                        // The first start after ACTION_DOWN is posted on the animation timeline
                        // with a tap-timeout delay; later starts in the same gesture call run
                        // directly.
                        if (!scrollStarted && runDelay > 0) {
                            View target = view;
                            long delay = runDelay;
                            final WeakHashMap tagMap = p0_2.a;
                            target.postOnAnimationDelayed(scrollRunnable, delay);
                        } else {
                            scrollRunnable.run();
                        }
                        scrollStarted = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    updateAnimation();
                    break;
            }
        }
        return false;
    }
}
