/*
 * "numricbar" clock: the time as large digits over a bar that fills with the minutes of the hour
 * (primary colour on the secondary-coloured track). Ticks through BroadcastRouter kind 10.
 */
package app.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.Locale;

public final class NumericBarClockView extends MinuteClockView {

    public NumericBarClockView(Context context) {
        super(context, 10);
    }

    @Override
    public void drawClock(Canvas canvas, int w, int h) {
        String time = String.format(Locale.getDefault(), "%02d:%02d", shownHour(), calendar.get(Calendar.MINUTE));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(w * 0.25f);
        paint.setColor(primaryColor);
        canvas.drawText(time, w / 2f, h / 2f, paint);

        float left = w * 0.1f, right = w * 0.9f, top = h * 0.6f, bottom = top + h * 0.05f;
        paint.setColor(secondaryColor);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(primaryColor);
        canvas.drawRect(left, top, left + (right - left) * calendar.get(Calendar.MINUTE) / 60f, bottom, paint);
    }
}
