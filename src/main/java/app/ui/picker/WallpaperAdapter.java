/*
 * Feeds a list of wallpaper previews, each a live ThemedClockView built from a LottieEntry, and
 * exposes a filter over them. The constructor keeps the original list in allItems and also starts
 * items as that same list. Binding reads only items, so whatever replaces items decides what is
 * shown. Each bind builds a fresh clock view at child index 0 of the holder's container. Attach
 * resumes its animation (or binds again once detach has dropped it), recycle pauses it, and detach
 * releases it and removes index 0, so these callbacks rely on the clock always sitting first.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.glow.ThemedClockView;

import prefs.PrefsProvider;

import androidx.appcompat.app.AppCompatActivity;

import outline.RoundOutlineProvider;

import com.airbnb.lottie.LottieDrawable;

import app.model.LottieEntry;

import app.init.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperAdapter extends RecyclerView.Adapter implements Filterable {
    public final List allItems;
    public final AppCompatActivity activity;
    public final WallpaperFilter filter = new WallpaperFilter(this, 1);
    public final boolean isInitial;
    public int columnCount;
    public float cornerRadius;
    public List items;

    public WallpaperAdapter(AppCompatActivity context, ArrayList itemList, boolean initialMode) {
        allItems = itemList;
        items = itemList;
        isInitial = initialMode;
        activity = context;
        columnCount = 2;
        SettingsManager settingsManager = PrefsProvider.get(activity);
        activity.getResources().getDisplayMetrics();
        // Corner radius comes from "radius" (default 32). The value -1 means fall back to
        // "st_top_radius" (default 32), so radius -1 with st_top_radius 24 gives 24.0f.
        int radius = settingsManager.getInt("radius", 32);
        if (radius == -1) {
            cornerRadius = settingsManager.getInt("st_top_radius", 32);
        } else {
            cornerRadius = radius;
        }
        settingsManager.getBoolean("pw_new", false);
    }

    // Creates the view holder, using the initial-mode layout when requested.
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflated;
        // Initial mode picks wp_item_initial, otherwise wp_item; the holder type is the same
        // either way.
        if (isInitial) {
            inflated = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wp_item_initial, viewGroup, false);
        } else {
            inflated = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wp_item, viewGroup, false);
        }
        inflated.measure(1073741824, 1073741824);
        return new WallpaperViewHolder(this, inflated);
    }

    // Binds the wallpaper entry at the given position to the holder.
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;
        ViewGroup viewGroup = holder.container;
        LottieEntry entry = null;
        // An out-of-range position leaves entry null, so the whole bind is skipped and the holder
        // keeps whatever it showed before.
        try {
            entry = (LottieEntry) items.get(i);
        } catch (IndexOutOfBoundsException e) {
        }
        if (entry != null) {
            String wpId1 = entry.id;
            View newBadge = holder.newLabel;
            // Clearing the container first keeps one clock per holder; the new clock goes to index
            // 0, which the detach callback later removes.
            viewGroup.removeAllViews();
            String dialStyle = entry.dialStyle;
            String msgStyle = entry.msgStyle;
            AppCompatActivity cxt = activity;
            holder.clockView = new ThemedClockView(cxt, wpId1, dialStyle, msgStyle, true);
            // Params match the parent in both directions and center the clock horizontally and
            // vertically.
            RelativeLayout.LayoutParams clockParams = new RelativeLayout.LayoutParams(-1, -1);
            clockParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            clockParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ThemedClockView clockView = holder.clockView;
            viewGroup.addView(clockView, 0, clockParams);
            LottieDrawable animation = holder.clockView.animation;
            // The animation field may be null, so the repeat count is reset only when one exists;
            // the clock is resumed either way.
            if (animation != null) {
                animation.setRepeatCount(0);
            }
            clockView.resumeAnimation();
            holder.clockView.setClipToOutline(true);
            // Clips the clock to an outline from RoundOutlineProvider, which is handed this
            // adapter.
            holder.clockView.setOutlineProvider(new RoundOutlineProvider(1, this));
            holder.wallpaperId = wpId1;
            TextView titleTextView = holder.title;
            Context context = cxt;
            // Title is the info_wallpapers string followed by craetedby formatted with the entry's
            // creator.
            titleTextView.setText(context.getString(R.string.info_wallpapers) + context.getString(R.string.craetedby, entry.creator));
            View newBadgeView = holder.infoRow;
            // infoRow is gone in initial mode and visible otherwise.
            if (isInitial) {
                newBadgeView.setVisibility(View.GONE);
            } else {
                newBadgeView.setVisibility(View.VISIBLE);
            }
            // newLabel shows only in initial mode on the last item; with 5 items, only position 4
            // shows it.
            if (!isInitial || i != items.size() - 1) {
                newBadge.setVisibility(View.GONE);
            } else {
                newBadge.setVisibility(View.VISIBLE);
            }
            holder.overlay.bringToFront();
        }
    }

    // Called when a holder is recycled.
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ThemedClockView itemClockView = ((WallpaperViewHolder) viewHolder).clockView;
        // The field stays null until a bind has created a clock, so unbound holders are skipped.
        if (itemClockView != null) {
            itemClockView.pauseAnimation();
        }
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    // Item id is the position itself.
    @Override
    public final long getItemId(int position) {
        return position;
    }

    // Number of items in the current list.
    @Override
    public final int getItemCount() {
        List items = this.items;
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    // Every position gets its own view type.
    @Override
    public final int getItemViewType(int i) {
        return i;
    }

    // Called when a holder's view is attached to the window.
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        ThemedClockView itemClockView = ((WallpaperViewHolder) viewHolder).clockView;
        if (itemClockView != null) {
            itemClockView.resumeAnimation();
        } else {
            onBindViewHolder(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    // Called when a holder's view is detached; releases and removes the clock view.
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;
        ThemedClockView themedClockView = holder.clockView;
        // Removing index 0 assumes the clock is still the first child, where e placed it.
        if (themedClockView != null) {
            themedClockView.resumeAnimation();
            holder.clockView.release();
            holder.container.removeViewAt(0);
            holder.clockView = null;
        }
    }

    /** Redraws every card after items changed (Intro's loadAnimationItems and onPause). */
    public void refresh() {
        notifyDataSetChanged();
    }
}
