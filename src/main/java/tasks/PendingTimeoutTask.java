/*
 * The follow-up jobs of the AOD accessibility service (lock.as), posted on its handlers, one job
 * per code: 0 builds the doze surface (a full-screen accessibility overlay whose dimAmount dims
 * the always-on display) and the edge-lighting view, and attaches the surface while dozing;
 * 1 checks whether an AOD+ condition (schedule, charging, hide-temp) wants the display held;
 * 2 and 5 dim the surface; 3 ends the lighting session when its time is up; 4 takes the lighting
 * and the surface off the screen; 6 draws the edge lighting of the current notification; 7 and 8
 * put the dim back and take it away around an activation; 9 runs the first check after start-up.
 */
package tasks;

import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.zenravia.aoe.lock.as;
import com.zenravia.aoe.ui.v.Eo2;

public final class PendingTimeoutTask implements Runnable {
    public final as service;
    public final int job;

    public PendingTimeoutTask(as service, int job) {
        this.service = service;
        this.job = job;
    }

    public final WindowManager windowManager() {
        return (WindowManager) service.getSystemService(as.WINDOW_SERVICE);
    }

    /** dimAmount = 1 - dimPercent/255 when dimming is on, else 0 (the same rule as onDisplayChanged). */
    public final float dimAmount() {
        return service.dimEnabled ? 1.0f - ((float) service.dimPercent * 0.003921569f) : 0.0f;
    }

    public final void setSurfaceDim(float amount) {
        SurfaceView surface = service.aodSurface;
        if (surface != null && surface.isAttachedToWindow()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) surface.getLayoutParams();
            lp.dimAmount = amount;
            try { windowManager().updateViewLayout(surface, lp); } catch (Exception ignored) {}
        }
    }

    @Override
    public final void run() {
        as s = service;
        switch (job) {
            case 0:
                if (s.aodSurface == null) {
                    s.aodSurface = new SurfaceView(s);
                    s.aodSurface.setBackgroundColor(0);
                }
                if (s.dimLayoutParams == null) {
                    // Not focusable or touchable, laid out over the bars; FLAG_DIM_BEHIND makes
                    // dimAmount darken everything below it.
                    s.dimLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, 2032, 8 | 16 | 256 | 512 | 2, PixelFormat.TRANSLUCENT);
                    s.dimLayoutParams.windowAnimations = 0;
                }
                s.dimLayoutParams.dimAmount = dimAmount();
                if (s.lockOverlay == null) {
                    s.lockOverlay = new Eo2(s);
                    s.lockOverlay.setIniter("as");
                }
                if (s.inDoze && !s.aodDisabled && !s.aodSurface.isAttachedToWindow()) {
                    try { windowManager().addView(s.aodSurface, s.dimLayoutParams); } catch (Exception ignored) {}
                }
                return;
            case 1:
            case 9:
                if (!s.reminderActive && !s.aodDisabled && s.isAodOn() && s.isAodScheduleActive()) {
                    s.acquireWakeLocks(60000);
                    s.scheduleRedraw();
                }
                return;
            case 2:
            case 5:
                s.wasDimmed = true;
                setSurfaceDim(dimAmount());
                return;
            case 3:
                s.messageHandler.sendEmptyMessage(10006);
                return;
            case 4:
                if (!s.reminderActive) {
                    if (s.lockOverlay != null) s.lockOverlay.dismiss();
                    s.overlayActive = false;
                    if (s.aodSurface != null && s.aodSurface.isAttachedToWindow() && !s.inDoze) {
                        try { windowManager().removeViewImmediate(s.aodSurface); } catch (Exception ignored) {}
                    }
                }
                return;
            case 6:
                if (!s.reminderActive || s.aodDisabled || s.currentPackage == null) return;
                if (s.lockOverlay == null) new PendingTimeoutTask(s, 0).run();
                Eo2 overlay = s.lockOverlay;
                // Re-attaching runs applySettings for the pending package (Eo2.onAttachedToWindow).
                overlay.dismiss();
                overlay.setVisibility(View.VISIBLE);
                overlay.setPending(s.currentPackage, s.currentTitle == null ? "" : s.currentTitle, s.reminderRequested);
                overlay.windowParams.type = 2032;
                try {
                    windowManager().addView(overlay, overlay.windowParams);
                    overlay.overlayAdded = true;
                    s.overlayActive = true;
                } catch (Exception ignored) {}
                return;
            case 7:
                if (s.inDoze) setSurfaceDim(dimAmount());
                return;
            case 8:
                setSurfaceDim(0.0f);
                return;
        }
    }
}
