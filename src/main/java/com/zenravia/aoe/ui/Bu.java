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
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;

import adapters.PickerAdapter;
import host.AlertParams;
import host.HostActivity;
import model.PackageEntry;
import picker.ColorPickerListener;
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

public class Bu extends HostActivity implements ColorPickerListener {

    public SettingsManager prefs;
    public PickerAdapter adapter;
    public final ArrayList customUsers = new ArrayList();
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
        ViewInsetsHelper.setInsetsListener(containerLayout, insetsListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        String title = getString(R.string.customize_contacts);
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
        st.setText(getString(R.string.cat_contactlist_des));

        AppLayoutManager l = new AppLayoutManager(1, 2);
        // switch the layout manager's flag on and request a new layout
        l.b(null);
        if (true != l.s) {
            l.s = true;
            l.l0();
        }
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
            AlertDialogBuilder dialog = new AlertDialogBuilder(new ThemedContext(Bu.this, R.style.AlertDialogCustom));
            AlertParams p_dialog = (AlertParams) dialog.params;
            p_dialog.title = getString(R.string.add);
            p_dialog.cancelable = false;

            EditText editText = new EditText(Bu.this);
            editText.setLines(2);
            int padding = (int) getResources().getDimensionPixelOffset(R.dimen.main_margin);
            editText.setPadding(padding, padding, padding, padding);
            editText.setHint(getString(R.string.add_contact));
            // use only the part of the hint before the ellipsis
            try {
                String[] hints = getString(R.string.add_contact).split("\u2026");
                editText.setHint(hints[0]);
            } catch (Exception e) {
            }
            editText.setHintTextColor(getColor(R.color.secondary_text));
            editText.setBackgroundResource(R.drawable.border_one_card_disabled_ripple_secondary);
            p_dialog.view = editText;

            ReminderController m = new ReminderController(Bu.this, editText, 1);

            CancelClickListener m2 = new CancelClickListener(2);

            p_dialog.positiveText = p_dialog.context.getText(R.string.ok);
            p_dialog.positiveListener = m;
            p_dialog.negativeText = p_dialog.context.getText(R.string.cancel);
            p_dialog.negativeListener = m2;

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
        adapter.d();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!customUsers.isEmpty()) {
            customUsers.clear();
        }
        adapter.d();
        prefs = PrefsProvider.get(Bu.this);
        isPremium = prefs.getBoolean("p_new", false);

        prefs.getBoolean("userCanPee", true);
        loadCustomUsers();
        adapter.d();
    }

    public final void updateCustomUser(String p, boolean del) {
        if (!customUsers.isEmpty()) {
            customUsers.clear();
        }
        adapter.d();

        String currentUsers = prefs.getString("customUsers_string", "dumy09,");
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
        ((ContentValues) prefsEditor.values).put("customUsers_string", cleared);
        prefsEditor.commit();
        SettingsManager.getInstance(getApplicationContext()).setSubSettingsChanged(204);

        loadCustomUsers();
        adapter.d();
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

                entry = new PackageEntry(user, user, true);
                customUsers.add(entry);
            }
        }
        if (stringHashSet.size() < 2) multi = false;
        multipleUsers = multi;
    }

    @Override
    public final void applyColorToItem(int to_item, int color1, String packageKey) {
        if (!isPremium) {
            startActivityForResult(new Intent(Bu.this, SaPur.class), 1010);
            return;
        }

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

    @Override
    public final boolean handleBackPressed() {
        super.onBackPressed();
        return true;
    }
}
