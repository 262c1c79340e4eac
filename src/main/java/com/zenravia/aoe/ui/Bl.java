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
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;

import app.ui.picker.SimpleAdapter;
import host.AlertParams;
import host.HostActivity;
import model.BlockedUserEntry;
import prefs.PrefsEditor;
import app.init.SettingsManager;
import store.PrefsProvider;
import support.InsetsListener;
import theme.ThemedContext;
import util.AlertDialogBuilder;
import util.WindowUtils;
import view.ViewInsetsHelper;
import view.ViewTagMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.WeakHashMap;

public class Bl extends HostActivity {

    public SettingsManager prefs;
    public SimpleAdapter adapter;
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
        ViewInsetsHelper.setInsetsListener(containerLayout, insetsListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        String title = getString(R.string.cat_block);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(tb);
        if (getBar() != null) {
            getBar().setTitle(title);
            getBar().setHomeAsUpEnabled(true);
            getBar().show();
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.expanded_layout);
        TextView t = (TextView) findViewById(R.id.extend_title);
        TextView st = (TextView) findViewById(R.id.extend_subtitle);
        t.setText(title);
        st.setText(getString(R.string.cat_block_des));

        recyclerView.setItemAnimator(null);
        RecyclerView.LayoutManager l = new AppLayoutManager(1, 1);
        recyclerView.setLayoutManager(l);
        SimpleAdapter simpleAdapter = new SimpleAdapter();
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
            AlertDialogBuilder dialog = new AlertDialogBuilder(new ThemedContext(Bl.this, R.style.AlertDialogCustom));
            AlertParams p_dialog = (AlertParams) dialog.params;
            p_dialog.title = getString(R.string.add);
            p_dialog.cancelable = false;

            EditText editText = new EditText(Bl.this);
            editText.setLines(2);
            int padding = (int) getResources().getDimensionPixelOffset(R.dimen.main_margin);
            editText.setPadding(padding, padding, padding, padding);
            editText.setHint(getString(R.string.add_contact));
            editText.setHintTextColor(getColor(R.color.secondary_text));
            editText.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
            p_dialog.view = editText;

            ReminderController m = new ReminderController(Bl.this, editText, 0);

            CancelClickListener m2 = new CancelClickListener(1);

            p_dialog.positiveText = p_dialog.context.getText(R.string.ok);
            p_dialog.positiveListener = m;
            p_dialog.negativeText = p_dialog.context.getText(R.string.cancel);
            p_dialog.negativeListener = m2;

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
        adapter.d();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!blockedUsers.isEmpty()) {
            blockedUsers.clear();
        }
        adapter.d();
        prefs = PrefsProvider.get(Bl.this);
        loadBlockedUsers();
        adapter.d();
    }

    public final void updateBlockedUser(String p, boolean del) {
        if (!blockedUsers.isEmpty()) {
            blockedUsers.clear();
        }
        adapter.d();

        String currentUsers = prefs.getString("blockedUsers_string", "dumy09,");
        String[] stringSeries = currentUsers.split(",");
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
            newVal.append(",").append(str.trim());
        }
        String cleared = "";
        try {
            cleared = newVal.deleteCharAt(0).toString().trim();
        } catch (StringIndexOutOfBoundsException e) {
        }

        PrefsEditor prefsEditor = prefs.createValues();
        ((ContentValues) prefsEditor.values).put("blockedUsers_string", cleared);
        prefsEditor.commit();
        SettingsManager.getInstance(getApplicationContext()).setSubSettingsChanged(203);

        loadBlockedUsers();
        adapter.d();
    }

    public final void loadBlockedUsers() {
        String currentUsers = prefs.getString("blockedUsers_string", "dumy09,");
        String[] stringSeries = currentUsers.split(",");
        HashSet stringHashSet = new HashSet(Arrays.asList(stringSeries));
        for (String blocked : (HashSet<String>) stringHashSet) {
            // "dumy09" is the placeholder entry of the stored list
            if (!blocked.equals("dumy09")) {
                BlockedUserEntry entry = new BlockedUserEntry();
                entry.name = blocked;
                blockedUsers.add(entry);

            }
        }
    }

    @Override
    public final boolean handleBackPressed() {
        super.onBackPressed();
        return true;
    }
}
