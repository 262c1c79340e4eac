/*
 * Shows a list of BlockedItem names as ItemHolder rows. This adapter owns the items list and the
 * listener that the holders call when their action button is pressed.
 */
package app.ui.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.BlockedItem;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.Bl;

import java.util.ArrayList;

public final class SimpleAdapter extends RecyclerView.Adapter {
    public ArrayList items;
    public Bl listener;

    @Override
    public int getItemCount() {
        // Zero rows while items is null.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, and c returns it as the view type too.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        ItemHolder holder = (ItemHolder) holder_;
        BlockedItem item;
        // A position past the end gives null and is skipped, so the holder keeps its earlier name
        // and text.
        try {
            item = (BlockedItem) items.get(position);
        } catch (IndexOutOfBoundsException e) {
            item = null;
        }
        if (item != null) {
            holder.name = item.name;
            holder.nameView.setText(holder.name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_item, parent, false);
        return new ItemHolder(this, v);
    }
}
