/*
 * Shows a menu of category rows, each a tappable RelativeLayout with a description TextView under
 * its title. onCreate uses the launching intent's extras to choose which group of rows is visible
 * and what the toolbar title says, and it fills in the first texts. onResume reads one
 * "ChangesSaved_cat_*" boolean per category from the default shared preferences. For each category
 * it shows either the normal summary or a one-line not_saved warning in yellowDark. onClick maps
 * the tapped row's id to a category key and opens Sa with that key as the "cat" extra; the block,
 * apps list, contacts and preview rows open their own activities directly instead.
 */
package com.zenravia.aoe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravia.aoe.R;

import java.util.WeakHashMap;

import androidx.appcompat.app.AppCompatActivity;
import insets.InsetsListener;
import prefs.PrefsProvider;
import app.init.SettingsManager;
import window.WindowUtils;
import androidx.core.view.ViewCompat;
import viewcompat.ViewTagMap;

/**
 * Implements View.OnClickListener itself, so one onClick serves every row and tells them apart by
 * view id.
 */
public class SaCatLighting extends AppCompatActivity implements View.OnClickListener{
	public static final int		DEFAULT_STATE			= 0;
	/**
	 * Each description view is paired with the boolean under it; onResume sets the boolean from
	 * the matching ChangesSaved_cat_* preference and then styles the view from it.
	 */
	public TextView				notiDescription;
	public boolean				notiEnabled;
	public TextView				aodDescription;
	public boolean				aodEnabled;
	public TextView				chargeDescription;
	public boolean				chargeEnabled;
	public TextView				eventsDescription;
	public boolean				eventsEnabled;
	public TextView				callsDescription;
	public boolean				callsEnabled;
	public TextView				lightingDescription;
	public boolean				lightingEnabled;
	public TextView				widgetsDescription;
	public boolean				widgetsEnabled;
	/**
	 * Fetched again from PrefsProvider on every onResume.
	 */
	public SettingsManager			flagStore;

