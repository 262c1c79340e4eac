/*
 * Themed analog clock for the styles without a view of their own (d3d, dots, flat, dream,
 * classic, heart, regular): the drawables <type>_bg, <type>_hour and <type>_min, each centred and
 * the face scaled to fit the view, the hands turned to the current time. Ticks once a minute
 * through BroadcastRouter kind 11.
 */
package app.clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

public final class GenericClockView extends MinuteClockView {
    public final String type;
    public final Drawable faceDrawable, hourDrawable, minuteDrawable;

    public GenericClockView(Context context, String type) {
        super(context, 11);
        this.type = type;
        faceDrawable = load(context, type + "_bg");
        hourDrawable = load(context, type + "_hour");
        minuteDrawable = load(context, type + "_min");
    }

    static Drawable load(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }

    @Override
    public void drawClock(Canvas canvas, int w, int h) {
        if (faceDrawable == null) return;
        int cx = w / 2, cy = h / 2;
        int fw = faceDrawable.getIntrinsicWidth(), fh = faceDrawable.getIntrinsicHeight();
        float scale = Math.min((float) w / fw, (float) h / fh);
        canvas.save();
        canvas.scale(scale, scale, cx, cy);
        place(faceDrawable, cx, cy);
        faceDrawable.draw(canvas);
        float minute = calendar.get(Calendar.MINUTE);
        float hour = calendar.get(Calendar.HOUR) + minute / 60f;
        hand(canvas, hourDrawable, hour / 12f * 360f, cx, cy);
        hand(canvas, minuteDrawable, minute / 60f * 360f, cx, cy);
        canvas.restore();
    }

    static void place(Drawable d, int cx, int cy) {
        int dw = d.getIntrinsicWidth() / 2, dh = d.getIntrinsicHeight() / 2;
        d.setBounds(cx - dw, cy - dh, cx + dw, cy + dh);
    }

    static void hand(Canvas canvas, Drawable d, float degrees, int cx, int cy) {
        if (d == null) return;
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        place(d, cx, cy);
        d.draw(canvas);
        canvas.restore();
    }
}
