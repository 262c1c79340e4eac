/*
 * Loader callbacks of Ac's list: the "query" argument (the search text, empty for all) picks the
 * apps; the result replaces the shown items and hides the progress.
 */
package com.zenravia.aoe.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public final class LoaderCallbacks implements LoaderManager.LoaderCallbacks<ArrayList> {
    public final Ac activity;
    public final int kind;

    public LoaderCallbacks(Ac activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int id, Bundle args) {
        return new AppsLoader(activity.getApplicationContext(), args != null ? args.getString("query") : null);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList data) {
        activity.items.clear();
        activity.items.addAll(data);
        activity.adapter.notifyDataSetChanged();
        activity.savingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {
    }
}
