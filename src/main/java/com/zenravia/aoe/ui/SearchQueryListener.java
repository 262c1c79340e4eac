/*
 * Search field of Ac: each change reloads the list with the text as the loader's "query".
 */
package com.zenravia.aoe.ui;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final Ac activity;

    public SearchQueryListener(Ac activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Bundle args = new Bundle();
        args.putString("query", newText);
        activity.getLoaderManager().restartLoader(0, args, new LoaderCallbacks(activity, 0));
        return true;
    }
}
