/*
 * "numricdotsbar" clock: the time as large digits over a row of twelve dots, one per five minutes
 * of the hour; passed ones are in the primary colour, the rest in the secondary colour. Ticks
 * through BroadcastRouter kind 9.
 */
package app.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.Locale;

public final class NumericDotsClockView extends MinuteClockView {

    public NumericDotsClockView(Context context) {
        super(context, 9);
    }

    @Override
    public void drawClock(Canvas canvas, int w, int h) {
        int minute = calendar.get(Calendar.MINUTE);
        String time = String.format(Locale.getDefault(), "%02d:%02d", shownHour(), minute);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(w * 0.25f);
        paint.setColor(primaryColor);
        canvas.drawText(time, w / 2f, h / 2f, paint);

        float step = w * 0.8f / 12f;
        for (int i = 0; i < 12; i++) {
            paint.setColor(i < minute / 5 ? primaryColor : secondaryColor);
            canvas.drawCircle(w * 0.1f + step * (i + 0.5f), h * 0.65f, step * 0.3f, paint);
        }
    }
}
