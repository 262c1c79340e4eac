/*
 * Common part of the minute clocks (NumericDotsClockView, NumericBarClockView, GenericClockView):
 * colours and 12/24-hour mode read once from the settings, the time in calendar, and a
 * BroadcastRouter of the subclass's kind registered for TIME_TICK and TIMEZONE_CHANGED while
 * attached (never for a Ct preview host). The router refreshes the time unless a redraw is already
 * pending (timeDirty) and a time is shown (hasTime); onDraw clears timeDirty. A background bitmap,
 * when one has been set, is drawn stretched under the clock.
 */
package app.clock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import app.init.SettingsManager;
import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.ui.glow.BroadcastRouter;

import java.util.Calendar;

import prefs.PrefsProvider;

public abstract class MinuteClockView extends View {
    public Bitmap bitmap;
    public boolean attached, timeDirty, hasTime;
    public Calendar calendar = Calendar.getInstance();
    public final boolean isPreview;
    public final int primaryColor, secondaryColor;
    public final boolean is24;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final BroadcastRouter timeTickReceiver;

    public MinuteClockView(Context context, int kind) {
        super(context);
        timeTickReceiver = new BroadcastRouter(kind, this);
        isPreview = context instanceof Ct;
        SettingsManager settings = PrefsProvider.get(context);
        primaryColor = Color.parseColor(settings.getString("clockPrimaryColor", "#ffffff"));
        secondaryColor = Color.parseColor(settings.getString("clockSecondaryColor", "#8a8a8a"));
        is24 = "24".equals(settings.getString("clocksys", "12"));
        setBackgroundColor(Color.TRANSPARENT);
        refreshTime();
    }

    public final void refreshTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        hasTime = true;
    }

    /** Hour as shown: 0-23 in 24-hour mode, else 1-12. */
    public final int shownHour() {
        int hour = calendar.get(is24 ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        return !is24 && hour == 0 ? 12 : hour;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            if (!isPreview) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                if (Build.VERSION.SDK_INT >= 33)
                    getContext().registerReceiver(timeTickReceiver, filter, null, getHandler(), Context.RECEIVER_EXPORTED);
                else getContext().registerReceiver(timeTickReceiver, filter, null, getHandler());
            }
        }
        refreshTime();
        postInvalidateOnAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        if (attached) {
            if (!isPreview) {
                try {
                    getContext().unregisterReceiver(timeTickReceiver);
                } catch (IllegalArgumentException ignore) {
                }
            }
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        timeDirty = false;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        drawClock(canvas, getWidth(), getHeight());
    }

    public abstract void drawClock(Canvas canvas, int w, int h);
}
