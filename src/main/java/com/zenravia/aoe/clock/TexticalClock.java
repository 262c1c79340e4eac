/*
 * A clock view that reads its colours, language, 12/24-hour mode, date toggle and background
 * options from multiprocess preferences when it is built, and turns them into a date format and
 * text styling. While it is attached to a window, a minute-tick broadcast receiver re-renders the
 * text through updateTime, and detaching unregisters it. When the view first gets a non-zero
 * width, onSizeChanged can load a background image that is fitted or cropped to the view's size.
 */
package com.zenravia.aoe.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.Ct;
import com.zenravia.aoe.utils.MultiprocessPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A text clock showing the time and, optionally, the date below it.
 */
@RemoteViews.RemoteView
public class TexticalClock extends AppCompatTextView {
    private static final String[] UNITS_WORDS =
            { "", " one", " two", " three", " four", " five", " six", " seven", " eight",
                " nine", " ten", " eleven", " twelve", " thirteen", " fourteen", " fifteen",
                " sixteen", " seventeen", " eighteen", " nineteen" };
    private static final String[] TENS_WORDS =
            { "", " ten", " twenty", " thirty", " forty", " fifty", " sixty",
                " seventy", " eighty", " ninety" };

    private Drawable backgroundDrawable;
    /**
     * Set on attach and cleared on detach, so the tick receiver is registered at most once and
     * never unregistered twice.
     */
    private boolean attached;

    private String secondaryColor;
    private boolean showDate;
    private boolean showImage;
    private boolean isPreview;
    private int dateSize;

    private SimpleDateFormat dateFormat;
    private Context context;
    private float textSize;
    private Typeface typeface;
    /**
     * Last known view size, written by onSizeChanged and onDraw.
     */
    int width;
    int height;

    public TexticalClock(Context context , AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Initialize
     *
     * @param context The context
     * @param attributeSet  The attributeSet
     * @param defStyle        The default style
     */
    public TexticalClock(Context context , AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        loadSettings();
    }

    // Resize an image to fit a rectangle, keeping its aspect ratio.
    private static Bitmap fitBitmap(final Bitmap b, final int width, final int height) {

        // A non-positive target size cannot be fitted, so the image is returned unscaled.
        if(((height <=0) || (width <= 0))) {
            return b;
        }
        Bitmap result = b;
        try {

            final float a = ((float) b.getWidth()) / b.getHeight();
            final float r = width / (float) height;
            final int w;
            final int h;

            // Scales the image to fit inside the box at its own aspect ratio. For example, 400x200
            // (a=2.0) into 300x300 (r=1.0) takes the else branch and gives 300x150. The same image
            // into 600x200 (r=3.0) gives 400x200.
            if (r > a) {
                w = (int) (height * a);
                h = height;
            } else {
                w = width;
                h = (int) (width / a);
            }

            // Any failure, such as a null bitmap, leaves the input bitmap as the result.
            result = Bitmap.createScaledBitmap(b, w, h, false);
        } catch (Throwable ignored) {

        }
        return result;
    }

    /**
     * Must run before updateTime, because updateTime reads dateFormat and the colour and size
     * fields set here.
     */
    private void loadSettings() {
        final String primaryColor = MultiprocessPreferences.getDefaultSharedPreferences(context).getString("clockPrimaryColor", "#ffffff");
         secondaryColor= MultiprocessPreferences.getDefaultSharedPreferences(context).getString("clockSecondaryColor", "#8a8a8a");
         showDate= MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean("isclockDate", true);
        final String clockLang= MultiprocessPreferences.getDefaultSharedPreferences(context).getString("clockLang", "en");
        final String clockSys= MultiprocessPreferences.getDefaultSharedPreferences(context).getString("clocksys", "12");
         showImage= MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean("isclockImage", false);
         dateSize = MultiprocessPreferences.getDefaultSharedPreferences(context).getInt("dateSize", 2);

        // Captured before the preview cap, so it starts as the layout's pixel size.
        this.textSize = getTextSize();

        // limit the text size in the preview
        if (context instanceof Ct) {
            isPreview = true;
            final int pt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            // textSize holds the layout's size in pixels here, so the 18dp cap can lower it.
            if (this.textSize > pt) {
                this.textSize = pt;
            }
        }

        setTextColor(Color.parseColor(primaryColor));
        setTypeface(typeface);
        setIncludeFontPadding(false);
        setLineSpacing(0, 0.85f);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);

        // clock language
        Locale locale = Locale.getDefault();
        // Only "en" forces English day and month names; any other value uses the device locale.
        if (clockLang.equals("en")){
            locale = Locale.ENGLISH;
        }

        String clock = "HH";
        // "12" gives hh (hours 01-12); any other value gives 24-hour HH.
        if (clockSys.equals("12"))
            clock = "hh";

        if (showDate) {
            // The time always takes the first five characters, so applyStyles can style everything
            // from index 5, the newline and the date, separately.
            dateFormat = new SimpleDateFormat(clock + ":mm\nEEE d MMM", locale);
        } else {

            dateFormat = new SimpleDateFormat(clock + ":mm", locale);
        }

        // textSize is in pixels: the layout's size, or the capped size in the preview.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        updateTime();
    }

