/*
 * Draws an image-based analog clock: a face plus hour, minute and second hands, loaded as
 * drawables named after a theme, each centred in the view and rotated about that centre.
 * refreshTime turns the current time into fractional hours and minutes, which onDraw converts to
 * degrees. A one-second scheduled executor started on attach runs ClockTickTask to update
 * secondAngle and request redraws on the main thread. onMeasure sizes the view from the face's
 * intrinsic size, and onSizeChanged positions the drawables and the arc and sets laidOut; onDraw
 * does nothing until then. Attaching also registers time-tick and time-zone receivers unless the
 * context is a Ct.
 */
package app.clock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.ui.glow.BroadcastRouter;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AnalogClockView extends View {

    public final Context context;
    public TimeZone timeZone = TimeZone.getDefault();
    /**
     * Set whenever the time or the size changed and a redraw is pending; onDraw clears it. The
     * minute tick (BroadcastRouter kind 8) skips its refresh while it is set.
     */
    public boolean seconds;
    /**
     * minuteAngle and hourAngle hold fractional minutes and hours rather than degrees; secondAngle
     * already holds degrees.
     */
    public float minuteAngle, hourAngle, secondAngle = 0f;
    /**
     * faceWidth and faceHeight are the face drawable's intrinsic size and drive onMeasure.
     */
    public int viewWidth, viewHeight, faceWidth, faceHeight;

    public final String themeName;
    public Drawable faceDrawable, hourDrawable, minuteDrawable, secondDrawable;
    public final Paint paint;
    public final RectF arcBounds = new RectF();
    /**
     * Main-thread handler that ClockTickTask posts its type-1 work to.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Calendar calendar;

    public boolean showSeconds = false;
    /**
     * Last minute value seen by ClockTickTask while seconds are hidden.
     */
    public int markCount;

    public ScheduledExecutorService executor;
    /**
     * laidOut stays false until onSizeChanged has set the drawable bounds and the arc rect.
     */
    public boolean isPreview, laidOut = false;
    /**
     * Set by the first ClockTickTask update; in preview, later updates stop once it is true.
     */
    public boolean hasTime;
    public boolean updatePending;
    public boolean attached;
    public final BroadcastRouter timeTickReceiver = new BroadcastRouter(8, this);

    public AnalogClockView(Context context) {
        super(context, null,0);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        this.context = context;

        themeName = "sport";
        String packageName = context.getPackageName();
        Resources resources = getResources();

        // Drawables are looked up by name: the theme plus _bg, _hour, _min and _sec.
        int faceResId = resources.getIdentifier(themeName+"_bg", "drawable", packageName);
        int hourResId = resources.getIdentifier(themeName+"_hour", "drawable", packageName);
        int minuteResId = resources.getIdentifier(themeName+"_min", "drawable", packageName);
        int secondResId = resources.getIdentifier(themeName+"_sec", "drawable", packageName);

        faceDrawable = context.getDrawable(faceResId);
        hourDrawable = context.getDrawable(hourResId);
        minuteDrawable = context.getDrawable(minuteResId);
        secondDrawable = context.getDrawable(secondResId);

        calendar = Calendar.getInstance(timeZone);

        if (faceDrawable != null) {
            faceWidth = faceDrawable.getIntrinsicWidth();
            faceHeight = faceDrawable.getIntrinsicHeight();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(20f);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);

        // A Ct context marks preview mode, which skips the broadcast receivers and stops tick
        // updates after the first one.
        if (context instanceof Ct) isPreview = true;

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Swaps in another theme's four drawables using the same naming rule, refreshes faceWidth and
     * faceHeight when a face exists, asks for a new layout, bounds the new drawables at once when
     * the view is already laid out (its size may not change), recomputes the time and redraws.
     */
    public void setClockTheme(String themeName) {
        Context context = this.context;
        String packageName = context.getPackageName();
        Resources resources = getResources();

        int faceResId = resources.getIdentifier(themeName+"_bg", "drawable", packageName);
        int hourResId = resources.getIdentifier(themeName+"_hour", "drawable", packageName);
        int minuteResId = resources.getIdentifier(themeName+"_min", "drawable", packageName);
        int secondResId = resources.getIdentifier(themeName+"_sec", "drawable", packageName);

        faceDrawable = context.getDrawable(faceResId);
        hourDrawable = context.getDrawable(hourResId);
        minuteDrawable = context.getDrawable(minuteResId);
        secondDrawable = context.getDrawable(secondResId);

        if (faceDrawable != null) {
            faceWidth = faceDrawable.getIntrinsicWidth();
            faceHeight = faceDrawable.getIntrinsicHeight();
        }
        requestLayout();
        if (laidOut) onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
        refreshTime();
        postInvalidateOnAnimation();
    }

    public final void refreshTime() {
        Calendar calendar = this.calendar;
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Calendar.HOUR runs from 0 to 11, matching the 12-step dial that onDraw uses.
        int hourOfDay = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        float second = calendar.get(Calendar.SECOND);

        // At 3:30:30, minuteAngle = 30 + 30/60 = 30.5 and hourAngle = 3 + 30.5/60 ≈ 3.508, so the
        // hour hand creeps between its marks.
        minuteAngle = minute + (second / 60f);
        hourAngle = hourOfDay + (minuteAngle / 60f);

        seconds = true;
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag prevents a second registration when attach repeats before a detach.
        if (!attached) {
            attached = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            if (!isPreview) {
                if (Build.VERSION.SDK_INT >= 33)
                    getContext().registerReceiver(timeTickReceiver, filter, null, getHandler(), Context.RECEIVER_EXPORTED);
                else getContext().registerReceiver(timeTickReceiver, filter, null, getHandler());
            }
        }
        // A new calendar is made on every attach, and the angles are recomputed before ticks
        // start.
        calendar = Calendar.getInstance(timeZone);
        refreshTime();

        // Any executor still running is stopped first, so only one tick loop exists at a time.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs at once and then every 1000 ms; the type-0 task only hands off to
        // the main handler.
        executor.scheduleAtFixedRate(new ClockTickTask(this,0), 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override public final void onDetachedFromWindow() {
        // Stopping the executor ends the ticks; any tick already posted sees attached as false and
        // returns.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }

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

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!laidOut) return;
        if (seconds) {
            seconds = false;
        }

        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;

        int drawableW = this.faceDrawable.getIntrinsicWidth();
        int drawableH = this.faceDrawable.getIntrinsicHeight();

        // Fits the face, drawn at its intrinsic size, to the view. For example, a 600 by 600 face
        // in a 300 by 400 view gives min(0.5, 0.667) = 0.5, applied around the centre.
        float scaleX = (float) viewWidth / drawableW;
        float scaleY = (float) viewHeight / drawableH;
        float scale = Math.min(scaleX, scaleY);

        canvas.save();
        canvas.scale(scale, scale, centerX, centerY);

        float secondAngle = this.secondAngle;

        // Worked example: 30.5 minutes gives 183 degrees, and 3.508 hours gives about 105.25
        // degrees.
        float minuteAngle = (this.minuteAngle / 60f) * 360f;
        float hourAngle   = (this.hourAngle / 12f) * 360f;
        // Draw the seconds arc
        if (showSeconds) {
            // The arc starts at -90 (12 o'clock) and sweeps secondAngle clockwise, so at 15 s it
            // covers a quarter circle. It lies inside the scaled canvas and is drawn before the
            // face, which paints over it.
            canvas.drawArc(arcBounds, -90f, secondAngle, false, paint);
        }

        // Draw the clock face
        faceDrawable.draw(canvas);

        // Draw hour hand
        canvas.save();
        // Hands rotate about the view centre, where onSizeChanged centred their bounds, so each
        // pivots at its image centre.
        canvas.rotate(hourAngle, centerX, centerY);
        hourDrawable.draw(canvas);
        canvas.restore();

        // Draw minute hand
        canvas.save();
        canvas.rotate(minuteAngle, centerX, centerY);
        minuteDrawable.draw(canvas);
        canvas.restore();

        // Draw second hand
        if (showSeconds && secondDrawable != null) {
            canvas.save();
            canvas.rotate(secondAngle, centerX, centerY);
            secondDrawable.draw(canvas);
            canvas.restore();
        }
        // Restores the scale saved at the start; every save here has a matching restore.
        canvas.restore();
    }

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the width and height specs from the parent layout
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX = 1f;
        float scaleY = 1f;

        // Only shrink when the parent imposes a size limit smaller than the face
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < faceWidth)
            scaleX = (float) widthSize / faceWidth;

        // Example: a 600 by 600 face with an AT_MOST width of 300 and height of 800 gives scaleX
        // 0.5 and scaleY 1, so 300 by 300 is requested. The request is never larger than the face;
        // resolveSize still returns the parent's size under EXACTLY and caps it under AT_MOST.
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < faceHeight)
            scaleY = (float) heightSize / faceHeight;

        // Use the same scale for both to maintain the aspect ratio
        float scale = Math.min(scaleX, scaleY);

        // Calculate the final dimensions based on the scale
        int finalWidth = (int) (faceWidth * scale);
        int finalHeight = (int) (faceHeight * scale);

        // Use resolveSize to ensure the final dimensions are valid and respect parent's constraints
        setMeasuredDimension(
                resolveSize(finalWidth, widthMeasureSpec),
                resolveSize(finalHeight, heightMeasureSpec)
        );
    }

    @Override public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // Center of the view
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;

        // Set hour hand bounds
        int handWidth = hourDrawable.getIntrinsicWidth();
        int handHeight = hourDrawable.getIntrinsicHeight();
        // Each drawable keeps its intrinsic size, centred on the view centre; integer halving
        // means an odd width loses one pixel.
        hourDrawable.setBounds(centerX - (handWidth / 2), centerY - (handHeight / 2),
                centerX + (handWidth / 2), centerY + (handHeight / 2));

        // Set minute bounds
        handWidth = minuteDrawable.getIntrinsicWidth();
        handHeight = minuteDrawable.getIntrinsicHeight();
        minuteDrawable.setBounds(centerX - (handWidth / 2), centerY - (handHeight / 2),
                centerX + (handWidth / 2), centerY + (handHeight / 2));

        // Set second hand bounds (only if enabled)
        if (this.showSeconds && secondDrawable != null) {
            handWidth = secondDrawable.getIntrinsicWidth();
            handHeight = secondDrawable.getIntrinsicHeight();
            secondDrawable.setBounds(centerX - (handWidth / 2), centerY - (handHeight / 2),
                    centerX + (handWidth / 2), centerY + (handHeight / 2));
        }

        // Set face bounds
        handWidth = faceDrawable.getIntrinsicWidth();
        handHeight = faceDrawable.getIntrinsicHeight();
        faceDrawable.setBounds(centerX - (handWidth / 2), centerY - (handHeight / 2),
                centerX + (handWidth / 2), centerY + (handHeight / 2));

        float padding = 20f; // inset of the seconds arc from the view edge

        // For example, a 300 by 300 view gives a centre of 150 and a radius of 130, so the arc
        // rect spans 20 to 280 on each axis.
        int radius = Math.min(centerX, centerY) - (int) padding;

        arcBounds.set(
                centerX - radius, centerY - radius,
                centerX + radius, centerY + radius
        );
        // Only from here may onDraw run, since the bounds it relies on are now set.
        laidOut = true;

        seconds = true;
    }

    /**
     * Toggles the seconds arc and hand; ClockTickTask reads this flag to choose between per-second
     * and per-minute redraws. After layout the bounds are set again, so a second hand turned on
     * later gets its bounds.
     */
    public void setSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
        if (laidOut) onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
        postInvalidateOnAnimation();
    }
}
