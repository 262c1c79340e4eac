/*
 * Drag to reorder the apps list. The new order is stored as each package's "_priority" (its
 * position), the ranking that orders the list and the notifications (PriorityComparator).
 */
package touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import adapters.PickerAdapter;
import app.init.SettingsManager;
import model.PackageEntry;

public final class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final PickerAdapter adapter;

    public ItemTouchCallback(PickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drags are allowed and no swipe directions, so onSwiped is never reached.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int fromPosition = from.getBindingAdapterPosition();
        int toPosition = to.getBindingAdapterPosition();
        // onMove fires each time the dragged row crosses a neighbour, so a long drag is built from
        // adjacent swaps.
        Collections.swap(adapter.items, fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
        // Each step writes only the two rows whose positions changed, and it stores them at once.
        store.PrefsEditor editor = SettingsManager.getInstance(adapter.host.getApplicationContext()).createValues();
        // After the swap, fromPosition holds the former target row. For example, if A at 2 is
        // dragged over B at 3, B gets priority 2 and A gets priority 3.
        editor.putInt(((PackageEntry) adapter.items.get(fromPosition)).packageName + "_priority", fromPosition);
        editor.putInt(((PackageEntry) adapter.items.get(toPosition)).packageName + "_priority", toPosition);
        editor.commit();
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
