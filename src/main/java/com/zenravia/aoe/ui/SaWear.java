/*
 * An activity that opens in one of two modes, chosen from the launch intent: a wear screen with an
 * on/off switch, or a notification-list widget screen that offers to pin the widget. onCreate
 * picks the mode from a "noti_widget" extra or a nonzero widget id, then shows or hides the
 * matching cards. onClick either queues a listing task on the activity's single-thread executor or
 * asks the launcher to pin NotiWidgetProvider. onDestroy shuts that executor down.
 */
package com.zenravia.aoe.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.R;
import com.zenravia.aoe.widgets.NotiWidgetProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaWear extends AppCompatActivity implements View.OnClickListener {
	public static final int defaultValue = 0;
	/**
	 * Read from the shared "p_new" flag in onCreate and false until then.
	 */
	public boolean hasNewSettings;
	public final MMKV settingsStore = MMKV.defaultMMKV();
    /**
     * Runs queued tasks one at a time, in order, off the main thread, and is shut down in
     * onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SaWear() {
		hasNewSettings = false;
	}

	@Override
	public final boolean onSupportNavigateUp() {
		// Up navigation acts the same as the back button.
		onBackPressed();
		return true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window.WindowUtils.setupWindow(getWindow());
		// Lets the window draw under the system bars; the insets listener set on the scroll
		// container handles the overlap.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.sa_wear);
		ScrollView root0 = findViewById(R.id.scroll_container);
		LinearLayout root = findViewById(R.id.container);
		androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(root0, new insets.InsetsListener(25));
		String title = getString(R.string.aoe_wear);
		// INVALID_APPWIDGET_ID is 0, so this test is true for any real widget id. For example, a
		// launch from widget id 42 clears the title, and so does the "noti_widget" extra alone.
		if (getIntent().hasExtra("noti_widget") || getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) != 0) {
			title = "";
		}
		// Holds the same text for the expanded header, which is set below.
		String title0 = title;
		setSupportActionBar(findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();
		}
		LinearLayout expandl = findViewById(R.id.expanded_layout);
		TextView extendtv = findViewById(R.id.extend_title);
		TextView extendst = findViewById(R.id.extend_subtitle);
		extendtv.setText(title0);
		extendst.setText(getString(R.string.aoe_apps));
		MMKV settingsPref = settingsStore;
		hasNewSettings = settingsPref.getBoolean("p_new", false);
		LinearLayout getNotiListWidget = findViewById(R.id.widget_noti_card);
		LinearLayout noticard = findViewById(R.id.setting_noti);
		LinearLayout wearcard = findViewById(R.id.setting_wear);
		ImageView board = findViewById(R.id.expanded_board);
		Button getHomeNotiList = findViewById(R.id.get_homenotilist);
		Bundle extras = getIntent().getExtras();
		// Stays 0 when the intent has no extras, which counts as a non-widget launch.
		int appWidgetId = 0;
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
    			AppWidgetManager.INVALID_APPWIDGET_ID);

		}
		int id = appWidgetId;
		// This is the same test as the title check, so wear mode runs only when both widget
		// markers are absent.
		if (!getIntent().hasExtra("noti_widget") && id == 0) {
			board.setImageResource(R.drawable.wear);
			SwitchCompat notify = findViewById(R.id.enable_wear);
			// The switch starts from the stored "isWear" value, which defaults to off.
			notify.setChecked(settingsPref.getBoolean("isWear", false));
			notify.setOnCheckedChangeListener(new WearSwitchListener(this, notify));
		} else {
			board.setImageResource(R.drawable.notilist);
			board.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Widget mode hides the expanded header and the wear card and shows the notification
			// card.
			expandl.setVisibility(View.GONE);
			wearcard.setVisibility(View.GONE);
			noticard.setVisibility(View.VISIBLE);
		}
		// The listeners are attached in both modes, even to views that the current mode hides.
		Button wear = findViewById(R.id.get_wear);
		wear.setOnClickListener(this);
		getNotiListWidget.setOnClickListener(this);
		getHomeNotiList.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.get_wear) {
            Context context = getApplicationContext(); 
            Runnable task = new androidx.fragment.app.WearListingTask(SaWear.this, context, SaWear.this, 1);
            // Submitting the task to the executor keeps the listing work off the main thread, and
            // repeated taps run one after another.
            executor.execute(task);
		} else if (i == R.id.widget_noti_card || i == R.id.get_homenotilist) {
			AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(SaWear.this);
			ComponentName myProvider = new ComponentName(SaWear.this, NotiWidgetProvider.class);
				if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                    Intent pinnedWidgetCallbackIntent = new Intent(SaWear.this, NotiWidgetProvider.class);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. From
                    // Android 12 a mutability flag is required, and it is mutable so the system
                    // can add the new widget id to the callback.
                    PendingIntent successCallback = PendingIntent.getBroadcast(SaWear.this, 0,
                        pinnedWidgetCallbackIntent, 
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 
						PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        // If the user confirms, the launcher broadcasts the callback to
                        // NotiWidgetProvider.
                        mAppWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
                    } catch (Exception e) {
                        // Any failure of the pin request falls back to telling the user to add the
                        // widget by hand.
                        Toast.makeText(SaWear.this, "Add it from home screen widgets", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SaWear.this, "Not Supported, Add it from home screen widgets", Toast.LENGTH_LONG).show();
                }
		}
	}
	
	@Override
    public final void onDestroy() {
        // The isShutdown check makes a repeated call harmless; already queued tasks may still
        // finish.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        super.onDestroy();
    }
}
