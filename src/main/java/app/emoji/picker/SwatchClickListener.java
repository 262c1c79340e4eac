/*
 * Click handler for one swatch in a row: it makes the clicked swatch the first or second selection
 * in the shared PickerState, resets the previously selected child of the container, and then
 * notifies the state.
 */
package app.emoji.picker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class SwatchClickListener implements View.OnClickListener {
    // 0 updates the first selection, anything else the second
    public final int swatchIndex;
    public final LinearLayout container;
    /**
     * Position of this swatch among the container's children, stored as the new selection.
     */
    public final int index;
    public final PickerState state;
    public final ImageView swatch;

    public SwatchClickListener(int swatchIndex ,  PickerState state , LinearLayout container , int index , ImageView swatch) {
        this.swatchIndex = swatchIndex;
        this.state = state;
        this.container = container;
        this.index = index;
        this.swatch = swatch;
    }

    @Override
    public final void onClick(View view) {
        switch (this.swatchIndex) {
            case 0:
                int i = this.state.selectedFirst;
                // -1 means nothing is selected yet, so there is no earlier view to reset; stored
                // indexes must match child positions.
                View childAt = i == -1 ? null : this.container.getChildAt(i);
                this.state.selectedFirst = this.index;
                if (childAt != null) {
                    childAt.setSelected(false);
                    childAt.setClickable(true);
                }
                // The chosen swatch stops taking clicks until another swatch replaces it as the
                // selection.
                this.swatch.setClickable(false);
                this.swatch.setSelected(true);
                this.state.notifyChanged();
                break;
            default:
                int i2 = this.state.selectedSecond;
                View childAt2 = i2 == -1 ? null : this.container.getChildAt(i2);
                this.state.selectedSecond = this.index;
                if (childAt2 != null) {
                    childAt2.setSelected(false);
                    childAt2.setClickable(true);
                }
                this.swatch.setClickable(false);
                this.swatch.setSelected(true);
                this.state.notifyChanged();
                break;
        }
    }
}
