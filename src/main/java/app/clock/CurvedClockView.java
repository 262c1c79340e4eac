/*
 * Draws the time, weekday and date as three separately rotated text lines, each underlined by a
 * cubic curve in the secondary colour, optionally over a stretched background bitmap. All
 * preferences are read once in the constructor into final fields. Each onDraw formats the current
 * time afresh. While attached and not compact, the view registers a tick receiver. onMeasure sizes
 * the view as a square based on the dotsbar drawable's width, and onSizeChanged decides whether to
 * load a background.
 */
package app.clock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zenravia.aoe.R;
import com.zenravia.aoe.clock.utils.BackgroundImageLoader;
import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.ui.glow.BroadcastRouter;

import render.RenderTask;
import bitmap.BitmapResultHandler;
import prefs.PrefsProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CurvedClockView extends View {
    public final Context context;
    public final String primaryColor;
    public final String secondaryColor;
    public final boolean isImage;
    public final Locale locale;
    public final int textSize;
    public final boolean removeZero;
    public final boolean is12Hour;
    public final BackgroundImageLoader backgroundLoader;
    public final String clockSys;

    /**
     * Drawn stretched over the whole view; cleared on detach so the next sizing can load it again.
     */
    public Bitmap background;
    public Typeface markerTypeface, digitTypeface;
    public SimpleDateFormat hourFormat, weekdayFormat,  dayFormat;
    public final int circleSize;
    public final Date now = new Date();
    public final Paint textPaint;
    public final Rect textBounds = new Rect();
    public int viewWidth, viewHeight;
    public final Path curvePath = new Path();
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect destRect = new Rect();
    public boolean attached;
    public boolean compact;

    /**
     * Intrinsic width of the dotsbar drawable, or 0 if the drawable is missing. onMeasure uses it
     * as the preferred side of the square.
     */
    public int dotsWidth;

    public final BroadcastRouter timeTickReceiver = new BroadcastRouter(6, this);

    public CurvedClockView(Context context) {
        super(context, null, 0);
        this.context = context;

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        primaryColor = PrefsProvider.get(context).getString("clockPrimaryColor", "#ffffff");
        secondaryColor = PrefsProvider.get(context).getString("clockSecondaryColor", "#8a8a8a");
        isImage = PrefsProvider.get(context).getBoolean("isclockImage", false);
        String language = PrefsProvider.get(context).getString("clockLang", "en");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Default clock size is one twentieth of the screen width, for example 54 px on a 1080 px
        // wide display.
        int fontSizeAlt = dm.widthPixels / 20;
        circleSize = PrefsProvider.get(context).getInt("newclocksize", fontSizeAlt);
        clockSys = PrefsProvider.get(context).getString("clocksys", "12");
        removeZero = PrefsProvider.get(context).getBoolean("removeZero", false);

        Drawable d = context.getDrawable(R.drawable.dotsbar);
        if (d != null) dotsWidth = d.getIntrinsicWidth();

        float defaultSize = circleSize;

        // A Ct host uses a fixed 18sp and is treated as compact. Compact views get no receiver and
        // no background image.
        if (context instanceof Ct) {
            compact = true;
            defaultSize = 18;
        }
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                defaultSize, dm);

        Typeface markerTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/marker_cattalonia.ttf");
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(markerTypeface);

        locale = language.equals("en") ? Locale.ENGLISH
                : Locale.getDefault();
        is12Hour = this.clockSys.equals("12");

        // is12Hour and locale must be set before this call, because the SimpleDateFormat objects
        // are built from them.
        loadTypefaces();
        PrefsProvider.get(context).getInt("scaleType", 0);
        String savedBg = PrefsProvider.get(context).getString("clockBackgroundImage", "0");
        backgroundLoader = new BackgroundImageLoader(getContext(), savedBg);
    }

    /**
     * Also called lazily from onDraw if markerTypeface is null.
     */
    public final void loadTypefaces() {
        markerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/marker_cattalonia.ttf");
        digitTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeueBook.ttf");
        hourFormat = new SimpleDateFormat(is12Hour ? "hh:mm" : "HH:mm", locale);
        weekdayFormat = new SimpleDateFormat("EEE", locale);
        dayFormat = new SimpleDateFormat("MMM d", locale);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            if (!compact) {
                // The registerReceiver overload with flags is used on API 33 and later, where
                // RECEIVER_EXPORTED is available. getHandler makes onReceive run on the view's
                // thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getContext().registerReceiver(timeTickReceiver,
                            filter, null, getHandler(), Context.RECEIVER_EXPORTED);
                } else getContext().registerReceiver(timeTickReceiver,
                        filter, null, getHandler());
            }
        }
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }
    
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the bitmap means the background is loaded again the next time the view is
        // attached and sized.
        background = null;
        setBackground(null);
        if (attached) {
            if (!compact) getContext().unregisterReceiver(timeTickReceiver);
            attached = false;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The bitmap is drawn before super.onDraw and the text, so it always lies underneath.
        if (background != null) {
            final int w = viewWidth;
            final int h = viewHeight;
            destRect.set(0, 0, w, h);
            canvas.drawBitmap(background, null, destRect, bitmapPaint);
        }
        super.onDraw(canvas);

        if (markerTypeface == null) loadTypefaces();

        long currentTimeMillis = System.currentTimeMillis();
        now.setTime(currentTimeMillis);

        // --- Draw time ---
        String time = hourFormat.format(now);
        // Strips a single leading zero, turning "09:05" into "9:05".
        if (removeZero && time.length() > 0 && time.charAt(0) == '0') {
            time = time.substring(1);
        }

        int primary = Color.parseColor(primaryColor);
        textPaint.setColor(primary);

        // The text size is twice textSize when compact, otherwise a quarter of circleSize; for
        // circleSize 54 that is 13.5 px.
        float chSpacing = compact ? textSize*2 : circleSize / 4.0f;
        textPaint.setTextSize(chSpacing);
        textPaint.setTypeface(markerTypeface);

        int x = viewWidth / 6;
        int y = (viewHeight / 2) + (int) textPaint.getTextSize() / 3;

        canvas.save();
        // Each block rotates about the view centre and restores afterwards, so the rotations do
        // not add up across the three blocks.
        canvas.rotate(-18, viewWidth / 2f, viewHeight / 2f);
        canvas.drawText(time, x, y, textPaint);

        // getTextBounds is relative to the text origin, so the curve below adds x and y to place
        // it in canvas coordinates.
        textPaint.getTextBounds(time, 0, time.length(), textBounds);
        int secondary = Color.parseColor(secondaryColor);
        textPaint.setColor(secondary);
        curvePath.reset();
        float strokeWidth = textPaint.getStrokeWidth();

        // The underline runs along the bottom of the text bounds, from their left edge to their
        // right edge, with its control points kept on that same bottom line.
        curvePath.moveTo(x + textBounds.left, textBounds.bottom + y + strokeWidth);
        curvePath.cubicTo(x + textBounds.left, y + textBounds.bottom + strokeWidth,
                         x, y + textBounds.bottom,
                         x + textBounds.right, y + textBounds.bottom + strokeWidth);
        canvas.drawPath(curvePath, textPaint);
        canvas.restore();

        // --- Draw day ---
        String dayText = weekdayFormat.format(now);
        int dayColor = Color.parseColor(primaryColor);
        textPaint.setColor(dayColor);
        textPaint.setTypeface(digitTypeface);

        float dayTextSize = compact ? textSize-4 : circleSize / 5.5f;
        textPaint.setTextSize(dayTextSize);

        // Places the weekday at about the horizontal centre plus one text height. For a 700x700
        // view, dayY is 350 + 100 = 450.
        int dayX = viewWidth - viewWidth / 2 + (int) textPaint.getTextSize();
        int dayY = (viewHeight / 2) + viewHeight / 7;
        canvas.save();
        canvas.rotate(25, viewWidth / 2f, viewHeight / 2f);
        canvas.drawText(dayText, dayX, dayY, textPaint);
        textPaint.getTextBounds(dayText, 0, dayText.length(), textBounds);

        int secondaryDayColor = Color.parseColor(secondaryColor);
        textPaint.setColor(secondaryDayColor);
        curvePath.reset();
        float strokeWidth2 = textPaint.getStrokeWidth();
        curvePath.moveTo(dayX + textBounds.left, textBounds.bottom + dayY + strokeWidth2);
        curvePath.cubicTo(dayX + textBounds.left, dayY + textBounds.bottom + strokeWidth2,
                         dayX, dayY + textBounds.bottom,
                         textBounds.right + dayX + 10, dayY + textBounds.bottom + strokeWidth2);
        canvas.drawPath(curvePath, textPaint);
        canvas.restore();

            // --- Draw date ---
        String dateText = dayFormat.format(now);
        int dateColor = Color.parseColor(primaryColor);
        textPaint.setColor(dateColor);
        textPaint.setTypeface(digitTypeface);

        float dateTextSize = compact ? textSize -4 : circleSize / 5.5f;
        textPaint.setTextSize(dateTextSize);

        // The date sits near the bottom edge, half a text height above it, and is rotated only
        // slightly.
        int dateX = viewWidth / 3 - (int) textPaint.getTextSize() / 2;
        int dateY = viewHeight - (int) textPaint.getTextSize() / 2;

        canvas.save();
        canvas.rotate(-2, viewWidth / 2f, viewHeight / 2f);
        canvas.drawText(dateText, dateX, dateY, textPaint);

        textPaint.getTextBounds(dateText, 0, dateText.length(), textBounds);

        int secondaryDateColor = Color.parseColor(secondaryColor);
        textPaint.setColor(secondaryDateColor);
        curvePath.reset();
        float strokeWidth3 = textPaint.getStrokeWidth();
        // The date's underline reaches 40 px past both ends of the text.
        curvePath.moveTo(dateX + textBounds.left - 40, textBounds.bottom + dateY + strokeWidth3);
        curvePath.cubicTo(dateX + textBounds.left - 40, dateY + textBounds.bottom + strokeWidth3,
                dateX, dateY + textBounds.bottom,
                textBounds.right + dateX + 40, dateY + textBounds.bottom + strokeWidth3);
        canvas.drawPath(curvePath, textPaint);
        canvas.restore();
    }

    /**
     * Prefers a square of side dotsWidth, scaled down to fit whichever constraint is tighter. With
     * dotsWidth 600, an AT_MOST width of 400 and a height of 800, sx is 0.667 and sy is 1, so the
     * desired size is 400x400 before resolveSize applies the specs. An UNSPECIFIED dimension never
     * shrinks the square.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float sx = 1f;
        float sy = 1f;

        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dotsWidth) {
            sx = (float) widthSize / dotsWidth;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < dotsWidth) {
            sy = (float) heightSize / dotsWidth;
        }

        float factor = Math.min(sx, sy);

        int desiredW = (int) (dotsWidth * factor);
        int desiredH = (int) (dotsWidth * factor);

        int w = resolveSize(desiredW, widthMeasureSpec);
        int h = resolveSize(desiredH, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (w <= 0 || h <= 0) return;
        // The background is loaded once only; later size changes keep the existing bitmap.
        if (background != null) return;

        if (compact || !isImage) {
            background = null;
            setBackground(null);
            postInvalidateOnAnimation();
            return;
        }

        final RenderTask onResult = new RenderTask(28, this
        );

        // No load is started while detached, which matches the clearing of the background in
        // onDetachedFromWindow.
        if (!attached) return;

        BitmapResultHandler renderBackground = new BitmapResultHandler(this, onResult, 22, false);
        backgroundLoader.load(w, h, renderBackground);
    }
}
