/*
 * Attach-state listener of Ma's "balls" Lottie view (kind 4): it plays while attached and
 * stops when it leaves the window.
 */
package listeners;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.zenravia.aoe.ui.Ma;

public final class AttachListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Ma ma;

    public AttachListener(int kind, Ma ma) {
        this.kind = kind;
        this.ma = ma;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        ((LottieAnimationView) v).playAnimation();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        ((LottieAnimationView) v).cancelAnimation();
    }
}
