/*
 * Robolectric tests for the settings screens As, Ac, Bl, Bu and Sv, the colour dialog and the
 * emoji picker. Each test drives the screen by clicks or direct calls and then reads back what it
 * stored in SettingsManager, mostly under keys that begin with PKG. Paid.buy switches to the
 * premium path before the steps that need it. The helpers addInDialog and findEditText drive the
 * add dialog that Bl and Bu share.
 */
package com.zenravia.aoe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.emoji2.emojipicker.EmojiViewItem;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoe.ui.Ac;
import com.zenravia.aoe.ui.As;
import com.zenravia.aoe.ui.Bl;
import com.zenravia.aoe.ui.Bu;
import com.zenravia.aoe.ui.EmojiPickedListener;
import com.zenravia.aoe.ui.EmojiPickerActivity;
import com.zenravia.aoe.ui.SaPur;
import com.zenravia.aoe.ui.SearchQueryListener;
import com.zenravia.aoe.ui.Sv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.init.SettingsManager;
import colorpicker.ColorPickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Used as the pkg extra and as the prefix of every per-app settings key checked here.
     */
    private static final String PKG = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsManager settings() {
        return SettingsManager.getInstance(app);
    }

    /**
     * As reads its package from the pkg extra, so every key it writes starts with PKG.
     */
    private As openAs() {
        Intent intent = new Intent(app, As.class).putExtra("pkg", PKG).putExtra("name", "Chat");
        return Robolectric.buildActivity(As.class, intent).setup().get();
    }

    @Test
    public void asStoresTypeAndColourModeForThePackageAndThePreviewShowsThem() {
        As as = openAs();
        // Clicking enable adds PKG to the comma-separated enabledApps_string.
        as.findViewById(R.id.enable).performClick();
        assertTrue(settings().getString("enabledApps_string", "").contains(PKG));
        as.findViewById(R.id.type_pulse).performClick();
        as.findViewById(R.id.colors_waves).performClick();
        assertEquals("pulse", settings().getString(PKG + "_type", ""));
        // The default of 4 is distinct from the stored 0, so the assertion proves that
        // colors_waves really wrote 0.
        assertEquals(0, settings().getInt(PKG + "_colornum", 4));
        assertEquals(View.VISIBLE, as.wallpaperPreview.getVisibility());
        assertEquals("pulse", as.wallpaperPreview.effectType);
    }

    @Test
    public void asColourAndTimeArePremiumOnly() {
        As free = openAs();
        // Without a purchase the colour lands only in PKG+"holdColor", slot PKG+"1" stays unset,
        // and the purchase screen SaPur is opened.
        free.applyColorToItem(1, Color.RED, PKG);
        assertEquals(Color.RED, settings().getInt(PKG + "holdColor", 0));
        assertFalse(settings().getInt(PKG + "1", 0) == Color.RED);
        assertEquals(SaPur.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        Paid.buy();
        As premium = openAs();
        // After buying, colour index 2 is written straight to PKG+"2".
        premium.applyColorToItem(2, Color.GREEN, PKG);
        assertEquals(Color.GREEN, settings().getInt(PKG + "2", 0));
        SeekBar time = premium.findViewById(R.id.timeSeekBar);
        // onProgressChanged is called directly with fromUser true, because setProgress alone
        // counts as a non-user change.
        time.setProgress(42);
        premium.onProgressChanged(time, 42, true);
        assertEquals(42, settings().getInt(PKG + "_time", 0));
    }

    @Test
    public void colourDialogAnswersItsHostWithIdAndKey() {
        Paid.buy();
        As as = openAs();
        // The dialog is created for PKG and index 3, so pressing OK with hex #0000FF stores
        // Color.BLUE under PKG+"3".
        ColorPickerDialog.newInstance(PKG, 3, "t", "ok", "no", Color.BLACK, false).show(as.getFragmentManager(), "0");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ColorPickerDialog) as.getFragmentManager().findFragmentByTag("0")).hexField).setText("#0000FF");
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.BLUE, settings().getInt(PKG + "3", 0));
    }

    @Test
    public void pickedEmojiIsStoredForThePackage() {
        As as = openAs();
        as.findViewById(R.id.emojiEditText).performClick();
        // The emoji field starts the picker for a result, so its intent is taken from the
        // for-result queue.
        Intent launched = shadowOf(as).getNextStartedActivityForResult().intent;
        assertEquals(EmojiPickerActivity.class.getName(), launched.getComponent().getClassName());

        EmojiPickerActivity picker = Robolectric.buildActivity(EmojiPickerActivity.class, launched).setup().get();
        assertTrue(picker.findViewById(android.R.id.content) != null);
        // Picking calls the listener, which finishes the picker with a result intent.
        new EmojiPickedListener(picker).accept(new EmojiViewItem("\uD83D\uDE00", Collections.emptyList()));
        assertTrue(picker.isFinishing());
        // Handing the picker's result to As makes it store the emoji under PKG+"emoji_name_new"
        // and show it in the field.
        shadowOf(as).receiveResult(launched, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("\uD83D\uDE00", settings().getString(PKG + "emoji_name_new", ""));
        assertEquals("\uD83D\uDE00", ((EditText) as.findViewById(R.id.emojiEditText)).getText().toString());
    }

    @Test
    public void acListsInstalledAppsAndEnablingOneAddsItToTheEnabledList() throws Exception {
        // Installs a package named PKG so that Ac's list has a known entry.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        Ac ac = Robolectric.buildActivity(Ac.class).setup().get();
        RecyclerView rv = ac.findViewById(R.id.rv);
        // Polls for up to 200 rounds of 10 ms (about 2 s), idling each time, because the list may
        // be filled after setup returns.
        for (int i = 0; i < 200 && ac.items.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Measure and layout are needed because findViewHolderForAdapterPosition returns null for
        // rows that have not been laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < ac.items.size(); i++) {
            // Finds PKG's position among the loaded entries and takes its row's view holder.
            if (PKG.equals(((model.PackageEntry) ac.items.get(i)).packageName)) row = rv.findViewHolderForAdapterPosition(i);
        }
        ((SwitchCompat) row.itemView.findViewById(R.id.enable)).performClick();
        assertTrue(settings().getString("enabledApps_string", "").contains(PKG));

        // A query matching no app should empty the list, waited for in the same bounded way.
        new SearchQueryListener(ac).onQueryTextChange("no such app");
        for (int i = 0; i < 200 && !ac.items.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ac.items.isEmpty());
    }

    @Test
    public void blStoresNoBlankNameAndAddsAndRemovesABlockedName() {
        Bl bl = Robolectric.buildActivity(Bl.class).setup().get();
        // a blank name is not stored: it would be found in every notification's text
        addInDialog(bl, "  ");
        // Every stored name must be non-blank; if the key is unset, the default "dumy09," is split
        // instead.
        for (String name : settings().getString("blockedUsers_string", "dumy09,").split(",")) assertFalse(name.trim().isEmpty());
        // A blank name adds nothing to the list on screen either.
        assertEquals(0, bl.blockedUsers.size());
        addInDialog(bl, "Alice");
        assertTrue(settings().getString("blockedUsers_string", "").contains("Alice"));

        RecyclerView rv = bl.findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // After layout, the action button on the first row removes the stored name.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        assertFalse(settings().getString("blockedUsers_string", "").contains("Alice"));
        assertEquals(0, bl.blockedUsers.size());
    }

    @Test
    public void buAddsAContactWhoseRowOpensItsLightingSettings() {
        Bu bu = Robolectric.buildActivity(Bu.class).setup().get();
        addInDialog(bu, "Bob");
        assertTrue(settings().getString("customUsers_string", "").contains("Bob"));

        RecyclerView rv = bu.findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Clicking a row starts As with the contact name as pkg and customUsers set to true.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent as = shadowOf(bu).getNextStartedActivity();
        assertEquals("Bob", as.getStringExtra("pkg"));
        assertTrue(as.getBooleanExtra("customUsers", false));
    }

    /** Types the name into the add dialog of Bl or Bu and presses OK. */
    private static void addInDialog(Activity activity, String name) {
        // Selecting the add menu item opens the dialog, which getLatestDialog then returns.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(name);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none.
     */
    private static View findEditText(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void svStoresTheChosenSound() {
        // The package comes in under the extra "prefex", spelled as Sv reads it.
        Sv sv = Robolectric.buildActivity(Sv.class, new Intent(app, Sv.class).putExtra("prefex", PKG)).setup().get();
        sv.findViewById(R.id.choose).performClick();
        Intent picker = shadowOf(sv).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Returns the chosen tone as the picker would, under EXTRA_RINGTONE_PICKED_URI.
        shadowOf(sv).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The URI is stored as a string under PKG+"_soundPath"; the "0" default shows whether
        // anything was stored.
        assertEquals(tone.toString(), settings().getString(PKG + "_soundPath", "0"));
    }
}