	@Override
	public final boolean onSupportNavigateUp() {
		// The toolbar's Up arrow acts exactly like the back key; returning true tells the action
		// bar the navigation was handled.
		this.onBackPressed();
		return true;
	}
	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(getWindow());
		// Lets the window lay out past the screen decorations, so the content receives system-bar
		// insets through the listener attached to container below.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.sa_cat_lighting);
		LinearLayout container = findViewById(R.id.container);
		WeakHashMap viewMap = ViewTagMap.map;
		ViewCompat.setOnApplyWindowInsetsListener(container, new InsetsListener(14));
		// This is the default title; it is replaced by the design string only when the intent
		// carries cat_style.
		String title = getString(R.string.edge_lighting);
		setSupportActionBar(findViewById(R.id.toolbar));
		getString(R.string.cat_lighting);
		getString(R.string.run);
		getString(R.string.app_restrice);
		getString(R.string.repeater);
		getString(R.string.delay);
		getString(R.string.mixer);
		getString(R.string.cat_widgets);
		getString(R.string.cat_appslist);
		getString(R.string.customize_contacts);
		getString(R.string.cat_block);
		// cat_app wins if both extras are present. With neither extra, the three groups keep the
		// visibility set in the layout and the title stays edge_lighting.
		if (getIntent().hasExtra("cat_app")) {
			findViewById(R.id.cat_app).setVisibility(View.VISIBLE);
			findViewById(R.id.cat_style1).setVisibility(View.GONE);
			findViewById(R.id.cat_style2).setVisibility(View.GONE);
		}
		else if (getIntent().hasExtra("cat_style")) {
			title = getString(R.string.design);
			findViewById(R.id.cat_app).setVisibility(View.GONE);
			findViewById(R.id.cat_style1).setVisibility(View.VISIBLE);
			findViewById(R.id.cat_style2).setVisibility(View.VISIBLE);
		}
		// setSupportActionBar has already run above; only after that can getSupportActionBar
		// return the toolbar instead of null.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();
		}
		LinearLayout lin1 = findViewById(R.id.expanded_layout);
		final TextView textView1 = findViewById(R.id.cat_lighting);
		final TextView textView2 = findViewById(R.id.cat_block);
		final TextView textView3 = findViewById(R.id.cat_widgets);
		final TextView textView4 = findViewById(R.id.cat_appslist);
		final TextView textView5 = findViewById(R.id.cat_contactlist);
		String clockLabel = getString(R.string.enable_clock);
		String widgetsLabel = getString(R.string.cat_widgets);
		// The widgets row title is built at runtime as the enable_clock string, " & ", then the
		// cat_widgets string, so it follows both translations.
		textView3.setText(clockLabel + " & " + widgetsLabel);
		notiDescription = findViewById(R.id.cat_noti_des);
		aodDescription = findViewById(R.id.cat_aod_des);
		chargeDescription = findViewById(R.id.cat_charge_des);
		eventsDescription = findViewById(R.id.cat_events_des);
		callsDescription = findViewById(R.id.cat_calls_des);
		lightingDescription = findViewById(R.id.cat_lighting_des);
		final TextView textView8 = findViewById(R.id.cat_block_des);
		widgetsDescription = findViewById(R.id.cat_widgets_des);
		final TextView textView9 = findViewById(R.id.cat_appslist_des);
		final TextView textView10 = findViewById(R.id.cat_contactlist_des);
		final TextView textView11 = findViewById(R.id.cat_events);
		final TextView textView12 = findViewById(R.id.cat_calls);
		final TextView textView13 = findViewById(R.id.cat_aod);
		final TextView textView14 = findViewById(R.id.cat_charge);
		final RelativeLayout relativeLayout1 = findViewById(R.id.cat_noti_r);
		final RelativeLayout relativeLayout2 = findViewById(R.id.cat_events_r);
		final RelativeLayout relativeLayout3 = findViewById(R.id.cat_calls_r);
		final RelativeLayout relativeLayout4 = findViewById(R.id.cat_aod_r);
		final RelativeLayout relativeLayout5 = findViewById(R.id.cat_charge_r);
		final RelativeLayout relativeLayout6 = findViewById(R.id.cat_lighting_r);
		final RelativeLayout relativeLayout7 = findViewById(R.id.cat_appslist_r);
		final RelativeLayout relativeLayout8 = findViewById(R.id.cat_contactlist_r);
		final RelativeLayout relativeLayout9 = findViewById(R.id.cat_block_r);
		final RelativeLayout relativeLayout10 = findViewById(R.id.cat_widgets_r);
		final RelativeLayout relativeLayout11 = findViewById(R.id.cat_preview_r);
		String repeaterLabel = getString(R.string.repeater);
		String delayLabel = getString(R.string.delay);
		String mixerLabel = getString(R.string.mixer);
		String ringtonesLabel = getString(R.string.ringtones);
		// These starting texts match the enabled branches in onResume, which always runs after
		// onCreate and rewrites them from the saved flags before the user sees them.
		aodDescription.setText(getString(R.string.run_mixednoty));
		// run_charge_full is a format string; the 1 fills its first argument.
		chargeDescription.setText(getString(R.string.run_charge_full, 1));
		notiDescription.setText(repeaterLabel + ", " + delayLabel + ", " + mixerLabel + ", " + ringtonesLabel);
		textView11.setText(getString(R.string.cat_events));
		textView12.setText(getString(R.string.calls_lighting));
		callsDescription.setText(getString(R.string.run_calls));
		eventsDescription.setText(", " + getString(R.string.music_lighting) + ", " + getString(R.string.wallpaper_lighting) + ", " + getString(R.string.headset_lighting) + ", " + getString(R.string.other_lighting_options));
		lightingDescription.setText(getString(R.string.cat_lighting_des));
		widgetsDescription.setText(getString(R.string.cat_widgets_des));
		textView8.setText(getString(R.string.cat_block_des));
		textView9.setText(getString(R.string.cat_appslist_des));
		textView10.setText(getString(R.string.cat_contactlist_des));
		// Each registered row hands its click to onClick below; a row missing from this list would
		// ignore taps.
		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);
		relativeLayout4.setOnClickListener(this);
		relativeLayout5.setOnClickListener(this);
		relativeLayout6.setOnClickListener(this);
		relativeLayout9.setOnClickListener(this);
		relativeLayout10.setOnClickListener(this);
		relativeLayout7.setOnClickListener(this);
		relativeLayout8.setOnClickListener(this);
		relativeLayout11.setOnClickListener(this);
		findViewById(R.id.cat_main_r).setOnClickListener(this);
		findViewById(R.id.cat_app_r).setOnClickListener(this);
	}
	@Override
	public void onClick(final View view) {
		// "none" is a marker value. Rows that start their own activity leave it unchanged, so the
		// shared Sa launch at the end is skipped for them.
		String str = "none";
		final int id = view.getId();
		if (id == R.id.cat_noti_r) {
			str = "cat_noti";
		}
		else if (id == R.id.cat_aod_r) {
			str = "cat_aod";
		}
		else if (id == R.id.cat_charge_r) {
			str = "cat_charge";
		}
		else if (id == R.id.cat_events_r) {
			str = "cat_events";
		}
		else if (id == R.id.cat_calls_r) {
			str = "cat_calls";
		}
		else if (id == R.id.cat_main_r) {
			str = "cat_main";
		}
		else if (id == R.id.cat_app_r) {
			str = "cat_app";
		}
		else if (id == R.id.cat_lighting_r) {
			str = "cat_lighting";
		}
		else if (id == R.id.cat_widgets_r) {
			str = "cat_widgets";
		}
		else if (id == R.id.cat_block_r) {
			// The block, apps list and contacts rows start their activities with no extras.
			startActivity(new Intent(this, Bl.class));
		}
		else if (id == R.id.cat_appslist_r) {
			startActivity(new Intent(this, Ac.class));
		}
		else if (id == R.id.cat_contactlist_r) {
			startActivity(new Intent(this, Bu.class));
		}
		else if (id == R.id.cat_preview_r) {
			// Preview opens Ma with an empty "preview" extra and "pkg" set to the literal string
			// "null", not to a null value.
			final Intent intent = new Intent(this, Ma.class);
			intent.putExtra("preview", "");
			intent.putExtra("pkg", "null");
			startActivity(intent);
		}
		// Every category row opens the same Sa activity; the "cat" extra tells it which section to
		// show, for example "cat_charge" for the charge row.
		if (!str.equals("none")) {
			final Intent intent = new Intent(this, Sa.class);
			intent.putExtra("cat", str);
			startActivity(intent);
		}
	}
	@Override
	public final void onAttachedToWindow() {}
	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see its extras. onCreate does not run
		// again, so the visible group and title chosen from the old extras stay as they were.
		setIntent(intent);
	}
	@Override
	public final void onResume() {
		super.onResume();
		flagStore = PrefsProvider.get(getApplicationContext());
		// Each flag defaults to true, so a category with no saved record shows its normal summary.
		// If one read throws, for example a ClassCastException from a non-boolean value, the catch
		// skips the rest; those flags keep their previous values, which are false on the first
		// resume because boolean fields start false, so they show the warning.
		try {
			notiEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_noti", true);
			aodEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_aod", true);
			chargeEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_charge", true);
			eventsEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_events", true);
			callsEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_calls", true);
			lightingEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_lighting", true);
			widgetsEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ChangesSaved_cat_widgets", true);
		}
		catch (final Exception ignored) {}
		flagStore.getBoolean("p_new", false);
		// Unsaved state: one line, the not_saved text, yellowDark colour. The saved state restores
		// two lines, the summary set in onCreate and secondary_text colour. Each category repeats
		// this pair, so a text change must be made both here and in onCreate.
		if (!notiEnabled) {
			notiDescription.setLines(1);
			notiDescription.setText(getString(R.string.not_saved));
			notiDescription.setTextColor(getColor(R.color.yellowDark));
		}
		else {
			notiDescription.setLines(2);
			String repeaterLabel = getString(R.string.repeater);
			final String delayLabel = getString(R.string.delay);
			final String mixerLabel = getString(R.string.mixer);
			final String ringtonesLabel = getString(R.string.ringtones);
			notiDescription.setText(repeaterLabel + ", " + delayLabel + ", " + mixerLabel + ", " + ringtonesLabel);
			notiDescription.setTextColor(getColor(R.color.secondary_text));
		}
		// Same pattern for events; the saved summary is the same concatenation used in onCreate.
		if (!eventsEnabled) {
			eventsDescription.setLines(1);
			eventsDescription.setText(getString(R.string.not_saved));
			eventsDescription.setTextColor(getColor(R.color.yellowDark));
		}
		else {
			eventsDescription.setLines(2);
			eventsDescription.setText(", " + getString(R.string.music_lighting) + ", " + getString(R.string.wallpaper_lighting) + ", " + getString(R.string.headset_lighting) + ", " + getString(R.string.other_lighting_options));
			eventsDescription.setTextColor(getColor(R.color.secondary_text));
		}
		// Same pattern for calls, using run_calls as the saved summary.
		if (!callsEnabled) {
			callsDescription.setLines(1);
			callsDescription.setText(getString(R.string.not_saved));
			callsDescription.setTextColor(getColor(R.color.yellowDark));
		}
		else {
			callsDescription.setLines(2);
			callsDescription.setText(getString(R.string.run_calls));
			callsDescription.setTextColor(getColor(R.color.secondary_text));
		}
		// Same pattern for the aod row, whose saved summary is run_mixednoty.
		if (!aodEnabled) {
			aodDescription.setLines(1);
			aodDescription.setText(getString(R.string.not_saved));
			aodDescription.setTextColor(getColor(R.color.yellowDark));
		}
		else {
			aodDescription.setLines(2);
			aodDescription.setText(getString(R.string.run_mixednoty));
			aodDescription.setTextColor(getColor(R.color.secondary_text));
		}
		// Same pattern for charge; the format argument 1 must match the one used in onCreate.
		if (!chargeEnabled) {
			chargeDescription.setLines(1);
			chargeDescription.setText(getString(R.string.not_saved));
			chargeDescription.setTextColor(getColor(R.color.yellowDark));
		}
		else {
			chargeDescription.setLines(2);
			chargeDescription.setText(getString(R.string.run_charge_full, 1));
			chargeDescription.setTextColor(getColor(R.color.secondary_text));
		}
		// Same pattern for the lighting row.
		if (!lightingEnabled) {
			lightingDescription.setLines(1);
			lightingDescription.setText(getString(R.string.not_saved));
			lightingDescription.setTextColor(getColor(R.color.yellowDark));
		}
		else {
			lightingDescription.setLines(2);
			lightingDescription.setText(getString(R.string.cat_lighting_des));
			lightingDescription.setTextColor(getColor(R.color.secondary_text));
		}
		// Same pattern for widgets; this is the last category checked.
		if (!widgetsEnabled) {
			widgetsDescription.setLines(1);
			widgetsDescription.setText(getString(R.string.not_saved));
			widgetsDescription.setTextColor(getColor(R.color.yellowDark));
		}
		else {
			widgetsDescription.setLines(2);
			widgetsDescription.setText(getString(R.string.cat_widgets_des));
			widgetsDescription.setTextColor(getColor(R.color.secondary_text));
		}
	}
}
