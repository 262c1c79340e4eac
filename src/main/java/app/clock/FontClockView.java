/*
 * Shows the current time, optionally followed by a smaller, recolored date line, in a chosen clock
 * font, and can paint a background image behind the text. The constructor loads the font from the
 * fonts/clock/ assets, reads display preferences, fixes the date pattern and spans, and formats
 * the first text. Attaching registers a minute-tick receiver outside previews and detaching
 * unregisters it. onSizeChanged scales the text and starts the image load, and onDraw paints the
 * stored bitmap under the text. Font-name markers pick the line spacing and whether hours and
 * minutes are stacked.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zenravia.aoe.clock.utils.BackgroundImageLoader;
import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.ui.glow.BroadcastRouter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bitmap.BitmapResultHandler;
import render.RenderTask;
import prefs.PrefsProvider;
import androidx.appcompat.widget.AppCompatTextView;

public final class FontClockView extends AppCompatTextView {
    public Typeface typeface;
    /**
     * Kept from the constructor argument; the later code reads getContext() instead.
     */
    public final Context context;
    public final SimpleDateFormat dateFormat;
    /**
     * Asset file name below fonts/clock/; it may be null, and then the default typeface and
     * spacing are kept.
     */
    public final String fontName;
    /**
     * True when the font name contains "_mono"; updateTime then puts minutes on a line below the
     * hours.
     */
    public final boolean monospace;
    public String secondaryColor;

    public final boolean showDate;
    public final boolean removeZero;
    /**
     * Set when the view is built with a Ct context; previews register no receiver and load no
     * image.
     */
    public boolean inPreview;
    public final boolean showImage;
    public final int dateSize;
    public final BackgroundImageLoader backgroundLoader;

    public Bitmap backgroundBitmap;
    public int bitmapWidth, bitmapHeight;

    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect bitmapBounds = new Rect();
    public final RelativeSizeSpan sizeSpan;
    public final SpannableStringBuilder timeText = new SpannableStringBuilder();
    /**
     * Registered for ACTION_TIME_TICK only while attached and not in preview.
     */
    public final BroadcastRouter timeTickReceiver = new BroadcastRouter(4, this);

    public final ForegroundColorSpan colorSpan;
    public boolean isAttached;

    public FontClockView(Context context, String path, int clockDegree) {
        super(context, null);

        this.context = context;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, clockDegree, getResources().getDisplayMetrics());

        this.fontName = path;

        if (fontName != null) {
            try {
                String folder = "fonts/clock/";
                // A font that fails to load is only logged, and typeface stays null.
                typeface = Typeface.createFromAsset(context.getAssets(),folder + fontName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        this.monospace = fontName != null && fontName.contains("_mono");
        String checkPrimaryColor = "#ffffff";
        String primaryColor = PrefsProvider.get(context).getString("clockPrimaryColor", checkPrimaryColor);
        String checkSecondaryColor = "#8a8a8a";
        this.secondaryColor = PrefsProvider.get(context).getString("clockSecondaryColor", checkSecondaryColor);
        this.showDate = PrefsProvider.get(context).getBoolean("isclockDate", true);
        String checkLang = "en";
        String lang = PrefsProvider.get(context).getString("clockLang", checkLang);
        String checkSys = "12";
        String sys = PrefsProvider.get(context).getString("clocksys", checkSys);
        this.showImage = PrefsProvider.get(context).getBoolean("isclockImage", false);
        this.dateSize = PrefsProvider.get(context).getInt("dateSize", 2);
        this.removeZero = PrefsProvider.get(context).getBoolean("removeZero", false);

        if (context instanceof Ct) {
            inPreview = true;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        }


        setTextColor(Color.parseColor(primaryColor));

        // The default typeface is kept unless the font loaded.
        if (typeface != null) {
            setTypeface(typeface);
        }

        // Font names containing "digital_" get wider line spacing (1.1) than the others (0.85).
        if (fontName != null && fontName.contains("digital_")) {
            setIncludeFontPadding(false);
            setLineSpacing(0f, 1.1f);
        } else {
            setIncludeFontPadding(false);
            setLineSpacing(0f, 0.85f);
        }

        int centerAlign = Gravity.CENTER_HORIZONTAL;
        int verAlign = Gravity.CENTER_VERTICAL;
        setGravity(centerAlign | verAlign);
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        Locale defLocal = Locale.getDefault();
        String engLocal = "en";
        // A clockLang of "en" forces English names; any other value keeps the device locale.
        if (engLocal.equals(lang)) {
            defLocal = Locale.ENGLISH;
        }

        String defTime = "12";
        String hour = "HH";
        // clocksys "12" gives 12-hour "hh" and anything else 24-hour "HH"; both are two digits,
        // which keeps the time five characters long.
        if (defTime.equals(sys)) {
            hour = "hh";
        }

        String dateWay;
        if (showDate) {
            char fDash = ':';
            char endLine = '\n';
            dateWay = hour + fDash + "mm" + endLine + "EEE d MMM";
            dateFormat = new SimpleDateFormat(dateWay, defLocal);
        } else {
            String dash = ":";
            String pairedMinDash = "mm";
            dateWay = hour + dash + pairedMinDash;
            dateFormat = new SimpleDateFormat(dateWay, defLocal);
        }

        // dateSize is read in tenths, so the default of 2 draws the date at 0.2 times the text
        // size.
        sizeSpan = new RelativeSizeSpan(dateSize / 10.0F);
        int secondaryClock = Color.parseColor(secondaryColor);
        colorSpan = new ForegroundColorSpan(secondaryClock);

        // Runs after dateFormat and both spans exist, which updateTime needs; it does not use the
        // background loader assigned below.
        updateTime();

        PrefsProvider.get(context).getInt("scaleType", 0);

        String imageString = "clockBackgroundImage";
        String defImage = "0";
        String bgImage = PrefsProvider.get(context).getString(imageString, defImage);
        this.backgroundLoader = new BackgroundImageLoader(getContext(), bgImage);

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

            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the overload taking flags is used and declares the receiver
                // exported; both branches deliver ticks on the view's handler.
                getContext().registerReceiver(timeTickReceiver, intentFilter, null, getHandler(), Context.RECEIVER_EXPORTED);

            } else {
                getContext().registerReceiver(timeTickReceiver, intentFilter, null, getHandler());

            }

        }

        // Refreshes at once, since minutes may have passed while detached.
        updateTime();

        if (!inPreview && showImage && backgroundBitmap == null && getWidth() > 0 && getHeight() > 0) {
            backgroundLoader.load(getWidth(), getHeight(), new BitmapResultHandler(this, new RenderTask(26, this), 20, false));
        }

    }

    @Override
    public final void onDetachedFromWindow() {
        // Dropping the bitmap lets the next attach or onSizeChanged load the image again.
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
            // Text size is 14% of the shorter side, in pixels: a 400×300 view gives 42.
            float textSizePx = shorterSide * 0.14f;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

            if (!inPreview && showImage) {
                RenderTask renderTask = new RenderTask(26, this);
                // No load starts before attachment or while a bitmap is held; attachment or a later
                // size change with a view still lacking a bitmap starts it.
                if (!isAttached || backgroundBitmap != null) {
                    return;
                }

                backgroundLoader.load(width, height, new BitmapResultHandler(this, renderTask, 20, false));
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

        // For monospace fonts "09:41" becomes "09\n41", still five characters, so the date offset
        // below still holds.
        if (monospace && date != null) {
            String colon = ":";
            String bufferSp = "\n";
            date = date.replace(colon, bufferSp);
        }

        if (showDate) {
            String empty = "";
            int sStart = 5;

            if (date != null) {
                // Trimming strips only surrounding whitespace, which leaves the inner line breaks
                // intact.
                empty = date.trim();
            }

            String w = empty;

            SpannableStringBuilder span = timeText;
            int minDate = sStart;

            // Text shorter than the five time characters is shown plain, without spans.
            if (w == null || w.length() < minDate) {
                span.clear();
                span.clearSpans();
                String placer;
                if (w != null){
                    placer = w;

                } else {
                    placer = "";
                }
                span.append(placer);
                setText(span);
                return;

            }

            // The shared builder is emptied of text and spans so nothing from the previous tick
            // survives.
            span.clear();
            span.clearSpans();
            span.append(w);

            // The first five characters hold the time; everything after is styled as the date.
            span.setSpan(sizeSpan, sStart, w.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Both spans start at index 5, the line break, so only the date line is shrunk and
            // recolored.
            span.setSpan(colorSpan, sStart, w.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Deleting the leading zero after the spans are set shifts them with the text, so
            // "09:41" shows as "9:41".
            if (removeZero && span.length() > 0 && span.charAt(0) == '0') {
                span.delete(0, 1);

            }

            setText(span);
            return;

        }

        // Without a date a fresh builder is used, with no spans.
        SpannableStringBuilder span = new SpannableStringBuilder(date == null ? "" : date);

        if (removeZero && span.length() > 0 && span.charAt(0) == '0') {
            span.delete(0, 1);

        }

        setText(span);
    }

}
