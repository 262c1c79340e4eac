/*
 * Runs a live wallpaper engine that paints an optional dimmed background image and a glow overlay
 * onto the wallpaper surface. Settings and notification events arrive as SharedPreferences
 * changes, are turned into messages on the main looper, and handleMessage switches between the
 * plain wallpaper state and a per-package glow. drawFrame does all painting, reposting drawTask
 * every 16 ms while the overlay stays visible. A held wake lock marks a running notification
 * session, and reminderTask is scheduled to fire when that session's lighting time runs out.
 * Fields are shared across these callbacks without locking, which relies on every handler using
 * the main looper.
 */
package com.zenravia.aoe.ui.glow;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenravia.aoe.ui.v.Eo2;
import com.zenravia.aoe.ui.v.Wp;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsProvider;
import app.init.SettingsManager;

/**
 * Core wallpaper engine controller.
 */
public final class ReminderController extends WallpaperService.Engine
        implements Handler.Callback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Owning service; it supplies the Context for preferences, receivers, system services and the
     * overlay view.
     */
    public final Wp service;

    /**
     * All three handlers use the main looper, so draw frames, preference messages and reminder
     * callbacks never run at the same time as each other.
     */
    public final Handler drawHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the message codes posted by onSharedPreferenceChanged and dispatches them to
     * handleMessage.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper(), this);
    public final ReminderRunnable drawTask = new ReminderRunnable(this, 0);
    public final Handler reminderHandler = new Handler(Looper.getMainLooper());
    public final ReminderRunnable reminderTask = new ReminderRunnable(this, 1);

    /**
     * Dim levels are stored as read from settings; the reminder times are milliseconds, converted
     * from seconds in reloadSettings.
     */
    public int newDimLevel, dimLevel, reminderDelayMs, reminderTimeMs, reminderLightingTimeMs;
    /**
     * currentPackage is "wallpaper" in the idle state; any other value means a notification's glow
     * is showing.
     */
    public String imagePath, pendingTitle = "", currentPackage = "wallpaper";
    public boolean runWallpaper, runOverLockWallpaper, isWallImage, excludeFromReminder;
    /**
     * bundleReceived is set by a notification message and cleared on the next show, so
     * onVisibilityChanged can tell whether a notification arrived while hidden.
     */
    public boolean visible, surfaceReady, viewShown, bundleReceived, hasReminder;
    /**
     * Non-null only during a notification session; handleMessage uses it as the guard against
     * restarting the reminder timer.
     */
    public PowerManager.WakeLock wakeLock;
    public Bitmap wallpaperBitmap;
    public Eo2 wallpaperView;
    public Paint dimPaint;
    public BroadcastRouter screenReceiver;

    public ReminderController(Wp wallpaperService) {
        // Engine is an inner class of WallpaperService, so the enclosing service instance must
        // qualify the super call.
        wallpaperService.super();
        this.service = wallpaperService;
    }

    /**
     * With clearOnly true the overlay is reset and not drawn, so only the background is painted,
     * and no further frame is scheduled.
     */
    public final void drawFrame(boolean clearOnly) {
        // With no visible surface nothing can be drawn, but a clear request still resets the
        // overlay so the next real frame reapplies its settings.
        if (!isVisible() || !surfaceReady) { if (clearOnly) { Eo2 v = this.wallpaperView; if (v != null) v.reset2(); viewShown = false; } return; }
        SurfaceHolder surfaceHolder = this.getSurfaceHolder();
        if (surfaceHolder == null) { if (clearOnly) { Eo2 v = this.wallpaperView; if (v != null) v.reset2(); viewShown = false; } return; }
        Context context = service;
		// The image is requested only while no bitmap is cached, the image option is on and a path
		// other than "0" is set; reloadSettings and handleMessage code 200 null the bitmap to
		// force a new load.
		if (this.wallpaperBitmap == null && isWallImage &&
		!"0".equals(imagePath)) { DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		{
			String path = imagePath;
			LoadCallback callback = new LoadCallback(this, clearOnly);
			try {
				Object model;
				// Content and file URIs are passed as a Uri, and anything else is treated as a
				// plain filesystem path.
				if (path.startsWith("content://") || path.startsWith("file://")) {
					model = Uri.parse(path);
				} else {
					model = new File(path);
				}
				// Builds the load request for the model with the RESOURCE disk cache strategy,
				// then hands it to a target sized to the screen that reports back through
				// LoadCallback.
				RequestBuilder<Bitmap> req = Glide.with(context.getApplicationContext()).asBitmap().load(model).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
				req.into(new ImageTarget(ReminderController.this, displayMetrics.widthPixels, displayMetrics.heightPixels, callback));
			} catch (Exception e) { /* silent */ }
		}
        // The dim paint is rebuilt only when a load is started, which is the only point in this
        // method where it is assigned.
        this.dimPaint = new Paint(1);
        // newDimLevel is scaled onto alpha: 40 gives (int)(40 * 2.55) = 102.
        if (this.newDimLevel != 0) { this.dimPaint.setColor(Color.argb((int)((float)this.newDimLevel * 2.55f), 0, 0, 0)); }
        else { String dimHex = "#" + (this.dimLevel < 100 ? String.format(Locale.ENGLISH, "%02d", this.dimLevel) : "") + "000000"; this.dimPaint.setColor(Color.parseColor(dimHex)); }
    }
        // The overlay's settings are applied once per showing; viewShown stops every 16 ms frame
        // from reapplying them, and the pending title is used once and then cleared.
        if (!clearOnly && !viewShown) {
        if (currentPackage == null) currentPackage = "wallpaper";
        if (wallpaperView == null) { wallpaperView = new Eo2(context); wallpaperView.setBackgroundColor(Color.TRANSPARENT); wallpaperView.applySettings(context, "wallpaper", "", false); wallpaperView.setTag(""); }
        wallpaperView.applySettings(context, currentPackage, pendingTitle, hasReminder);
        wallpaperView.setTag(currentPackage);
        pendingTitle = "";
        this.viewShown = true;
    }
        Canvas canvas = null;
        try { canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            // Software canvases are cleared to transparent, while hardware ones are filled opaque
            // black with SRC.
            if (!canvas.isHardwareAccelerated()) { canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); }
            else { canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC); }
            if (this.wallpaperBitmap != null) {
                // The bitmap is stretched to the full canvas and the dim layer is drawn over it.
                canvas.drawBitmap(this.wallpaperBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint(1));
                canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), this.dimPaint);
            }
            if (!clearOnly && viewShown && wallpaperView != null) wallpaperView.draw(canvas);
        } } catch (Exception e) { } finally { if (canvas != null) { try { surfaceHolder.unlockCanvasAndPost(canvas); } catch (Exception e) { } } }
        // Removes any queued frame first so that at most one drawTask is ever pending.
        drawHandler.removeCallbacks(drawTask);
        // The loop stops when the engine is hidden, on a clear request, or once the overlay
        // reports that it is no longer visible; otherwise the next frame is queued about 16 ms
        // ahead, which is roughly 60 fps.
        if (!this.visible || clearOnly || wallpaperView == null || !wallpaperView.isVisibleState) {
            if (clearOnly) { if (this.wallpaperView != null) this.wallpaperView.reset2();
            viewShown = false; }
            if (clearOnly) { if (this.wallpaperView != null) this.wallpaperView.reset2();
            viewShown = false; } return; }
        this.drawHandler.postDelayed(this.drawTask, 16L);
    }

    public final void reloadSettings() {
        SettingsManager settingsManager = PrefsProvider.getSettings(service.getApplicationContext());
        // The run modes are a comma list; the default "manually,notifications," splits to
        // {manually, notifications}, because split drops the trailing empty entry.
        HashSet runModes = new HashSet(Arrays.asList(settingsManager.getString("run_string", "manually,notifications,").split(",")));
        boolean overLock = settingsManager.getBoolean("st_runOverLockW", false);
        // Over-lock glow needs both the "notifications" run mode and its own switch.
        runOverLockWallpaper = runModes.contains("notifications") && overLock;
        runWallpaper = settingsManager.getBoolean("st_runWallpaper", false);
        currentPackage = "wallpaper";
        dimLevel = settingsManager.getInt("wallpaperDim", 0);
        newDimLevel = settingsManager.getInt("newwallpaperDim", 0);
        imagePath = settingsManager.getString("wallBackgroundImage", "0");
        isWallImage = settingsManager.getBoolean("st_isWallImage", false);
		settingsManager.getInt("thickness", (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, service.getApplication().getResources().getDisplayMetrics()));
        // Seconds to milliseconds: the default 5 becomes 5000.
        reminderTimeMs = settingsManager.getInt("reminderTime", 5) * 1000;
        reminderLightingTimeMs = settingsManager.getInt("reminderLightingTime", 5) * 1000;
        // Dropping the bitmap makes the next drawFrame load the image again with the new path and
        // dim values.
        wallpaperBitmap = null;
        // The old overlay is reset and replaced, so no per-package state survives a settings
        // change.
        if (wallpaperView != null) { wallpaperView.reset2(); wallpaperView.setTag(""); wallpaperView = null; }
        wallpaperView = new Eo2(service);
        wallpaperView.setBackgroundColor(Color.TRANSPARENT);
        wallpaperView.applySettings(service, "wallpaper", "", false);
        wallpaperView.setTag("");
        // Paints the background only, with no overlay.
        drawFrame(true);
    }

    public final void releaseWakeLock() {
        if (wakeLock != null) { if (wakeLock.isHeld()) wakeLock.release(); wakeLock = null; }
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Code 200 means settings changed; the engine is marked hidden and its draw loop stopped
        // before everything is reloaded.
        if (message.what == 200) { wallpaperBitmap = null; visible = false; drawHandler.removeCallbacks(drawTask); reloadSettings(); return true; }
        Context appContext = service;
        // Code 10001 acts only after a session has set reminderDelayMs; an excluded package
        // reports code 10003, otherwise it sends code 10004 with remindAfter = delay + reminder
        // time, for example 8000 + 5000 = 13000 ms.
        if (message.what == 10001) { if (reminderDelayMs != 0) { if (excludeFromReminder) { SettingsManager.getInstance(appContext.getApplicationContext()).setNliChanged(10003); }
        else { Bundle b = new Bundle(); b.putInt("remindAfter", reminderDelayMs + reminderTimeMs);
        SettingsManager.getInstance(appContext.getApplicationContext()).setNliBundleChanged(10004, b); } } return true; }
        // A reminder is flagged by whether the key is present in the bundle, not by its value.
        if (message.what == 10002) { Bundle data = message.getData(); bundleReceived = true; currentPackage = data.getString("pack"); data.getString("key"); hasReminder = data.containsKey("reminder");
        if (runOverLockWallpaper && currentPackage != null) { drawHandler.removeCallbacks(drawTask); pendingTitle = data.getString("title", ""); drawFrame(true);
        // Only the first notification of a session starts the timer and takes the wake lock, so
        // later ones redraw the glow without extending the session.
        if (wakeLock == null) { reminderHandler.removeCallbacks(reminderTask); SettingsManager settingsManager = PrefsProvider.getSettings(appContext.getApplicationContext());
        // The per-package "<package>_time" setting falls back to "default_time", which itself
        // defaults to 8 seconds.
        int defTime = settingsManager.getInt("default_time", 8); int i = settingsManager.getInt(currentPackage + "_time", defTime);
        excludeFromReminder = settingsManager.getBoolean(currentPackage + "_excludeFromReminder", false);
        // Flag 1 is PARTIAL_WAKE_LOCK; it is not reference counted and times out after 60 s even
        // if it is never released.
        PowerManager powerManager = (PowerManager) appContext.getSystemService("power"); if (powerManager != null) { wakeLock = powerManager.newWakeLock(1, "aoee:aoe2wl2"); wakeLock.setReferenceCounted(false); wakeLock.acquire(60000L); }
        // Reminder notifications light for reminderLightingTimeMs, others for the package time,
        // for example 8 * 1000 = 8000 ms.
        int dly = hasReminder ? reminderLightingTimeMs : i * 1000; reminderDelayMs = dly; reminderHandler.postDelayed(reminderTask, dly); }
        drawFrame(false); return true; } return true; }
        // Code 10003 ends a session: the glow is cleared, the timer is cancelled and the wake lock
        // is released.
        if (message.what != 10003) return true; message.getData();
        if (runOverLockWallpaper) { drawHandler.removeCallbacks(drawTask); reminderHandler.removeCallbacks(reminderTask); drawFrame(true); currentPackage = "wallpaper"; releaseWakeLock(); }
        // With the always-on wallpaper mode enabled too, the overlay is redrawn at once in its
        // idle "wallpaper" state.
        if (runWallpaper && runOverLockWallpaper) { currentPackage = "wallpaper"; drawHandler.removeCallbacks(drawTask); reminderHandler.removeCallbacks(reminderTask); drawFrame(false); } return true;
    }

    @Override
    public final void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        // Preview engines never subscribe, so they ignore preference-driven events.
        if (!isPreview()) { Context ac = service.getApplicationContext();
        SharedPreferences sp = ac.getSharedPreferences("settingsPref", 0); sp.registerOnSharedPreferenceChangeListener(this); }
        // Unregisters any earlier receiver first so that it is never registered twice.
        if (screenReceiver != null) { try { service.unregisterReceiver(screenReceiver); } catch (Exception e) { } screenReceiver = null; }
        screenReceiver = new BroadcastRouter(0, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF"); filter.addAction("android.intent.action.USER_PRESENT"); filter.addAction("android.intent.action.USER_UNLOCKED");
        // On API 33 and later the registration passes an explicit flags value; registration
        // failures are ignored.
        try { if (Build.VERSION.SDK_INT >= 33) { service.registerReceiver(screenReceiver, filter, 2); }
        else { service.registerReceiver(screenReceiver, filter); } } catch (Exception e) { } this.wallpaperBitmap = null; visible = false; this.reloadSettings();
    }

    @Override
    public final void onDestroy() {
        // Removes every queued frame and reminder so no callback runs against the destroyed
        // engine.
        visible = false; drawHandler.removeCallbacks(drawTask); drawHandler.removeCallbacksAndMessages(null); reminderHandler.removeCallbacksAndMessages(null);
        if (!isPreview()) { Context ac = service.getApplicationContext();
        ac.getSharedPreferences("settingsPref", 0).unregisterOnSharedPreferenceChangeListener(this); }
        if (screenReceiver != null) { try { service.unregisterReceiver(screenReceiver); } catch (Exception e) { } screenReceiver = null; }
        wallpaperBitmap = null;
        if (wallpaperView != null) { wallpaperView.reset2(); wallpaperView.setTag(""); wallpaperView = null; }
        releaseWakeLock(); super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each preference key maps to a message code so the work runs on the main looper;
        // WP_CHANGED sends the stored code, defaulting to 10001.
        if ("SETTINGS_CHANGED".equals(key)) { messageHandler.sendEmptyMessage(200); }
        else if ("WP_CHANGED".equals(key)) { messageHandler.sendEmptyMessage(sharedPreferences.getInt("WP_CHANGED_KEY", 10001)); }
        else if ("WP_BUNDLE_CHANGED".equals(key)) { int msgType = sharedPreferences.getInt("WP_BUNDLE_CHANGED_KEY", 10002);
        // The bundle message defaults to code 10002; if no JSON payload is stored, no message is
        // sent at all.
        Message msg = messageHandler.obtainMessage(msgType); String packetData = sharedPreferences.getString("WP_BUNDLE_CHANGED_DATA", null);
        if (packetData != null) { try { JSONObject json = new JSONObject(packetData); Bundle b = new Bundle();
        // "reminder" is copied only when present, which keeps the containsKey check in
        // handleMessage accurate.
        if (msgType == 10002) { b.putString("pack", json.optString("pack")); b.putString("title", json.optString("title")); b.putString("key", json.optString("key")); if (json.has("reminder")) b.putString("reminder", json.optString("reminder")); }
        else if (msgType == 10003) { b.putString("pack", json.optString("pack")); b.putString("key", json.optString("key")); }
        // Malformed JSON is dropped silently.
        msg.setData(b); messageHandler.sendMessage(msg); } catch (JSONException e) { } } }
    }

    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        drawHandler.removeCallbacks(drawTask);
        // Hidden engines skip drawing; the new size is not recorded in that case.
        if (!visible) return;
        // With no always-on mode and no active notification, only the background is painted.
        if (!runWallpaper && (!runOverLockWallpaper || "wallpaper".equals(currentPackage))) { drawHandler.removeCallbacks(drawTask); drawFrame(true); }
        else drawFrame(false);
        // Passes the new surface size to the overlay and rebuilds its path so the glow follows the
        // new bounds.
        if (wallpaperView != null) { wallpaperView.screenWidth = w; wallpaperView.screenHeight = h; wallpaperView.buildPath(true); try { wallpaperView.invalidate(); } catch (Exception e) { } }
    }

    @Override
    public final void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        // drawFrame paints nothing until this flag is set.
        surfaceReady = true;
    }

    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        drawHandler.removeCallbacks(drawTask);
        // The bitmap is dropped with the surface, so it is loaded again when a new surface
        // appears.
        wallpaperBitmap = null;
        if (wallpaperView != null) wallpaperView.reset2();
        viewShown = false;
        visible = false;
        super.onSurfaceDestroyed(holder);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        // Hiding ends any session: timers stop, the package returns to "wallpaper", a clear frame
        // is drawn and the wake lock is released.
        if (!visible) { drawHandler.removeCallbacks(drawTask); reminderHandler.removeCallbacks(reminderTask); currentPackage = "wallpaper"; drawFrame(true);
        if (wallpaperView != null) wallpaperView.reset2(); viewShown = false; releaseWakeLock(); }
        else { if (runWallpaper && !bundleReceived) { drawFrame(false); }
        else if (runOverLockWallpaper) { if (currentPackage != null && !"wallpaper".equals(currentPackage)) drawFrame(false); else { drawHandler.removeCallbacks(drawTask); drawFrame(true); } }
        else { drawHandler.removeCallbacks(drawTask); drawFrame(true); } bundleReceived = false; }
    }

    /**
     * Glide target sized to the screen that hands the wallpaper engine's background image to its
     * LoadCallback. Failure and clearing deliver null.
     */
    static final class ImageTarget extends CustomTarget<Bitmap> {
        final ReminderController engine;
        final LoadCallback callback;

        public ImageTarget(ReminderController engine, int width, int height, LoadCallback callback) {
            super(width, height);
            this.engine = engine;
            this.callback = callback;
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            this.callback.onBitmapLoaded(null);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            this.callback.onBitmapLoaded(null);
        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            this.callback.onBitmapLoaded(bitmap);
        }
    }
}
