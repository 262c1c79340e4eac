/*
 * Plays one Lottie animation of the animation grid (and the full-screen intro6 page): id is the
 * animation's key, url its address or the name of a raw resource, key its layer key. In grid mode
 * (initialMode) the caller sets the repeat count on animation; otherwise it loops. resume/pause
 * follow the grid's attach and recycle, release ends it and drops the composition. SaWpEdit's
 * preview also shows the chosen colour and image, as Awl draws them (setWallpaperColor).
 */
package com.zenravia.aoe.ui.glow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.io.InputStream;

public final class ThemedClockView extends ImageView {
    public final String id, url, key;
    public final boolean initialMode;
    public final LottieDrawable animation = new LottieDrawable();
    public boolean released;
    /** Colour set by setWallpaperColor; 0 (none) leaves the animation's own colours. */
    public int color;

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
            applyKeyColor();
            animation.playAnimation();
        });
        task.addFailureListener(error -> { });
    }

    /**
     * Shows what Awl draws: the image (a content URI) when one is given, else the colour as the
     * background; with a layer key the colour tints that layer instead, on black.
     */
    public void setWallpaperColor(int color, String image) {
        this.color = color;
        setBackgroundColor(key.isEmpty() ? color : 0xFF000000);
        if (image != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(image))) {
                setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in)));
            } catch (Exception ignored) {
            }
        }
        applyKeyColor();
    }

    public void applyKeyColor() {
        if (color != 0 && !key.isEmpty() && animation.getComposition() != null) {
            animation.addValueCallback(new KeyPath(key, "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(color)));
        }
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
