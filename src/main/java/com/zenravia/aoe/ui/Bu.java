/*
 * Shows custom contact names stored as one comma-separated string under customUsers_string in a
 * list laid out in reverse, each name wrapped in a PackageEntry. The string is split into a
 * HashSet, and the dumy09 placeholder is skipped. Updates rewrite the whole string and report
 * change code 204, and onPause and onResume empty and rebuild the list. A color pick for a row is
 * stored only for premium users; others are sent to SaPur with request 1010, and a RESULT_OK reply
 * turns premium on.
 */
package com.zenravia.aoe.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;

import adapters.PickerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import model.PackageEntry;
import colorpicker.ColorPickerListener;
import store.PrefsEditor;
import app.init.SettingsManager;
import prefs.PrefsProvider;
import insets.InsetsListener;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.app.AlertDialog;
import window.WindowUtils;
import androidx.core.view.ViewCompat;
import viewcompat.ViewTagMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.WeakHashMap;

public class Bu extends AppCompatActivity implements ColorPickerListener {

    public SettingsManager prefs;
    public PickerAdapter adapter;
    /**
     * Shared by reference with PickerAdapter, so each clear or add here must be followed by a
     * notify call.
     */
    public final ArrayList customUsers = new ArrayList();
    /**
     * False when the stored set, placeholder included, has fewer than 2 entries.
     */
    public boolean multipleUsers;
    public boolean isPremium;
    public RecyclerView recyclerView;

