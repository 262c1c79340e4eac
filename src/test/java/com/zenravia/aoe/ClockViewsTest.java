/*
 * Robolectric tests for the clock views. Each view is hosted in a bare Activity, and a minute tick
 * is sent as an ACTION_TIME_TICK broadcast followed by idling the main looper; the fields a view
 * updates on a tick are then read. The tests cover the timeDirty gate of MinuteClockView, the
 * analog hands, a preview view built on a Ct context that must register no receiver, drawable
 * bounds after layout, and how the text clocks scale their text with their height.
 */
package com.zenravia.aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.zenravia.aoe.ui.Ct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.clock.AnalogClockView;
import app.clock.ClockTextView;
import app.clock.DigitalClockView;
import app.clock.FontClockView;
import app.clock.GenericClockView;
import app.clock.MinuteClockView;
import app.clock.NumericBarClockView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockViewsTest {

    /**
     * setup() brings the host to resumed, so views set as content attach to a window.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The broadcast goes out through the activity, and idling then runs the work the receivers
     * posted.
     */
    private static void tick(Activity a) {
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void minuteTickRefreshesUnlessRedrawPending() {
        Activity a = host();
        MinuteClockView clock = new NumericBarClockView(a);
        a.setContentView(clock);
        ShadowLooper.idleMainLooper();
        // The calendar is set to 0 so that any update shows. With timeDirty true, the tick leaves
        // it at 0. With timeDirty false, the tick refreshes the calendar and sets timeDirty again.
        clock.calendar.setTimeInMillis(0);
        clock.timeDirty = true;
        tick(a);
        assertEquals(0, clock.calendar.getTimeInMillis());
        clock.timeDirty = false;
        tick(a);
        assertTrue(clock.calendar.getTimeInMillis() > 0);
        assertTrue(clock.timeDirty);
    }

    @Test
    public void analogTickMovesHands() {
        Activity a = host();
        AnalogClockView clock = new AnalogClockView(a);
        a.setContentView(clock);
        ShadowLooper.idleMainLooper();
        // -1 never equals a minute from 0 to 59, so a match after the tick shows the hand moved.
        // Seconds are turned off before the tick.
        clock.minuteAngle = -1;
        clock.seconds = false;
        tick(a);
        // The minute angle, cast to int, is expected to equal the current minute of the hour.
        assertEquals(Calendar.getInstance().get(Calendar.MINUTE), (int) clock.minuteAngle);
    }

    @Test
    public void previewHostRegistersNoReceiver() {
        Activity a = host();
        // The view is built with a Ct context around the activity. It attaches, yet no
        // ACTION_TIME_TICK receiver is found on the application.
        GenericClockView clock = new GenericClockView(new Ct(a), "classic");
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        root.addView(clock);
        assertTrue(clock.attached);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void analogDrawablesSwappedInAfterLayoutGetBounds() {
        Activity a = host();
        AnalogClockView clock = new AnalogClockView(a);
        a.setContentView(clock);
        ShadowLooper.idleMainLooper();
        // laidOut is true before the swaps, so drawables set afterwards are expected to get bounds
        // at once.
        assertTrue(clock.laidOut);
        clock.setSeconds(true);
        assertFalse(clock.secondDrawable.getBounds().isEmpty());
        clock.setClockTheme("sport");
        assertFalse(clock.faceDrawable.getBounds().isEmpty());
        assertFalse(clock.minuteDrawable.getBounds().isEmpty());
    }

    @Test
    public void textClocksRescaleWhileHoldingTheirBitmap() {
        Activity a = host();
        Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        FontClockView font = new FontClockView(a, null, 40);
        font.backgroundBitmap = image;
        // The same 1×1 bitmap is held by all three text clocks while they are resized.
        ClockTextView text = new ClockTextView(a, "breakAll", 40);
        text.backgroundBitmap = image;
        DigitalClockView digital = new DigitalClockView(a, "12");
        digital.bitmap = image;
        for (TextView clock : new TextView[]{font, text, digital}) {
            clock.layout(0, 0, 400, 300);
            // A size of 42 at height 300 and 14 at height 100 both equal 0.14 × height. The width
            // goes from 400 to 200, a factor of 2, while the size changes by a factor of 3, so the
            // size follows the height.
            assertEquals(42f, clock.getTextSize(), 0.01f);
            clock.layout(0, 0, 200, 100);
            assertEquals(14f, clock.getTextSize(), 0.01f);
        }
    }
}
