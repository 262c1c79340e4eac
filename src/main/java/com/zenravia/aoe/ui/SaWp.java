/*
 * The animated wallpapers, opened by SaCat's row: LottieListLoader's catalogue in a WallpaperAdapter
 * grid (non-initial mode), narrowed by the search field through the adapter's filter. A tap on a
 * card opens SaWpEdit for that animation (WallpaperViewHolder).
 */
package com.zenravia.aoe.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;

import app.lottie.LottieListLoader;
import app.model.LottieEntry;
import app.ui.picker.WallpaperAdapter;

import java.util.ArrayList;
import java.util.List;

public class SaWp extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<LottieEntry>>, TextWatcher {
    public final ArrayList<LottieEntry> items = new ArrayList<>();
    public WallpaperAdapter adapter;
    public EditText search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_wp);
        adapter = new WallpaperAdapter(this, items, false);
        RecyclerView list = findViewById(R.id.rv);
        list.setLayoutManager(new SpanLayoutManager(0, adapter.columnCount));
        list.setAdapter(adapter);
        search = findViewById(R.id.search);
        search.addTextChangedListener(this);
        // A fresh load for each screen: the loader empties a list once it has handed it over.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<LottieEntry>> onCreateLoader(int id, Bundle args) {
        return new LottieListLoader(this);
    }

    /** Copies the entries, which the loader clears after this returns, and applies the search. */
    @Override
    public void onLoadFinished(Loader<List<LottieEntry>> loader, List<LottieEntry> data) {
        items.addAll(data);
        adapter.getFilter().filter(search.getText());
    }

    @Override
    public void onLoaderReset(Loader<List<LottieEntry>> loader) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.getFilter().filter(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
