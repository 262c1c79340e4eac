/*
 * Holds one blocked-user row: SimpleAdapter stores the name when it binds the row, and a tap on
 * the action button reports that name with false to the adapter's listener.
 */
package app.ui.picker;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;

public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final SimpleAdapter adapter;
    public final TextView nameView;
    public String name;

    public ItemHolder(SimpleAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        nameView = itemView.findViewById(R.id.name);
        ImageButton actionButton = itemView.findViewById(R.id.action);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The adapter's listener must be set before any click; the name sent is whatever the last
        // bind stored.
        adapter.listener.updateBlockedUser(name, false);
    }
}
