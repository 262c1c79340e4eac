/*
 * Filter of the animation grid: keeps the entries of the adapter's allItems whose tags or creator
 * contain the query (all of them for an empty query) and shows them as the adapter's items.
 * kind 1 is the animation grid's filter.
 */
package app.ui.picker;

import android.widget.Filter;

import app.model.LottieEntry;

import java.util.ArrayList;
import java.util.Locale;

public final class WallpaperFilter extends Filter {
    public final WallpaperAdapter adapter;
    public final int kind;

    public WallpaperFilter(WallpaperAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT).trim();
        ArrayList<Object> found = new ArrayList<>();
        for (Object o : adapter.allItems) {
            LottieEntry entry = (LottieEntry) o;
            if (query.isEmpty() || String.valueOf(entry.tags).toLowerCase(Locale.ROOT).contains(query)
                    || String.valueOf(entry.creator).toLowerCase(Locale.ROOT).contains(query)) {
                found.add(entry);
            }
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = (ArrayList) results.values;
        adapter.notifyDataSetChanged();
    }
}
