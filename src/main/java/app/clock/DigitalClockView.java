/*
 * Shows the current time as text over an optional background bitmap, reading its colour, language,
 * leading-zero and image options from PrefsProvider once in the constructor. updateText formats
 * the time and, in 12-hour mode, shrinks and recolours everything after the first five characters.
 * It runs at construction, on attach and from setSize. Attaching registers a minute-tick receiver
 * unless the context is a Ct, and detaching unregisters it and drops the bitmap. onSizeChanged
 * sets the text size from the view size and asks the background loader for a bitmap, which onDraw
 * stretches under the text.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;

import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.ui.glow.BroadcastRouter;
import com.zenravia.aoe.clock.utils.BackgroundImageLoader;

import prefs.PrefsProvider;

import render.RenderTask;
import bitmap.BitmapResultHandler;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DigitalClockView extends AppCompatTextView {

    /**
     * Replaced by setFormat; while it is null, updateText returns without touching the text.
     */
    public SimpleDateFormat dateFormat;

    public boolean attached;
    /**
     * True when the context is a Ct; then no tick receiver is registered and no background image
     * is requested.
     */
    public boolean previewMode;

    public String secondaryColor;
    public String format;

    /**
     * Colour string last parsed successfully into colorSpan, so updateText can skip
     * Color.parseColor while the preference is unchanged.
     */
    public String lastSecondaryColor = "";
    /**
     * Both spans are created once and reused on every update rather than rebuilt per tick.
     */
    public RelativeSizeSpan sizeSpan;
    public ForegroundColorSpan colorSpan;

    public float sizeRatio;
    public boolean is12Hour;
    public final boolean removeLeadingZero;

    public Bitmap bitmap;

    public final BackgroundImageLoader backgroundImageLoader;
    public final boolean showBackgroundImage;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect bounds = new Rect();

    /**
     * Recorded in onSizeChanged so onDraw can stretch the bitmap over the full view.
     */
    public int viewWidth;
    public int viewHeight;

    public final BroadcastRouter timeTickReceiver = new BroadcastRouter(7, this);

    public DigitalClockView(Context context, String format) {
        super(context, null);

        setLayerType(LAYER_TYPE_HARDWARE, null);

        this.format = format;

        setGravity(Gravity.CENTER);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);

        String primaryColor = PrefsProvider.getInstance(context).getString("clockPrimaryColor", "#ffffff");
        secondaryColor = PrefsProvider.getInstance(context).getString("clockSecondaryColor", "#8a8a8a");
        String timeLang = PrefsProvider.getInstance(context).getString("clockLang", "en");

        showBackgroundImage = PrefsProvider.getInstance(context).getBoolean("isclockImage", false);
        removeLeadingZero = PrefsProvider.getInstance(context).getBoolean("removeZero", false);

        if (context instanceof Ct) previewMode = true;

        setTextColor(Color.parseColor(primaryColor));
        sizeRatio = 0.5f;

        Locale finalLocale = Locale.getDefault();
        // Only the exact value "en" forces English; any other language keeps the device default
        // locale.
        if ("en".equals(timeLang))
            finalLocale = Locale.ENGLISH;

        // Only the exact string "12" selects 12-hour mode; null or any other value gives the
        // 24-hour HH:mm pattern.
        is12Hour = format != null && format.equals("12");

        if (is12Hour)
            dateFormat = new SimpleDateFormat("hh:mm a", finalLocale);
        else
            dateFormat = new SimpleDateFormat("HH:mm", finalLocale);
        // Fills the text at once so the view is not empty before the first tick arrives.
        updateText();

        PrefsProvider.getInstance(context).getInt("scaleType", 0);

        String wallpaperIndexStr = PrefsProvider.getInstance(context).getString("clockBackgroundImage", "0");
        backgroundImageLoader = new BackgroundImageLoader(getContext(), wallpaperIndexStr);
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attached flag keeps a repeated attach from registering the receiver twice.
        if (!attached) {
            attached = true;

            if (!previewMode) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                // The API 33 overload takes an export flag; passing getHandler() makes deliveries
                // run on this view's handler thread.
                if (Build.VERSION.SDK_INT >= 33) getContext().registerReceiver(timeTickReceiver, filter, null, getHandler(), Context.RECEIVER_EXPORTED);
                else getContext().registerReceiver(timeTickReceiver, filter, null, getHandler());
            }

            // Refreshes the text immediately, since the next ACTION_TIME_TICK can be up to a
            // minute away.
            updateText();

            // The bitmap is dropped on detach, so it is requested again here when the size is
            // already known and onSizeChanged will not fire.
            if (!previewMode && showBackgroundImage && bitmap == null && viewWidth > 0 && viewHeight > 0)
                backgroundImageLoader.load(viewWidth, viewHeight, new BitmapResultHandler(this, new RenderTask(29, this), 23, false));
        }
    }

    @Override public final void onDetachedFromWindow() {
        // Drops the bitmap and background first, so a later onSizeChanged with a null bitmap may
        // request a fresh image.
        bitmap = null; setBackground(null);

        if (attached) {
            if (!previewMode) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is swallowed so detach always completes.
                try {
                    getContext().unregisterReceiver(timeTickReceiver);
                } catch (IllegalArgumentException ignore) {}
            }
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override public final void onDraw(Canvas canvas) {
        // The whole bitmap (null source rect) is scaled to the view size regardless of its aspect
        // ratio, and it is drawn before super.onDraw so the text lands on top.
        if (bitmap != null) {
            int width = viewWidth;
            int height = viewHeight;

            bounds.set(0, 0, width, height);
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
        super.onDraw(canvas);
    }

    @Override public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // For example, 400 by 300 gives a smaller side of 300 and a text size of 42.
        if (w > 0 && h > 0) {
            float smallerRadius = Math.min(w, h);
            float textSize = smallerRadius * 0.14f;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The image is requested only outside preview, with the option on, while attached and
            // while no bitmap is held. Otherwise any old bitmap is cleared and a redraw is
            // scheduled.
            if (!previewMode && showBackgroundImage) {
                RenderTask onFailed = new RenderTask(29,this);
                if (attached && bitmap == null)
                    backgroundImageLoader.load(w, h, new BitmapResultHandler(this, onFailed,23, false));
            } else {
                bitmap = null; setBackground(null); postInvalidateOnAnimation();
            }
        }
    }

    public final void updateText() {
        if (dateFormat == null) return;

        Date now = new Date();
        CharSequence finalText;
        if (is12Hour) {
            String timeString = dateFormat.format(now);
            if (timeString == null)
                finalText = new SpannableStringBuilder("");
            else {
                SpannableStringBuilder ssb = new SpannableStringBuilder(timeString);
                // With removeLeadingZero on, "09:30 PM" becomes "9:30 PM", which shifts the suffix
                // one place to the left.
                if (removeLeadingZero && ssb.length() > 0 && ssb.charAt(0) == '0')
                    ssb.delete(0, 1);
                int end = ssb.length();
                // Everything after the first five characters (the AM/PM part) is resized and recolored
                if (end >= 5) {
                    if (sizeSpan == null || sizeSpan.getSizeChange() != sizeRatio) sizeSpan = new RelativeSizeSpan(sizeRatio);
                    // A colour is parsed only when it differs from the last successful one. On a
                    // parse error colorSpan keeps its previous value and lastSecondaryColor stays
                    // as it was, so the parse is retried on the next update.
                    if (secondaryColor != null && !secondaryColor.equals(lastSecondaryColor)) {
                        try {
                            colorSpan = new ForegroundColorSpan(Color.parseColor(secondaryColor));
                            lastSecondaryColor = secondaryColor;
                        } catch (Exception ignored) {}
                    }
                    // Worked example: "09:30 PM" is styled from index 5 to 8, i.e. " PM"; "9:30
                    // PM" is styled from 5 to 7, i.e. "PM". SPAN_INCLUSIVE_INCLUSIVE lets the span
                    // widen over text inserted at either edge.
                    if (sizeSpan != null)
                        ssb.setSpan(sizeSpan, 5, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    if (colorSpan != null)
                        ssb.setSpan(colorSpan, 5, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                finalText = ssb;
            }
            setText(finalText);
        } else {
            // 24-hour text is set plain, with no spans and no leading-zero removal.
            String apiTimeString = dateFormat.format(now);
            setText(apiTimeString);
        }
    }

    /**
     * Switches between the 12- and 24-hour patterns using the device default locale; nothing is
     * rebuilt while dateFormat is null, and the shown text changes only on the next updateText.
     */
    public void setFormat(String format) {
        this.format = format;
        is12Hour = format != null && format.equals("12");

        if (dateFormat != null) {
            if (dateFormat.getCalendar() != null) dateFormat.getCalendar().getTimeZone();
            Locale locale = Locale.getDefault();

            if (is12Hour)
                dateFormat = new SimpleDateFormat("hh:mm a", locale);
            else
                dateFormat = new SimpleDateFormat("HH:mm", locale);
        }
    }

    /**
     * A null size keeps the current ratio; the text is rebuilt either way.
     */
    public void setSize(Float size) {
        if (size != null)
            sizeRatio = size;
        updateText();
    }
}
