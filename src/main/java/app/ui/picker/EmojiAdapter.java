/*
 * Binds a list of strings into EmojiHolder rows, setting each label and resetting its frame color.
 * When clicked, the holders read selectedFrame, notifyOnClick and intro from this adapter, so
 * these public fields are the state the two classes share. items must be assigned before any row
 * is bound.
 */
package app.ui.picker;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.Intro;

import java.util.ArrayList;

import recycler.EmojiRefresher;

public final class EmojiAdapter extends RecyclerView.Adapter implements EmojiRefresher {
    public boolean notifyOnClick;
    public Intro intro;
    public RelativeLayout selectedFrame;
    public ArrayList items;

    @Override
    public int getItemCount() {
        // Zero rows until items is assigned.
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
        EmojiHolder holder = (EmojiHolder) holder_;
        // Elements are cast to String, so an element of any other type throws here.
        String item = (String) items.get(position);
        // Every bind sets the frame color again below, so a reused frame does not keep the
        // highlight from an earlier row.
        holder.text = item;
        holder.label.setText(holder.text);
        if (holder.text.equals(null)) {
            holder.frame.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.frame.setBackgroundColor(Color.parseColor("#252525"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.emoji_item, parent, false);
        return new EmojiHolder(this, v);
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }
}
