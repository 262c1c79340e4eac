package com.zenravia.aoe;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

import com.zenravia.aoe.notifications.Nli;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on the Robolectric host (README): creates the manifest's Application, launches the
 * launcher activity (or -Dactivity=ui.Name with -Dextras=key=value,...), brings it to resumed, prints its
 * visible views and writes target/start-N.png; -Dclicks=id,id,... clicks views by id name in order and shows
 * the activity then in front (id=text types the text into that view instead, back presses the back key; a
 * click that opens the system's live-wallpaper chooser shows the chosen wallpaper's frame). -Dprefs=key=value,...
 * are written to the settings store first (a value may hold commas, as list settings do: a comma followed by
 * key= starts the next pair).
 * -Dnotify=package|title|text (with -Dscreen=off: the screen off) binds the notification listener as the system does and hands it that notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Written by the purchase and trial path alone: no start option sets them. */
    private static final java.util.Set<String> PURCHASE_KEYS = java.util.Set.of(
            "p_new", "pw_new", "recevied_new", "premium_acknowledge_new", "isLifetime", "userCanPee");

    private int shots;

    @Test
    public void start() throws Exception {
        // a phone's system starts the manifest's providers with the app; Robolectric only when one is asked for
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.zenravia.aoe.androidx-startup").close();
        // loaders (Ac's apps, SaWp's wallpapers) finish their background load before their screen is shown
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a comma starts the next pair only where key= follows it, so a list setting's value keeps its commas
        for (String pair : list("prefs", ",(?=[^,=]+=)")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                System.out.println("-Dprefs: " + pair + " is not key=value, left out");
                continue;
            }
            if (PURCHASE_KEYS.contains(kv[0])) {
                System.out.println("-Dprefs: " + kv[0] + " is set by a purchase only");
                continue;
            }
            Object value = kv[1].equals("true") || kv[1].equals("false") ? (Object) Boolean.valueOf(kv[1])
                    : kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1];
            put(kv[0], value);
        }
        String note = System.getProperty("notify", "");
        if (!note.isEmpty()) {
            String[] parts = note.split("\\|", 3);
            if ("off".equals(System.getProperty("screen"))) {
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsInteractive(false);
            }
            Nli nli = notify(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("== Nli: " + parts[0] + (nli.overlayView != null && nli.overlayView.isAttachedToWindow()
                    ? ", edge lighting shown" : "") + (started != null ? ", started " + started.getComponent().getShortClassName() : ""));
            if (started != null) {
                // Ma's emoji rain animates without end: frames wait for the clock, which then runs one second of them
                ShadowChoreographer.setPaused(true);
                Activity ma = launch(started);
                for (int frame = 0; frame < 60; frame++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                show(ma);
            }
            return;
        }
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.startsWith(".") || !name.contains(".") || name.startsWith("ui.") ? "com.zenravia.aoe." + name.replaceFirst("^\\.", "") : name);
        }
        for (String pair : list("extras", ",")) {
            String[] kv = pair.split("=", 2);
            intent.putExtra(kv[0], kv[1]);
        }
        Activity front = launch(intent);
        show(front);
        ArrayDeque<Activity> beneath = new ArrayDeque<>();
        for (String click : list("clicks", ",")) {
            String id = click.split("=", 2)[0];
            int res = front.getResources().getIdentifier(id, "id", front.getPackageName());
            View view = res == 0 ? null : front.findViewById(res);
            boolean back = view == null && click.equals("back"); // the system's back key
            System.out.println("\n== click " + click + (view == null && !back ? ": no such view" : ""));
            if (back) front.onBackPressed();
            else if (view == null) continue;
            else if (click.contains("=")) ((TextView) view).setText(click.substring(id.length() + 1));
            else view.performClick();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(next.getAction())) {
                showWallpaper(next.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName.class));
                continue;
            }
            if (next != null && next.getComponent() != null) {
                beneath.push(front);
                front = launch(next);
            } else if (front.isFinishing() && !beneath.isEmpty()) {
                front = beneath.pop(); // a screen that closes (back) shows the one beneath it
            }
            show(front);
        }
    }

    /** Binds Nli as the system does once notification access is granted, and hands it a notification. */
    private static Nli notify(String pkg, String title, String text) throws Exception {
        Nli nli = NliTest.bindNli();
        NliTest.post(nli, pkg, title, text, 0);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // Ma starts 200-1400 ms later
        return nli;
    }

    /** Writes one setting as a settings screen does. */
    private static void put(String key, Object value) {
        store.PrefsEditor editor = prefs.PrefsProvider.get(RuntimeEnvironment.getApplication()).createValues();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    private static String[] list(String property, String separator) {
        String value = System.getProperty(property, "");
        return value.isEmpty() ? new String[0] : value.split(separator);
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // an activity that hands on at once (the hub sending a new user to the intro) shows what it started
        if (activity.isFinishing() && next != null && next.getComponent() != null) {
            System.out.println(type.getSimpleName() + " started " + next.getComponent().getShortClassName());
            return launch(next);
        }
        return activity;
    }

    /** As the chooser previews it: the wallpaper's engine, shown, draws one second of frames on a screen-sized surface. */
    private void showWallpaper(ComponentName wallpaper) throws Exception {
        System.out.println("== wallpaper " + wallpaper.getClassName());
        WallpaperService.Engine engine = Robolectric.setupService(Class.forName(wallpaper.getClassName())
                .asSubclass(WallpaperService.class)).onCreateEngine();
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = new WallpaperTest.BitmapHolder(engine, screen.widthPixels, screen.heightPixels).bitmap;
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        for (int frame = 0; frame < 60; frame++) {
            Thread.sleep(10); // an animation loads on Lottie's own thread
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        writePng(bitmap);
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        writePng(bitmap);
    }

    private void writePng(Bitmap bitmap) throws Exception {
        File png = new File("target/start-" + (++shots) + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(window: " + png.getAbsolutePath() + ")");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof Checkable)
            line.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
        System.out.println(line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
