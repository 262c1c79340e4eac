package com.zenravia.aoe.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoe.R;

import adapters.PickerAdapter;
import app.profile.CallbackHolder;
import host.HostActivity;
import layout.AppBarLayoutParams;
import picker.ColorPickerListener;
import prefs.PrefsEditor;
import render.RenderTask;
import app.init.SettingsManager;
import store.PrefsProvider;
import support.GestureListener;
import support.InsetsListener;
import support.ItemTouchHelper;
import support.RecoverAnimation;
import support.TouchListener;
import theme.ThemedContext;
import touch.ItemTouchCallback;
import util.WindowUtils;
import view.ViewInsetsHelper;
import view.ViewTagMap;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class Ac extends HostActivity implements SeekBar.OnSeekBarChangeListener, ColorPickerListener {

    public SettingsManager prefs;
    public boolean isPremium;

    public PickerAdapter adapter;
    public final ArrayList items = new ArrayList();
    public String title;
    public int defaultTime;
    public SeekBar defaultTimeSeekBar;
    public TextView defaultLightingTimeText;
    public String keySuffix;
    public LinearLayout savingProgress;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;

    public static final int ZERO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.ac);
        CoordinatorLayout containerLayout = (CoordinatorLayout) findViewById(R.id.container);
        InsetsListener insetsListener = new InsetsListener(5);
        WeakHashMap tagMap = ViewTagMap.map;
        ViewInsetsHelper.setInsetsListener(containerLayout, insetsListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        prefs = PrefsProvider.get(getApplicationContext());

        Intent intent = getIntent();
        intent.hasExtra("initialSetup");

        title = getString(R.string.cat_appslist);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(tb);
        if (getBar() != null) {
            getBar().setTitle(title);
            getBar().setHomeAsUpEnabled(true);
            getBar().show();
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.expanded_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarlayout);
        // app bar height: 75dp plus 29% of the screen height
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, this.getResources().getDisplayMetrics());
        float height = px + ((this.getResources().getDisplayMetrics().heightPixels / 100) * 29);
        AppBarLayoutParams params_appbar = (AppBarLayoutParams) appBarLayout.getLayoutParams();
        params_appbar.height = ((int) height);
        appBarLayout.setLayoutParams(params_appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitle(title);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        appBarLayout.a(new ScreenEventListener(this, layout, collapsingToolbarLayout));

        savingProgress = (LinearLayout) findViewById(R.id.saving_progress);
        defaultTimeSeekBar = (SeekBar) findViewById(R.id.defaultTimeSeekBar);
        defaultLightingTimeText = (TextView) findViewById(R.id.default_lighting_time);
        ImageButton zoomBtn = (ImageButton) findViewById(R.id.defaultTimeSeekBarZoom);

        recyclerView.setItemAnimator(null);
        RecyclerView.LayoutManager l = new AppLayoutManager(1, ZERO_FLAG);
        recyclerView.setLayoutManager(l);
        adapter = new PickerAdapter(this, items, false, this);
        recyclerView.setAdapter(adapter);

        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);

        // attach the touch helper to the list, detaching it from a previous list first
        RecyclerView mRecyclerView = recyclerView;
        if (itemTouchHelper.recyclerView != mRecyclerView) {
            final TouchListener touchListener = itemTouchHelper.touchListener;
            if (itemTouchHelper.recyclerView != null) {
                itemTouchHelper.recyclerView.U(itemTouchHelper);
                itemTouchHelper.recyclerView.q.remove(touchListener);
                if (itemTouchHelper.recyclerView.r == touchListener) {
                    itemTouchHelper.recyclerView.r = null;
                }
                final ArrayList item_m = itemTouchHelper.recyclerView.C;
                if (item_m != null) {
                    item_m.remove(itemTouchHelper);
                }
                final ArrayList items_m = itemTouchHelper.recoverAnimations;
                for (int i = items_m.size() - 1; i >= 0; i--) {
                    final RecoverAnimation recoverAnimation = (RecoverAnimation) items_m.get(0);
                    recoverAnimation.animator.cancel();
                    itemTouchHelper.callback.clearView(recoverAnimation.viewHolder);
                }
                items_m.clear();
                itemTouchHelper.activeChild = null;
                if (itemTouchHelper.velocityTracker != null) {
                    itemTouchHelper.velocityTracker.recycle();
                    itemTouchHelper.velocityTracker = null;
                }
                if (itemTouchHelper.gestureListener != null) {
                    itemTouchHelper.gestureListener.enabled = false;
                    itemTouchHelper.gestureListener = null;
                }
                if (itemTouchHelper.gestureDetector != null) {
                    itemTouchHelper.gestureDetector = null;
                }
            }
            if ((itemTouchHelper.recyclerView = mRecyclerView) != null) {
                final Resources resources = itemTouchHelper.recyclerView.getResources();
                itemTouchHelper.swipeEscapeVelocity = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
                itemTouchHelper.swipeEscapeMaxVelocity = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
                ViewConfiguration.get(itemTouchHelper.recyclerView.getContext()).getScaledTouchSlop();
                itemTouchHelper.recyclerView.f(itemTouchHelper);
                itemTouchHelper.recyclerView.q.add(touchListener);
                final RecyclerView recyclerView = itemTouchHelper.recyclerView;
                if (recyclerView.C == null) {
                    recyclerView.C = new ArrayList();
                }
                recyclerView.C.add(itemTouchHelper);
                itemTouchHelper.gestureListener = new GestureListener(itemTouchHelper);
                itemTouchHelper.gestureDetector = new CallbackHolder(itemTouchHelper.recyclerView.getContext(), itemTouchHelper.gestureListener);
            }
        }

        keySuffix = "";
        refreshTimeLabel();

        zoomBtn.setOnClickListener(new ZoomClickListener(0, this));

        defaultTimeSeekBar.setOnSeekBarChangeListener(this);

        RadioButton onRadioButton = (RadioButton) findViewById(R.id.default_lighting_time_on);
        RadioButton offRadioButton = (RadioButton) findViewById(R.id.default_lighting_time_off);
        onRadioButton.setOnCheckedChangeListener(new LightingCheckListener(0, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem == null) {
            return super.onCreateOptionsMenu(menu);
        }
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView == null) {
            return super.onCreateOptionsMenu(menu);
        }
        searchView.setQueryHint(getString(R.string.search));
        searchView.setMaxWidth(android.R.attr.width);
        searchView.setOnQueryTextListener(new RenderTask(4, this));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.disable_all) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ThemedContext(Ac.this, R.style.AlertDialogCustom));
            dialog.setTitle(getString(R.string.disable_all));
            dialog.setMessage(getString(R.string.areyousure));
            dialog.setCancelable(true);

            PositiveClickListener m3 = new PositiveClickListener(this, 0);
            dialog.setPositiveButton(getString(R.string.yes), m3);

            CancelClickListener m4 = new CancelClickListener(0);
            dialog.setNegativeButton(getString(R.string.no), m4);

            Dialog dialog_pro = dialog.create();
            dialog_pro.setOnShowListener(new ShowListener(Ac.this, 0));
            if (!Ac.this.isFinishing()) {
                dialog_pro.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        recyclerView.e0();
        items.clear();
        adapter.d();
        super.onPause();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress < 2) {
            progress = 2;
        }

        if (isPremium) {
            defaultTime = progress;
            PrefsEditor prefsEditor = prefs.createValues();
            prefsEditor.putInt("default_time" + keySuffix, progress);
            prefsEditor.commit();

            StringBuilder sb = new StringBuilder();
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
        isPremium = prefs.getBoolean("p_new", false);

        prefs.getBoolean("userCanPee", true);
        String c_hex = "#42a5f5";
        prefs.getString("color1", c_hex);
        prefs.getInt("holdColor", 0);
        prefs.getInt("holdPosition", 0);
        prefs.getInt("holdTiming", 50505050);
        prefs.getString("holdPkg", "");

        if (!isPremium) {
            defaultTimeSeekBar.setThumb(getResources().getDrawable(R.drawable.premium));
        }

        adapter.d();

        Bundle bundle = new Bundle();
        getLoaderManager().initLoader(0, bundle, new LoaderCallbacks(this, 0));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (!isPremium) {
            StringBuilder sb = new StringBuilder();
            if (defaultTime == 600) {
                sb.append(getString(R.string.emoji_always));

            } else {
                sb.append(defaultTime);
                sb.append(" ").append(getString(R.string.sec));
            }
            defaultLightingTimeText.setText((getString(R.string.default_lighting_time) + " " + sb.toString()));
            PrefsEditor prefsEditor = prefs.createValues();
            prefsEditor.putInt("holdTiming", seekBar.getProgress());
            prefsEditor.commit();

            startActivityForResult(new Intent(Ac.this, SaPur.class), 1010);
        }
    }

    public final void refreshTimeLabel() {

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
        defaultTimeSeekBar.setProgress(defaultTime);
    }

    @Override
    public final void applyColorToItem(int to_item, int color1, String packageKey) {
        PrefsEditor prefsEditor = prefs.createValues();
        prefsEditor.putInt(packageKey + "_colornum", 1);
        prefsEditor.commit();

        PrefsEditor prefsEditor1 = prefs.createValues();
        prefsEditor1.putInt(packageKey + "1", color1);
        prefsEditor1.commit();

        adapter.b.d(to_item, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int responseCode, Intent resultOk) {
        super.onActivityResult(requestCode, responseCode, resultOk);
        if (requestCode == 11 && responseCode == RESULT_OK) {
            isPremium = true;
            com.bumptech.glide.request.target.a_2.l(prefs, "p_new", true);
        }
    }
}
