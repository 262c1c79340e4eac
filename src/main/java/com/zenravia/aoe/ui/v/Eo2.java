/*
 * Draws an edge-lighting overlay inside a full-screen FrameLayout sized for a
 * TYPE_APPLICATION_OVERLAY window: a stroked border around the screen, a ring around a display
 * cutout, a text label, or a Lottie animation placed over the cutout. initView prepares the
 * paints, the two paths and the window parameters. When the view attaches, applySettings reads
 * preferences for the pending context into the public fields, and applyLayout turns those fields
 * into the stroke paint, shader, child views and animators before buildPath traces outerPath and
 * notchPath. onDraw only strokes those paths or draws the text with strokePaint, while the
 * animators change the paint, its path effect or the gradient matrix and post invalidations.
 * pauseAnimations and resumeAnimations follow visibility; reset2, cancelAnimators and dismiss tear
 * everything down, and isDismissed keeps onDraw silent between runs.
 */
package com.zenravia.aoe.ui.v;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.PrefKeys;
import com.zenravia.aoe.R;
import com.zenravia.aoe.lock.as;
import com.zenravia.aoe.ui.Intro;
import com.zenravia.aoe.ui.Ma;
import com.zenravia.aoe.ui.OverlayHandlerCallback;
import com.zenravia.aoe.ui.Sa;
import com.zenravia.aoe.ui.SaCat;
import com.zenravia.aoe.ui.WindowParamsCompat;
import com.zenravia.aoe.wallpapers.Awl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import app.init.SettingsManager;
import prefs.PrefsProvider;

/**
 * The layout and attach-state listener roles exist only so this view can position and tint its
 * LottieAnimationView child. The animator update role serves hueAnimator and rotateAnimator, which
 * report integer values that onAnimationUpdate turns into a color or a gradient transform.
 */
