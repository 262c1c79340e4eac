/*
 * Draws a full-screen overlay that paints only the screen corners, outside a rounded rectangle, in
 * a color and radius read from saved settings. The constructors call setupWindow, which loads
 * those settings, builds the paint and adds the view to the window manager. onAttachedToWindow
 * then moves the window into place and registers a receiver for kill, radius and color broadcasts.
 * The dismissed flag, set by dismiss and cleared by onConfigurationChanged, decides whether
 * onDetachedFromWindow sends a broadcast to every receiver of the detach action.
 */
package com.zenravia.aoe.ui.v;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import androidx.core.view.ViewCompat;

import prefs.PrefsProvider;

public class EdgeMask extends View {

    /**
     * Set before removal so onDetachedFromWindow can tell a deliberate dismiss from a
     * configuration-driven removal.
     */
    public boolean dismissed;
    public Context context;
    /**
     * Ensures the preference write and receiver registration happen once per attach, and
     * unregistering only happens after registering.
     */
    public boolean attached;

    public WindowManager.LayoutParams layoutParams;
    public int width;
    public boolean viewAdded;
    public int height;

    public Paint paint;

    public DisplayMetrics displayMetrics;
    public float radius;

    /**
     * The kill action removes the view; any other registered action (radius or color) rereads both
     * settings, rebuilds the paint and redraws. The stored radius is in dp and converted to
     * pixels, so the default of 52 at density 2.0 becomes 104 px.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenravia.aoe.EDGEMASK_KILL_IT")) {
                dismiss();
            } else {
                app.init.SettingsManager set = PrefsProvider.get(context);
                radius = set.getInt("st_edgeMaskRadius", 52);
                String color = set.getString("st_edgemask_color", "#000000");
                radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, displayMetrics);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.parseColor(color));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor(color));

                invalidate();
            }
        }
    };
    /**
     * Passed to registerReceiver so onReceive runs on the main thread, where the paint and
     * invalidate may be touched safely.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public EdgeMask(Context base) {
        super(base);
        context = base;
        setupWindow(base, null, 0);
    }

    public EdgeMask(Context base, @Nullable AttributeSet attrs) {
        super(base, attrs);
        context = base;
        setupWindow(base, attrs, 0);
    }

    public EdgeMask(Context base, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(base, attrs, defStyleAttr);
        context = base;
        setupWindow(base, attrs, defStyleAttr);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        width = getWidth();
        height = getHeight();

        Rect rect = new Rect(0, 0, width, height);
        paint.setXfermode(null);
        canvas.drawRect(rect, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        RectF rectf = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectf, radius, radius, paint);
    }

    /**
     * Window height is the real display height, which includes system bars, not the usable height
     * from display metrics. The flags make the overlay ignore touches and focus and extend past
     * screen limits.
     */
    public final void setupWindow(Context base, @Nullable AttributeSet attrs, int defStyle) {
        setWillNotDraw(false);
        setFitsSystemWindows(false);

        app.init.SettingsManager set = PrefsProvider.get(base);

        WindowManager wm = (WindowManager) base.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        displayMetrics = base.getResources().getDisplayMetrics();

        wm.getDefaultDisplay().getMetrics(displayMetrics);

        Point p = new Point();
        wm.getDefaultDisplay().getRealSize(p);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                p.y, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                Build.VERSION.SDK_INT >= 28 ? //Android p and above
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON :
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        this.layoutParams = params;

        //Android 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            InputManager inputManager = (InputManager) base.getSystemService(Context.INPUT_SERVICE);
            // From Android 12 the system blocks touches passing through an untouchable overlay
            // whose opacity exceeds this maximum, so capping alpha keeps the screen underneath
            // usable.
            this.layoutParams.alpha = inputManager.getMaximumObscuringOpacityForTouch();
        }

        this.layoutParams.x = 0;
        // Starts the window shifted up by half the screen height; onAttachedToWindow resets y to 0
        // once the view is attached.
        this.layoutParams.y = -p.y / 2;
        this.layoutParams.gravity = Gravity.TOP;

        try{
            wm.addView(this, this.layoutParams);
        } catch (Exception e) {
        }
        // Set regardless of whether addView threw, since the exception is swallowed.
        viewAdded = true;

        radius = set.getInt("st_edgeMaskRadius", 52);
        String color = set.getString("st_edgemask_color", "#000000");
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, displayMetrics);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        ViewCompat.setOnApplyWindowInsetsListener(this, null);
    }

    /**
     * Removal happens only if the view is attached; because dismissed is already true, the detach
     * callback skips its broadcast.
     */
    public void dismiss() {
        dismissed = true;
        if (isAttachedToWindow()) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                wm.removeViewImmediate(this);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Records the attached state in preferences, moves the window to y = 0 and registers the
        // receiver. Android 13 and above require an explicit export flag, so it is registered not
        // exported there.
        if (!attached) {
            PrefsProvider.get(context).edit().putBoolean("edgemask_attached", true).apply();
            setFitsSystemWindows(false);
            this.layoutParams.y = 0;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.updateViewLayout(this, this.layoutParams);
            bringToFront();
            attached = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenravia.aoe.EDGEMASK_KILL_IT");
            filter.addAction("com.zenravia.aoe.EDGEMASK_RADIUS");
            filter.addAction("com.zenravia.aoe.EDGEMASK_COLOR");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().getApplicationContext().registerReceiver(receiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().getApplicationContext().registerReceiver(receiver, filter, null, handler);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissed = false;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (isAttachedToWindow()) {
            try {
                wm.removeViewImmediate(this);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters from the application context, matching where onAttachedToWindow registered,
        // and marks the preference as detached.
        if (attached) {
            PrefsProvider.get(context).edit().putBoolean("edgemask_attached", false).apply();
            getContext().getApplicationContext().unregisterReceiver(receiver);
            attached = false;
        }
        super.onDetachedFromWindow();
        // Unless dismissed, looks up every receiver declared for the detach action and sends each
        // an explicit broadcast by component, because implicit broadcasts no longer reach
        // manifest-declared receivers on recent Android versions. An empty result sends nothing.
        if (!dismissed) {
            Intent ri = new Intent("com.zenravia.aoe.EDGEMASK_IT");
            PackageManager pm = getContext().getApplicationContext().getPackageManager();
            List<ResolveInfo> direct = pm.queryBroadcastReceivers(ri, 0);

            if (direct != null) {
                for (ResolveInfo ri1 : direct) {
                    ComponentName resComponent = new ComponentName(ri1.activityInfo.applicationInfo.packageName, ri1.activityInfo.name);
                    Intent kill = new Intent("com.zenravia.aoe.EDGEMASK_IT");
                    kill.setComponent(resComponent);
                    getContext().getApplicationContext().sendBroadcast(kill);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }


}
