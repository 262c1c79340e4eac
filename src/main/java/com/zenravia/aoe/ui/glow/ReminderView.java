/*
 * The notification ticker ("sticker"): a strip as tall as the status bar holding the app icon, the
 * title and the scrolling text of one notification. lock.as attaches it as an accessibility
 * overlay (window type 2032) over the status bar and takes it away again; SaTk shows one of each of
 * the six styles as previews. Style (ticker_style 0 default, 1 big, 2 bordered, 3 big bordered,
 * 4 connected, 5 full), colours (tk_back_color, tk_icontint_color, tk_title_color,
 * tk_subtitle_color, tk_border_color) and the lighting mode (apply_lighting_color: 0 none, 1 icon
 * tint, 2 border, 3 background, each in the app's lighting colour "<pack>1") come from the store.
 */
package com.zenravia.aoe.ui.glow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravia.aoe.lock.as;

import app.init.SettingsManager;

public class ReminderView extends LinearLayout {
    public final int style;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView textView;
    public final GradientDrawable background = new GradientDrawable();
    public final SettingsManager settings;

    public ReminderView(Context context) {
        this(context, SettingsManager.getInstance(context.getApplicationContext()).getInt("ticker_style", 0));
    }

    public ReminderView(Context context, int style) {
        super(context);
        this.style = style;
        settings = SettingsManager.getInstance(context.getApplicationContext());
        float density = getResources().getDisplayMetrics().density;
        boolean big = style == 1 || style == 3;
        int pad = (int) (density * (style == 5 ? 2 : 6));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad * 2, pad, pad * 2, pad);
        // Rounded pill for the default styles, bottom corners only for the connected style and a
        // plain strip for the full style.
        float r = style == 5 ? 0 : density * 24;
        background.setCornerRadii(style == 4 ? new float[]{0, 0, 0, 0, r, r, r, r} : new float[]{r, r, r, r, r, r, r, r});
        setBackground(background);
        iconView = new ImageView(context);
        int iconSize = (int) (density * (big ? 22 : 16));
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.setMarginEnd(pad);
        addView(iconView, iconParams);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextSize(big ? 14 : 12);
        titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setTextSize(big ? 14 : 12);
        // The text runs as a marquee while the view is selected (see setContent and stop).
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setHorizontallyScrolling(true);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Fills the strip: icon is a drawable id of the package that posted the notification (0 or an
     * unknown id gives the app's icon), then applies colours and the lighting mode for that package
     * and starts the marquee.
     */
    public void setContent(int icon, String title, String text, String pack) {
        PackageManager pm = getContext().getPackageManager();
        Drawable drawable = null;
        try {
            drawable = icon != 0 ? pm.getResourcesForApplication(pack).getDrawable(icon, null) : pm.getApplicationIcon(pack);
        } catch (Exception e) {
            try { drawable = pm.getApplicationIcon(pack); } catch (Exception ignored) {}
        }
        iconView.setImageDrawable(drawable);
        titleView.setText(title);
        textView.setText(text);
        int lightingMode = settings.getInt("apply_lighting_color", 0);
        int appColor;
        try {
            appColor = settings.getInt(pack + "1", Color.parseColor(settings.getString("color1", "#42a5f5")));
        } catch (Exception e) {
            appColor = Color.parseColor("#42a5f5");
        }
        background.setColor(lightingMode == 3 ? appColor : settings.getInt("tk_back_color", Color.BLACK));
        boolean bordered = style == 2 || style == 3;
        int borderColor = lightingMode == 2 ? appColor : settings.getInt("tk_border_color", Color.WHITE);
        background.setStroke(bordered || lightingMode == 2 ? (int) (getResources().getDisplayMetrics().density * 2) : 0, borderColor);
        if (lightingMode == 1) iconView.setColorFilter(appColor);
        else if (settings.getInt("tk_icontint_color", -1) != -1) iconView.setColorFilter(settings.getInt("tk_icontint_color", -1));
        else iconView.clearColorFilter();
        titleView.setTextColor(settings.getInt("tk_title_color", Color.WHITE));
        textView.setTextColor(settings.getInt("tk_subtitle_color", Color.GRAY));
        textView.setSelected(true);
    }

    /** Same as setContent, for a strip already on screen. */
    public void updateContent(int icon, String title, String text, String pack) {
        setContent(icon, title, text, pack);
    }

    /** Stops the marquee and any running animation. */
    public void stop() {
        textView.setSelected(false);
        clearAnimation();
    }

    /** Stops and drops the icon, before the strip leaves the window for good. */
    public void release() {
        stop();
        iconView.setImageDrawable(null);
    }

    /** Stops and drops the service's pending auto-hide (message 210001) for this strip. */
    public void detach(as service) {
        stop();
        service.messageHandler.removeMessages(210001);
    }
}
