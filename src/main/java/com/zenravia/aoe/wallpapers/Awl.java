package com.zenravia.aoe.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.ui.v.Eo2;

import java.io.InputStream;

import prefs.PrefsProvider;

/**
 * Animated live wallpaper. It plays the Lottie animation chosen in SaWpEdit ("AwL_name") with that
 * animation's settings: file "AwL_lottieFile_<name>" (a URL or a raw resource name), colour
 * "AwL_color_<name>" (0 falls back to "AwL_color_<name>_default"), layer key "AwL_key_<name>"
 * and mode "color0_or_image1<name>". In colour mode the colour fills the background, or tints the
 * layer named by the key when there is one; in image mode the image picked in Ev ("AwL_image")
 * is the background. While "<name>isedge" (As's animated-wallpaper session) is on, the edge
 * lighting that As sets under the animation's name is drawn over both, a frame each 16 ms.
 * Settings are read again each time the wallpaper becomes visible.
 */
public class Awl extends WallpaperService {
    public static final String DEFAULT_FILE = "https://assets9.lottiefiles.com/packages/lf20_CZxV6q.json";

    @Override
    public Engine onCreateEngine() {
        return new AwlEngine();
    }

    public class AwlEngine extends Engine implements Drawable.Callback {
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final LottieDrawable animation = new LottieDrawable();
        public String name, file, key;
        public int color;
        public Bitmap image;
        public boolean visible;
        public Eo2 edge;
        public final Runnable frameTask = this::drawFrame;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            animation.setCallback(this);
            animation.setRepeatCount(LottieDrawable.INFINITE);
            reloadSettings();
        }

        public void reloadSettings() {
            MMKV prefs = MMKV.defaultMMKV();
            // Keys are formed as SaWpEdit forms them, so an editor opened without a name (null) matches.
            name = prefs.getString("AwL_name", null);
            String newFile = prefs.getString("AwL_lottieFile_" + name, DEFAULT_FILE);
            key = prefs.getString("AwL_key_" + name, "");
            color = prefs.getInt("AwL_color_" + name, 0);
            if (color == 0) color = prefs.getInt("AwL_color_" + name + "_default", 0);
            image = null;
            if (prefs.getInt("color0_or_image1" + name, 0) == 1) {
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(prefs.getString("AwL_image", "")))) {
                    image = BitmapFactory.decodeStream(in);
                } catch (Exception ignored) {
                }
            }
            // As writes the edge settings under the animation's name; a wallpaper has none until set.
            if (edge != null) edge.reset2();
            edge = null;
            if (PrefsProvider.getSettings(getApplicationContext()).getBoolean(name + "isedge", false)) {
                edge = new Eo2(Awl.this);
                edge.setBackgroundColor(Color.TRANSPARENT);
                // "animatedWallpaper" keeps the edge lit with no timed removal.
                edge.applySettings(Awl.this, name, "animatedWallpaper", false);
            }
            if (!newFile.equals(file)) {
                file = newFile;
                Context context = Awl.this;
                int raw = context.getResources().getIdentifier(file, "raw", context.getPackageName());
                LottieTask<LottieComposition> task = raw != 0 ? LottieCompositionFactory.fromRawRes(context, raw) : LottieCompositionFactory.fromUrl(context, file);
                final String loading = file;
                task.addListener(composition -> {
                    if (!loading.equals(file)) return;
                    animation.setComposition(composition);
                    applyKeyColor();
                    if (visible) animation.playAnimation();
                    drawFrame();
                });
                task.addFailureListener(error -> {
                    if (loading.equals(file)) file = null;
                });
            } else {
                applyKeyColor();
            }
        }

        public void applyKeyColor() {
            if (!key.isEmpty() && animation.getComposition() != null) {
                animation.addValueCallback(new KeyPath(key, "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(color)));
            }
        }

        public void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas == null) return;
                int w = canvas.getWidth(), h = canvas.getHeight();
                if (image != null) {
                    canvas.drawBitmap(image, null, new Rect(0, 0, w, h), null);
                } else {
                    canvas.drawColor(key.isEmpty() ? color : 0xFF000000);
                }
                LottieComposition composition = animation.getComposition();
                if (composition != null) {
                    Rect bounds = composition.getBounds();
                    // The animation is scaled to cover the screen and centred on it.
                    float scale = Math.max(w / (float) bounds.width(), h / (float) bounds.height());
                    int dw = Math.round(bounds.width() * scale), dh = Math.round(bounds.height() * scale);
                    animation.setBounds((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
                    animation.draw(canvas);
                }
                if (edge != null) edge.draw(canvas);
            } catch (Exception ignored) {
            } finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Eo2 does not invalidate in a live context, so its frames are drawn from here.
            handler.removeCallbacks(frameTask);
            if (visible && edge != null) handler.postDelayed(frameTask, 16);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                reloadSettings();
                animation.resumeAnimation();
                drawFrame();
            } else {
                animation.pauseAnimation();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        @Override
        public void onDestroy() {
            visible = false;
            animation.cancelAnimation();
            animation.setCallback(null);
            if (edge != null) edge.reset2();
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            if (visible) drawFrame();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    }
}
