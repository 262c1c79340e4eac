/*
 * Accessibility support for a NestedScrollView host. It reports the view as a ScrollView and fills
 * scroll events with the view's position and range. It offers scroll actions only in the
 * directions the view can still move, and performs them by scrolling one viewport height minus
 * padding. Every callback casts host to NestedScrollView, so the delegate must only be attached to
 * one.
 */
package app.widget.scroll;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollAccessibilityDelegate extends e0.b_2 {

    @Override
    public void d(View host, AccessibilityEvent event) {
        super.d(host, event);
        final NestedScrollView nsv = (NestedScrollView) host;
        event.setClassName(ScrollView.class.getName());
        // A scroll range above zero means the content is taller than the viewport; only then is
        // the event marked scrollable.
        boolean scrollable = nsv.getScrollRange() > 0;
        event.setScrollable(scrollable);
        event.setScrollX(nsv.getScrollX());
        event.setScrollY(nsv.getScrollY());
        event.setMaxScrollX(nsv.getScrollX());
        event.setMaxScrollY(nsv.getScrollRange());
    }

    @Override
    public void e(View host, f0.f_2 info) {
        a.onInitializeAccessibilityNodeInfo(host, info.a);
        final NestedScrollView nsv = (NestedScrollView) host;
        info.g(ScrollView.class.getName());
        // A disabled view keeps the class name but offers no actions.
        if (!nsv.isEnabled()) {
            return;
        }
        final int scrollRange = nsv.getScrollRange();
        if (scrollRange > 0) {
            info.h(true);
            // The first pair of actions is added only when scrollY is above 0, the second pair
            // only when scrollY is below the range. At scrollY 0 with a range of 500, only the
            // second pair is added.
            if (nsv.getScrollY() > 0) {
                info.b(f0.d_2.g);
                info.b(f0.d_2.j);
            }
            if (nsv.getScrollY() < scrollRange) {
                info.b(f0.d_2.f);
                info.b(f0.d_2.k);
            }
        }
    }

    @Override
    public boolean h(View host, int action, Bundle arguments) {
        // The base handler goes first; only actions it does not consume are handled here.
        if (super.h(host, action, arguments)) {
            return true;
        }
        final NestedScrollView nsv = (NestedScrollView) host;
        if (!nsv.isEnabled()) {
            return false;
        }
        int viewportHeight = nsv.getHeight();
        final Rect sViewportVisibleRect = new Rect();
        // When the view is untransformed and partly on screen, the height of its visible rect
        // replaces its full height, so a clipped view scrolls by the part actually shown.
        if (nsv.getMatrix().isIdentity() && nsv.getGlobalVisibleRect(sViewportVisibleRect)) {
            viewportHeight = sViewportVisibleRect.height();
        }
        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
            case android.R.id.accessibilityActionScrollDown: {
                // The forward step is the viewport minus vertical padding, capped at the range:
                // scrollY 100, viewport 800, padding 20+20 and range 500 give min(860, 500) = 500.
                final int targetScrollY = Math.min(nsv.getScrollY() + viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop(), nsv.getScrollRange());
                // When the target equals the current position, nothing scrolls and false is
                // returned, so an action at the end reports no scroll.
                if (targetScrollY != nsv.getScrollY()) {
                    nsv.u(0 - nsv.getScrollX(), targetScrollY - nsv.getScrollY(), true);
                    return true;
                }
                return false;
            }
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
            case android.R.id.accessibilityActionScrollUp: {
                // Mirror of the forward step: scrollY 300 with the same viewport gives
                // max(300-760, 0) = 0.
                final int targetScrollY = Math.max(nsv.getScrollY() - (viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop()), 0);
                if (targetScrollY != nsv.getScrollY()) {
                    nsv.u(0 - nsv.getScrollX(), targetScrollY - nsv.getScrollY(), true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
