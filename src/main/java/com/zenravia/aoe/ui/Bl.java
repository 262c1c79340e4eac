/*
 * Lists the names stored as one comma-separated string under blockedUsers_string and opens an
 * entry dialog from the add menu item. The string is split into a HashSet, and the placeholder
 * dumy09 is skipped. Each other name becomes a BlockedItem in blockedUsers, the list shared with
 * SimpleAdapter. updateBlockedUser rewrites the string after adding or removing one name, reports
 * change code 203 on the SettingsManager singleton, then reloads the list. onPause empties the
 * list and onResume rebuilds it from prefs.
 */
package com.zenravia.aoe.ui;

import android.app.Dialog;
import android.content.ContentValues;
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

import app.ui.picker.SimpleAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.model.BlockedItem;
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

public class Bl extends AppCompatActivity {

    public SettingsManager prefs;
    public SimpleAdapter adapter;
    /**
     * Shared by reference with SimpleAdapter, so each clear or add here must be followed by a
     * notify call.
     */
    public final ArrayList blockedUsers = new ArrayList();
    public RecyclerView recyclerView;

    public static final int ZERO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.bl);
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container);
        InsetsListener insetsListener = new InsetsListener(6);
        WeakHashMap tagMap = ViewTagMap.map;
        ViewCompat.setOnApplyWindowInsetsListener(containerLayout, insetsListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        String title = getString(R.string.cat_block);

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
        st.setText(getString(R.string.cat_block_des));

        recyclerView.setItemAnimator(null);
        RecyclerView.LayoutManager l = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(l);
        SimpleAdapter simpleAdapter = new SimpleAdapter();
        // The adapter gets this list and this activity as its listener, so later edits to
        // blockedUsers are what it shows.
        simpleAdapter.items = blockedUsers;
        simpleAdapter.listener = this;
        adapter = simpleAdapter;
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
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(Bl.this, R.style.AlertDialogCustom));
            dialog.setTitle(getString(R.string.add));
            // Not cancelable, so back or an outside tap does not close it; only the ok or cancel
            // button does.
            dialog.setCancelable(false);

            EditText editText = new EditText(Bl.this);
            editText.setLines(2);
            int padding = (int) getResources().getDimensionPixelOffset(R.dimen.main_margin);
            editText.setPadding(padding, padding, padding, padding);
            editText.setHint(getString(R.string.add_contact));
            editText.setHintTextColor(getColor(R.color.secondary_text));
            editText.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
            dialog.setView(editText);

            // ReminderController gets this activity and the EditText, so the ok handler can read
            // the typed text when pressed.
            ReminderController m = new ReminderController(Bl.this, editText, 0);

            CancelClickListener m2 = new CancelClickListener(1);

            dialog.setPositiveButton(R.string.ok, m);
            dialog.setNegativeButton(R.string.cancel, m2);

            Dialog dialog_pro = dialog.create();
            dialog_pro.setOnShowListener(new DialogShowListener(Bl.this, 1));
            if (!Bl.this.isFinishing()) {
                dialog_pro.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        blockedUsers.clear();
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clears first because loadBlockedUsers only appends, so old entries would otherwise stay
        // beside the reloaded ones.
        if (!blockedUsers.isEmpty()) {
            blockedUsers.clear();
        }
        adapter.notifyDataSetChanged();
        // prefs is first set here, not in onCreate, so updateBlockedUser and loadBlockedUsers rely
        // on onResume having run.
        prefs = PrefsProvider.get(Bl.this);
        loadBlockedUsers();
        adapter.notifyDataSetChanged();
    }

    /**
     * When del is true, p is added to the set; when false, it is removed if present. The
     * placeholder stays because only p changes.
     */
    public final void updateBlockedUser(String p, boolean del) {
        if (!blockedUsers.isEmpty()) {
            blockedUsers.clear();
        }
        adapter.notifyDataSetChanged();

        String currentUsers = prefs.getString("blockedUsers_string", "dumy09,");
        // split drops trailing empty strings, so the default dumy09, gives the single entry
        // dumy09.
        String[] stringSeries = currentUsers.split(",");
        // The HashSet drops duplicate names and has no fixed order, so the rewritten string and
        // the list follow hash order rather than insertion order.
        HashSet stringHashSet = new HashSet(Arrays.asList(stringSeries));
        HashSet filtered = new HashSet(stringHashSet);
        if (del) {
            filtered.add(p);
        } else if (filtered.contains(p)) {
            filtered.remove(p);
        }

        String[] outputSeries = (String[]) filtered.toArray(new String[filtered.size()]);
        StringBuilder newVal = new StringBuilder();
        for (String str : outputSeries) {
            // Each name is trimmed and prefixed with a comma: the set {dumy09, a} builds ,dumy09,a
            // (order may vary), and the first comma is removed below.
            newVal.append(",").append(str.trim());
        }
        String cleared = "";
        try {
            // An empty set leaves the builder empty, so deleteCharAt(0) throws and cleared stays
            // an empty string.
            cleared = newVal.deleteCharAt(0).toString().trim();
        } catch (StringIndexOutOfBoundsException e) {
        }

        PrefsEditor prefsEditor = prefs.createValues();
        ((ContentValues) prefsEditor.values).put("blockedUsers_string", cleared);
        prefsEditor.commit();
        // Reports change code 203 through the SettingsManager singleton after the new string is
        // committed.
        SettingsManager.getInstance(getApplicationContext()).setSubSettingsChanged(203);

        // The list was cleared at the start, so reloading here refills it from the string just
        // written.
        loadBlockedUsers();
        adapter.notifyDataSetChanged();
    }

    public final void loadBlockedUsers() {
        String currentUsers = prefs.getString("blockedUsers_string", "dumy09,");
        String[] stringSeries = currentUsers.split(",");
        HashSet stringHashSet = new HashSet(Arrays.asList(stringSeries));
        for (String blocked : (HashSet<String>) stringHashSet) {
            // "dumy09" is the placeholder entry of the stored list
            if (!blocked.equals("dumy09")) {
                BlockedItem entry = new BlockedItem();
                entry.name = blocked;
                blockedUsers.add(entry);

            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up acts as back, returning to the previous screen; true marks the event handled.
        super.onBackPressed();
        return true;
    }
}
