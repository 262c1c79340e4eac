/*
 * Tools screen that links to companion apps and offers to add the app's quick settings tile. The
 * first three buttons are handled in onClick: two open store listings through openStoreListing,
 * and the tile button asks the system to add the tile on API 33 and later, or opens Ev on older
 * versions. The remaining four buttons each get a ToolButtonClickListener with their own index
 * from 0 to 3.
 */
package com.zenravia.aoe.ui;

import android.app.StatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenravia.aoe.R;
import com.zenravia.aoe.lock.tts;

import androidx.appcompat.app.AppCompatActivity;
import insets.InsetsListener;
import window.WindowUtils;
import androidx.core.view.ViewCompat;
import viewcompat.ViewTagMap;

import java.util.WeakHashMap;

public class SaTools extends AppCompatActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.sa_tools);

        LinearLayout container = findViewById(R.id.container);
        InsetsListener insetsListener = new InsetsListener(17);
        WeakHashMap viewMap = ViewTagMap.tags;
        ViewCompat.setOnApplyWindowInsetsListener(container, insetsListener);
        String title = getString(R.string.cat_tools);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        LinearLayout content = findViewById(R.id.expanded_layout);
        TextView extendTitle = findViewById(R.id.extend_title);
        TextView extendSubtitle = findViewById(R.id.extend_subtitle);
        LinearLayout quickSettingsHead = findViewById(R.id.quick_settings_head);
        LinearLayout quickSettingsCard = findViewById(R.id.quick_settings_card);
        Button getTile = findViewById(R.id.get_tile);
        Button getRemoteBuddy = findViewById(R.id.get_rb);
        Button getWear = findViewById(R.id.get_wear);
        getTile.setOnClickListener(this);
        getRemoteBuddy.setOnClickListener(this);
        getWear.setOnClickListener(this);
        // The tile button is only made visible on API 33 and later, where the system tile request
        // exists. On older versions it keeps its layout visibility, and onClick handles it by
        // opening Ev instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getTile.setVisibility(View.VISIBLE);

        ((Button) findViewById(R.id.get_peek)).setOnClickListener(new ToolButtonClickListener(this, 0));
        ((Button) findViewById(R.id.get_notiguy)).setOnClickListener(new ToolButtonClickListener(this, 1));
        ((Button) findViewById(R.id.get_ttn)).setOnClickListener(new ToolButtonClickListener(this, 2));
        ((Button) findViewById(R.id.get_lite)).setOnClickListener(new ToolButtonClickListener(this, 3));
    }

    /**
     * Skipped once the activity is destroyed. It first tries the store app's details scheme, with
     * flags that start the listing in its own task without history or a recents entry. If no app
     * handles that scheme, it retries with the web details address and similar flags, but this
     * time without excluding the task from recents.
     */
    public final void openStoreListing(String packageName) {
        if (!isDestroyed()) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
            goToMarket.addFlags(flags);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                goToMarket.addFlags(flags);
                startActivity(goToMarket);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_rb) {
            openStoreListing("com.zenravia.brightness");
        } else if (id == R.id.get_wear) {
            openStoreListing("com.zenravia.aoewear");
        } else if (id == R.id.get_tile) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later the system shows its own prompt to add the tile for the tts
                // service, using the app name and tile icon. The outcome is delivered to
                // TileAddResultCallback.
                StatusBarManager statusBarManager = getSystemService(StatusBarManager.class);
                statusBarManager.requestAddTileService(
                        new ComponentName(this, tts.class),
                        getString(R.string.app_name),
                        Icon.createWithResource(this, R.drawable.ic_tile),
                        getMainExecutor(),
                        new TileAddResultCallback(this)
                );
            } else {
                // Before API 33 there is no system request to add a tile, so Ev is opened with a
                // "quick_settings" extra whose value is an empty string.
                Intent getQsTile = new Intent(this, Ev.class);
                getQsTile.putExtra("quick_settings", "");
                startActivity(getQsTile);
            }
        }
    }
}
