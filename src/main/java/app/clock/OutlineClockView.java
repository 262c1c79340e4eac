/*
 * Draws the current hour and minute as four large outlined digits in two rows, each digit a black
 * stroke under a coloured fill, optionally over a background image. The constructor reads colour
 * and display preferences once and builds the two paints. onSizeChanged stores the size, rescales
 * the paints with updateTextSize, then re-runs setDigits, which places each digit in a ClockStyle
 * and rebuilds its glyph Path. onDraw paints the digits in a fixed order, clipping away the glyph
 * areas of the digits drawn after each one. A minute-tick receiver, registered while attached,
 * feeds new time through refreshTime into setDigits.
 */
package app.clock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;

import com.zenravia.aoe.clock.utils.BackgroundImageLoader;
import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.ui.glow.BroadcastRouter;

import render.RenderTask;
import bitmap.BitmapResultHandler;
import prefs.PrefsProvider;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each ClockStyle, as used below, holds a digit's text in fontPath, its colour in alignment, its x
 * in lineSpacingAdd and its baseline y in lineSpacingMult.
 */
public final class OutlineClockView extends View {
    public final Rect textBounds = new Rect();
    public final int outlineColor = Color.parseColor("#FFD1B6");

    public final ClockStyle hourTensDigit = new ClockStyle();
    public final ClockStyle hourOnesDigit = new ClockStyle();
    public final ClockStyle minuteTensDigit = new ClockStyle();
    public final ClockStyle minuteOnesDigit = new ClockStyle();

    /**
     * Starting value only; updateTextSize replaces it with 3.5% of the view's smaller side.
     */
    public float strokeWidth = 11f;
    public final float scale = 1f;

    /**
     * Glyph outlines of each digit at its laid-out position, rebuilt by setDigits and used by
     * onDraw as clip shapes.
     */
    public final Path hourTensPath = new Path();
    public final Path hourOnesPath = new Path();
    public final Path minuteTensPath = new Path();
    public final Path minuteOnesPath = new Path();
    /**
     * Scratch path reused by onDraw to combine the glyph paths of the digits drawn after the
     * current one.
     */
    public final Path clipPath = new Path();

    public final BroadcastRouter timeTickReceiver =
            new BroadcastRouter(5, this);
    public final PowerManager.WakeLock wakeLock;
    public final Context context;

    public final boolean isPreview;
    /**
     * Set when the context is a Ct; such a host gets no tick receiver and no background image.
     */
    public boolean isSpecialHost;

    public final Paint fillPaint;
    final public Paint strokePaint;

    public Typeface typeface;
    /**
     * Guards attach and detach so the receiver is registered and unregistered only once each.
     */
    public boolean attached;

    public int primaryColor;
    public int secondaryColor;

    public boolean showDate;
    public boolean showImage;
    public final String backgroundImagePref;
    public final BackgroundImageLoader backgroundLoader;
    public Bitmap backgroundBitmap;
    public int viewWidth;
    public int viewHeight;

    public String secondaryColorHex;

    //Time Digits
    public String hourTensText, hourOnesText, minuteTensText, minuteOnesText;

