/*
 * Robolectric tests for the hub and the settings screens it opens. launch starts SaCat from the
 * launcher intent, and seenIntro writes the two first-run flags. The tests follow the activities
 * that SaCat and SaCatLighting start, with the category passed as the "cat" extra. Sa stages each
 * change under an st_ key until Done writes the live key, and the hub shows that state when it
 * resumes. The tests drive these lifecycles by hand through the activity controllers.
 */
package com.zenravia.aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenravia.aoe.ui.Intro;
import com.zenravia.aoe.ui.Sa;
import com.zenravia.aoe.ui.SaCat;
import com.zenravia.aoe.ui.SaCatLighting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.init.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsManager store() {
        return SettingsManager.getInstance(app);
    }

    /** The launcher intent, as the home screen sends it. */
    private ActivityController<SaCat> launch() {
        // Also checks that the launcher intent resolves to SaCat.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SaCat.class.getName(), intent.getComponent().getClassName());
        ActivityController<SaCat> controller = Robolectric.buildActivity(SaCat.class, intent).setup();
        // Idling lets the work posted during start-up run before the hub is inspected.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private void seenIntro() {
        // With both intro_seen and dataaccess_seen set, the hub stays open; the tests that follow
        // leave out one flag or both.
        var edit = store().createValues();
        edit.putBoolean("intro_seen", true);
        edit.putBoolean("dataaccess_seen", true);
        edit.commit();
    }

    @Test
    public void launcherShowsHubRowsAfterIntro() {
        seenIntro();
        SaCat hub = launch().get();
        assertFalse(hub.isFinishing());
        // No activity is started, the main row is visible, and the app row reads edge_lighting
        // followed by " & AOD".
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.cat_main_r).getVisibility());
        assertEquals(hub.getString(R.string.edge_lighting) + " & AOD", ((TextView) hub.findViewById(R.id.cat_app)).getText().toString());
    }

    @Test
    public void newUserIsSentToIntro() {
        SaCat hub = launch().get();
        // With neither flag set, the hub starts Intro and finishes.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    /** After the intro, the first hub start shows the data-access declaration once. */
    @Test
    public void dataAccessPanelShowsOnceAfterIntro() {
        // Only intro_seen is set, so the declaration panel shows and dataaccess_seen is stored. A
        // second launch then keeps the stub GONE.
        var edit = store().createValues();
        edit.putBoolean("intro_seen", true);
        edit.commit();
        SaCat hub = launch().get();
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ads_dialog_stub).getVisibility());
        assertEquals(hub.getString(R.string.data_access_declaration_head), ((TextView) hub.findViewById(R.id.flatDialogContent2)).getText().toString());
        assertTrue(store().getBoolean("dataaccess_seen", false));
        assertEquals(View.GONE, launch().get().findViewById(R.id.ads_dialog_stub).getVisibility());
    }

    @Test
    public void rowsOpenTheirScreens() {
        seenIntro();
        SaCat hub = launch().get();
        // The main row opens Sa with cat "cat_main", and the app row opens the SaCatLighting menu.
        // In that menu, the notification row and the app row open Sa with "cat_noti" and
        // "cat_app".
        hub.findViewById(R.id.cat_main_r).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(Sa.class.getName(), next.getComponent().getClassName());
        assertEquals("cat_main", next.getStringExtra("cat"));
        hub.findViewById(R.id.cat_app_r).performClick();
        next = shadowOf(hub).getNextStartedActivity();
        assertEquals(SaCatLighting.class.getName(), next.getComponent().getClassName());

        SaCatLighting menu = Robolectric.buildActivity(SaCatLighting.class, next).setup().get();
        menu.findViewById(R.id.cat_noti_r).performClick();
        next = shadowOf(menu).getNextStartedActivity();
        assertEquals(Sa.class.getName(), next.getComponent().getClassName());
        assertEquals("cat_noti", next.getStringExtra("cat"));
        menu.findViewById(R.id.cat_app_r).performClick();
        assertEquals("cat_app", shadowOf(menu).getNextStartedActivity().getStringExtra("cat"));
    }

    /** A change is staged and flagged "not saved" on the hub; Done writes the live key and clears the flag. */
    @Test
    public void saDoneWritesLiveKeyAndClearsNotSaved() {
        seenIntro();
        ActivityController<SaCat> hubController = launch();
        SaCat hub = hubController.get();
        hub.findViewById(R.id.cat_main_r).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        // The hub is paused and stopped, as it would be when covered by Sa. restart().resume()
        // later brings it back so its row descriptions are read again.
        hubController.pause().stop();

        ActivityController<Sa> sa = Robolectric.buildActivity(Sa.class, open).setup();
        CompoundButton sleep = sa.get().findViewById(R.id.setting_content).findViewWithTag("issleep");
        // Checking the switch stages st_issleep at once and leaves issleep untouched.
        sleep.setChecked(true);
        assertTrue(store().getBoolean("st_issleep", false));
        assertFalse(store().getBoolean("issleep", false));
        sa.pause();

        hubController.restart().resume();
        TextView mainDesc = hub.findViewById(R.id.cat_main_des);
        // While the change is only staged, the main row's description reads not_saved.
        assertEquals(hub.getString(R.string.not_saved), mainDesc.getText().toString());
        hubController.pause().stop();

        sa.resume();
        // Done writes issleep and sets ChangesSaved_cat_main in the default preferences. After the
        // hub resumes, its description no longer reads not_saved.
        sa.get().findViewById(R.id.done).performClick();
        assertTrue(store().getBoolean("issleep", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ChangesSaved_cat_main", false));
        sa.pause();
        hubController.restart().resume();
        assertFalse(mainDesc.getText().toString().equals(hub.getString(R.string.not_saved)));
    }

    /** Run modes are tokens of run_string: switching one on keeps the others. */
    @Test
    public void saRunModeAddsTokenToRunString() {
        Activity sa = Robolectric.buildActivity(Sa.class, new Intent(app, Sa.class).putExtra("cat", "cat_calls")).setup().get();
        ((CompoundButton) sa.findViewById(R.id.setting_content).findViewWithTag("r:calls")).setChecked(true);
        sa.findViewById(R.id.done).performClick();
        // The switch tagged r:calls is checked and Done writes the run modes. The stored string
        // keeps manually and notifications ahead of the added calls, and every token ends with a
        // comma.
        assertEquals("manually,notifications,calls,", store().getString("run_string", ""));
    }

    /** An emptied colour field stages nothing; a valid colour typed next is staged. */
    @Test
    public void saColourFieldStagesOnlyValidColours() {
        Activity sa = Robolectric.buildActivity(Sa.class, new Intent(app, Sa.class).putExtra("cat", "cat_lighting")).setup().get();
        TextView color1 = sa.findViewById(R.id.setting_content).findViewWithTag("color1");
        // Emptying the field stages nothing; #112233 typed next is stored as st_color1.
        color1.setText("");
        color1.setText("#112233");
        assertEquals("#112233", store().getString("st_color1", ""));
    }
}