    // Crop and scale the bitmap to the given size.
    private static Bitmap extractThumbnail(final Bitmap b, final int width, final int height) {
        Bitmap result = b;
        try {
            // Scales the image to cover the full width x height and crops the centre, so the
            // result has exactly the requested size unless an exception returns the input.
            result = ThumbnailUtils.extractThumbnail(b, width, height);
        } catch (Throwable ignored) {

        }
        return result;
    }


    private void registerTickReceiver() {
        IntentFilter logFilter = new IntentFilter();
        logFilter.addAction(Intent.ACTION_TIME_TICK);
        // Minute ticks are delivered on the view's handler, so updateTime and setText run on that
        // handler's thread. This is called only from onAttachedToWindow, when the view has a
        // handler.
        getContext().registerReceiver(tickReceiver, logFilter, null, getHandler());
    }

    private void unregisterTickReceiver() {
        getContext().unregisterReceiver(tickReceiver);
    }

    private final BroadcastReceiver tickReceiver =
        new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Checks the action so that only minute ticks refresh the text.
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    updateTime();
                }
            }
        };


    private void updateTime() {
        String dateText = dateFormat.format(new Date());

        if (showDate) {

            // Trimmed before styling so the fixed index 5 still marks where the date begins.
            setText(applyStyles(dateText.trim()));
        }else {
            setText(dateText.trim());
        }
    }


    public BitmapDrawable loadBackground(final int width, final int height) {

        // scaleType 0 means zoom (fill and crop); other values keep the fitted, letterboxed size.
        int scaleType= MultiprocessPreferences.getDefaultSharedPreferences(context).getInt("scaleType", 0);
        // "0" selects the bundled image; any other value is treated as a file path.
        String clockBackgroundImage= MultiprocessPreferences.getDefaultSharedPreferences(context).getString("clockBackgroundImage", "0");
        BitmapDrawable background = null;

        try {

            Bitmap b;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // These options apply only to the file decode; the bundled resource decodes with
            // default settings.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            if (  clockBackgroundImage.equals("0"))  {

                b = BitmapFactory.decodeResource(context.getResources(),R.drawable.clockimage);
            } else {
                b = BitmapFactory.decodeFile(clockBackgroundImage, opts);
            }


            b = fitBitmap(b, width, height);

            if (scaleType == 0) {
                // zoom
                b = extractThumbnail(b, width, height);
            }

        // Any decode or scaling failure skips this line, so the method returns null and the view
        // ends up with no background.
        background = new BitmapDrawable(context.getResources(), b);

        } catch (Throwable ignored) {

        }



        return background;
    }
    public Spannable applyStyles(String data) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(data);
        // Everything after the five-character time is shrunk to dateSize tenths. For example, the
        // default 2 gives a scale of 0.2, and 10 keeps full size. The input must have at least
        // five characters.
        ssb.setSpan(new RelativeSizeSpan((float)dateSize/10), 5, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(secondaryColor)), 5, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!attached) {
            attached = true;
            registerTickReceiver();
            // Refreshes at once, so the text is current without waiting up to a minute for the
            // next tick.
            updateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (attached) {
            unregisterTickReceiver();
            attached = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;
        // Loads the background only once, at the first non-zero width. Later size changes keep the
        // image sized for that first size. When images are off or the view is a preview, the
        // drawable stays null, so each later resize sets null again.
        if ((w > 0) && (backgroundDrawable == null)) {

            if (!isPreview && showImage){
                backgroundDrawable = loadBackground(this.width, this.height);
            }else {
                backgroundDrawable = null;
            }

            setBackground(backgroundDrawable);
        }
    }





}