public class Eo2 extends FrameLayout implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Stroke width in pixels, read from the thickness preference with a default of 4dp. buildPath
     * insets or outsets every edge by halfStroke so the full stroke width lands where intended.
     */
    public int strokeWidth;
    public int halfStroke;
    /**
     * Drives one of the setter methods below by property name, for example "neon" calls setNeon
     * and "paintAlpha" calls setPaintAlpha. It is therefore not listed as an update listener of
     * this view.
     */
    public ObjectAnimator mainAnimator;
    /**
     * Exists only when colorCount is 0 and the effect is not shine. It cycles the hue of the solid
     * stroke color through onAnimationUpdate.
     */
    public ValueAnimator hueAnimator;
    /**
     * Built for the gradient effects. Its integer value is used as a rotation angle in degrees,
     * or, for tides, its animated fraction is used as a vertical offset of the gradient.
     */
    public ValueAnimator rotateAnimator;
    public Paint clearPaint;
    /**
     * HSV triple used by the hue cycle. Saturation and value are set to 1 when the array is
     * created, and only the hue slot changes per frame.
     */
    public float[] hsvValues;
    public Paint strokePaint;
    public int screenWidth;
    public int screenHeight;
    public int heightPx;
    /**
     * Colors of the gradient built last. applyLayout empties it before each layout, so every
     * non-empty array of that layout builds a fresh LinearGradient.
     */
    public int[] gradientColors = new int[0];
    public Path outerPath;
    public LinearGradient gradient;
    /**
     * Last integer value seen from rotateAnimator. Frames that repeat the same integer are
     * skipped, so the matrix and the invalidation happen at most once per degree.
     */
    public int lastHue;
    /**
     * Pivot for the gradient rotation. It is the screen center by default, the notch center when
     * only the notch is drawn, and half the status bar height vertically in status bar mode.
     */
    public int centerX;
    public int centerY;
    public int statusBarHeight;
    /**
     * Bound to the main looper. Message 0 is posted after timeMs, message 1 after 1800 ms when
     * lightingMode is 1, and message -1 through scheduleRedraw; OverlayHandlerCallback receives
     * all of them.
     */
    public final Handler handler;
    public Path notchPath;
    public boolean wavesOnly;
    public boolean sidesOnlyAppName;
    public boolean isNotch;
    public int notchTop;
    /**
     * Holds Surface.ROTATION_0, ROTATION_90 or ROTATION_270. ROTATION_180 is stored as 0, so
     * upside-down portrait uses the portrait geometry.
     */
    public int orientation;
    public int notchRight;
    public int notchManualHeight;
    public int notchSide;
    public int notchPosition;
    public boolean notchIsHole;
    public int notchBottomPad;
    /**
     * Full-screen child created for sidesMode 6. pauseAnimations and resumeAnimations hide and
     * show it, and reset2 releases and removes it.
     */
    public NotchView blankView;
    public boolean isNew;
    public boolean isInitial;

    public boolean isSilentApp;
    public boolean isShine;
    public boolean isTides;
    public boolean isTextMode;
    public boolean isLedMode;
    /**
     * True for sidesMode 6 or the "stable" effect. Only in this mode do pause and resume hide or
     * show the whole view and zero or restore the stroke alpha.
     */
    public boolean isStable;
    public boolean isStatusBarMode;
    public boolean neonActive;
    /**
     * True for Wp, Awl and as contexts. In those contexts the setters and onAnimationUpdate change
     * the paint without posting an invalidation themselves.
     */
    public boolean isLiveContext;
    public boolean isLockPreview;
    /**
     * Despite its name, this holds the dp form of the text top offset, converted to textTopPx in
     * applySettings.
     */
    public float topRadiusDp;
    public float radiusTop;
    public float radiusBottom;
    /**
     * Selects the Lottie asset in applyLayout. Values 0 to 13 come from lepType in LED mode, and
     * 132, 138, 258 or 358 come from the device or notch type; onLayoutChange treats 258 and 358
     * as wide assets.
     */
    public int lottieIndex;
    public int lottieOffset;
    public int lottieMargin;

    public String senderName;
    public boolean followRingMode;
    public String initer;
    public int colorCount;
    public int runChargeTime;
    public String effectType;
    public int lightingEffect;
    public int sidesMode;
    public int lightingMode;
    public boolean reminderSound;
    public boolean reminderFollowRingMode;
    public String reminderSoundPath;
    public String soundPath;
    public boolean reminderSoundEnabled;
    public boolean runChargeFull;
    public int speed;
    public WindowManager.LayoutParams windowParams;

    /**
     * Position and size of the LED-style Lottie child in pixels. onLayoutChange places the child
     * at lepLeftPx and lepTopPx, and its side is lepSize times 10.
     */
    public int lepTopPx, lepLeftPx, lepSize;

    public boolean isTrial;
    public boolean reminderTriggered;
    public float notchSpace;
    public int textSize;
    public int notchHeight, timeMs;
    public int lepType;
    /**
     * Length measured by PathMeasure over the drawn path. setPhase and setLaser build their dash
     * intervals from it, and setLaser returns early while it is 0.
     */
    public float pathLength;
    /**
     * Arguments stored by setPending and handed to applySettings when the view attaches, in the
     * order context name, sender text, reminder flag.
     */
    public String pendingName, pendingSetting;
    public boolean pendingFlag;
    public Paint textPaint;

    public int textTopPx, textLeftPx;
    public String notchType;
    /**
     * Dimensions in dp read from the "_dp" preference keys. applySettings fills any that are
     * missing from the pixel values and then recomputes the pixel fields from them.
     */
    public float textSizeDp, leftDp, lepSizeDp, lepTopDp, notchTopDp;
    public float lepLeftDp, notchRadiusDp, notchWidthDp, notchHeightDp, notchLeftDp;
    /**
     * "st_" when the context is Sa or the view was built with lockPreview true, otherwise empty.
     * Every per-effect preference key is built from it.
     */
    public String keyPrefix;
    public String displayText;
    /**
     * Comma-separated names from customUsers_string. A sender whose lower-cased text contains one
     * of these names takes that name as its context name.
     */
    public String[] customUsers;

    public int notchWidth;

    /**
     * Vertical distance from the label baseline to the sender baseline in text mode, 1.1 times the
     * label's text bounds height.
     */
    public float textLineHeight;

    public int notchLeft;
    public int notchRadius;
    public String contextName, color1;
    public String color2;
    public String color3;
    /**
     * Counter persisted under recevied_new and compared with trialCount, which applySettings fixes
     * at 5.
     */
    public int receivedCount;
    public int timeOn;
    public int defaultTime;
    public int lightingTime;
    /**
     * Passed to setRepeatMode of every animator, so 1 is ValueAnimator.RESTART and 2 is
     * ValueAnimator.REVERSE.
     */
    public int repeatMode;
    public int trialCount;
    /**
     * Transform applied to the current gradient. onAnimationUpdate and setNeon overwrite it each
     * frame and then hand it back to the gradient.
     */
    public Matrix localMatrix;
    public MediaPlayer mediaPlayer;
    public boolean isPlaying;

    /**
     * Second paint used only when neonActive: it strokes the same paths with the same gradient at
     * the plain stroke width on top of the wider blurred strokePaint.
     */
    public final Paint blurPaint;

    public boolean isDismissed;
    /**
     * Set once by the constructor. When true, keyPrefix becomes "st_" in initView.
     */
    public final boolean lockPreview;
    public boolean isPaused;
    public boolean overlayAdded;
    /**
     * Radius preference in dp. The value -1 switches to the separate status-bar top and bottom
     * radii, stTopRadius and stBottomRadius.
     */
    public int notchRadiusPref;
    public int stTopRadius;
    public int stBottomRadius;
    /**
     * Cleared by pauseAnimations and set again by resumeAnimations and at the end of applyLayout.
     */
    public boolean isVisibleState = true;

    /**
     * Reused by setLaser on every frame instead of allocating a new interval array.
     */
    public final float[] dashIntervals = new float[2];

    public LottieAnimationView lottieView;

    /**
     * Creates a view that reads unprefixed preferences unless the context is Sa. mediaPlayer and
     * handler are assigned before initView because initView attaches listeners to the player.
     */
    public Eo2(Context context) {
        super(context);
        new AtomicBoolean(false);
        mediaPlayer = new MediaPlayer();
        handler = new Handler(Looper.getMainLooper(), new OverlayHandlerCallback(this, 1));
        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lockPreview = false;
        this.isInitial = false;
        initView(context);
    }

    /**
     * Same as the other constructor, but a true lockPreview makes initView choose the "st_"
     * preference prefix.
     */
    public Eo2(Context context, boolean lockPreview) {
        super(context);
        new AtomicBoolean(false);
        mediaPlayer = new MediaPlayer();
        handler = new Handler(Looper.getMainLooper(), new OverlayHandlerCallback(this, 1));
        blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lockPreview = lockPreview;
        initView(context);
    }

    /**
     * Formats the full 32-bit color as unsigned hex, so an opaque color keeps its alpha byte. For
     * example 0xFF42A5F5 becomes "#FF42A5F5", an eight-digit form that Color.parseColor accepts as
     * #AARRGGBB.
     */
    public static String toHexColor(int color) {
        return String.format("#%08X", color);
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The cast truncates toward zero, so 12.5dp at density
     * 2.75 gives 34.375 and then 34.
     */
    public static int floatDpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Integer-dp version of floatDpToPx with the same truncation. For example 4dp at density 2.75
     * gives 11.
     */
    public static int intDpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the system display density rather than a context's. A px to dp to px round trip through
     * floatDpToPx can lose one pixel to truncation when the two densities differ.
     */
    public static float pxToDp(int px) {
        return ((float) px) / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Keyword contexts get a fixed label before any package lookup. For example "music" gives
     * "Music", while "wallpaper", "null", "flash", "runAfteroff" and "always_literary" fall to the
     * default "AOE". A real package returns its application label, and a name the PackageManager
     * cannot resolve is returned unchanged.
     */
    public static String labelFor(Context context, String packageName) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // Throws when the package is not installed; the empty catch leaves applicationInfo
            // null so the method falls back to returning the name itself.
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception ignored) {
        }

        HashSet<String> userArray = new HashSet<>(Arrays.asList("runAfteroff", "truecharge", "falsecharge", "runCharge","runHeadset","music","calls","recent_apps" ,"null", "always_literary","wallpaper","flash"));
        if (userArray.contains(packageName)) {
            switch (packageName) {
                case "falsecharge":
                    return "Full";
                case "truecharge":
                    return "Charging";
                case "runCharge":
                    return "Charge";
                case "runHeadset":
                    return "Headset";
                case "music":
                    return "Music";
                case "calls":
                    return "Call";
                case "recent_apps":
                    return "Recent";
                default:
                    return "AOE";
            }
        }
        userArray.clear();
        if (applicationInfo != null) {
            return packageManager.getApplicationLabel(applicationInfo).toString();
        }
        return packageName;
    }

    /**
     * Uses the platform status_bar_height dimension when the resource exists. Otherwise it uses
     * 24dp rounded up, for example 24 × 2.625 = 63 pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Restarts everything pauseAnimations stopped. It does nothing once the view is dismissed.
     * mainAnimator loses its update listeners here, but still animates because it calls its setter
     * by property name.
     */
    public final void resumeAnimations() {
        if (isDismissed) return;

        if (mainAnimator != null) {
            mainAnimator.cancel();
            mainAnimator.removeAllUpdateListeners();
            mainAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            if (mainAnimator.isPaused()) mainAnimator.resume();
            else mainAnimator.start();
        }
        // The listener is removed before it is added so this view is registered exactly once. The
        // repeat count goes back to INFINITE because pauseAnimations dropped it to 0.
        if (hueAnimator != null) {
            hueAnimator.cancel();
            hueAnimator.removeAllUpdateListeners();
            hueAnimator.removeUpdateListener(this);
            hueAnimator.addUpdateListener(this);
            hueAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            if (hueAnimator.isPaused()) hueAnimator.resume();
            else hueAnimator.start();
        }
        // rotateAnimator is built in applyLayout without a listener or a start call, so this block
        // is what first connects it to onAnimationUpdate and runs it.
        if (rotateAnimator != null) {

            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.removeUpdateListener(this);
            rotateAnimator.addUpdateListener(this);

            rotateAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            if (rotateAnimator.isPaused()) rotateAnimator.resume();
            else rotateAnimator.start();
        }

        // The layout and attach listeners are removed and re-added so a second resume cannot
        // register them twice, since onLayoutChange repositions the child on every layout.
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView.removeOnLayoutChangeListener(this);
            lottieView.removeOnAttachStateChangeListener(this);
            lottieView.addOnLayoutChangeListener(this);
            lottieView.addOnAttachStateChangeListener(this);

            lottieView. setRepeatCount(android.animation.ValueAnimator.INFINITE);
            lottieView.playAnimation();
        }


        // Reverses the hiding that pauseAnimations applies in stable mode: the blank child is
        // shown, alpha goes back to 255 and the whole view is made visible.
        if (isStable) {
            if (blankView != null) blankView.setVisibility(VISIBLE);
            if (strokePaint != null) strokePaint.setAlpha(255);
            postInvalidateOnAnimation();
            setVisibility(VISIBLE);
        }

        isPaused = false;
        isVisibleState = true;
    }

    /**
     * Runs applySettings with the values stored by setPending, so setPending must be called before
     * the view is added to a window. The window layout is updated first so orientation and size
     * are current when the paths are built.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFitsSystemWindows(false);
        postInvalidateOnAnimation();
        updateWindowLayout();
        applySettings(getContext().getApplicationContext(), pendingName, pendingSetting, pendingFlag);
        scheduleRedraw();
    }

    /**
     * Rotation changes arrive here. updateWindowLayout re-reads the rotation, resizes the window
     * when the overlay was added and rebuilds the paths.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowLayout();
    }

    /**
     * reset2 runs before the superclass detaches so animators, handler messages and child views
     * are released while the view is still attached.
     */
    @Override
    public final void onDetachedFromWindow() {
        reset2();
        super.onDetachedFromWindow();
    }

    /**
     * Text mode draws the label with its baseline at (textLeftPx, textTopPx) and the sender one
     * textLineHeight lower. Nothing is drawn here for shine, because the Lottie child draws
     * itself, for sidesMode 6, because blankView draws, or after dismissal. Status bar mode draws
     * only outerPath, sidesMode 3 only notchPath, and every other mode both, with a neon pass
     * drawn over them.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (strokePaint == null) return;
        if (isTextMode && displayText != null) {
            canvas.drawText(displayText, textLeftPx, textTopPx, strokePaint);

            if (!sidesOnlyAppName && senderName != null)
                canvas.drawText(senderName, textLeftPx, textTopPx + textLineHeight, strokePaint);
        }
        else if (!isShine && sidesMode != 6 && !isDismissed) {
            if (isStatusBarMode) {
                canvas.drawPath(outerPath, strokePaint);
            } else if (sidesMode == 3) canvas.drawPath(notchPath, strokePaint);
            else {
                canvas.drawPath(outerPath, strokePaint);
                canvas.drawPath(notchPath, strokePaint);

                if (neonActive) {
                    canvas.drawPath(outerPath, blurPaint);
                    canvas.drawPath(notchPath, blurPaint);
                }
            }
        }
    }

    /**
     * Stores the new size and rebuilds both paths. keepSize is false, so buildPath also copies
     * getWidth and getHeight when they are non-zero.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = w;
        screenHeight = h;
        buildPath(false);
    }

    /**
     * Re-applies the color1 tint whenever the Lottie child attaches. The key path "**" matches
     * every layer, except for asset 1, whose layers sit under "em". Color.parseColor is given
     * color1 as validated by applySettings.
     */
    @Override
    public final void onViewAttachedToWindow(View v) {
        if (v instanceof LottieAnimationView && lottieView != null) {
            KeyPath k = new KeyPath("**");
            if(lottieIndex == 1)
                k = new KeyPath("em", "**");
            lottieView.clearColorFilter();
            int tintColor = Color.parseColor(color1);
            com.airbnb.lottie.value.LottieValueCallback<android.graphics.ColorFilter> cf = new com.airbnb.lottie.value.LottieValueCallback<>(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
            lottieView.addValueCallback(k, LottieProperty.COLOR_FILTER, cf);
        }
    }

    /**
     * When the Lottie child detaches, looping stops and its drawable and background are dropped.
     */
    @Override
    public final void onViewDetachedFromWindow(View v) {

        if (v instanceof LottieAnimationView && lottieView != null) {
            lottieView.clearColorFilter();
            lottieView. setRepeatCount(0);
            lottieView.pauseAnimation();
            lottieView.cancelAnimation();
            lottieView.setImageDrawable(null);
            lottieView.setBackground(null);
        }
    }

    /**
     * Places the Lottie child after every layout because it is added with plain FrameLayout
     * parameters and no offsets. In portrait the child is lottieOffset larger than the notch, so
     * shifting by half the offset centers it. For example notchLeft 500, notchTop 40 and offset 38
     * give x 481 and y 21. LED mode uses the stored LED position instead.
     */
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!(v instanceof LottieAnimationView)) return;
        if(isLedMode){
            v.setX(lepLeftPx);
            v.setY(lepTopPx);
            return;
        }
        if (orientation == Surface.ROTATION_0) {
            v.setRotation(0);
            v.setX(notchLeft - lottieOffset/2 );
            v.setY(notchTop -lottieOffset/2);
        } else if (orientation == Surface.ROTATION_90) {
            if(lottieIndex == 258 || lottieIndex == 358){
                v.setX((notchTop - v.getWidth()/2) + (lottieMargin) + lottieMargin / 4);
                v.setY((screenHeight - this.notchLeft - v.getWidth()/2) - lottieMargin  - lottieMargin / 4 );
                v.setPivotX(v.getWidth()/2);
                v.setPivotY(v.getHeight()/2);
                v.setRotation(90);
            }
           else if (notchPosition == 0 ) {
                v.setX(notchTop -lottieOffset/2);
                v.setY(notchLeft - lottieOffset  );
            } else {
                v.setX(notchTop - lottieOffset/2);
                v.setY(screenHeight - this.notchLeft - v.getWidth() + lottieOffset/2);
            }
        } else if (orientation == Surface.ROTATION_270) {
            if(lottieIndex == 258 || lottieIndex == 358){
                v.setX(screenWidth - this.notchTop - v.getHeight()-lottieOffset);
                v.setY(this.notchLeft + lottieOffset );
                v.setPivotX(v.getWidth()/2);
                v.setPivotY(v.getHeight()/2);
                v.setRotation(90);
            }
           else if (notchPosition == 0 ) {
                v.setX(screenWidth - this.notchTop - v.getWidth() + lottieOffset/4);
                v.setY(notchLeft -lottieOffset );
            } else {
                v.setX(screenWidth - this.notchTop - v.getWidth() + lottieOffset/4);
                v.setY(notchLeft -lottieOffset/2);
            }
        }
    }

    /**
     * A hidden view pauses all animators. Becoming visible does not resume them directly here; it
     * only posts the debounced -1 message.
     */
    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            pauseAnimations();
        } else {

            scheduleRedraw();
        }
    }

    /**
     * Reacts to the window's visibility the same way as onVisibilityChanged.
     */
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) {

            pauseAnimations();
        } else {

            scheduleRedraw();
        }
    }

    /**
     * applySettings counts a run toward recevied_new when this value is "Nli" and the context is
     * neither Ma nor as. Any non-empty value also sets neo_user_saw_light.
     */
    public void setIniter(String initer) {
        this.initer = initer;
    }

    /**
     * Also forces REVERSE repeat mode, but applySettings reassigns repeatMode from preferences, so
     * that value lasts only until the next settings pass.
     */
    public void setIsOnLockForPreview(boolean p) {
        isLockPreview = p;
        repeatMode = 2;
    }

    /**
     * When true, applySettings paints every color as #0381fe with the follow effect on all sides.
     */
    public void setIsInitial(boolean isInitial) {
        this.isInitial = isInitial;
    }

    /**
     * Zeroes the repeat counts and removes the update listeners so that paused animators produce
     * no frames. resumeAnimations restores both.
     */
    public final void pauseAnimations() {

        isVisibleState = false;

        if (mainAnimator != null) {
            mainAnimator.pause();
            mainAnimator.setRepeatCount(0);
            mainAnimator.removeAllUpdateListeners();
        }
        if (hueAnimator != null) {
            hueAnimator.pause();
            hueAnimator.setRepeatCount(0);
            hueAnimator.removeUpdateListener(this);
            hueAnimator.removeAllUpdateListeners();
        }
        if (rotateAnimator != null) {
            rotateAnimator.pause();
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.removeUpdateListener(this);
            rotateAnimator.removeAllUpdateListeners();
        }

        if (lottieView != null) {
            lottieView. setRepeatCount(0);
            lottieView.pauseAnimation();
            lottieView.removeOnLayoutChangeListener(this);
            lottieView.removeOnAttachStateChangeListener(this);
        }


        // In stable mode the view has no animators to pause, so it is hidden instead: the blank
        // child is removed from layout, the stroke is made transparent and the view becomes
        // invisible.
        if (isStable) {
            if (blankView != null) blankView.setVisibility(GONE);
            if (strokePaint != null) strokePaint.setAlpha(0);
            postInvalidateOnAnimation();
            setVisibility(INVISIBLE);
        }
        isPaused = true;
    }

    /**
     * The first argument becomes applySettings' contextName and the second its packageName, which
     * is the sender text. For example ("calls", "Alex::hi", false) looks up "calls" preferences
     * and shows "Alex".
     */
    public final void setPending(String packageName, String settings, boolean reminder) {
        pendingName = packageName;
        pendingSetting = settings;
        pendingFlag = reminder;
    }

    /**
     * Returns the view to an empty state before each settings pass and on detach. It clears both
     * paths, the text, every child including the Lottie view, all handler messages and the sound.
     * isDismissed stays true until applySettings clears it, which silences onDraw and
     * resumeAnimations.
     */
    public final void reset2(){
        final Path path = outerPath;
        if (path != null) path.reset();
        final Path path2 = notchPath;
        if (path2 != null) path2.reset();
        cancelAnimators();
        displayText = "";
        senderName = "";
        if(blankView != null) {
            blankView.setVisibility(VISIBLE);
            blankView.release();
            removeView(blankView);
            blankView = null;
        }
        removeAllViews();

        clearAnimation();
        setVisibility(VISIBLE);
        // removeCallbacksAndMessages(null) also drops the pending -1 redraw, so no scheduled
        // message from an earlier run can act on the new state.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeCallbacksAndMessages(null);
        }
        // The player is stopped when isPlaying was set and the player reports that it is
        // playing, and is then released; a released player is dropped so applyLayout makes a new
        // one. Errors from a player in the wrong state are swallowed.
        if (mediaPlayer != null) {
            try {
                if (isPlaying) {
                    isPlaying = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception ignored) {
            }
        }
        isDismissed = true;
        postInvalidateOnAnimation();
    }

    /**
     * reset2 runs first. removeViewImmediate detaches the view synchronously, which runs
     * onDetachedFromWindow and therefore reset2 again. Clearing overlayAdded stops
     * updateWindowLayout from updating a window that no longer holds this view.
     */
    public final void dismiss() {
        reset2();
        mainAnimator = null;
        hueAnimator = null;
        rotateAnimator = null;
        try { if (isAttachedToWindow()) { ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(this); overlayAdded = false; } } catch (Exception ignored) {}
        setVisibility(GONE);
    }

    /**
     * Shows the lighting for one notification as its own TYPE_APPLICATION_OVERLAY window: any
     * window this view still holds is removed, the values are stored for applySettings, which
     * runs when the window attaches, and the view is added with windowParams.
     */
    public final void showEffect(String packageName, String title, boolean reminder) {
        hideEffect();
        setVisibility(VISIBLE);
        setPending(packageName, title, reminder);
        try {
            ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, windowParams);
            overlayAdded = true;
        } catch (Exception ignored) {}
    }

    /**
     * Ends the lighting and removes the overlay window that showEffect added, also when the
     * window has not attached yet.
     */
    public final void hideEffect() {
        dismiss();
        if (overlayAdded) {
            try { ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(this); } catch (Exception ignored) {}
            overlayAdded = false;
        }
    }

    /**
     * Debounces redraw requests. Removing any pending -1 message before posting a new one
     * collapses a burst of calls into a single message delivered 150 ms after the last call.
     */
    public final void scheduleRedraw() {
        handler.removeMessages(-1);
        handler.sendEmptyMessageDelayed(-1, 150);
    }

    /**
     * Repeat counts and listeners are cleared before cancel and end so that stopping an animator
     * cannot deliver one more update into this view. All three animator fields and lottieView are
     * set to null, so the next applyLayout always builds fresh ones.
     */
    public final void cancelAnimators() {
        if (mainAnimator != null) {
            mainAnimator.setRepeatCount(0);
            mainAnimator.removeAllUpdateListeners();
            mainAnimator.cancel();
            mainAnimator.end();
            mainAnimator = null;
        }
        if (hueAnimator != null) {
            hueAnimator.setRepeatCount(0);
            hueAnimator.removeUpdateListener(this);
            hueAnimator.removeAllUpdateListeners();
            hueAnimator.cancel();
            hueAnimator.end();
            hueAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.removeUpdateListener(this);
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.cancel();
            rotateAnimator.end();
            rotateAnimator = null;
        }

        // The Lottie child is emptied and dropped here. Because applyLayout calls this method
        // first, its lottieView null check always creates a new child.
        if (lottieView != null) {
            lottieView. setRepeatCount(0);
            lottieView.pauseAnimation();
            lottieView.removeAllAnimatorListeners();
            lottieView.removeAllUpdateListeners();
            lottieView.removeOnLayoutChangeListener(this);
            lottieView.removeOnAttachStateChangeListener(this);
            lottieView.clearColorFilter();
            lottieView.cancelAnimation();
            lottieView.setImageDrawable(null);
            lottieView.setBackground(null);
            lottieView = null;
        }

    }

    /**
     * Handles hueAnimator and rotateAnimator frames. Hue frames multiply the value (0 to 1) by 360
     * into the hue slot and recolor the solid stroke. Rotate frames run only when the integer
     * changes: tides translates the gradient down by fraction × heightPx, for example 0.25 × 2400
     * = 600 pixels, while the others rotate it by the value in degrees about (centerX, centerY).
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) return;
        Number animatedValue = (Number) animation.getAnimatedValue();
        if (animatedValue == null) return;
        int step = animatedValue.intValue();

        if (animation == hueAnimator) {
            hsvValues[0] = animatedValue.floatValue() * 360;
            int color = Color.HSVToColor(hsvValues);
            strokePaint.setColor(color);
            if (!isLiveContext) postInvalidateOnAnimation();
        } else if (step != lastHue) {
            lastHue = step;
            if (isTides) localMatrix.setTranslate(0, animation.getAnimatedFraction() * heightPx);
            else localMatrix.setRotate(step, centerX, centerY);
            // Any exception from applying the matrix is caught so a single bad frame does not stop
            // the animation.
            try {
                if (gradient != null) gradient.setLocalMatrix(localMatrix);
            } catch (Exception ignored) {}
            if (!isLiveContext) postInvalidateOnAnimation();
        }
    }

    /**
     * applySettings reassigns effectType from preferences, so a value set here is replaced on the
     * next settings pass.
     */
    public void setType(String type) {
        effectType = type;
    }

    /**
     * Setter for the flicker animator's "paintAlpha" property, which runs from 0 to 1. The value
     * maps to 0..255 with truncation, so 0.5 gives 127.
     */
    public void setPaintAlpha(float alpha) {
        strokePaint.setAlpha((int) (alpha * 255));
        if (!isLiveContext) postInvalidateOnAnimation();
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setLightingRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Setter for the expansion animator's "phase" property, which runs from 1 to 0. With dash and
     * gap both equal to pathLength, a phase of 1 shows none of the path and 0 shows all of it. For
     * example, at 0.5 on an 8000-pixel path the offset is 4000 and half the outline is drawn.
     */
    public void setPhase(float phase) {
        strokePaint.setPathEffect(new DashPathEffect(new float[]{pathLength, pathLength}, Math.max(phase * pathLength, 0.0f)));
        if (!isLiveContext) postInvalidateOnAnimation();
    }

    /**
     * Setter for the pulse animator's "thickness" property. For a path it scales strokeWidth by a
     * value from 0 to 1, so 11 × 0.5 gives 5.5. In text mode the animator runs from 0 to the text
     * size instead, and the value becomes the text size directly.
     */
    public void setThickness(float width) {
        if (isTextMode) {
            strokePaint.setTextSize(width);
        } else {
            strokePaint.setStrokeWidth(strokeWidth * width);
        }
        if (!isLiveContext) postInvalidateOnAnimation();
    }

    public void setVisualizer(float intensity) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth + (float) (Math.sin(System.currentTimeMillis() * 0.003) * intensity));
        p.setAlpha((int) (150 + Math.sin(System.currentTimeMillis() * 0.003) * 105));
        p.setShader(new LinearGradient(0, 0, 0, screenHeight,
                Color.parseColor("#8E2DE2"), Color.parseColor("#4A00E0"),
                Shader.TileMode.MIRROR));
        if (!isLiveContext) postInvalidateOnAnimation();
    }

    /**
     * Setter for the "laser" property: a single dash covering 15% of the path travels around it as
     * progress grows. For a 1000-pixel path the dash is 150 and the gap 850, and a progress of 0.2
     * gives a phase of 800.
     */
    public void setLaser(float progress) {
        if (pathLength == 0) return;
        float dashLen = pathLength * 0.15f;
        dashIntervals[0] = dashLen;
        dashIntervals[1] = pathLength - dashLen;
        strokePaint.setPathEffect(new DashPathEffect(dashIntervals, pathLength * (1.0f - progress)));
        if (!isLiveContext) postInvalidateOnAnimation();
    }

    /**
     * Setter for the glare animator, which runs the blur radius from strokeWidth × 20 down to
     * strokeWidth. A blur radius must be positive, so zero or negative values are ignored.
     */
    public void setGlare(float radius) {
        if (radius <= 0) return;
        strokePaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        if (!isLiveContext) postInvalidateOnAnimation();
    }

    /**
     * Setter for the "neon" property. It turns the gradient one full revolution about the screen
     * center as progress goes from 0 to 1, so 0.25 rotates it by 90 degrees. The shader is built
     * lazily and the method returns while the screen size is still unknown.
     */
    public void setNeon(float progress) {
        if (gradient == null || localMatrix == null) {
            initNeonShader();
            if (gradient == null) return;
        }
        localMatrix.reset();
        localMatrix.postRotate(progress * 360.0f, screenWidth / 2.0f, screenHeight / 2.0f);
        gradient.setLocalMatrix(localMatrix);
        strokePaint.setShader(gradient);
        blurPaint.setShader(gradient);
        if (!isLiveContext) postInvalidateOnAnimation();
    }

    /**
     * Builds a diagonal white-to-color1-to-white gradient shared by both paints. strokePaint
     * becomes 8dp wider than strokeWidth and blurred with a radius of 25, while blurPaint keeps
     * the plain width and is drawn over it in onDraw. The gradient is created only when both
     * screen dimensions are positive, so with a zero size gradient stays unset.
     */
    public final void initNeonShader() {
        localMatrix = new Matrix();
        strokePaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth + intDpToPx(getContext(), 8));
        blurPaint.setStrokeWidth(strokeWidth);
        strokePaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));
        int color = Color.parseColor(color1);
        int bright = Color.WHITE;
        int[] neonColors = {bright, color, color, color, bright};
        Color.red(color);
        Color.green(color);
        Color.blue(color);
        float[] positions = {0f, 0.25f, 0.5f, 0.75f, 1.0f};
        if (screenWidth > 0 && screenHeight > 0) {
            gradient = new LinearGradient(0, 0, screenWidth, screenHeight, neonColors, positions, Shader.TileMode.CLAMP);
            strokePaint.setShader(gradient);
            blurPaint.setShader(gradient);
        }
    }

    /**
     * Resolves all drawing parameters for one lighting run. Global values come from
     * keyPrefix-based keys, per-context overrides from keys starting with contextName, and forced
     * overrides follow for charging, trial and initial runs. reset2 runs first and sets
     * isDismissed, which this method clears again. It ends by handing everything to applyLayout.
     */
    public final void applySettings(Context context, String contextName, String packageName, boolean reminderTriggered_) {
        reset2();
        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point sizePoint = new Point();
        wm.getDefaultDisplay().getRealSize(sizePoint);
        // A width that differs from the stored one means rotation or a display change, so initView
        // re-reads the orientation and rebuilds the window parameters and paths.
        if (sizePoint.x != screenWidth) {
            String keptIniter = initer;
            boolean keptLockPreview = isLockPreview;
            initView(getContext());
            initer = keptIniter;
            isLockPreview = keptLockPreview;
        }
        postInvalidateOnAnimation();
        isDismissed = false;
        isTextMode = isShine  = isTides = false;
        reminderTriggered = reminderTriggered_;
        if (outerPath == null || notchPath == null || windowParams == null) initView(context);
        setBackgroundColor(Color.TRANSPARENT);
        WindowManager wmServ = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        context.getResources().getDisplayMetrics();
        Point sizePt = new Point();
        // getRealSize includes the system bars, so the view always covers the entire physical
        // display.
        wmServ.getDefaultDisplay().getRealSize(sizePt);
        screenWidth = sizePt.x;
        screenHeight = sizePt.y;
        setMinimumWidth(screenWidth);
        setMinimumHeight(screenHeight);
        Context context1  = getContext();

        // c and c_ come from the same PrefsProvider call and are used interchangeably below.
        SettingsManager  c  = PrefsProvider.get(context1.getApplicationContext());

        SettingsManager c_ = PrefsProvider.get(context1.getApplicationContext());
        customUsers = c_.getString("customUsers_string", "dumy09,").split(",");
        c_.getInt("recevied_new_trial_new", 5);
        // The trial threshold is fixed at 5 here, whatever is stored under recevied_new_trial_new.
        trialCount = 5;
        receivedCount =  c_.getInt("recevied_new", 0);
        // The nested assignment also stores default_time in defaultTime, which serves as the
        // fallback for default_time_on. Both are in seconds.
        timeOn = c_.getInt("default_time_on",  defaultTime =   c_.getInt("default_time", 8));
        // Seconds become milliseconds, for example 5 becomes 5000; runChargeFullTime is in
        // minutes, so 1 becomes 60000.
        lightingTime = c_.getInt("reminderLightingTime", 5) * 1000;
        runChargeTime = c_.getInt("runChargeFullTime", 1) * 60000;
        reminderSound = c_.getBoolean("isReminderSound", false);
        reminderFollowRingMode = c_.getBoolean("reminder_follow_ringmode", false);
        reminderSoundPath = c_.getString("reminder_soundPath", "0");


        // A radius of -1 selects the separate st_top_radius and st_bot_radius values, which the
        // radius step at the end of this method converts from dp.
        if(( notchRadiusPref = PrefKeys.intFor(new StringBuilder(), keyPrefix, "radius", c_, 32)) == -1 )
        {
            stTopRadius = c_.getInt("st_top_radius", 32);
            stBottomRadius = c_.getInt("st_bot_radius", 32);
        }

        String baseType = effectType = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "type", c_, "follow");

        // Outside lock previews, st_on_type replaces the prefixed type, falling back to it when
        // unset.
        if (!isLockPreview) effectType = c_.getString("st_on_type", baseType);

        lightingEffect = PrefKeys.intFor(new StringBuilder(), keyPrefix, "lightingEffect", c_, 0);
        int baseSides = PrefKeys.intFor(new StringBuilder(), keyPrefix, "sidesOnlyy", c_, 0);
        sidesMode = baseSides;
        // Outside lock previews the st_on value wins. When it is unset, a stored 6, the
        // full-screen blank mode, falls back to 0.
        if (!isLockPreview) sidesMode = c_.getInt("st_on_sidesOnlyy", baseSides == 6 ? 0 : baseSides);

        // Effects that pulse back and forth, such as flicker, celebrate, glare, pulse and tides,
        // default to REVERSE (2). Every other effect defaults to RESTART (1); for example "worm"
        // gives 1.
        int defaultRepeatMode = !(effectType.equals("flicker") || effectType.equals(   "celebrate")
                || effectType.equals("glare") || effectType.equals("pulse") || effectType.equals("tides")) ? 1 : 2;

        notchType = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "notchType", c_, "o");
        // Only the exact value 2.0 matters: in the gradient effects it keeps the colors across the
        // middle of the outline instead of fading to transparent.
        notchSpace = c_.getFloat(keyPrefix + "space", 1.6f);
        notchPosition = PrefKeys.intFor(new StringBuilder(), keyPrefix, "notch_position", c_, 0);
        // Stored in seconds, so the default of 3 becomes a 3000 ms animation period.
        speed = c_.getInt(keyPrefix + "speed", 3) * 1000;
        repeatMode = PrefKeys.intFor(new StringBuilder(), keyPrefix, "lightingRepeatMode", c_, defaultRepeatMode);

        isNotch = PrefKeys.booleanFor(new StringBuilder(), keyPrefix, "isnotch", c_, false);
        notchWidth = PrefKeys.intFor(new StringBuilder(), keyPrefix, "notchwidth", c_, 150);
        notchHeight = PrefKeys.intFor(new StringBuilder(), keyPrefix, "notchhight", c_, 75);
        notchTop = PrefKeys.intFor(new StringBuilder(), keyPrefix, "notchTop", c_, 0);
        notchLeft = PrefKeys.intFor(new StringBuilder(), keyPrefix, "notchLeft", c_, 0);
        // The default is the top radius from the previous run, truncated to int; on the first run
        // that radius is still 0.
        notchRadius = c_.getInt(PrefKeys.keyFor(new StringBuilder(), keyPrefix, "notchRadius"), (int)radiusTop);
        strokeWidth = c_.getInt(PrefKeys.keyFor(new StringBuilder(), keyPrefix, "thickness"), intDpToPx(context1, 4));
        halfStroke = strokeWidth / 2;
        lightingMode = PrefKeys.intFor(new StringBuilder(), keyPrefix, "lightingMode", c_, 0);
        color1 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color1", c_, "#42a5f5");
        // Each color string is parsed once to validate it, and a string Color.parseColor rejects
        // is replaced by that color's default, so later parseColor calls on these fields do not
        // throw.
        try {
            Color.parseColor(color1);
        } catch (IllegalArgumentException e) {
            color1 = "#42a5f5";
        }
        color2 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color2", c_, "#00BCD4");
        try {
            Color.parseColor(color2);
        } catch (IllegalArgumentException e) {
            color2 = "#00BCD4";
        }
        color3 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color3", c_, "#00ff24");
        try {
            Color.parseColor(color3);
        } catch (IllegalArgumentException e) {
            color3 = "#00ff24";
        }
        colorCount = PrefKeys.intFor(new StringBuilder(), keyPrefix, "colornum", c_, 1);
        // wavesOnly is always false in lock previews.
        wavesOnly = PrefKeys.booleanFor(new StringBuilder(), keyPrefix, "wavesonly", c_, false) &&  !isLockPreview;
        runChargeFull = c_.getBoolean("runChargeFull", true);
        lepType = PrefKeys.intFor(new StringBuilder(), keyPrefix, "lep_type", c_, 0);
        lepType = isLockPreview ? lepType : c_.getInt("st_on_lep_type",  lepType);

        lepSize = c_.getInt(PrefKeys.keyFor(new StringBuilder(), keyPrefix, "lepSize"), intDpToPx(context1,48));
        lepTopPx = c_.getInt(PrefKeys.keyFor(new StringBuilder(), keyPrefix, "lepTop"), intDpToPx(context1,15));
        lepLeftPx = c_.getInt(PrefKeys.keyFor(new StringBuilder(), keyPrefix, "lepLeft"), intDpToPx(context1,27));
        sidesOnlyAppName = PrefKeys.booleanFor(new StringBuilder(), keyPrefix, "sidesOnlyAppName", c_, false);
        textSize = PrefKeys.intFor(new StringBuilder(), keyPrefix, "textSize", c_, 26);
        textTopPx = c_.getInt(PrefKeys.keyFor(new StringBuilder(), keyPrefix, "textTop"), intDpToPx(context1,27));
        textLeftPx = c_.getInt(PrefKeys.keyFor(new StringBuilder(), keyPrefix, "textLeft"), intDpToPx(context1,27));
        // The stored top offset is pushed down by twice the text size. For example a size of 26
        // and a top of 74 give 126; this is the value the text-top dp fallback converts.
        textTopPx = 2 * textSize + textTopPx;
        if (!c_.getBoolean("p_new", false)) {
            c_.getBoolean("userCanPee", true);
        }
        // 999713 marks a dp value that has not been stored yet
        textSizeDp = c_.getFloat(keyPrefix + "textSize_dp", 999713f);
        topRadiusDp = c_.getFloat(keyPrefix + "textTop_dp", 999713f);
        leftDp = c_.getFloat(keyPrefix + "textLeft_dp", 999713f);
        lepSizeDp = c_.getFloat(keyPrefix + "lepSize_dp", 999713f);
        lepTopDp = c_.getFloat(keyPrefix + "lepTop_dp", 999713f);
        lepLeftDp = c_.getFloat(keyPrefix + "lepLeft_dp", 999713f);
        notchWidthDp = c_.getFloat(keyPrefix + "notchwidth_dp", 999713f);
        notchHeightDp = c_.getFloat(keyPrefix + "notchhight_dp", 999713f);
        notchTopDp = c_.getFloat(keyPrefix + "notchTop_dp", 999713f);
        notchLeftDp = c_.getFloat(keyPrefix + "notchLeft_dp", 999713f);
        notchRadiusDp = c_.getFloat(keyPrefix + "notchRadius_dp", 999713f);

        // Each dimension whose dp key is missing is converted from its pixel value with the system
        // density and then back to pixels with this context's density, so a stored dp value always
        // takes precedence. For example 150 pixels at density 3 becomes 50dp and then 150 again.
        if (textSizeDp == 999713f) textSizeDp = pxToDp(textSize);
        if (topRadiusDp == 999713f) topRadiusDp = pxToDp(textTopPx);
        if (leftDp == 999713f) leftDp = pxToDp(textLeftPx);
        if (lepSizeDp == 999713f) lepSizeDp = pxToDp(lepSize);
        if (lepTopDp == 999713f) lepTopDp = pxToDp(lepTopPx);
        if (lepLeftDp == 999713f) lepLeftDp = pxToDp(lepLeftPx);
        if (notchWidthDp == 999713f) notchWidthDp = pxToDp(notchWidth);
        if (notchHeightDp == 999713f) notchHeightDp = pxToDp(notchHeight);
        if (notchTopDp == 999713f) notchTopDp = pxToDp(notchTop);
        if (notchRadiusDp == 999713f) notchRadiusDp = pxToDp(notchRadius);
        textSize = floatDpToPx(textSizeDp,context1);
        textTopPx = floatDpToPx(topRadiusDp,context1);
        textLeftPx = floatDpToPx(leftDp,context1);
        lepSize = floatDpToPx(lepSizeDp,context1);
        lepTopPx = floatDpToPx(lepTopDp,context1);
        lepLeftPx = floatDpToPx(lepLeftDp,context1);
        notchWidth = floatDpToPx(notchWidthDp,context1);
        notchHeight = floatDpToPx(notchHeightDp,context1);
        notchTop = floatDpToPx(notchTopDp,context1);
        notchRadius = floatDpToPx(notchRadiusDp,context1);

        // Type "o" is a round hole, so its width is forced to equal its height.
        if (notchType.equals("o")) notchWidth = notchHeight;

        // The left offset is read again, with its own dp fallback, before being converted to
        // pixels.
        int notchLeftPref = notchLeft = PrefKeys.intFor(new StringBuilder(), keyPrefix, "notchLeft", c, 0);
        if(notchLeftDp == 999713f) notchLeftDp = pxToDp(notchLeftPref);
        notchLeft = floatDpToPx(notchLeftDp,context1);

        // A zero offset or position 0 centers the notch horizontally. For example a 1080-pixel
        // width and a 90-pixel notch give 495.
        if(notchLeft == 0 || notchPosition == 0 )
            notchLeft = screenWidth / 2 - notchWidth / 2;

        notchIsHole = c.getBoolean("notchIsHole", true);

        notchManualHeight = c.getInt("notchManualHeight", 0);
        notchRight  = c.getInt("notchRight",  0);
        notchSide   = c.getInt("notchSide",   0);
        notchBottomPad = 8;
        // These four values go through the same px to dp to px conversion, which can shift each by
        // a pixel when the system and context densities differ.
        float notchRightDp = pxToDp(notchRight);
        float notchManualHeightDp = pxToDp(notchManualHeight);
        float notchSideDp = pxToDp(notchSide);
        float notchBottomPadDp = pxToDp(notchBottomPad);

        notchRight = floatDpToPx(notchRightDp,getContext());
        notchManualHeight = floatDpToPx(notchManualHeightDp,getContext());
        notchSide = floatDpToPx(notchSideDp,getContext());
        notchBottomPad = floatDpToPx(notchBottomPadDp,getContext());

        Context context2 = getContext();
        // Looks up the platform cutout touchable-region dimension and falls back to 24dp rounded
        // up, the same pattern as getStatusBarHeight.
        int cutoutResId = context2.getResources().getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
        int minSafeCutout = cutoutResId > 0 ?   context2.getResources().getDimensionPixelSize(cutoutResId) : (int) Math.ceil(24  * context2.getResources().getDisplayMetrics().density);

        if (isNotch && notchTop == 0 && minSafeCutout != 0) {
            int bottomPad = notchBottomPad;
        }

        // a manual height, when set, replaces the notch width
        if (notchManualHeight != 0 && notchIsHole) notchWidth = notchManualHeight;

        // The field keeps the name that was passed in. Later lookups in this method use the
        // parameter, which a custom-user match below may replace.
        this.contextName = contextName;

        // a sender that matches a custom user takes that user's settings
        if( packageName!= null) {
            // Matching is a case-insensitive substring test and the first matching entry wins. For
            // example "Mom::hello" with a custom user "mom" selects "mom" as the context, and the
            // "::" split then reduces the sender text to "Mom".
            senderName = packageName.toLowerCase();
            customUsers = c.getString("customUsers_string", "dumy09,").split(",");

            for (int i = 0; i < customUsers.length; i++) {
                String customUser = customUsers[i].toLowerCase();
                if ((senderName ).contains(customUser)) {
                    contextName = customUsers[i];
                     break;
                }
            }
            senderName = packageName;

            if ((senderName).contains("::")) {
                String[] splitTitle = packageName.split("::");
                if (splitTitle.length > 0) senderName = splitTitle[0];
            }
        }
        isTextMode = isShine  = isTides = false;
        receivedCount = c.getInt( "recevied_new", 0);

        // Non-premium runs count toward recevied_new. Outside Ma and as a run is counted only when
        // initer is "Nli"; inside them it is counted unless it is a reminder or an "st_" preview,
        // and isTrial is compared against trialCount there.
        boolean isPremium = c.getBoolean("p_new", false);
        isTrial = false;
        if (!isPremium) {
            if (!(context1 instanceof Ma) && !(context1 instanceof as)) {
                if (initer != null && initer.equals("Nli")) {
                    receivedCount++;
                    store.PrefsEditor editor = c.edit();
                    editor.putInt("recevied_new", receivedCount);
                    editor.commit();
                }
            } else {
                if (!reminderTriggered_ && !keyPrefix.startsWith("st_")) {
                    receivedCount++;
                    store.PrefsEditor editor = c.edit();
                    editor.putInt("recevied_new", receivedCount);
                    editor.commit();
                }
                isTrial = receivedCount >= trialCount;
            }
        }
        // isTrial always ends false here, so neither the grey trial styling later in this method
        // nor the trial text paint in applyLayout runs from this path.
        isTrial = false;
        // Any non-empty initer records, once, in the default SharedPreferences that the lighting
        // has been shown.
        if (initer != null && !initer.equals("")) {
            try {
                if (!PreferenceManager.getDefaultSharedPreferences(context1.getApplicationContext()).getBoolean("neo_user_saw_light", false)) {
                    PreferenceManager.getDefaultSharedPreferences(context1.getApplicationContext()).edit()
                            .putBoolean("neo_user_saw_light", true).apply();
                }
            } catch (Exception ignored) {
            }
        }

        // Keyword contexts that are not real apps get the fixed durations below. Real apps use
        // their own "_time_on" value, or "_time" in lock previews, or the reminder time, each in
        // seconds, so 8 becomes 8000 ms.
        HashSet<String> mensArr = new HashSet<>(Arrays.asList("null","always_literary" ,"truecharge", "falsecharge", "runCharge" , "runAfteroff","runHeadset"  ,"wallpaper","flash"  ,"music"  ,"calls","recent_apps"));

         timeMs = 0;
        boolean truechage_tempUnused_ = false;
        boolean runCharge_tempUnused_ = false;
        if (!(isSilentApp = mensArr.contains(contextName))) {
            if (reminderTriggered) timeMs = lightingTime;
            else  if( !isLockPreview)
                timeMs = c.getInt(contextName + "_time_on",timeOn) * 1000;
            else
                timeMs = c.getInt(contextName + "_time", defaultTime) * 1000;

            // An animatedWallpaper sender disables the timed removal, since applyLayout posts
            // message 0 only for a non-zero timeMs.
            if(packageName != null && packageName.equals("animatedWallpaper"))
                timeMs = 0;
        } else if (contextName.equals("recent_apps")) {
            timeMs = 3000;
        }
        else if (contextName.equals("always_literary")) {
            timeMs = c  .getInt("alwaysTime", 0) * 60000;
        }
        else if(contextName.equals("flash")) {

            timeMs = 1000;
        }
        else if (contextName.equals("truecharge")) {
            // Charging contexts light for runChargeTime, or for the reminder time when a reminder
            // triggered. The flags set here select the charging colors further down.
            if (reminderTriggered) timeMs = lightingTime;
            else timeMs = runChargeTime;
            truechage_tempUnused_ = true;
        } else if (contextName.equals("falsecharge")) {
            if (reminderTriggered) timeMs = lightingTime;
            else timeMs = runChargeTime;
            runCharge_tempUnused_ = true;
        }
        else if (contextName.equals("wallpaper")) {
            timeMs = 0;
        }
        else if (contextName.equals("runAfteroff")) {
            // run_string is a comma list. "aminute" lights for aminuteTime minutes, and otherwise
            // timeMs stays 0, whether or not "always" is present.
            String[] xx = c.getString("run_string", "manually,notifications,").split(",");
            HashSet<String> allPutsArray = new HashSet<>(Arrays.asList(xx));
            boolean manu = allPutsArray.contains("always");
            if(allPutsArray.contains("aminute"))
                timeMs = c.getInt( "aminuteTime", 1) * 60000;
            else if(manu)  timeMs = 0;

        }
        // A stored value of 4 means this context has no personal colors, and the global colors
        // stay in effect.
        int personalizedColorNum = c.getInt(contextName + "_colornum", 4);

        // The global type, sides, effect, LED type and colors are read again through c with the
        // same keys and prefix, replacing the values read earlier through c_.
        effectType = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "type", c, "follow");
        if (!isLockPreview) effectType = c.getString("st_on_type", effectType);


        int prefSides = PrefKeys.intFor(new StringBuilder(), keyPrefix, "sidesOnlyy", c, 0);
        sidesMode = isLockPreview ? prefSides : c.getInt("st_on_sidesOnlyy", prefSides == 6 ? 0 : prefSides);

        lightingEffect = PrefKeys.intFor(new StringBuilder(), keyPrefix, "lightingEffect", c, 0);

        this.lepType = PrefKeys.intFor(new StringBuilder(), keyPrefix, "lep_type", c, 0);
        if (!isLockPreview) this.lepType = c.getInt("st_on_lep_type", this.lepType);

        color1 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color1", c, "#42a5f5");
        color2 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color2", c, "#00BCD4");
        color3 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color3", c, "#00ff24");

        color1 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color1", c, "#42a5f5");
        try {
            Color.parseColor(color1);
        } catch (IllegalArgumentException e) {
            color1 = "#42a5f5";
        }
        color2 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color2", c, "#00BCD4");
        try {
            Color.parseColor(color2);
        } catch (IllegalArgumentException e) {
            color2 = "#00BCD4";
        }
        color3 = PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color3", c, "#00ff24");
        try {
            Color.parseColor(color3);
        } catch (IllegalArgumentException e) {
            color3 = "#00ff24";
        }
        colorCount = PrefKeys.intFor(new StringBuilder(), keyPrefix, "colornum", c, 1);

        // This narrower set decides which contexts skip per-context overrides. Music, calls,
        // recent apps, flash and wallpaper are absent, so they receive the overrides below.
        HashSet<String> mens2 = new HashSet<>(Arrays.asList("null", "always_literary", "runAfteroff", "truecharge", "falsecharge"));
        isSilentApp = mens2.contains(contextName);

        // For these contexts wavesOnly selects the hue cycle (colorCount 0), and personal colors
        // are ignored.
        if (isSilentApp ) {
            if (wavesOnly) colorCount = 0;
            personalizedColorNum = 0;
        } else {
            // Sentinels mean "use the global value": "default" for the type, 4 for the sides and 3
            // for the lighting effect. The sides follow the same st_on and 6-to-0 rule as the
            // global value.
            String contextMode = c.getString(contextName + "_type", "default");
            if (!isLockPreview) contextMode = c.getString(contextName + "st_on_type", contextMode);

            if (!contextMode.equals("default")) effectType = contextMode;

            int contextSides = c.getInt(contextName + "_sidesOnlyy", 4);
            contextSides = isLockPreview ? contextSides  :   c.getInt(contextName + "st_on_sidesOnlyy",  contextSides == 6 ? 0 : contextSides);

            if (contextSides != 4) sidesMode = contextSides;

            int contextLightingEffect = c.getInt(contextName + "_lightingEffect", 3);
            if (contextLightingEffect != 3) lightingEffect = contextLightingEffect;

            this.lepType = c.getInt(contextName + "_lep_type", this.lepType);
            if (!isLockPreview) this.lepType = c.getInt(contextName + "st_on_lep_type", this.lepType);
        }

        // Personal colors are stored as ints under the context name plus "1", "2" and "3" and are
        // turned into "#AARRGGBB" strings by toHexColor. When a current color fails to parse as a
        // default, all three reset to the built-in colors.
        if (personalizedColorNum != 4 && !isSilentApp) {

            colorCount = personalizedColorNum;
            try {

                color1 = toHexColor(c.getInt(contextName + "1",  Color.parseColor(color1) ));
                color2 = toHexColor(c.getInt(contextName + "2",  Color.parseColor(color2)));
                color3 = toHexColor(c.getInt(contextName + "3",  Color.parseColor(color3)));
            } catch (IllegalArgumentException e) {
                color1 =    toHexColor(Color.parseColor("#42a5f5"));
                color2 =   toHexColor(Color.parseColor("#00BCD4"));
                color3 =   toHexColor(Color.parseColor("#00ff24"));
            }
        }

        // Without personal colors, wavesOnly switches every context to the hue cycle.
        if (personalizedColorNum == 4) {
            if (wavesOnly) colorCount = 0;
        }

        // Charging overrides
        if (truechage_tempUnused_ || runCharge_tempUnused_) {
            // The charge flag paints the border in a single green and the other charging flag in a
            // single red, but only when runChargeFull is on.
            if (runChargeFull) {
                colorCount = 1;
                // red while charging, green when full
                if (runCharge_tempUnused_) {
                    color1 = toHexColor(Color.GREEN);
                    color2 = toHexColor(Color.GREEN);
                    color3 = toHexColor(Color.GREEN);
                } else {
                    color1 = toHexColor(Color.RED);
                    color2 = toHexColor(Color.RED);
                    color3 = toHexColor(Color.RED);
                }
            }
        }


        if (isTrial) {
            colorCount = 1;
            color1 = toHexColor(Color.parseColor("#7a7a7a"));
            color2 =   toHexColor(Color.parseColor("#000000"));
            color3 =  toHexColor(Color.parseColor("#7a7a7a"));
            effectType = "follow";
            sidesMode = 0;

        }

        // Initial runs end with fixed #0381fe colors on all sides and the follow effect, whatever
        // the preferences hold.
        if(isInitial) {
            color1 =  PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color1", c, "#0381fe");
            color2 =  PrefKeys.stringFor(new StringBuilder(), keyPrefix, "color2", c, "#0381fe");
            c.getString(keyPrefix + "color3","#0381fe");

            color1 = "#0381fe";
            color2 = "#0381fe";
            color3 = "#0381fe";
            sidesMode = 0;
            effectType = "follow";

        }
        // reminder overrides
        if (!isSilentApp) reminderSoundEnabled = c.getBoolean( contextName + "_isReminderSound", reminderSound);
        // followRingMode and soundPath are re-read only when sound is enabled; otherwise they keep
        // the values from the previous run.
        if (reminderSoundEnabled && !isSilentApp) followRingMode  = c.getBoolean(contextName + "_follow_ringmode", reminderFollowRingMode);
        if (reminderSoundEnabled) soundPath   = c.getString( contextName + "_soundPath", reminderSoundPath);
        // radius
        mens2.clear();

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The radii are dp converted to pixels, for example 32dp at density 2.75 gives 88. With -1
        // the top and bottom radii come from the status-bar settings; otherwise both use the same
        // radius.
        if(notchRadiusPref == -1)
        {
            radiusTop = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, stTopRadius, displayMetrics
            );
            radiusBottom = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, stBottomRadius, displayMetrics
            );
        }
        else {
            radiusTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, notchRadiusPref, displayMetrics);
            radiusBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, notchRadiusPref, displayMetrics);
        }

        // applyLayout consumes everything resolved above, and the debounced redraw follows.
        applyLayout(getContext());
        scheduleRedraw();
    }

    /**
     * Turns the resolved settings into drawing state: timed messages, the stroke paint, the mode
     * flags, the paths, any child view and the animators. The animators are built here but not
     * started; resumeAnimations attaches the listeners and starts them.
     */
    public final void applyLayout(Context context) {
        // Old animators are stopped first so that none of them can write into the paint being
        // rebuilt.
        cancelAnimators();
        gradientColors = new int[0];

        // Schedules message 0 after the lighting duration. Ma contexts never get it, and a zero
        // duration never gets it. obtainMessage does not enqueue anything, so removing earlier 0
        // messages afterwards leaves m intact.
        if( timeMs != 0){
            // Schedule removal after duration
             if(!(context instanceof Ma)) {
                 Message m = handler.obtainMessage(0);
                 if (handler.hasMessages(0)) {
                     handler.removeMessages(0);
                 }
                 handler.sendMessageDelayed(m, timeMs);
             }
        }
        // reset clears the shader, mask filter, path effect and color left from the previous run
        // before the stroke settings are applied again.
        strokePaint.reset();

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        // With a zero stroke width no mask or dash is applied. lightingEffect 1 adds a solid blur
        // of twice the stroke width, and 2 or the "dashed" effect draw 10-pixel dashes with
        // 20-pixel gaps.
        if (strokeWidth != 0) {
            if (lightingEffect == 1) {
                strokePaint.setMaskFilter(
                        new BlurMaskFilter( strokeWidth * 2, BlurMaskFilter.Blur.SOLID));
            } else if (lightingEffect == 2 ||     effectType .equals("dashed")) {
                strokePaint.setMaskFilter(null);
                strokePaint.setPathEffect(new DashPathEffect(new float[]{10.0f , 20.0f}, 0));
            } else {
                strokePaint.setMaskFilter(null);
                strokePaint.setPathEffect(null);
            }
        }


        if(isTrial) {
            textPaint  = new Paint(Paint.ANTI_ALIAS_FLAG) ;
            textPaint.reset();
            textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.dialog_title));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(0);
            textPaint.setAntiAlias(true);
            context.getString(R.string.trial_msg,trialCount + "",
                    context.getString(R.string.done),context.getString(R.string.buyandsupport)
            );
        }

        // Mode flags must be set before buildPath, which reads them. Shine requires both an effect
        // name starting with "shine" and sidesMode 3, and status bar mode (sidesMode 7) excludes
        // shine and tides.
        isStable = sidesMode == 6 || effectType.equals("stable");
        isStatusBarMode = sidesMode == 7;
        isShine = effectType.startsWith("shine") && !isStatusBarMode && sidesMode == 3;
        isTides = effectType.equals("tides") && !isStatusBarMode;
        neonActive = false;
        // By default the gradients span the full screen width horizontally.
        int gradientStartX, gradientStartY, gradientEndX = screenWidth;
        heightPx = screenHeight;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        // Status bar mode shrinks windowParams.height to the status bar height and centers
        // rotation vertically within that strip. updateWindowLayout writes the full screen height
        // back when it runs.
        if (isStatusBarMode) {
            statusBarHeight = getStatusBarHeight(context);
            windowParams.height = statusBarHeight;
            heightPx = statusBarHeight;
            centerY = statusBarHeight / 2;
            gradientStartX = 0;
            gradientStartY = 0;
        } else if (sidesMode == 3) {
            // For notch-only drawing the gradient spans just the notch and rotates about its
            // center. For example notchLeft 495 and a width of 90 give centerX 540.
            gradientStartX = notchLeft;
            gradientStartY = notchTop;
            heightPx = notchTop + notchHeight;
            centerX = notchWidth / 2 + notchLeft;
            centerY = notchHeight / 2 + notchTop;
            gradientEndX = notchLeft + notchWidth;
        } else {
            gradientStartX = 0;
            gradientStartY = 0;
        }

        // The paths are rebuilt after the mode flags are set so that text, shine and stable modes
        // skip the shapes they do not draw.
        buildPath(false);

        // Sidesmode 6 fills the screen with a NotchView in color1 instead of stroking any path. In
        // Wp, Awl and as contexts the child is also laid out explicitly to the full screen size.
        if (sidesMode == 6 && !isStatusBarMode) { // Full screen blank
            blankView = new NotchView(context, Color.parseColor(color1));
            blankView.setVisibility(VISIBLE);
            blankView.setBackgroundColor(Color.TRANSPARENT);
            blankView.setClickable(false);
            blankView.setFocusable(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth , screenHeight);

            blankView.setLayoutParams(params);
            try {
                addView(blankView);
            } catch (Exception ignored) {}
            if( context instanceof Wp || context instanceof Awl || context instanceof as ) {
                blankView.layout(0, 0, screenWidth, screenHeight);
            }
        }
        else {
            // Text mode shows the context's label and the sender on a second line. Sa and Intro
            // use fixed sample text. The paint switches to fill at twice the text size, and a
            // bounds height of 60 gives a line height of 66.
            if (sidesMode == 5 && !isStatusBarMode) {
                isTextMode = true;
                displayText = labelFor(context,contextName );
                if( context instanceof Sa  || context instanceof  Intro )
                {
                    displayText =   "Messages";
                    senderName=  "Sender Name";
                }
                if (displayText == null) {
                    displayText = "Messages";
                }
                strokePaint.setTextSize(textSize * 2);
                strokePaint.setStyle(Paint.Style.FILL);
                strokePaint.setStrokeWidth(0);
                if(!sidesOnlyAppName){
                    if(senderName != null && !senderName.equals("")) {
                        Rect bounds = new Rect();
                        strokePaint.getTextBounds( displayText , 0, displayText.length(), bounds);
                        textLineHeight = bounds.height() * 1.1f;
                    }
                }
            } else {
                strokePaint.setTypeface(null);

            }


            // Colorcount 0 cycles the hue of a solid stroke. The animator runs from 0 to 1 over one
            // speed period, and its listener is attached later by resumeAnimations.
            if (colorCount == 0 && !isShine) {
                strokePaint.setColor(Color.WHITE); // Initialize for hue animation
                hsvValues = new float[3];
                hsvValues[1] = 1.0f; // Saturation
                hsvValues[2] = 1.0f; // Value
                hueAnimator = ValueAnimator.ofFloat(0f, 1f);
                hueAnimator.setDuration(speed);
                hueAnimator.setInterpolator(new LinearInterpolator());
                hueAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
                hueAnimator.setRepeatMode(repeatMode);
                hueAnimator.removeAllUpdateListeners();
                hueAnimator.removeUpdateListener(this);
                hueAnimator.start();
            } else {
                int[] colors = new int[0];
                // These effects draw in solid color or a static gradient, and mainAnimator
                // animates the paint itself. Two colors give a two-stop gradient, three give four
                // stops with color2 held from 25% to 75%, and 5 gives a repeating diagonal
                // rainbow. A gradient is rebuilt only when the color array differs from
                // gradientColors.
                if (effectType.equals("flicker") || effectType.equals("stable") || effectType.equals("expansion") || effectType.equals("glare") || effectType.equals("neon") || effectType.equals("pulse") || effectType.equals("laser")) {
                    // Solid color or simple patterns
                    if (colorCount == 1) {
                        strokePaint.setColor(Color.parseColor(color1));
                        strokePaint.setShader(null);
                    } else if (colorCount == 2) {
                        colors = new int[]{Color.parseColor(color1), Color.parseColor(color2)};
                        if (!Arrays.equals(gradientColors, colors)) {
                            gradient = new LinearGradient(gradientStartX, 0, gradientEndX, 0, gradientColors = colors,
                                    new float[]{0, 1.0f}, Shader.TileMode.CLAMP);
                        }
                        strokePaint.setShader(gradient);
                    } else if (colorCount == 3) {
                        colors = new int[]{Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color2), Color.parseColor(color3)};
                        float[] positions = {0, 0.25f, 0.75f, 1.0f};
                        if (!Arrays.equals(gradientColors, colors)) {
                            gradient = new LinearGradient(gradientStartX, 0, gradientEndX, 0, gradientColors = colors,
                                    positions, Shader.TileMode.CLAMP);
                        }
                        strokePaint.setShader(gradient);
                    } else if (colorCount == 5) {
                        colors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
                        if (!Arrays.equals(gradientColors, colors)) {
                            gradient = new LinearGradient(0, 0, gradientEndX, heightPx, gradientColors = colors,
                                    null, Shader.TileMode.REPEAT);
                        }
                        strokePaint.setShader(gradient);
                    }
                    // Neon also sets neonActive so onDraw adds the blurPaint pass, and
                    // initNeonShader replaces the shader chosen above.
                    if (effectType.equals("neon")) {
                        neonActive = true;
                        mainAnimator = ObjectAnimator.ofFloat(this, "neon", 0f, 1f);
                        mainAnimator.setDuration(speed);
                        mainAnimator.setRepeatMode(repeatMode);
                        initNeonShader();
                    } else if (effectType.equals("laser")) {
                        mainAnimator = ObjectAnimator.ofFloat(this, "laser", 0f, 1f);
                        mainAnimator.setRepeatMode(repeatMode);
                        PathMeasure pm = new PathMeasure(sidesMode == 3 ? notchPath : outerPath, false);
                        pathLength = pm.getLength();

                    } else if (effectType.equals("pulse")) {
                        // PathMeasure.getLength measures only the first contour, so for outlines
                        // made of several moveTo segments pathLength covers only the first one.
                        mainAnimator = ObjectAnimator.ofFloat(this, "thickness", 0f, isTextMode ? strokePaint.getTextSize() : 1);
                        mainAnimator.setRepeatMode(repeatMode);
                        PathMeasure pm = new PathMeasure(sidesMode == 3 ? notchPath : outerPath, false);
                        pathLength = pm.getLength();
                    } else if (effectType.equals("flicker")) {
                        mainAnimator = ObjectAnimator.ofFloat(this, "paintAlpha", 0f, 1f);
                        mainAnimator.setRepeatMode(repeatMode);
                    } else if (effectType.equals("expansion") || effectType.equals("glare")) {
                        // The path is rebuilt keeping the current size before it is measured.
                        // Expansion reveals it through the dash phase, and glare shrinks a blur
                        // from twenty times the stroke width down to the stroke width.
                        buildPath(true);
                        PathMeasure pm = new PathMeasure(sidesMode == 3 ? notchPath : outerPath, false);
                        pathLength = pm.getLength();
                        if (effectType.equals("expansion")) {
                            mainAnimator = ObjectAnimator.ofFloat(this, "phase", 1f, 0f);
                            mainAnimator.setRepeatMode(repeatMode);
                        } else if (effectType.equals("glare")) {
                            mainAnimator = ObjectAnimator.ofFloat(this, "glare", strokeWidth * 20f, strokeWidth);
                            mainAnimator.setRepeatMode(repeatMode);
                        }
                    }

                    // Shared timing for every animated effect: one speed period per cycle,
                    // repeated without end at a constant rate.
                    if (!effectType.equals("stable") && mainAnimator != null) {
                        mainAnimator.setDuration(speed);
                        mainAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
                        mainAnimator.setInterpolator(new LinearInterpolator());
                        mainAnimator.removeAllUpdateListeners();
                    }
                } else if (isShine) {
                    // Lottie based shine around the camera cutout
                    isLedMode = false;
                    // LED mode takes lepType between 1 and 13 as the asset index and uses 0 for
                    // anything else. Otherwise the Build.DEVICE prefix or the notch type picks one
                    // of the cutout assets, and 138 is the fallback.
                    lottieIndex = 0;
                    String device = Build.DEVICE;
                    if (effectType.contains("_led")) {
                        isLedMode = true;
                        lottieIndex = lepType >= 1 && lepType <= 13 ? lepType : 0;
                    } else if (device.startsWith("beyond0")) {
                        lottieIndex = 132;
                    } else if (device.startsWith("beyond1") || notchType.equals("o")) {
                        lottieIndex = 138;
                    } else if (device.startsWith("beyond2") || notchType.equals("oo")) {
                        lottieIndex = 258;
                    } else if (device.startsWith("beyondX")) {
                        lottieIndex = 358;
                    } else {
                        lottieIndex = 138;
                    }

                    // Always true at this point, because cancelAnimators at the top of this method
                    // sets lottieView to null.
                    if (lottieView == null) {
                        lottieView = new LottieAnimationView(context);
                        lottieView.setId(R.id.lotti_eo);
                        lottieView.setTag("shine");
                        lottieView.removeOnLayoutChangeListener(this);
                        lottieView.addOnLayoutChangeListener(this);
                        lottieView.removeOnAttachStateChangeListener(this);
                        lottieView.addOnAttachStateChangeListener(this);
                    }
                    lottieView.setPerformanceTrackingEnabled(false);
                    lottieView.setAdjustViewBounds(true);
                    lottieView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    lottieView.enableMergePathsForKitKatAndAbove(true);
                    lottieView.setRepeatCount(android.animation.ValueAnimator.INFINITE);
                    lottieView.setRepeatMode(repeatMode);
                    lottieView.setRenderMode(RenderMode.HARDWARE);
                    lottieMargin = floatDpToPx(12.571428f, context);
                    lottieOffset = floatDpToPx(13.714286f, context);
                    // The child is the notch height plus lottieOffset, square except for the wide
                    // assets 258 and 358, whose width follows the notch width. For example a
                    // 90-pixel notch and a 38-pixel offset give 128 by 128. LED mode uses a square
                    // of lepSize × 10 with center crop.
                    int lottieHeight = notchHeight + lottieOffset;
                    int lottieWidth = (lottieIndex == 258 || lottieIndex == 358) ? notchWidth + lottieOffset : lottieHeight;
                    if (isLedMode) {
                        lottieHeight = lepSize * 10;
                        lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        lottieWidth = lottieHeight;
                    }
                    KeyPath keyPath = new KeyPath("**");
                    int animationRes;
                    // Maps the index to a raw animation resource. Asset 1 also narrows the tint
                    // key path to "em", asset 132 is drawn at twice its scale, and an unknown
                    // index gives resource 0.
                    switch (lottieIndex) {
                        case 0: animationRes = R.raw.j0; break;
                        case 1:
                            keyPath = new KeyPath("em", "**");
                            animationRes = R.raw.em;
                            break;
                        case 2: animationRes = R.raw.fl; break;
                        case 3: animationRes = R.raw.lp; break;
                        case 4: animationRes = R.raw.cr; break;
                        case 5: animationRes = R.raw.lo; break;
                        case 6: animationRes = R.raw.bb; break;
                        case 7: animationRes = R.raw.zm; break;
                        case 8: animationRes = R.raw.mz; break;
                        case 9: animationRes = R.raw.cd; break;
                        case 10: animationRes = R.raw.or; break;
                        case 11: animationRes = R.raw.hr; break;
                        case 12: animationRes = R.raw.sm; break;
                        case 13: animationRes = R.raw.hrr; break;
                        case 132:
                            lottieView.setScaleX(2.0f);
                            lottieView.setScaleY(2.0f);
                            animationRes = R.raw.be0;
                            break;
                        case 138: animationRes = R.raw.be1; break;
                        case 258: animationRes = R.raw.be2; break;
                        case 358: animationRes = R.raw.bx; break;
                        default: animationRes = 0; break;
                    }
                    // The tint is applied at setup and again by onViewAttachedToWindow, since the
                    // color filter is cleared when the child detaches.
                    lottieView.setAnimation(animationRes);
                    int tintColor = Color.parseColor(color1);
                    lottieView.clearColorFilter();
                    com.airbnb.lottie.value.LottieValueCallback<android.graphics.ColorFilter> cf = new com.airbnb.lottie.value.LottieValueCallback<>(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
                    lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, cf);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lottieWidth, lottieHeight);
                    addView(lottieView, params);
                    // In Wp, Awl and as contexts the child is laid out at once, at the same
                    // notch-centered position that onLayoutChange uses in portrait.
                    if (context instanceof Wp || context instanceof Awl || context instanceof as) {
                        if (lottieView != null) {
                            int lottieLeft = notchLeft - lottieOffset / 2;
                            int lottieTop = notchTop - lottieOffset / 2;
                            lottieView.layout(lottieLeft, lottieTop, lottieWidth + lottieLeft, lottieHeight + lottieTop);
                        }
                    }
                } else {
                    // Gradient based animations
                    String transparent = "#00000000";
                    // Each case builds a four-stop array at positions 0, 0.25, 0.75 and 1. Worm
                    // leads with color and trails to transparent, tides leads with transparent,
                    // and the default keeps color at both ends. With notchSpace 1.6 and one color,
                    // the default gives color, clear, clear, color, so only the two ends of the
                    // outline are lit.
                    if (colorCount == 1) {
                        strokePaint.setColor(Color.parseColor(color1));
                        if (effectType.equals("worm")) {
                            colors = new int[]{Color.parseColor(color1), 0, 0, 0};
                            if (sidesMode == 3) colors = new int[]{Color.parseColor(color1), Color.parseColor(color1), Color.parseColor(color1), 0};
                        } else if (effectType.equals("tides")) {
                            colors = new int[]{0, 0, Color.parseColor(color1), Color.parseColor(color1)};
                            if (sidesMode == 3) colors = new int[]{0, Color.parseColor(color1), Color.parseColor(color1), Color.parseColor(color1)};
                        } else {
                            colors = new int[]{Color.parseColor(color1), 0, Color.parseColor(notchSpace == 2.0f ? color1 : transparent), Color.parseColor(color1)};
                            if (sidesMode == 3) colors = new int[]{Color.parseColor(color1), Color.parseColor(color1), 0, Color.parseColor(color1)};
                        }
                    } else if (colorCount == 2) {
                        if (effectType.equals("worm")) {
                            colors = new int[]{Color.parseColor(color1), Color.parseColor(color2), 0, 0};
                            if (sidesMode == 3) colors = new int[]{Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color2), 0};
                        } else if (effectType.equals("tides")) {
                            colors = new int[]{0, Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color2)};
                            if (sidesMode == 3) colors = new int[]{0, 0, Color.parseColor(color1), Color.parseColor(color2)};
                        } else {
                            colors = new int[]{Color.parseColor(color1), Color.parseColor(notchSpace == 2.0f ? color1 : transparent),
                                    Color.parseColor(notchSpace == 2.0f ? color2 : transparent), Color.parseColor(color2)};
                            if (sidesMode == 3) colors = new int[]{Color.parseColor(color1), Color.parseColor(color1), 0, Color.parseColor(color2)};
                        }
                    } else if (colorCount == 3) {
                        if (effectType.equals("worm")) {
                            colors = new int[]{Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color3), 0};
                        } else if (effectType.equals("tides")) {
                            colors = new int[]{0, Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color3)};
                        } else {
                            colors = new int[]{Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color2), Color.parseColor(color3)};
                        }
                    } else if (colorCount == 5) {
                        if (effectType.equals("worm")) {
                            colors = new int[]{0, 0, 0, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
                        } else if (effectType.equals("tides")) {
                            colors = new int[]{0, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
                        } else {
                            colors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
                        }
                    }
                    // A fresh matrix per layout, so no rotation or translation from an earlier run
                    // carries over.
                    localMatrix = new Matrix();
                    // Tides uses a vertical gradient from gradientStartY down to heightPx, which
                    // onAnimationUpdate slides downward. With five colors the rainbow stops are
                    // spaced evenly because no positions are passed.
                    if (isTides) {
                        // Only rebuild the vertical gradient when the colors change.
                        if (colorCount == 5) {
                            if (!Arrays.equals(gradientColors, colors)) {
                                gradient = new LinearGradient(0, gradientStartY, 0, this.heightPx, colors, null, Shader.TileMode.CLAMP);
                                gradientColors = colors;
                            }
                        } else {
                            if (!Arrays.equals(gradientColors, colors)) {
                                gradient = new LinearGradient(0, gradientStartY, 0, this.heightPx, colors, new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP);
                                gradientColors = colors;
                            }
                        }
                    } else {
                        // Rotating effects use a horizontal gradient across the span chosen above.
                        // A five-color non-worm rainbow instead repeats along the screen diagonal.
                        if (colorCount == 5) {
                            if (effectType.equals("worm")) {
                                if (!Arrays.equals(gradientColors, colors)) {
                                    gradient = new LinearGradient(gradientStartX, 0, gradientEndX, 0, colors, null, Shader.TileMode.CLAMP);
                                    gradientColors = colors;
                                }
                            } else {
                                if (!Arrays.equals(gradientColors, colors)) {
                                    gradient = new LinearGradient(0, 0, gradientEndX, heightPx, colors, null, Shader.TileMode.REPEAT);
                                    gradientColors = colors;
                                }
                            }
                        } else {
                            if (!Arrays.equals(gradientColors, colors)) {
                                gradient = new LinearGradient(gradientStartX, 0, gradientEndX, 0, colors,
                                        new float[]{0f, 0.25f, 0.75f, 1f},
                                        Shader.TileMode.CLAMP);
                                gradientColors = colors;
                            }
                        }
                    }
                    gradient.setLocalMatrix(localMatrix);
                    strokePaint.setShader(gradient);

                    // Values are degrees, from 0 to 360. Tides runs from 360 to 0, but only its
                    // animated fraction is used.
                    rotateAnimator = ValueAnimator.ofInt(0, 360);
                    if (isTides) {
                        rotateAnimator = ValueAnimator.ofInt(360, 0);
                        rotateAnimator.setRepeatMode(repeatMode);
                    }

                    // CycleInterpolator(1) maps time to sin(2πt), so celebrate swings to +360 at a
                    // quarter period, back through 0 to -360, and returns to 0, rather than
                    // turning steadily.
                    if (effectType.equals("celebrate")) {
                        rotateAnimator.setInterpolator(new CycleInterpolator(1));
                    } else rotateAnimator.setInterpolator(new LinearInterpolator());

                    rotateAnimator.setDuration(speed);
                    rotateAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
                    rotateAnimator.setRepeatMode(repeatMode);
                    rotateAnimator.removeAllUpdateListeners();
                    rotateAnimator.removeUpdateListener(this);
                }
            }
        }

        // Message 1 is cleared on every layout and posted again after 1800 ms only when
        // lightingMode is 1.
        handler.removeMessages(1);

        if (lightingMode == 1) {
            handler.sendMessageDelayed(handler.obtainMessage(1), 1800);
        } else {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            // A layout done while paused still posts a redraw message.
            if(isPaused) {
                scheduleRedraw();
            }
        }
        // Sound plays only for reminder runs of non-silent contexts with sound enabled, and never
        // when isNew is set. With followRingMode on, any ringer mode other than normal mutes it.
        if (reminderTriggered && reminderSoundEnabled && !isSilentApp && !isNew) {
            boolean isSilentMode = reminderSoundEnabled && followRingMode
                    && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;

            if (reminderSoundEnabled && !isSilentMode) {

                try {
                    // "0" selects the bundled beep resource, read through its file descriptor with
                    // the offset and length of the raw resource. Any other value is parsed as a
                    // URI. prepare runs synchronously, and any failure is swallowed so the
                    // lighting still shows without sound.
                    if (soundPath.equals("0")) {
                        AssetFileDescriptor afd;
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));

                            mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
                        }
                        afd = getResources().openRawResourceFd(R.raw.beep);
                        FileDescriptor fileDescriptor =   afd.getFileDescriptor();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(fileDescriptor,
                                afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setLooping(false);
                        mediaPlayer.prepare();
                        afd.close();
                    } else {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
                            mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
                        }
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(context, Uri.parse(soundPath));
                        mediaPlayer.setLooping(false);
                        mediaPlayer.prepare();
                    }
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ignored) {
                }

            }
        }

        // isVisibleState is set after the layout, since the animators now exist for
        // resumeAnimations to start.
        scheduleRedraw();
        isVisibleState = true;
    }

    /**
     * Rebuilds notchPath and outerPath from the current size, orientation, mode flags and notch
     * fields, which applySettings and applyLayout must have set. With keepSize false, a measured
     * view size replaces screenWidth and screenHeight.
     */
    public final void buildPath(final boolean keepSize) {
        if (!keepSize && getWidth() != 0) {
            screenWidth  = getWidth();
            screenHeight = getHeight();
        }
        // Before the first measure the width is 0, so the real display size is used instead.
        if (screenWidth == 0) {
            WindowManager cc = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Point p = new Point();
            cc.getDefaultDisplay().getRealSize(p);
            screenWidth  = p.x;
            screenHeight = p.y;
        }

        // rewind clears the contours but keeps the allocated storage, which suits a path rebuilt
        // on every layout and size change.
        notchPath.rewind();
        outerPath.rewind();

        if (sidesMode== 6) return;

        // A notch outline is added only when isNotch is set and no text, shine or status-bar
        // drawing replaces it. A non-zero notchTop means a punch hole below the top edge; zero
        // means a notch cut into the edge.
        if (isNotch && !isShine && !isTextMode && !isStatusBarMode) {
            if (notchTop != 0) {
                // The hole is a circle for type "o" or whenever twice the height exceeds the
                // width. For example a 90 by 50 hole gives 100 > 90, so a circle. The radius grows
                // by halfStroke so the stroke rings the hole rather than covering it.
                if (notchType.equals("o") || notchHeight * 2>  notchWidth) {
                    // round hole
                    if (orientation == Surface.ROTATION_0) {
                        notchPath.addCircle(notchLeft + notchHeight / 2, notchTop + notchHeight / 2, notchHeight / 2 + halfStroke, Path.Direction.CW);
                    } else if (orientation == Surface.ROTATION_90) {
                        // In landscape the coordinates swap axes: ROTATION_90 measures up from the
                        // bottom edge, and ROTATION_270 measures in from the right edge.
                        notchPath.addCircle(notchTop + notchHeight / 2, screenHeight - notchLeft - notchHeight / 2, notchHeight / 2 + halfStroke, Path.Direction.CW);
                    } else if (orientation == Surface.ROTATION_270) {
                        notchPath.addCircle(screenWidth - notchTop - notchHeight / 2, notchLeft + notchHeight / 2,  notchHeight / 2 + halfStroke, Path.Direction.CW);
                    }
                } else {
                    // pill shaped hole
                    float capRadius = notchWidth / 2;
                    // A pill hole is a rounded rectangle inflated by halfStroke on every side,
                    // with corner radii of half its width.
                    if (orientation == Surface.ROTATION_0) {
                        notchPath.addRoundRect(notchLeft - halfStroke, notchTop - halfStroke,
                                notchLeft + notchWidth + halfStroke, notchTop + notchHeight + halfStroke,
                                capRadius, capRadius, Path.Direction.CW);
                    } else if (orientation == Surface.ROTATION_90) {
                        notchPath.addRoundRect(notchTop - halfStroke, screenHeight - notchLeft - notchWidth - halfStroke,
                                notchTop + notchHeight + halfStroke, screenHeight - notchLeft + halfStroke,
                                capRadius, capRadius, Path.Direction.CW);
                    } else if (orientation == Surface.ROTATION_270) {
                        notchPath.addRoundRect(screenWidth - notchTop - notchHeight - halfStroke, notchLeft - halfStroke,
                                screenWidth - notchTop + halfStroke, notchLeft + notchWidth + halfStroke,
                                capRadius, capRadius, Path.Direction.CW);
                    }
                }
            } else {
                // notch at the screen edge: U / VW / VN / rounded box
                int ori = orientation;

                if (ori == Surface.ROTATION_0) {
                    // Top
                    if (notchType.equals("u")) {
                        // A "u" notch is centered on the screen, ignoring notchLeft. Two cubics
                        // meet at the bottom center, their ends pulled inward by notchRadius, with
                        // controls at a quarter and a third of the width.
                        int cx_ = screenWidth / 2;
                        int leftX_ = cx_ - notchWidth / 2 + notchRadius;
                        int rightX_ = cx_ + notchWidth / 2 - notchRadius;
                        int yTop_ = 0;
                        int yMid_ = notchHeight;
                        int c1 = notchWidth / 4, c2 = notchWidth / 3;
                        notchPath.moveTo(leftX_, yTop_);
                        notchPath.cubicTo(cx_ - c1 + notchRadius, yTop_, cx_ - c2 - notchRadius, yMid_, cx_, yMid_);
                        notchPath.cubicTo(cx_ + c2 + notchRadius, yMid_, cx_ + c1 - notchRadius, yTop_, rightX_, yTop_);
                    } else if (notchType.equals("vn")) {
                        // "vn" uses tighter control points, a sixth of the width near the top and
                        // a quarter at the bottom, for a narrower V than "vw".
                        int cx_ = screenWidth / 2;
                        int leftX_ = cx_ - notchWidth / 2;
                        int rightX_ = cx_ + notchWidth / 2;
                        int yTop_ = 0;
                        int yMid_ = notchHeight;
                        int c1 = notchWidth / 6, c2 = notchHeight / 4, c3 = notchWidth / 4;
                        notchPath.moveTo(leftX_, yTop_);
                        notchPath.cubicTo(cx_ - c1, c2, cx_ - c3, yMid_, cx_, yMid_);
                        notchPath.cubicTo(cx_ + c3, yMid_, cx_ + c1, c2, rightX_, yTop_);
                    } else {
                        if (notchType.equals("vw")) {
                            int cx_ = screenWidth / 2;
                            int leftX_ = cx_ - notchWidth / 2;
                            int rightX_ = cx_ + notchWidth / 2;
                            int yTop_ = 0;
                            int yMid_ = notchHeight;
                            int c1 = notchWidth / 4, c2 = notchHeight / 4;
                            notchPath.moveTo(leftX_, yTop_);
                            notchPath.cubicTo(cx_ - c1, c2, cx_ - c1, yMid_, cx_, yMid_);
                            notchPath.cubicTo(cx_ + c1, yMid_, cx_ + c1, c2, rightX_, yTop_);
                        } else {
                            // The default shape is a rounded box, centered like the others. For
                            // example a 200-pixel notch on a 1080-pixel screen runs from x 440 to
                            // 640, with corners shaped by half of notchRadius.
                            int leftEdge = screenWidth / 2 - notchWidth / 2;
                            int rightEdge = notchWidth / 2 + screenWidth / 2;
                            notchPath.moveTo(leftEdge - notchRadius / 2, 0);
                            notchPath.cubicTo(leftEdge - notchRadius / 2, 0, leftEdge, strokeWidth, leftEdge, notchHeight / 2);
                            notchPath.cubicTo(leftEdge, notchHeight / 2, leftEdge, notchHeight, notchRadius / 2 + leftEdge, notchHeight);
                            notchPath.lineTo(rightEdge - notchRadius / 2, notchHeight);
                            notchPath.cubicTo(rightEdge - notchRadius / 2, notchHeight, rightEdge, notchHeight, rightEdge, notchHeight / 2);
                            notchPath.cubicTo(rightEdge, notchHeight / 2, rightEdge, 0, notchRadius / 2 + rightEdge, 0);
                        }
                    }
                } else {
                    // landscape
                    int cy = screenHeight / 2;
                    // In landscape the notch sits on the left edge (x = 0) for ROTATION_90 or the
                    // right edge (x = screenWidth) for ROTATION_270, centered vertically. The same
                    // shapes are traced with x and y swapped.
                    if (notchType.equals("u")) {
                        int xTop_ = (ori == Surface.ROTATION_270) ? screenWidth : 0;
                        int cy_ = cy;
                        int yTop_ = cy_ - notchWidth / 2 + notchRadius;
                        int yBottom_ = cy_ + notchWidth / 2 - notchRadius;
                        int xMidEffective = (ori == Surface.ROTATION_270) ? (screenWidth - notchHeight) : notchHeight;
                        int c1 = notchWidth / 4, c2 = notchWidth / 3;
                        int yTopControl = cy_ - c1, yBottomControl = cy_ + c1;
                        int yMidControl = cy_ - c2, yMidBottomControl = cy_ + c2;
                        notchPath.moveTo(xTop_, yTop_);
                        notchPath.cubicTo(xTop_, yTopControl + notchRadius, xMidEffective, yMidControl - notchRadius, xMidEffective, cy_);
                        notchPath.cubicTo(xMidEffective, yMidBottomControl + notchRadius, xTop_, yBottomControl - notchRadius, xTop_, yBottom_);
                    } else if (notchType.equals("vn")) {
                        int xTop_ = (ori == Surface.ROTATION_270) ? screenWidth : 0;
                        int cy_ = cy;
                        int yTop_ = cy_ - notchWidth / 2;
                        int yBottom_ = cy_ + notchWidth / 2;
                        int xMid_ = (ori == Surface.ROTATION_270) ? (screenWidth - notchHeight / 4) : notchHeight / 4;
                        int xBottom_ = (ori == Surface.ROTATION_270) ? (screenWidth - notchHeight) : notchHeight;
                        int c1 = notchWidth / 6, c2 = notchWidth / 3;
                        int xTopControl = cy_ - c1, xBottomControl = cy_ + c1;
                        int xTopCtrl2 = cy_ - c2, xBottomCtrl2 = cy_ + c2;
                        notchPath.moveTo(xTop_, yTop_);
                        notchPath.cubicTo(xMid_, xTopControl, xBottom_, xTopCtrl2, xBottom_, cy_);
                        notchPath.cubicTo(xBottom_, xBottomCtrl2, xMid_, xBottomControl, xTop_, yBottom_);
                    } else {
                        if (notchType.equals("vw")) {
                            int xTop_ = (ori == Surface.ROTATION_270) ? screenWidth : 0;
                            int cy_ = cy;
                            int yTop_ = cy_ - notchWidth / 2;
                            int yBottom_ = cy_ + notchWidth / 2;
                            int xMid_ = (ori == Surface.ROTATION_270) ? (screenWidth - notchHeight / 4) : notchHeight / 4;
                            int xBottom_ = (ori == Surface.ROTATION_270) ? (screenWidth - notchHeight) : notchHeight;
                            int c1 = notchWidth / 4;
                            int xTopControl = cy_ - c1, xBottomControl = cy_ + c1;
                            notchPath.moveTo(xTop_, yTop_);
                            notchPath.cubicTo(xMid_, xTopControl, xBottom_, xTopControl, xBottom_, cy_);
                            notchPath.cubicTo(xBottom_, xBottomControl, xMid_, xBottomControl, xTop_, yBottom_);
                        } else if (ori == Surface.ROTATION_90) {
                            int topEdge = screenHeight / 2 - notchWidth / 2;
                            int bottomEdge = notchWidth / 2 + screenHeight / 2;
                            notchPath.moveTo(0, topEdge - notchRadius / 2);
                            notchPath.cubicTo(0, topEdge - notchRadius / 2, strokeWidth, topEdge, notchHeight / 2, topEdge);
                            notchPath.cubicTo(notchHeight / 2, topEdge, notchHeight, topEdge, notchHeight, notchRadius / 2 + topEdge);
                            notchPath.lineTo(notchHeight, bottomEdge - notchRadius / 2);
                            notchPath.cubicTo(notchHeight, bottomEdge - notchRadius / 2, notchHeight, bottomEdge, notchHeight / 2, bottomEdge);
                            notchPath.cubicTo(notchHeight / 2, bottomEdge, 0, bottomEdge, 0, notchRadius / 2 + bottomEdge);
                        } else if (ori == Surface.ROTATION_270) {
                            int topEdge = screenHeight / 2 - notchWidth / 2;
                            int bottomEdge = notchWidth / 2 + screenHeight / 2;
                            notchPath.moveTo(screenWidth, topEdge - notchRadius / 2);
                            notchPath.cubicTo(screenWidth, topEdge - notchRadius / 2, screenWidth - strokeWidth, topEdge, screenWidth - notchHeight / 2, topEdge);
                            notchPath.cubicTo(screenWidth - notchHeight / 2, topEdge, screenWidth - notchHeight, topEdge, screenWidth - notchHeight, notchRadius / 2 + topEdge);
                            notchPath.lineTo(screenWidth - notchHeight, bottomEdge - notchRadius / 2);
                            notchPath.cubicTo(screenWidth - notchHeight, bottomEdge - notchRadius / 2, screenWidth - notchHeight, bottomEdge, screenWidth - notchHeight / 2, bottomEdge);
                            notchPath.cubicTo(screenWidth - notchHeight / 2, bottomEdge, screenWidth, bottomEdge, screenWidth, notchRadius / 2 + bottomEdge);
                        }
                    }
                }
            }
        }
        // Text and shine modes draw no border, so no outer outline is built.
        if (isTextMode || isShine) return;
        // Status bar mode traces the top corners of the status bar strip and closes the shape back
        // across its bottom edge.
        if (isStatusBarMode) {
            outerPath.moveTo(halfStroke, statusBarHeight - halfStroke);
            outerPath.cubicTo(halfStroke, statusBarHeight - halfStroke, halfStroke, halfStroke, radiusTop, halfStroke);
            outerPath.lineTo(screenWidth - radiusTop, halfStroke);
            outerPath.cubicTo(screenWidth - radiusTop, halfStroke, screenWidth - halfStroke, halfStroke, screenWidth - halfStroke, statusBarHeight - halfStroke);
            outerPath.close();

        } else if (sidesMode == 3) {
        } else if (sidesMode == 2) { // Top and Bottom Only

            // Top-and-bottom mode builds two separate open contours inset by halfStroke. Each
            // corner is a cubic whose control points sit on the corner itself, so with halfStroke
            // 5 and radius 88 the top one starts at (5, 88) and curves to (88, 5).
            outerPath.moveTo(halfStroke, radiusTop);
            outerPath.cubicTo(halfStroke, radiusTop, halfStroke, halfStroke, radiusTop, halfStroke);
            outerPath.lineTo(screenWidth - radiusTop, halfStroke);
            outerPath.cubicTo(screenWidth - radiusTop, halfStroke, screenWidth - halfStroke, halfStroke, screenWidth - halfStroke, radiusTop);

            outerPath.moveTo(screenWidth - halfStroke, screenHeight - radiusBottom);
            outerPath.cubicTo(screenWidth - halfStroke, screenHeight - radiusBottom, screenWidth - halfStroke, screenHeight - halfStroke, screenWidth - radiusBottom, screenHeight - halfStroke);
            outerPath.lineTo(radiusBottom, screenHeight - halfStroke);
            outerPath.cubicTo(radiusBottom, screenHeight - halfStroke, halfStroke, screenHeight - halfStroke, halfStroke, screenHeight - radiusBottom);

        } else if (sidesMode == 1) { // Left and Right Only

            // Left-and-right mode draws the right edge from the top corner down and the left edge
            // from the bottom corner up, as two separate contours.
            outerPath.rewind();
            outerPath.moveTo(screenWidth - radiusTop, halfStroke);
            outerPath.cubicTo(screenWidth - radiusTop, halfStroke, screenWidth - halfStroke, halfStroke, screenWidth - halfStroke, radiusTop);
            outerPath.lineTo(screenWidth - halfStroke, screenHeight - radiusBottom);
            outerPath.cubicTo(screenWidth - halfStroke, screenHeight - radiusBottom, screenWidth - halfStroke, screenHeight - halfStroke, screenWidth - radiusBottom, screenHeight - halfStroke);

            outerPath.moveTo(radiusBottom, screenHeight - halfStroke);
            outerPath.cubicTo(radiusBottom, screenHeight - halfStroke, halfStroke, screenHeight - halfStroke, halfStroke, screenHeight - radiusBottom);
            outerPath.lineTo(halfStroke, radiusTop);
            outerPath.cubicTo(halfStroke, radiusTop, halfStroke, halfStroke, radiusTop, halfStroke);

        } else if (sidesMode == 0) {
            // Full-border mode is one open contour that runs clockwise from the top-left corner
            // and returns to its starting point without close().
            outerPath.moveTo(radiusTop, halfStroke);
            outerPath.lineTo(screenWidth - radiusTop, halfStroke);

            outerPath.lineTo(screenWidth - radiusTop, halfStroke);
            outerPath.cubicTo(screenWidth - radiusTop, halfStroke, screenWidth - halfStroke, halfStroke, screenWidth - halfStroke, radiusTop);
            outerPath.lineTo(screenWidth - halfStroke, screenHeight - radiusBottom);
            outerPath.cubicTo(screenWidth - halfStroke, screenHeight - radiusBottom, screenWidth - halfStroke, screenHeight - halfStroke, screenWidth - radiusBottom, screenHeight - halfStroke);
            outerPath.lineTo(radiusBottom, screenHeight - halfStroke);
            outerPath.cubicTo(radiusBottom, screenHeight - halfStroke, halfStroke, screenHeight - halfStroke, halfStroke, screenHeight - radiusBottom);
            outerPath.lineTo(halfStroke, radiusTop);
            outerPath.cubicTo(halfStroke, radiusTop, halfStroke, halfStroke, radiusTop, halfStroke);

        }
        else if( sidesMode == 8){
 
            // Mode 8 outsets the rounded rectangle by halfStroke beyond the screen, so only the
            // inner half of the stroke is visible. Its radii grow by strokeWidth to match, for
            // example 88 + 10 = 98.
            float[] radii = {
                    radiusTop + strokeWidth, radiusTop + strokeWidth,
                    radiusTop + strokeWidth, radiusTop + strokeWidth,
                    radiusBottom + strokeWidth, radiusBottom + strokeWidth,
                    radiusBottom + strokeWidth, radiusBottom + strokeWidth
            };

            RectF rectf = new RectF(-halfStroke, -halfStroke, screenWidth +  halfStroke, screenHeight + halfStroke);
            outerPath.addRoundRect(rectf, radii, Path.Direction.CW);
        }
    }

    /**
     * Sets up everything that does not depend on preferences: paints, empty paths, orientation,
     * screen size, the context-based flags, the preference prefix and the overlay window
     * parameters. It runs from the constructors and again from applySettings when the width
     * changes or a path or windowParams is missing.
     */
    public final void initView(Context context) {
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        // A FrameLayout skips onDraw unless willNotDraw is cleared, and all lighting is drawn in
        // onDraw.
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
        setFitsSystemWindows(false);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // isLiveContext stops the setters from invalidating. isLockPreview covers the live
        // contexts plus the Ma, Sa, SaCat and Intro screens and decides whether st_on_ preferences
        // override the prefixed values.
        isLiveContext = context instanceof Wp || context instanceof Awl || context instanceof as ;
        isLockPreview = isLiveContext || context instanceof Ma || context instanceof Sa || context instanceof SaCat || context instanceof as || context instanceof  Intro ;

        keyPrefix = (context instanceof Sa || lockPreview) ? "st_" : "";
        displayText = "";
        senderName = "";
        initer = "";
        isDismissed = false;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke stays transparent until applyLayout sets the color or shader.
        strokePaint.setColor(0);


        outerPath = new Path();
        notchPath = new Path();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Only the two landscape rotations are kept; ROTATION_180 collapses to 0.
        orientation = (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) ? rotation : 0;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Point point = new Point();
        Point visible = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(point);
        display.getSize(visible);
        screenWidth = point.x;
        screenHeight = point.y;

        setMinimumWidth(screenWidth);
        setMinimumHeight(screenHeight);
        statusBarHeight = getStatusBarHeight(context);
        // A full-size overlay that takes neither focus nor touches, so input passes to the windows
        // below. It lays out over the system bars, shows above the lock screen and turns the
        // screen on.
        windowParams = new WindowManager.LayoutParams(
                point.x, point.y,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT
        );


        // status bar height from the difference between real and app height
        int realH = point.y;
        int appH  = displayMetrics.heightPixels;
        int diff  = realH - appH;
        // Half the gap between the real height and the app height replaces the resource-based
        // value. For example 2400 minus 2232 gives 168, so 84; applyLayout uses getStatusBarHeight
        // again for status bar mode.
        statusBarHeight = diff > 0 ? diff / 2 : 0;


        // From Android 12, touches pass through an untouchable overlay only when its opacity is at
        // most the maximum obscuring opacity, so the window alpha is capped at that value.
        if (Build.VERSION.SDK_INT >= 31) { // Android 12
            InputManager im = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            float obscure = im.getMaximumObscuringOpacityForTouch();

            windowParams.alpha = obscure;
        }

        windowParams.x = 0;
        windowParams.y = 0;

        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // In ROTATION_270 the window is anchored to the top right instead of the top left.
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90 ) windowParams.gravity = rotation == Surface.ROTATION_90 ?  Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;
        if (Build.VERSION.SDK_INT >= 30) {
            WindowParamsCompat.applyApi30(windowParams);
        }

        // Before Android 14 the bit named NO_MOVE_ANIMATION is set in the privateFlags field by
        // reflection. If the field is not accessible, the flags are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {  // Android 14
            WindowFlagsHelper.addPrivateFlags(windowParams);
        } else {
            try {
                Field privateFlags = windowParams.getClass().getField("privateFlags");
                int NO_MOVE_ANIMATION = 0x00000040;
                int currentPrivateFlags = (int) privateFlags.get(windowParams);
                privateFlags.set(windowParams, currentPrivateFlags | NO_MOVE_ANIMATION);
            } catch (Exception ignored) {
            }
        }

        try {
            // Listeners are set on the player created in the constructor. The catch keeps setup
            // going if the player is not in a usable state.
            mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
            mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
        } catch (Exception ignored) {
        }


    }

    /**
     * Acts only when the overlay was added and the view is attached. It records the new rotation,
     * resizes the window to the real display size with matching gravity and pushes the parameters
     * to WindowManager. buildPath runs in every case.
     */
    public final void updateWindowLayout() {
        if (overlayAdded && isAttachedToWindow()) {
            WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation   =wm.getDefaultDisplay().getRotation();
            Point point = new Point();
            Point visible = new Point();
            Display display = wm.getDefaultDisplay();
            display.getRealSize(point);
            display.getSize(visible);
             // Landscape anchors the window top-left for ROTATION_90 and top-right for
             // ROTATION_270; every other rotation is treated as portrait.
             if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                orientation = rotation;
                if (windowParams != null) {
                    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                    windowParams.gravity = rotation == Surface.ROTATION_90 ?  Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;

                    windowParams.width =   point.x;
                    windowParams.height =point.y;
                    windowParams.y = 0;
                    windowParams.x = 0;

                    if (isAttachedToWindow()) {
                        try {
                            wm.updateViewLayout(this, windowParams);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                orientation = Surface.ROTATION_0;
                if (windowParams != null) {

                    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                    windowParams.width =  point.x;
                    windowParams.height =  point.y;
                    windowParams.y = 0;
                    windowParams.x = 0;
                    if (isAttachedToWindow()) {
                        try {
                            wm.updateViewLayout(this, windowParams);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // The paths are rebuilt even when the window was not updated, so orientation and size
        // changes still reach the geometry.
        buildPath(false);
    }

}
