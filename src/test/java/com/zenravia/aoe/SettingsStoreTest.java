package com.zenravia.aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.init.SettingsManager;
import prefs.PrefsProvider;
import store.PrefsEditor;

/**
 * The settings store as the app starts it: a screen writes through the editor, the services read
 * through PrefsProvider, through the multi-process store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editorWritesAreReadBackWithTheirTypes() {
        PrefsEditor editor = PrefsProvider.get(context).createValues();
        editor.putInt("newclocksize", 42);
        editor.putBoolean("isclockImage", true);
        editor.putString("clockLang", "de");
        editor.putFloat("radius_dp", 18.5f);
        assertTrue(editor.commit());

        SettingsManager settings = PrefsProvider.get(context);
        assertEquals(42, settings.getInt("newclocksize", 35));
        assertTrue(settings.getBoolean("isclockImage", false));
        assertEquals("de", settings.getString("clockLang", "en"));
        assertEquals(18.5f, settings.getFloat("radius_dp", 0f), 0f);
    }

    @Test
    public void unwrittenBooleansReadTheirDefaultAndPremiumStartsOff() {
        SettingsManager settings = PrefsProvider.get(context);
        assertFalse(settings.getBoolean("p_new", false));
        assertFalse(settings.getBoolean("isclock", false));
        assertTrue(settings.getBoolean("isedge", true));
        settings.edit().putBoolean("isedge", false).apply();
        assertFalse(settings.getBoolean("isedge", true));
    }
}
