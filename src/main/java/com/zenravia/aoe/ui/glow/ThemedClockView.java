/*
 * Plays one Lottie animation of the animation grid (and the full-screen intro6 page): id is the
 * animation's key, url its address or the name of a raw resource, key its layer key. In grid mode
 * (initialMode) the caller sets the repeat count on animation; otherwise it loops. resume/pause
 * follow the grid's attach and recycle, release ends it and drops the composition.
 */
package com.zenravia.aoe.ui.glow;

import android.content.Context;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieTask;

public final class ThemedClockView extends ImageView {
    public final String id, url, key;
    public final boolean initialMode;
    public final LottieDrawable animation = new LottieDrawable();
    public boolean released;

    public ThemedClockView(Context context, String id, String url, String key, boolean initialMode) {
        super(context);
        this.id = id;
        this.url = url;
        this.key = key;
        this.initialMode = initialMode;
        setScaleType(ScaleType.CENTER_CROP);
        setImageDrawable(animation);
        if (!initialMode) animation.setRepeatCount(LottieDrawable.INFINITE);
        LottieTask<LottieComposition> task;
        int raw = context.getResources().getIdentifier(url, "raw", context.getPackageName());
        if (raw != 0) task = LottieCompositionFactory.fromRawRes(context, raw);
        else task = LottieCompositionFactory.fromUrl(context, url);
        task.addListener(composition -> {
            if (released) return;
            animation.setComposition(composition);
            animation.playAnimation();
        });
        task.addFailureListener(error -> { });
    }

    public void resumeAnimation() {
        animation.resumeAnimation();
    }

    public void pauseAnimation() {
        animation.pauseAnimation();
    }

    public void release() {
        released = true;
        animation.cancelAnimation();
        animation.clearComposition();
    }
}
