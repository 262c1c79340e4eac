/*
 * Shows a screen with a collapsing app bar, a list wired to an ItemTouchHelper and backed by
 * items, and a seek bar that sets the default lighting time in seconds kept in prefs. The seek bar
 * writes a new value only when isPremium is set. Otherwise, releasing it saves the bar position
 * under holdTiming and starts SaPur with request 1010, and a RESULT_OK reply turns premium on.
 * onResume rereads prefs and p_new and starts loader 0, while onPause empties items, so the list
 * is rebuilt each time the screen returns. Color picks arrive through applyColorToItem, which
 * stores two per-key values and redraws one row.
 */
package com.zenravia.aoe.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoe.R;

import adapters.PickerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import colorpicker.ColorPickerListener;
import store.PrefsEditor;
import app.init.SettingsManager;
import prefs.PrefsProvider;
import insets.InsetsListener;
import androidx.appcompat.view.ContextThemeWrapper;
import touch.ItemTouchCallback;
import window.WindowUtils;
import androidx.core.view.ViewCompat;
import viewcompat.ViewTagMap;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Acts as its own seek bar listener and as the color picker listener handed to PickerAdapter in
 * onCreate.
 */
public class Ac extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, ColorPickerListener {

    public SettingsManager prefs;
    public boolean isPremium;

    public PickerAdapter adapter;
    /**
     * The same list instance is given to PickerAdapter, so clearing or filling it here changes
     * what the adapter shows once it is notified.
     */
    public final ArrayList items = new ArrayList();
    public String title;
    /**
     * Default lighting time in seconds; the value 600 is shown as the always label instead of a
     * number.
     */
    public int defaultTime;
    public SeekBar defaultTimeSeekBar;
    public TextView defaultLightingTimeText;
    /**
     * Appended to the default_time key on writes and decides which keys refreshTimeLabel reads;
     * onCreate sets it to empty.
     */
    public String keySuffix;
    public LinearLayout savingProgress;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;

