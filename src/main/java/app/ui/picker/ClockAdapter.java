/*
 * Builds one clock preview per list row: the ClockItem type string picks which clock view goes
 * into the row's container, and the row whose type matches the stored "ct" preference gets the
 * enabled border. The constructor reads the preferences only once, so clockSize and selectedClock
 * stay fixed for the adapter's life. selectedLayout is state that e both sets and reads so that
 * one container stays highlighted. f inflates a row and wraps it in a ClockThemeHolder, and e then
 * adds a clock view to that holder's container.
 */
package app.ui.picker;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.clock.AnalogClockView;
import app.clock.ClockTextView;
import app.clock.CurvedClockView;
import app.clock.DigitalClockView;
import app.clock.FontClockView;
import app.clock.GenericClockView;
import app.clock.NumericBarClockView;
import app.clock.NumericDotsClockView;
import app.clock.OutlineClockView;
import app.init.SettingsManager;
import app.model.ClockItem;
import prefs.PrefsProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.Intro;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

public final class ClockAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of ClockItem entries, which e casts one by one, so an element of any other type
     * throws ClassCastException there; a null list reports a count of zero.
     */
    public final List clocks;
    public final AppCompatActivity context;
    public final int clockSize;
    /**
     * Read from "ct" once at construction and defaulting to "groovy_outline" (the clock the
     * intro page and Ma show when nothing is stored), so later changes to the
     * preference are not seen by this adapter.
     */
    public final String selectedClock;
    public final Typeface typeface;
    /**
     * Public and not final; e sets it only while it is null, and gives the enabled border to any
     * container equal to it whatever that row's type.
     */
    public RelativeLayout selectedLayout;
    public Intro intro;
    /**
     * Picks the intro or the regular row layout in f.
     */
    public final boolean introMode;

    public ClockAdapter(AppCompatActivity context, ArrayList clocks, boolean introMode) {
        this.clocks = clocks;
        this.context = context;
        this.introMode = introMode;
        // Loaded once here and reused by every numeric12 and numeric24 row.
        typeface = ResourcesCompat.getFont(context, R.font.roboto_regular);
        SettingsManager sp = PrefsProvider.get(context);
        selectedClock = sp.getString("ct", "groovy_outline");
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int newSize = sp.getInt("newclocksize", 50);
        // newclocksize is a percentage of the screen width: 50 on a screen 1080 pixels wide gives
        // (50/100f)*1080 = 540 pixels, which goes to the font and text clocks. Dividing by 100f
        // keeps the math in float, so values under 100 do not truncate to zero.
        clockSize = (int) ((newSize / 100f) * screenWidth);
    }

    @Override
    public int getItemCount() {
        return clocks != null ? clocks.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so the ids move when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is returned as the view type too, so every row gets its own value; f
        // ignores it.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        ClockThemeHolder holder = (ClockThemeHolder) holder_;
        ClockItem item;
        // A position past the end yields null, and the row is left as it was.
        try {
            item = (ClockItem) clocks.get(position);
        } catch (IndexOutOfBoundsException e) {
            item = null;
        }
        if (item != null) {
            holder.clockType = item.type;
            RelativeLayout layout = holder.container;
            // A rebound card drops the clock of its earlier row first.
            layout.removeAllViews();
            // Every branch matches the type exactly except fontClock, which matches a prefix; an
            // unknown type falls through to GenericClockView with the raw string. Each clock is
            // added with -1, -1 layout params, so it fills the container in both directions.
            if (holder.clockType.equals("groovy")) {
                OutlineClockView clock = new OutlineClockView(context, false);
                layout.addView(clock, new RelativeLayout.LayoutParams(-1, -1));
                clock.updateTextSize(clock.getWidth(), clock.getHeight());
            } else if (holder.clockType.equals("groovy_outline")) {
                // Same as groovy, except that the constructor flag is true.
                OutlineClockView clock = new OutlineClockView(context, true);
                layout.addView(clock, new RelativeLayout.LayoutParams(-1, -1));
                clock.updateTextSize(clock.getWidth(), clock.getHeight());
            } else if (holder.clockType.equals("boardmarker")) {
                CurvedClockView clock = new CurvedClockView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(clock, layoutParams);
            } else if (holder.clockType.startsWith("fontClock")) {
                // The text after "_font_" names the font: "fontClock_font_abc" splits into
                // ["fontClock", "abc"], so "abc" is passed on. A type without "_font_" has no
                // index 1 and throws.
                String value = holder.clockType.split("_font_")[1];
                TextView fontClock = new FontClockView(context, value, clockSize);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                fontClock.setGravity(Gravity.CENTER);
                layout.addView(fontClock, layoutParams);
            } else if (holder.clockType.equals("bigTextClockBreakAll")) {
                // The breakAll and breakDate branches differ only in the mode string that goes to
                // ClockTextView along with clockSize.
                TextView textClock = new ClockTextView(context, "breakAll", clockSize);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textClock.setGravity(Gravity.CENTER);
                layout.addView(textClock, layoutParams);
            } else if (holder.clockType.equals("bigTextClockBreakDate")) {
                TextView textClock = new ClockTextView(context, "breakDate", clockSize);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textClock.setGravity(Gravity.CENTER);
                layout.addView(textClock, layoutParams);
            } else if (holder.clockType.equals("numeric12")) {
                DigitalClockView numericClock = new DigitalClockView(context, "12");
                // numeric12 and numeric24 differ only in the "12"/"24" mode; both use a size
                // factor of 0.6, a text size of 18 and the shared typeface.
                numericClock.setSize(0.6f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                numericClock.setTextSize(18);
                numericClock.setGravity(Gravity.CENTER);
                numericClock.setTypeface(typeface);
                layout.addView(numericClock, layoutParams);
            } else if (holder.clockType.equals("numeric24")) {
                DigitalClockView numericClock = new DigitalClockView(context, "24");
                numericClock.setSize(0.6f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                numericClock.setTextSize(18);
                numericClock.setGravity(Gravity.CENTER);
                numericClock.setTypeface(typeface);
                layout.addView(numericClock, layoutParams);
            } else if (holder.clockType.equals("numricbar")) {
                NumericBarClockView nbarClock = new NumericBarClockView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(nbarClock, layoutParams);
            } else if (holder.clockType.equals("numricdotsbar")) {
                NumericDotsClockView dotsClock = new NumericDotsClockView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(dotsClock, layoutParams);
            } else if (holder.clockType.equals("sport")) {
                AnalogClockView clock = new AnalogClockView(context);
                // sport is the only branch that turns on seconds.
                clock.setSeconds(true);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(clock, layoutParams);
            } else {
                GenericClockView clock = new GenericClockView(context, holder.clockType);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(clock, layoutParams);
            }
            // A row matching the stored type gets the enabled border, and the first such row
            // becomes selectedLayout. A row that does not match is enabled only if its container
            // is selectedLayout, and disabled otherwise. Every path sets a background, so a reused
            // container never keeps an earlier row's border.
            if (holder.clockType.equals(selectedClock)) {
                layout.setBackground(context.getDrawable(R.drawable.border_one_card_clock_enabled));
                if (selectedLayout == null)
                    selectedLayout = layout;
            } else {
                if (layout == selectedLayout) {
                    layout.setBackground(context.getDrawable(R.drawable.border_one_card_clock_enabled));
                } else {
                    layout.setBackground(context.getDrawable(R.drawable.border_one_card_clock_disabled));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false, so the parent only supplies layout params and the returned view
        // is not yet attached to it.
        v = LayoutInflater.from(parent.getContext()).inflate(introMode ? R.layout.clock_item_intro : R.layout.clock_item, parent, false);
        return new ClockThemeHolder(this, v);
    }

    /** Redraws every card after clocks changed (Intro's loadClockItems and onPause). */
    public void refresh() {
        notifyDataSetChanged();
    }
}
