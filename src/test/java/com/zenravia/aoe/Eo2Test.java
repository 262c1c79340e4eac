/*
 * Robolectric tests for the Eo2 edge-lighting overlay. Settings are written through
 * SettingsManager, showEffect is called with a package and a title, and the main looper is idled.
 * The number of views held by the shadow window manager then shows whether the overlay window is
 * up, and the overlay's own fields show its colour, outline and animator.
 */
package com.zenravia.aoe;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;

import com.zenravia.aoe.ui.v.Eo2;

import app.init.SettingsManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Eo2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the views held by the shadow window manager, one for each added window.
     */
    private int windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    /** As Nli.createOverlay builds it and Nli lights a notification of com.chat. */
    @Test
    public void showEffectAddsOneOverlayWindowAndHideEffectRemovesIt() {
        // Stores a colour count of 1 for com.chat, with that colour kept under com.chat1.
        SettingsManager.getInstance(app).createValues().putInt("com.chat_colornum", 1).putInt("com.chat1", 0xFF00FF00).commit();
        Eo2 overlay = new Eo2(app);
        overlay.setIniter("Nli");
        overlay.showEffect("com.chat", "Alice", false);
        // The same notification is shown twice, yet exactly one window is expected.
        overlay.showEffect("com.chat", "Alice", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows());
        assertTrue(overlay.isAttachedToWindow());
        // The int 0xFF00FF00 comes back as the string "#FF00FF00".
        assertEquals("#FF00FF00", overlay.color1);
        assertFalse(overlay.outerPath.isEmpty());
        // hideEffect removes the window with no idling needed.
        overlay.hideEffect();
        assertEquals(0, windows());
    }

    @Test
    public void laserEffectRunsTheLaserAnimator() {
        SettingsManager.getInstance(app).createValues().putString("st_on_type", "laser").commit();
        Eo2 overlay = new Eo2(app);
        overlay.showEffect("com.chat", "Alice", false);
        shadowOf(Looper.getMainLooper()).idle();
        // With st_on_type set to "laser", the main animator's property name is "laser".
        assertEquals("laser", overlay.mainAnimator.getPropertyName());
    }

    @Test
    public void overlayGoesAfterTheAppsTime() {
        SettingsManager.getInstance(app).createValues().putInt("com.chat_time_on", 1).commit();
        Eo2 overlay = new Eo2(app);
        overlay.showEffect("com.chat", "Alice", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows());
        // With com.chat_time_on set to 1, the window is gone after 1500 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, windows());
    }
}
