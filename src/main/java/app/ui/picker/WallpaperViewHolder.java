/*
 * One card of the animation grid (wp_item / wp_item_initial): the container that holds the
 * animation preview at index 0, the "new" label, the info row, the overlay drawn on top and the
 * title. clockView and wallpaperId are set when the card is bound. In the list (non-initial mode)
 * a tap on the card opens SaWpEdit for its animation.
 */
package app.ui.picker;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.SaWpEdit;
import com.zenravia.aoe.ui.glow.ThemedClockView;

public final class WallpaperViewHolder extends RecyclerView.ViewHolder {
    public final WallpaperAdapter adapter;
    public final ViewGroup container;
    public final View newLabel, infoRow, overlay;
    public final TextView title;
    public ThemedClockView clockView;
    public String wallpaperId;

    public WallpaperViewHolder(WallpaperAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        container = view.findViewById(R.id.container);
        newLabel = view.findViewById(R.id.new_label);
        infoRow = view.findViewById(R.id.info_row);
        overlay = view.findViewById(R.id.overlay);
        title = view.findViewById(R.id.title);
        if (!adapter.isInitial) overlay.setOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), SaWpEdit.class).putExtra("name", wallpaperId)));
    }
}