    public static final int ZERO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.bl);
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container);
        InsetsListener insetsListener = new InsetsListener(7);
        WeakHashMap tagMap = ViewTagMap.map;
        ViewCompat.setOnApplyWindowInsetsListener(containerLayout, insetsListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        String title = getString(R.string.customize_contacts);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.expanded_layout);
        TextView t = (TextView) findViewById(R.id.extend_title);
        TextView st = (TextView) findViewById(R.id.extend_subtitle);
        t.setText(title);
        st.setText(getString(R.string.cat_contactlist_des));

        LinearLayoutManager l = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // lay the list out from the bottom
        l.setReverseLayout(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(l);
        adapter = new PickerAdapter(this, customUsers, true, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.block_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(Bu.this, R.style.AlertDialogCustom));
            dialog.setTitle(getString(R.string.add));
            dialog.setCancelable(false);

            EditText editText = new EditText(Bu.this);
            editText.setLines(2);
            int padding = (int) getResources().getDimensionPixelOffset(R.dimen.main_margin);
            editText.setPadding(padding, padding, padding, padding);
            // Sets the full hint first so it stays in place if the split below fails.
            editText.setHint(getString(R.string.add_contact));
            // use only the part of the hint before the ellipsis
            try {
                // Without an ellipsis, split returns the whole string as element 0, so the hint
                // stays the same.
                String[] hints = getString(R.string.add_contact).split("\u2026");
                editText.setHint(hints[0]);
            } catch (Exception e) {
            }
            editText.setHintTextColor(getColor(R.color.secondary_text));
            editText.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
            dialog.setView(editText);

            // ReminderController gets this activity and the EditText, so the ok handler can read
            // the typed text.
            ReminderController m = new ReminderController(Bu.this, editText, 1);

            CancelClickListener m2 = new CancelClickListener(2);

            dialog.setPositiveButton(R.string.ok, m);
            dialog.setNegativeButton(R.string.cancel, m2);

            Dialog dialog_pro = dialog.create();
            dialog_pro.setOnShowListener(new DialogShowListener(Bu.this, 2));
            if (!Bu.this.isFinishing()) {
                dialog_pro.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        customUsers.clear();
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clears first because loadCustomUsers only appends.
        if (!customUsers.isEmpty()) {
            customUsers.clear();
        }
        adapter.notifyDataSetChanged();
        // prefs and isPremium are set here, not in onCreate, so updateCustomUser, loadCustomUsers
        // and applyColorToItem rely on onResume having run.
        prefs = PrefsProvider.get(Bu.this);
        isPremium = prefs.getBoolean("p_new", false);

        prefs.getBoolean("userCanPee", true);
        loadCustomUsers();
        adapter.notifyDataSetChanged();
    }

    /**
     * When del is true, p is added; when false, it is removed if present. The whole string is then
     * rebuilt from the set.
     */
    public final void updateCustomUser(String p, boolean del) {
        if (!customUsers.isEmpty()) {
            customUsers.clear();
        }
        adapter.notifyDataSetChanged();

        String currentUsers = prefs.getString("customUsers_string", "dumy09,");
        String[] stringSeries = currentUsers.split(",");
        HashSet stringHashSet = new HashSet(Arrays.asList(stringSeries));
        // The HashSet drops duplicates and has no fixed order, so the stored order follows hash
        // order.
        HashSet filtered = new HashSet(stringHashSet);
        if (del) {
            filtered.add(p);
        } else if (filtered.contains(p)) {
            filtered.remove(p);
        }

        String[] outputSeries = (String[]) filtered.toArray(new String[filtered.size()]);
        StringBuilder newVal = new StringBuilder();
        for (String str : outputSeries) {
            newVal.append(",").append(str.trim());
        }
        String cleared = "";
        try {
            // An empty set leaves nothing to delete; the exception is caught and an empty string
            // is stored.
            cleared = newVal.deleteCharAt(0).toString().trim();
        } catch (StringIndexOutOfBoundsException e) {
        }

        PrefsEditor prefsEditor = prefs.createValues();
        ((ContentValues) prefsEditor.values).put("customUsers_string", cleared);
        prefsEditor.commit();
        // Reports change code 204 through the SettingsManager singleton after the commit.
        SettingsManager.getInstance(getApplicationContext()).setSubSettingsChanged(204);

        loadCustomUsers();
        adapter.notifyDataSetChanged();
    }

    public final void loadCustomUsers() {
        String currentUsers = prefs.getString("customUsers_string", "dumy09,");
        String[] stringSeries = currentUsers.split(",");
        HashSet stringHashSet = new HashSet(Arrays.asList(stringSeries));
        boolean multi = true;
        for (String user : (HashSet<String>) stringHashSet) {
            // "dumy09" is the placeholder entry of the stored list
            if (!user.equals("dumy09")) {
                PackageEntry entry = null;

                // The name is passed as both of the first two arguments.
                entry = new PackageEntry(user, user, true);
                customUsers.add(entry);
            }
        }
        // Counts the placeholder too: a stored dumy09,a gives a set of 2, so multipleUsers is true
        // with one listed entry, while dumy09 alone gives false.
        if (stringHashSet.size() < 2) multi = false;
        multipleUsers = multi;
    }

    @Override
    public final void applyColorToItem(int to_item, int color1, String packageKey) {
        // Non-premium picks open SaPur with request 1010 and return before any write, so nothing
        // is stored for that pick.
        if (!isPremium) {
            startActivityForResult(new Intent(Bu.this, SaPur.class), 1010);
            return;
        }

        // For pkg, pkg_colornum gets 1 and pkg1 gets the color, each in its own commit.
        PrefsEditor prefsEditor = prefs.createValues();
        prefsEditor.putInt(packageKey + "_colornum", 1);
        prefsEditor.commit();

        PrefsEditor prefsEditor1 = prefs.createValues();
        prefsEditor1.putInt(packageKey + "1", color1);
        prefsEditor1.commit();

        // Redraws only the row at to_item.
        adapter.notifyItemRangeChanged(to_item, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int responseCode, Intent resultOk) {
        super.onActivityResult(requestCode, responseCode, resultOk);
        // Only RESULT_OK for request 1010 sets isPremium; p_new is the key onResume reads it from.
        if (requestCode == 1010 && responseCode == RESULT_OK) {
            isPremium = true;
            com.bumptech.glide.request.target.PrefKeys.putBoolean(prefs, "p_new", true);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
