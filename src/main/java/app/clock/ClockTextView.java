/*
 * Shows the current time, optionally followed by a smaller, recolored date line, in a text view
 * that can also paint a background image behind the text. The constructor reads display
 * preferences, builds a fixed date pattern and reusable spans, then formats the first text.
 * Attaching registers a minute-tick receiver outside previews and refreshes the text; detaching
 * unregisters it and drops the bitmap. onSizeChanged scales the text to the view and starts the
 * image load, while onDraw paints the stored bitmap under the text, and isAttached pairs each
 * registration with exactly one unregistration.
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
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zenravia.aoe.clock.utils.BackgroundImageLoader;
import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.ui.glow.BroadcastRouter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import render.RenderTask;
import bitmap.BitmapResultHandler;
import prefs.PrefsProvider;
import androidx.appcompat.widget.AppCompatTextView;

public final class ClockTextView extends AppCompatTextView {
    public final SimpleDateFormat dateFormat;
    public Typeface typeface;
    public String secondaryColor;

    public final boolean showDate;
    public final boolean removeZero;
    public final boolean breakLines;
    /**
     * Set when the view is built with a Ct context; previews never register the tick receiver and
     * never load the background image.
     */
    public boolean inPreview;
    public final boolean showImage;
    public final int dateSize;
    public final BackgroundImageLoader backgroundLoader;
    public final int secondaryClockColor;

    public Bitmap backgroundBitmap;
    public int bitmapWidth, bitmapHeight;
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect bitmapBounds = new Rect();

    public boolean isAttached;

    public final ForegroundColorSpan colorSpan;
    public final RelativeSizeSpan sizeSpan;
    public final StyleSpan styleSpan;
    public final AlignmentSpan.Standard alignmentSpan;

    /**
     * Registered for ACTION_TIME_TICK only while attached and not in preview.
     */
    public final BroadcastRouter timeTickReceiver = new BroadcastRouter(3, this);
    /**
     * Reused by updateTime for the date layout, so it is cleared of text and spans before each
     * refill.
     */
    public final SpannableStringBuilder timeText = new SpannableStringBuilder();

    public ClockTextView(Context cont, String lineBreak, int fontSize) {
        super(cont, null);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, getResources().getDisplayMetrics());
        this.typeface = Typeface.createFromAsset(cont.getAssets(), "fonts/BebasNeueBook.ttf");
        String checkPrimaryColor = "#ffffff";
        String primaryColor = PrefsProvider.get(cont).getString("clockPrimaryColor", checkPrimaryColor);
        String checkSecondaryColor = "#8a8a8a";
        this.secondaryColor = PrefsProvider.get(cont).getString("clockSecondaryColor", checkSecondaryColor);
        String checkSys = "12";
        String sys = PrefsProvider.get(cont).getString("clocksys", checkSys);
        String checkLang = "en";
        String lang = PrefsProvider.get(cont).getString("clockLang", checkLang);
        this.showDate = PrefsProvider.get(cont).getBoolean("isclockDate", true);
        this.showImage = PrefsProvider.get(cont).getBoolean("isclockImage", false);
        this.dateSize = PrefsProvider.get(cont).getInt("dateSize", 2);
        this.removeZero = PrefsProvider.get(cont).getBoolean("removeZero", false);

        if (cont instanceof Ct) {
            inPreview = true;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());

        }

        setTextColor(Color.parseColor(primaryColor));
        if (typeface == null) {
            typeface = Typeface.createFromAsset(cont.getAssets(), "fonts/BebasNeueBook.ttf");
        }
        setTypeface(typeface);
        setIncludeFontPadding(false);
        setLineSpacing(0f, 0.85f);

        int vertAlign = Gravity.CENTER_VERTICAL;
        int horiAlign = Gravity.CENTER_HORIZONTAL;

        setGravity(horiAlign | vertAlign);
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setAllCaps(false);

        Locale current = Locale.getDefault();
        String europe = "en";
        // A clockLang of "en" forces English day and month names; any other value keeps the device
        // locale.
        if (europe.equals(lang)) {
            current = Locale.ENGLISH;
        }

        String defTime = "12";
        String hour = "HH";
        // clocksys "12" selects the 12-hour "hh" field; every other value uses 24-hour "HH". Both
        // are two digits wide, which updateTime relies on.
        if (defTime.equals(sys)) {
            hour = "hh";

        }

        // With the date shown, the pattern yields text like "09:41\nTue 4 Jun", where the first
        // five characters are the time.
        if (showDate) {
            dateFormat = new SimpleDateFormat(hour + ":mm" + "\n" + "EEE d MMM", current);

        } else {
            dateFormat = new SimpleDateFormat(hour + ":mm", current);

        }

        // lineBreak must be non-null; only the exact value "breakAll" stacks hours over minutes.
        this.breakLines = lineBreak.equals("breakAll");

        PrefsProvider.get(cont).getInt("scaleType", 0);
        String front = "clockBackgroundImage";
        String bgImage = PrefsProvider.get(cont).getString(front, "0");
        this.backgroundLoader = new BackgroundImageLoader(getContext(), bgImage);

        this.secondaryClockColor = Color.parseColor(secondaryColor);
        colorSpan = new ForegroundColorSpan(secondaryClockColor);
        // dateSize is read in tenths, so the default of 2 draws the date at 0.2 times the text
        // size.
        sizeSpan = new RelativeSizeSpan(dateSize / 10.0F);
        styleSpan = new StyleSpan(Typeface.BOLD);
        alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);

        // Runs last because updateTime reads dateFormat and every span, all of which must already
        // exist.
        updateTime();

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guards against a second attach registering the same receiver twice.
        if (isAttached) {
            return;
        }

        isAttached = true;


        if (!inPreview) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            // From API 33 the overload taking flags is used and declares the receiver exported;
            // both branches deliver ticks on the view's own handler.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(timeTickReceiver, intentFilter, null, getHandler(), Context.RECEIVER_EXPORTED);

            } else {
                getContext().registerReceiver(timeTickReceiver, intentFilter, null, getHandler());

            }

        }

        // Refreshes at once, since minutes may have passed while the view was detached.
        updateTime();

        if (!inPreview && showImage && backgroundBitmap == null && getWidth() > 0 && getHeight() > 0) {
            backgroundLoader.load(getWidth(), getHeight(), new BitmapResultHandler(this, new RenderTask(25, this), 19, false));
        }

    }

    @Override
    public final void onDetachedFromWindow() {
        // Drops the bitmap so a later attach or onSizeChanged loads the image again.
        backgroundBitmap = null;
        setBackground(null);

        if (isAttached) {

            if (!inPreview) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored.
                try {
                    getContext().unregisterReceiver(timeTickReceiver);

                } catch (IllegalArgumentException ignored) {
                }
            }

            isAttached = false;

        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (backgroundBitmap != null) {
            int w = bitmapWidth;
            int h = bitmapHeight;
            bitmapBounds.set(0, 0, w, h);
            // A null source rectangle stretches the whole bitmap over the view bounds; drawing it
            // before super keeps the text on top.
            canvas.drawBitmap(backgroundBitmap, null, bitmapBounds, bitmapPaint);

        }

        super.onDraw(canvas);

    }

    @Override
    public final void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);

        // Stored for onDraw, which sizes the bitmap to the latest view size.
        bitmapWidth = width;
        bitmapHeight = height;

        if (width > 0 && height > 0) {
            float shorterSide = Math.min(width, height);
            // Text size is 14% of the shorter side, in pixels: a 400×300 view
            // gives 42.
            float textSizePx = shorterSide * 0.14f;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

            if (!inPreview && showImage) {
                RenderTask renderTask = new RenderTask(25, this);

                // A size change before attachment or while a bitmap is held starts no load;
                // attachment or the next size change after it starts it instead.
                if (!isAttached || backgroundBitmap != null) {
                    return;

                }
                backgroundLoader.load(width, height, new BitmapResultHandler(this, renderTask, 19, false));
            } else {
                // Without an image, any old background is cleared and a redraw is posted for the
                // next animation frame.
                backgroundBitmap = null;
                setBackground(null);
                postInvalidateOnAnimation();
            }
        }
    }

    public final void updateTime() {
        if (dateFormat == null) {
            return;

        }

        String date = dateFormat.format(new Date());

        String sep = ":";
        String lineBreak = "\n";
        // Replacing ":" with "\n" keeps the time five characters long, so the span offsets below
        // still fit.
        if (breakLines) {
            date = date.replace(sep, lineBreak);
        }

        if (showDate) {

            SpannableStringBuilder span = timeText;
            String end = date;
            int startedSize = 5;

            int minHour = startedSize;
            int minDateLength = 0;

            // Text shorter than the five time characters is shown plain, without spans.
            if (end == null || end.length() < minHour) {
                span.clear();
                span.clearSpans();
                end = end != null ? end : "";
                span.append(end);
                setText(span);
                return;

            }

            // Rebuilds from empty each tick; the alignment span then covers indices 0 to 2, the
            // hour digits.
            span.clear();
            span.clearSpans();
            span.append(end);

            // The first five characters hold the time; everything after is styled as the date.
            span.setSpan(alignmentSpan, minDateLength, startedSize - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The date spans start at index 5, the line break itself, and run to the end of the
            // text.
            span.setSpan(sizeSpan, startedSize, end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(colorSpan, startedSize, end.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(styleSpan, startedSize, end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Deleting the leading zero after the spans are set shifts them left with the text, so
            // "09:41" shows as "9:41" and the date stays styled.
            if (removeZero && span.length() > 0 && span.charAt(0) == '0') {
                span.delete(0, 1);

            }

            setText(span);
            return;
        }

        // Without a date a fresh builder is used and no spans are applied.
        SpannableStringBuilder span = new SpannableStringBuilder(date);

        if (removeZero && span.length() > 0 && span.charAt(0) == '0') {
            span.delete(0, 1);

        }

        setText(span);

    }

}