    public OutlineClockView(Context ctx, boolean previewMode) {
        super(ctx);
        Color.parseColor("#FFE7BA");
        Color.parseColor("#FFE7BA");
        Color.parseColor("#FFD1B6");
        new Path();
        new Path();
        new Rect();

        context = ctx;
        isPreview = previewMode;

        // If the asset cannot be loaded, typeface stays null and the paints below fall back to the
        // default family.
        try {
            //Set font
            typeface = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/clock/google_sans_flex.ttf");
        } catch (Exception ignored) {
        }

        final Context appCtx = ctx.getApplicationContext();

        String primaryHex = PrefsProvider.get(appCtx).getString("clockPrimaryColor", "#e68e12");
        secondaryColorHex = PrefsProvider.get(appCtx).getString("clockSecondaryColor", "#8a8a8a");
        PrefsProvider.get(appCtx).getString("clockLang", "en");
        String clockSys = PrefsProvider.get(appCtx).getString("clocksys", "12");
        PrefsProvider.get(appCtx).getInt("dateSize", 2);
        // Any exception while reading these flags turns off both the date and the background
        // image.
        try {
            showDate = PrefsProvider.get(appCtx).getBoolean("isclockDate", true);
            showImage = PrefsProvider.get(appCtx).getBoolean("isclockImage", false);
            PrefsProvider.get(appCtx).getBoolean("removeZero", false);
        } catch (Exception ignored) {
            showDate = false;
            showImage = false;
        }
        primaryColor = Color.parseColor(primaryHex);
        secondaryColor = Color.parseColor(secondaryColorHex);

        Resources res = getResources();

        if (ctx instanceof Ct) {
            isSpecialHost = true;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                    res.getDisplayMetrics());
        }

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "aoe:aoeclock");
        // With reference counting off, one release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);

        fillPaint = new Paint();
        strokePaint = new Paint();

        try {
            fillPaint.setDither(true);
            fillPaint.setAntiAlias(true);
            fillPaint.setSubpixelText(true);
            fillPaint.setColor(outlineColor);
            // Provisional size; updateTextSize overrides it as soon as the view is sized.
            fillPaint.setTextSize(105 * Resources.getSystem().getDisplayMetrics().density);
            fillPaint.setTypeface(typeface);
            fillPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
            fillPaint.setFontVariationSettings("'wght' 1000, 'wdth' 110, 'GRAD' 29");

            strokePaint.setDither(true);
            strokePaint.setAntiAlias(true);
            strokePaint.setSubpixelText(true);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setTextSize(105 * Resources.getSystem().getDisplayMetrics().density);
            // The stroke paint only outlines the glyphs; drawDigit draws the fill paint over it
            // afterwards.
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(4f);
            strokePaint.setTypeface(typeface);
            strokePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
            strokePaint.setFontVariationSettings("'wght' 1000, 'wdth' 110, 'GRAD' 29");

        } catch (Exception ignored) {
        }

        String datePattern = clockSys.equals("12") ? "hh" : "HH";

        if (showDate) {
            new SimpleDateFormat("EEE d MMM", Locale.ENGLISH);
            new SimpleDateFormat(datePattern + ":mm", Locale.ENGLISH);
        }else new SimpleDateFormat(datePattern + ":mm", Locale.ENGLISH);

        PrefsProvider.get(ctx).getInt("scaleType", 0);
        backgroundImagePref = PrefsProvider.get(ctx).getString("clockBackgroundImage", "0");
        backgroundLoader = new BackgroundImageLoader(getContext(), backgroundImagePref);

        // Stores the digit texts now; layout is skipped until viewWidth and viewHeight are
        // non-zero, and onSizeChanged repeats it then.
        refreshTime();
    }

    /**
     * Draws one digit twice at the same spot: first the stroke, then the fill. The stroke is
     * centred on the glyph edge, so the fill covers its inner half and only the outer half stays
     * visible as an outline. In preview mode the colours swap, giving a coloured outline around a
     * black body.
     */
    public final void drawDigit(Canvas canvas, ClockStyle digit) {
        //Draw the Number
        float renderedStrokeWidth = strokeWidth / 1f;
        strokePaint.setStrokeWidth(renderedStrokeWidth);
        strokePaint.setColor(Color.BLACK);
        if (isPreview) strokePaint.setColor(copyColor(digit.alignment));

        canvas.drawText(digit.fontPath,
                digit.lineSpacingAdd,
                digit.lineSpacingMult,
                strokePaint);

        int renderedDigitColor = copyColor(digit.alignment);
        fillPaint.setColor(renderedDigitColor);
        if (isPreview) fillPaint.setColor(Color.BLACK);

        canvas.drawText(digit.fontPath,
                digit.lineSpacingAdd,
                digit.lineSpacingMult,
                fillPaint);
    }

    // Blends the colour at full weight over transparent black, so each channel stays unchanged.
    public static int copyColor(int color) {
        return Color.argb((int) (0 * 0 +  Color.alpha(color) * 1),
                (int) (0 * Color.red(0) +  Color.red(color) * 1),
                (int) (0 * Color.green(0) +  Color.green(color) * 1),
                (int) (0 * Color.blue(0) +  Color.blue(color) * 1));
    }

    /**
     * Scales the text to half the view's smaller side and the stroke to 3.5% of it. For a 1080x600
     * view, minSize is 600, so the text size is 300 and the stroke width is 21. A zero or negative
     * side leaves the paints unchanged.
     */
    public final void updateTextSize(int width, int height) {
        final int minSize = Math.min(width, height);
        if (minSize <= 0) return;

        final float renderedTextSize = scale * minSize * 0.50f;
        fillPaint.setTextSize(renderedTextSize);
        strokePaint.setTextSize(renderedTextSize);
        this.strokeWidth = scale * minSize * 0.035f;
        postInvalidateOnAnimation();
    }

    /**
     * Always formats in 24-hour form with Locale.US, whatever the clocksys preference says, so
     * both strings always have exactly two ASCII digits and charAt(1) is always in range. For
     * 09:05 the digits passed on are "0", "9", "0" and "5".
     */
    public final void refreshTime() {
        String hours = new SimpleDateFormat("HH", Locale.US).format(new Date());
        String minutes = new SimpleDateFormat("mm", Locale.US).format(new Date());
        setDigits(String.valueOf(hours.charAt(0)), String.valueOf(hours.charAt(1)),
                String.valueOf(minutes.charAt(0)), String.valueOf(minutes.charAt(1)));
    }

    /**
     * Colours reach the digits only through setDigits, so refreshTime is needed to copy the new
     * values into the ClockStyles.
     */
    public final void resetColors() {
        secondaryColorHex = "#8a8a8a";
        primaryColor = Color.parseColor("#ce96ff");
        secondaryColor = Color.parseColor(secondaryColorHex);
        refreshTime();
    }

    /**
     * Lays out the four digits around the view centre, using the width of "0" as a template. For a
     * template width of 100, the gap is 20; a tens digit 100 wide with left bearing 0 is placed at
     * centre-80, and a ones digit at centre-20. The two digits of a row therefore overlap by 40 px
     * across the centre. The hour row's baseline sits just below the centre. The minute row's
     * baseline is lower by about one glyph height, because exactCenterY of the text bounds is
     * negative.
     */
    public final void setDigits(String h1, String h2, String m1, String m2) {
        this.hourTensText = h1;
        this.hourOnesText = h2;
        this.minuteTensText = m1;
        this.minuteOnesText = m2;

        final int viewWidth = this.viewWidth;
        final float wCenterX = viewWidth / 2f;
        final int viewHeight = this.viewHeight;
        final float hCenterY = viewHeight / 2f;

        // The texts are stored before this check so a later onSizeChanged can lay them out again.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        strokePaint.getTextBounds("0", 0, 1, textBounds);
        final float templateWidth = textBounds.width();
        final float templateHeight = textBounds.height();

        final float segmentGap = templateWidth * 0.20f;
        final float rowShiftY = templateHeight * 0.06f;

        final float hourRowY = hCenterY + rowShiftY;

        strokePaint.getTextBounds(hourTensText, 0, hourTensText.length(), textBounds);
        hourTensDigit.fontPath = hourTensText;
        // The colours alternate diagonally: hour tens and minute ones use the primary colour, hour
        // ones and minute tens the secondary.
        hourTensDigit.alignment = primaryColor;
        hourTensDigit.lineSpacingAdd = segmentGap - (templateWidth - textBounds.width()) + (wCenterX - 2f * textBounds.exactCenterX());
        hourTensDigit.lineSpacingMult = hourRowY;

        strokePaint.getTextBounds(hourOnesText, 0, hourOnesText.length(), textBounds);
        hourOnesDigit.fontPath = hourOnesText;
        hourOnesDigit.alignment = secondaryColor;
        hourOnesDigit.lineSpacingAdd = wCenterX - (segmentGap - (templateWidth - textBounds.width()));
        hourOnesDigit.lineSpacingMult = hourRowY;

        strokePaint.getTextBounds(minuteTensText, 0, minuteTensText.length(), textBounds);
        minuteTensDigit.fontPath = minuteTensText;
        minuteTensDigit.alignment = secondaryColor;
        minuteTensDigit.lineSpacingAdd = segmentGap - (templateWidth - textBounds.width()) + (wCenterX - 2f * textBounds.exactCenterX());
        minuteTensDigit.lineSpacingMult = hCenterY - 2f * textBounds.exactCenterY() - rowShiftY;

        strokePaint.getTextBounds(minuteOnesText, 0, minuteOnesText.length(), textBounds);
        minuteOnesDigit.fontPath = minuteOnesText;
        minuteOnesDigit.alignment = primaryColor;
        minuteOnesDigit.lineSpacingAdd = wCenterX - (segmentGap - (templateWidth - textBounds.width()));
        minuteOnesDigit.lineSpacingMult = hCenterY - 2f * textBounds.exactCenterY() - rowShiftY;

        // The paths use strokePaint's current text size, so updateTextSize must run before this
        // for the clips to match the drawn glyphs.
        hourTensPath.reset();
        strokePaint.getTextPath(hourTensDigit.fontPath, 0, hourTensDigit.fontPath.length(),
                hourTensDigit.lineSpacingAdd, hourTensDigit.lineSpacingMult, hourTensPath);
        hourOnesPath.reset();
        strokePaint.getTextPath(hourOnesDigit.fontPath, 0, hourOnesDigit.fontPath.length(),
                hourOnesDigit.lineSpacingAdd, hourOnesDigit.lineSpacingMult, hourOnesPath);
        minuteTensPath.reset();
        strokePaint.getTextPath(minuteTensDigit.fontPath, 0, minuteTensDigit.fontPath.length(),
                minuteTensDigit.lineSpacingAdd, minuteTensDigit.lineSpacingMult, minuteTensPath);
        minuteOnesPath.reset();
        strokePaint.getTextPath(minuteOnesDigit.fontPath, 0, minuteOnesDigit.fontPath.length(),
                minuteOnesDigit.lineSpacingAdd, minuteOnesDigit.lineSpacingMult, minuteOnesPath);

        postInvalidateOnAnimation();
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for the system's once-a-minute time tick and refreshes straight away, so the
        // digits are current when the view is shown.
        if (!attached) {
            attached = true;
            if (!isSpecialHost) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                ContextCompat.registerReceiver(getContext(), timeTickReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
            }
            refreshTime();
        }
    }

    @Override public final void onDetachedFromWindow() {
        if (attached) {
            // Mirrors the attach condition, so a special host never unregisters a receiver it
            // never registered.
            if (!isSpecialHost) getContext().unregisterReceiver(timeTickReceiver);
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // fontPath stays null until setDigits has completed a layout at a non-zero size, so
        // nothing is drawn before the first sizing.
        if (hourTensDigit.fontPath == null || hourTensText == null) return;

        //Draw left upper number
        canvas.save();
        clipPath.reset();
        clipPath.addPath(hourOnesPath);
        clipPath.addPath(minuteTensPath);
        clipPath.addPath(minuteOnesPath);
        // Removes the areas of the three later digits from the hour tens digit, so those digits
        // appear stacked over it. Each later block removes fewer digits, and the minute ones
        // digit, drawn last, is never clipped.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        drawDigit(canvas, hourTensDigit);
        canvas.restore();

        //Draw right upper number
        canvas.save();
        clipPath.reset();
        clipPath.addPath(minuteTensPath);
        clipPath.addPath(minuteOnesPath);
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        drawDigit(canvas, hourOnesDigit);
        canvas.restore();

        //Draw left lower number
        canvas.save();
        clipPath.reset();
        clipPath.addPath(minuteOnesPath);
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        drawDigit(canvas, minuteTensDigit);
        canvas.restore();

        //Draw right lower number
        drawDigit(canvas, minuteOnesDigit);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size must be stored before setDigits, which reads these fields, and the paints must
        // be rescaled before it, which updateTextSize does.
        this.viewWidth = w;
        this.viewHeight = h;

        updateTextSize(w, h);

        if (hourTensText != null)
            setDigits(hourTensText, hourOnesText, minuteTensText, minuteOnesText);

        if (w <= 0 || h <= 0) return;
        // The background is loaded only once; a bitmap already present stops any reload on later
        // size changes.
        if (backgroundBitmap != null) return;

        if (isSpecialHost || !showImage) {
            backgroundBitmap = null;
            setBackground(null);
            postInvalidateOnAnimation();
            return;
        }

        // A missing pref or the value "0" means no background image is chosen.
        if (backgroundImagePref == null || "0".equals(backgroundImagePref)) {
            backgroundBitmap = null;
            setBackground(null);
            postInvalidateOnAnimation();
            return;
        }

        final RenderTask onResult = new RenderTask(27, this
        );

        // The loader is started only while attached; otherwise this call returns without loading
        // anything.
        if (!attached) return;
        BitmapResultHandler renderBackground = new BitmapResultHandler(
                this, onResult, 21, false);
        backgroundLoader.load(w, h, renderBackground);
    }
}
