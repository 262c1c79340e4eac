package com.zenravia.aoe;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;

import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.ui.As;
import com.zenravia.aoe.ui.SaCat;
import com.zenravia.aoe.ui.SaWp;
import com.zenravia.aoe.ui.SaWpEdit;
import com.zenravia.aoe.ui.glow.ReminderController;
import com.zenravia.aoe.ui.v.Wp;
import com.zenravia.aoe.wallpapers.Awl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.init.SettingsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The surface the system hands a wallpaper engine: here a bitmap, red until drawn on. */
    static final class BitmapHolder extends com.android.internal.view.BaseSurfaceHolder {
        final Bitmap bitmap;

        BitmapHolder(WallpaperService.Engine engine) {
            this(engine, 100, 200);
        }

        BitmapHolder(WallpaperService.Engine engine, int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            ReflectionHelpers.setField(engine, "mSurfaceHolder", this);
        }

        @Override public void onUpdateSurface() {}
        @Override public void onRelayoutContainer() {}
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) {}
    }

    @Test
    public void hubRowListsWallpapersAndATapEditsOneThatAwlThenPlays() throws InterruptedException {
        prefs.PrefsProvider.get(context).createValues().putBoolean("intro_seen", true).commit();
        SaCat hub = Robolectric.buildActivity(SaCat.class).setup().get();
        while (shadowOf(hub).getNextStartedActivity() != null) ;
        hub.findViewById(R.id.cat_aw_r).performClick();
        SaWp list = Robolectric.buildActivity(SaWp.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // the catalogue loads on the loader's own thread
        for (int i = 0; i < 1000 && list.items.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        int all = list.adapter.getItemCount();
        list.search.setText("emoji");
        ShadowLooper.idleMainLooper();
        assertTrue(list.adapter.getItemCount() > 0 && list.adapter.getItemCount() < all);
        list.findViewById(R.id.overlay).performClick();
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals("wow", editor.getStringExtra("name"));

        SaWpEdit edit = Robolectric.buildActivity(SaWpEdit.class, editor).setup().get();
        assertEquals(0xFFFBDA74, edit.previewView.color);
        edit.applyColorToItem(1, 0xFFFF8800, "wow");
        assertEquals(0xFFFF8800, edit.previewView.color);
        edit.findViewById(R.id.wp_use).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(context, Awl.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        Awl.AwlEngine engine = (Awl.AwlEngine) Robolectric.setupService(Awl.class).onCreateEngine();
        engine.reloadSettings();
        assertEquals("wow", engine.name);
        assertEquals("wow", engine.file);
        assertEquals(0xFFFF8800, engine.color);
    }

    @Test
    public void awlDrawsItsAnimationOnTheChosenColour() throws InterruptedException {
        MMKV prefs = MMKV.defaultMMKV();
        prefs.putString("AwL_name", "wow");
        prefs.putString("AwL_lottieFile_wow", "wow");
        prefs.putString("AwL_key_wow", "");
        prefs.putInt("AwL_color_wow", 0xFF3366CC);
        WallpaperService.Engine engine = Robolectric.setupService(Awl.class).onCreateEngine();
        Bitmap bitmap = new BitmapHolder(engine).bitmap;
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // the animation loads on Lottie's own thread
        for (int i = 0; i < 200 && bitmap.getPixel(50, 100) == 0xFF3366CC; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0xFF3366CC, bitmap.getPixel(0, 0));
        assertNotEquals(0xFF3366CC, bitmap.getPixel(50, 100));
    }

    @Test
    public void awlDrawsTheEdgeLightingSetFromItsEditor() throws InterruptedException {
        Paid.buy(); // colours are picked with the purchase
        MMKV.defaultMMKV().putString("AwL_lottieFile_wow", "wow");
        SaWpEdit edit = Robolectric.buildActivity(SaWpEdit.class, new Intent().putExtra("name", "wow")).setup().get();
        edit.findViewById(R.id.wp_edge).performClick();
        As as = Robolectric.buildActivity(As.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        as.edgeCheckBox.setChecked(true);
        as.applyColorToItem(1, Color.GREEN, "wow");
        edit.findViewById(R.id.wp_use).performClick();
        WallpaperService.Engine engine = Robolectric.setupService(Awl.class).onCreateEngine();
        Bitmap bitmap = new BitmapHolder(engine).bitmap;
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        for (int i = 0; i < 50; i++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(Color.GREEN, bitmap.getPixel(1, 100));
        // edge off: no border
        as.edgeCheckBox.setChecked(false);
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        for (int i = 0; i < 50; i++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertNotEquals(Color.GREEN, bitmap.getPixel(1, 100));
    }

    @Test
    public void wpDrawsBackgroundThenTheGlowOfTheNotifiedPackage() throws Exception {
        File image = new File(context.getCacheDir(), "background.png");
        Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(image)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.PrefsProvider.get(context).createValues().putBoolean("st_runOverLockW", true)
                .putBoolean("st_isWallImage", true).putString("wallBackgroundImage", image.getPath()).commit();
        ReminderController engine = (ReminderController) Robolectric.setupService(Wp.class).onCreateEngine();
        Bitmap bitmap = new BitmapHolder(engine).bitmap;
        // what the system's attach leaves: a home-screen (not preview) engine, visible
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // the image loads on Glide's own threads
        for (int i = 0; i < 200 && bitmap.getPixel(0, 0) != Color.GREEN; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));

        // as Nli hands a notification to the running wallpaper
        SettingsManager.getInstance(context).setWpBundleChanged("{\"pack\":\"com.example.chat\",\"key\":\"k\",\"title\":\"Hi\"}", 10002);
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.chat", engine.currentPackage);
        assertEquals("com.example.chat", engine.wallpaperView.getTag());
        assertTrue(engine.viewShown);
    }
}