    public static final int ZERO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());

        // Lets the layout draw under the system bars; the insets listener attached below receives
        // the window insets for the container.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.ac);
        CoordinatorLayout containerLayout = (CoordinatorLayout) findViewById(R.id.container);
        InsetsListener insetsListener = new InsetsListener(5);
        WeakHashMap tagMap = ViewTagMap.map;
        ViewCompat.setOnApplyWindowInsetsListener(containerLayout, insetsListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        prefs = PrefsProvider.get(getApplicationContext());

        Intent intent = getIntent();
        intent.hasExtra("initialSetup");

        title = getString(R.string.cat_appslist);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.expanded_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarlayout);
        // app bar height: 75dp plus 29% of the screen height
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, this.getResources().getDisplayMetrics());
        // heightPixels / 100 is integer division, so the screen part drops its remainder first: a
        // 2400 px tall screen gives 24 * 29 = 696, plus 150 px for 75dp at density 2, for 846 px.
        float height = px + ((this.getResources().getDisplayMetrics().heightPixels / 100) * 29);
        CoordinatorLayout.LayoutParams params_appbar = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params_appbar.height = ((int) height);
        appBarLayout.setLayoutParams(params_appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitle(title);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        // Passes the expanded layout and collapsing toolbar to ScreenEventListener, which receives
        // each app bar offset change as the bar collapses or expands.
        appBarLayout.addOnOffsetChangedListener(new ScreenEventListener(this, layout, collapsingToolbarLayout));

        savingProgress = (LinearLayout) findViewById(R.id.saving_progress);
        defaultTimeSeekBar = (SeekBar) findViewById(R.id.defaultTimeSeekBar);
        defaultLightingTimeText = (TextView) findViewById(R.id.default_lighting_time);
        ImageButton zoomBtn = (ImageButton) findViewById(R.id.defaultTimeSeekBarZoom);

        recyclerView.setItemAnimator(null);
        RecyclerView.LayoutManager l = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(l);
        // Created after items exists and before the touch helper, whose callback takes this
        // adapter.
        adapter = new PickerAdapter(this, items, false, this);
        recyclerView.setAdapter(adapter);

        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);

        // attach the touch helper to the list
        itemTouchHelper.attachToRecyclerView(recyclerView);

        keySuffix = "";
        // Needs prefs, defaultLightingTimeText and defaultTimeSeekBar already found, and keySuffix
        // set first because it picks the keys that are read.
        refreshTimeLabel();

        zoomBtn.setOnClickListener(new ZoomClickListener(0, this));

        // Registered after refreshTimeLabel, so that method's setProgress call does not reach
        // onProgressChanged and rewrite the stored value.
        defaultTimeSeekBar.setOnSeekBarChangeListener(this);

        RadioButton onRadioButton = (RadioButton) findViewById(R.id.default_lighting_time_on);
        RadioButton offRadioButton = (RadioButton) findViewById(R.id.default_lighting_time_off);
        onRadioButton.setOnCheckedChangeListener(new LightingCheckListener(0, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The menu may lack the search item or its action view; either case skips search setup and
        // still returns the default result.
        if (searchItem == null) {
            return super.onCreateOptionsMenu(menu);
        }
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView == null) {
            return super.onCreateOptionsMenu(menu);
        }
        searchView.setQueryHint(getString(R.string.search));
        searchView.setMaxWidth(android.R.attr.width);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the disable all item is handled here; any other item returns false so the framework
        // goes on dispatching it.
        if (item.getItemId() == R.id.disable_all) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(Ac.this, R.style.AlertDialogCustom));
            dialog.setTitle(getString(R.string.disable_all));
            dialog.setMessage(getString(R.string.areyousure));
            dialog.setCancelable(true);

            // The yes button goes to PositiveClickListener with this activity, and the no button
            // to CancelClickListener.
            PositiveClickListener m3 = new PositiveClickListener(this, 0);
            dialog.setPositiveButton(getString(R.string.yes), m3);

            CancelClickListener m4 = new CancelClickListener(0);
            dialog.setNegativeButton(getString(R.string.no), m4);

            Dialog dialog_pro = dialog.create();
            dialog_pro.setOnShowListener(new DialogShowListener(Ac.this, 0));
            // Skips showing when the activity is finishing, because a dialog window cannot be
            // attached to an activity that is going away.
            if (!Ac.this.isFinishing()) {
                dialog_pro.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Stops any running scroll before the backing list is emptied, then notifies so the
        // adapter sees the empty list.
        recyclerView.stopScroll();
        items.clear();
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Clamps the value to a minimum of 2 seconds, so positions 0 and 1 are stored and shown as
        // 2.
        if (progress < 2) {
            progress = 2;
        }

        // Only premium users change the setting here; for others nothing is written, and
        // onStopTrackingTouch handles the release.
        if (isPremium) {
            defaultTime = progress;
            PrefsEditor prefsEditor = prefs.createValues();
            // With the empty keySuffix from onCreate this key is plain default_time, the same key
            // refreshTimeLabel reads back.
            prefsEditor.putInt("default_time" + keySuffix, progress);
            prefsEditor.commit();

            StringBuilder sb = new StringBuilder();
            // 600 shows the always label; any other value shows as the number and the sec string,
            // so 45 becomes 45 followed by that unit.
            if (progress == 600) {
                sb.append(getString(R.string.emoji_always));

            } else {
                sb.append(progress);
                sb.append(" ").append(getString(R.string.sec));
            }
            defaultLightingTimeText.setText((getString(R.string.default_lighting_time) + " " + sb.toString()));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        prefs = PrefsProvider.get(getApplicationContext());
        // isPremium is reread from p_new on each resume, the same key onActivityResult passes to
        // PrefKeys.putBoolean after a purchase.
        isPremium = prefs.getBoolean("p_new", false);

        prefs.getBoolean("userCanPee", true);
        String c_hex = "#42a5f5";
        prefs.getString("color1", c_hex);
        prefs.getInt("holdColor", 0);
        prefs.getInt("holdPosition", 0);
        prefs.getInt("holdTiming", 50505050);
        prefs.getString("holdPkg", "");

        if (!isPremium) {
            // Non-premium users see the premium drawable as the seek bar thumb.
            defaultTimeSeekBar.setThumb(getResources().getDrawable(R.drawable.premium));
        }

        adapter.notifyDataSetChanged();

        Bundle bundle = new Bundle();
        // Starts or reconnects loader 0 with LoaderCallbacks for this activity; initLoader reuses
        // an existing loader with that id instead of creating a new one.
        getLoaderManager().initLoader(0, bundle, new LoaderCallbacks(this, 0));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Premium users already saved in onProgressChanged, so only the non-premium release path
        // runs here.
        if (!isPremium) {
            StringBuilder sb = new StringBuilder();
            // The drag did not change defaultTime, so the label is reset to the stored value
            // rather than the dragged one.
            if (defaultTime == 600) {
                sb.append(getString(R.string.emoji_always));

            } else {
                sb.append(defaultTime);
                sb.append(" ").append(getString(R.string.sec));
            }
            defaultLightingTimeText.setText((getString(R.string.default_lighting_time) + " " + sb.toString()));
            PrefsEditor prefsEditor = prefs.createValues();
            // Keeps the released bar position under holdTiming before the purchase screen opens.
            prefsEditor.putInt("holdTiming", seekBar.getProgress());
            prefsEditor.commit();

            // Request code 1010 is the one onActivityResult checks to turn premium on.
            startActivityForResult(new Intent(Ac.this, SaPur.class), 1010);
        }
    }

    public final void refreshTimeLabel() {

        // With a non-empty suffix it reads default_time_on, falling back to default_time and then
        // to 8; with the empty suffix it reads default_time with a default of 8.
        if (!keySuffix.equals("")) {
            int defaultTime_on = prefs.getInt("default_time", 8);
            defaultTime = prefs.getInt("default_time_on", defaultTime_on);
        } else {
            defaultTime = prefs.getInt("default_time", 8);
        }

        StringBuilder sb = new StringBuilder();
        if (defaultTime == 600) {
            sb.append(getString(R.string.emoji_always));

        } else {
            sb.append(defaultTime);
            sb.append(" ").append(getString(R.string.sec));
        }
        defaultLightingTimeText.setText((getString(R.string.default_lighting_time) + " " + sb.toString()));
        // Moves the bar to the stored value; when onCreate calls this, no seek bar listener is
        // attached yet.
        defaultTimeSeekBar.setProgress(defaultTime);
    }

    @Override
    public final void applyColorToItem(int to_item, int color1, String packageKey) {
        // Stores a color count of 1 and the color itself under keys built from packageKey, each in
        // its own commit: for pkg these are pkg_colornum and pkg1.
        PrefsEditor prefsEditor = prefs.createValues();
        prefsEditor.putInt(packageKey + "_colornum", 1);
        prefsEditor.commit();

        PrefsEditor prefsEditor1 = prefs.createValues();
        prefsEditor1.putInt(packageKey + "1", color1);
        prefsEditor1.commit();

        // Redraws just the row at to_item so it picks up the new color.
        adapter.notifyItemRangeChanged(to_item, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int responseCode, Intent resultOk) {
        super.onActivityResult(requestCode, responseCode, resultOk);
        // Only a RESULT_OK reply to the 1010 purchase request enables premium; any other reply
        // leaves isPremium unchanged.
        if (requestCode == 1010 && responseCode == RESULT_OK) {
            isPremium = true;
            com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs, "p_new", true);
        }
    }
}
