/*
 * Rows of the apps list (Ac) and of the custom contacts list (Bu, customUsers true). A row shows
 * the icon, name and key, a colour swatch that opens the ColorPickerDialog (answered by the host
 * activity, a ColorPickerListener, with the row position and key), and opens As for the entry on
 * a tap. App rows have a switch that adds the package to or removes it from "enabledApps_string";
 * contact rows have a button that removes the contact.
 */
package adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.As;
import com.zenravia.aoe.ui.Bu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.init.SettingsManager;
import colorpicker.ColorPickerDialog;
import colorpicker.ColorPickerListener;
import model.PackageEntry;

/**
 * Binds each PackageEntry in items to a picker_item row, and turns row events into settings writes
 * or into starting another screen. customUsers is fixed for the whole adapter. It decides which
 * controls a row shows and whether the started screen gets the customUsers extra. Each Holder
 * keeps the entry it was last bound to, so its click and switch callbacks act on the row's current
 * data. Switch changes go straight to the stored enabled list through updateEnabledApps.
 */
public final class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.Holder> {
    public final Activity host;
    public final ArrayList items;
    public final boolean customUsers;
    public final ColorPickerListener listener;

    public PickerAdapter(Activity host, ArrayList items, boolean customUsers, ColorPickerListener listener) {
        this.host = host;
        this.items = items;
        this.customUsers = customUsers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // items is a raw list, so any element that is not a PackageEntry fails here with a
        // ClassCastException.
        PackageEntry entry = (PackageEntry) items.get(position);
        SettingsManager settings = SettingsManager.getInstance(host.getApplicationContext());
        holder.entry = entry;
        holder.nameView.setText(entry.name);
        holder.packageView.setText(entry.packageName);
        holder.packageView.setVisibility(customUsers ? View.GONE : View.VISIBLE);
        try {
            // getApplicationIcon throws when the key is not an installed package, and the row then
            // falls back to the launcher icon.
            holder.iconView.setImageDrawable(host.getPackageManager().getApplicationIcon(entry.packageName));
        } catch (Exception e) {
            holder.iconView.setImageResource(R.drawable.ic_launcher);
        }
        // The per-row colour key is the key plus "1", so key "p" reads "p1". When that key is
        // missing, the row uses the "color1" setting, or #42a5f5 when that setting is missing too.
        int color = settings.getInt(entry.packageName + "1", Color.parseColor(settings.getString("color1", "#42a5f5")));
        holder.colorView.setBackgroundColor(color);
        // The listener is detached before setChecked, so binding a recycled holder does not fire
        // onCheckedChanged and rewrite the stored list for the previous entry.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(entry.enabled);
        holder.enableSwitch.setOnCheckedChangeListener(holder);
        holder.enableSwitch.setVisibility(customUsers ? View.GONE : View.VISIBLE);
        holder.deleteButton.setVisibility(customUsers ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the package to or removes it from the enabled list, the same way As does, and reports
     * change code 201.
     */
    public final void updateEnabledApps(String packageName, boolean shouldEnable) {
        SettingsManager settings = SettingsManager.getInstance(host.getApplicationContext());
        String listKey = "enabledApps_string";
        // The HashSet drops duplicates and does not keep order. The default string splits into a
        // single element because split drops trailing empty strings.
        HashSet<String> updatedApps = new HashSet<>(Arrays.asList(settings.getString(listKey, "dumy09,").split(",")));
        if (shouldEnable) {
            updatedApps.add(packageName);
        } else {
            updatedApps.remove(packageName);
        }
        // Joins the set back together with a leading comma on every element, so {"a","b"} becomes
        // ",a,b", and the first character is cut off below.
        StringBuilder workingString = new StringBuilder();
        for (String entry : updatedApps) {
            workingString.append(",").append(entry.trim());
        }
        // An empty set produces an empty string instead of a substring of an empty builder.
        String updatedList = workingString.length() > 0 ? workingString.substring(1) : "";
        store.PrefsEditor spe = settings.createValues();
        ((ContentValues) spe.values).put(listKey, updatedList);
        spe.commit();
        // The change code is reported only after commit has written the new list.
        settings.setSubSettingsChanged(201);
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView packageView;
        public final View colorView;
        public final SwitchCompat enableSwitch;
        public final ImageButton deleteButton;
        /**
         * This field is reassigned on every bind, so the callbacks always use the row's current
         * entry.
         */
        public PackageEntry entry;

        public Holder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.app_name);
            packageView = itemView.findViewById(R.id.apppackage);
            colorView = itemView.findViewById(R.id.color);
            enableSwitch = itemView.findViewById(R.id.enable);
            deleteButton = itemView.findViewById(R.id.action);
            // One listener serves all three views. onClick tells them apart by identity, and a tap
            // on the row itself falls through to the last branch.
            itemView.setOnClickListener(this);
            colorView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == colorView) {
                // The cast holds because setBackgroundColor in onBindViewHolder leaves a
                // ColorDrawable as the background.
                int color = ((android.graphics.drawable.ColorDrawable) colorView.getBackground()).getColor();
                // The key and the bound position travel with the dialog so the chosen colour can
                // be matched to its row. The position is -1 if the row is no longer bound.
                DialogFragment dialog = ColorPickerDialog.newInstance(entry.packageName, getBindingAdapterPosition(), host.getString(R.string.choose_color), host.getString(R.string.choose), host.getString(R.string.cancel), color, false);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
                // The dialog is not shown while the host activity is finishing.
                if (!host.isFinishing()) dialog.show(host.getFragmentManager(), "0");
            } else if (v == deleteButton) {
                ((Bu) host).updateCustomUser(entry.packageName, false);
            } else {
                Intent intent = new Intent(host, As.class);
                intent.putExtra("pkg", entry.packageName);
                intent.putExtra("name", entry.name);
                if (customUsers) {
                    intent.putExtra("customUsers", true);
                }
                host.startActivity(intent);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The entry is updated first, so a later rebind of this row shows the new switch
            // state.
            entry.enabled = isChecked;
            updateEnabledApps(entry.packageName, isChecked);
        }
    }
}
