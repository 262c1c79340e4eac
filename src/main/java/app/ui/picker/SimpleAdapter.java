/*
 * Shows a list of BlockedItem names as ItemHolder rows. This adapter owns the items list and the
 * listener that the holders call when their action button is pressed.
 */
package app.ui.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.BlockedItem;

import c1.k1_2;
import c1.m0_2;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.Bl;

import java.util.ArrayList;

public final class SimpleAdapter extends m0_2 {
    public ArrayList items;
    public Bl listener;

    @Override
    public int a() {
        // Zero rows while items is null.
        return items != null ? items.size() : 0;
    }

    @Override
    public long b(int position) {
        // The position is used as the id, and c returns it as the view type too.
        return position;
    }

    @Override
    public int c(int position) {
        return position;
    }

    @Override
    public void e(k1_2 holder_, int position) {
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
    public k1_2 f(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_item, parent, false);
        return new ItemHolder(this, v);
    }
}
