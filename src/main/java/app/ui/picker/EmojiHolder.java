/*
 * Row holder for the emoji list. A click makes this row's frame the one selected frame, which is
 * shared through the adapter, and resets the frame chosen before. When the adapter asks for it,
 * the click also hands the row's text to the intro screen.
 */
package app.ui.picker;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;

public final class EmojiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final EmojiAdapter adapter;
    public final RelativeLayout frame;
    public final TextView label;
    public String text;

    public EmojiHolder(EmojiAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        frame = itemView.findViewById(R.id.frame);
        label = itemView.findViewById(R.id.imageView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // The text is read again from the label at click time, and the "+MORE" entry never
            // becomes selected.
            text = label.getText().toString();
            if (!text.equals("+MORE")) {
                // Only one frame is highlighted at a time: the frame in adapter.selectedFrame is
                // reset to the plain color before this one is colored and stored.
                View selectedFrame = adapter.selectedFrame;
                if (selectedFrame != null) {
                    int color = Color.parseColor("#252525");
                    selectedFrame.setBackgroundColor(color);
                }
                int newColor = Color.parseColor("#00BCD4");
                frame.setBackgroundColor(newColor);
                adapter.selectedFrame = frame;
                // intro is used without a null check, so it must be set whenever notifyOnClick is
                // true.
                if (adapter.notifyOnClick)
                    adapter.intro.showEdgeLighting(text);
            }
        }
    }
}
