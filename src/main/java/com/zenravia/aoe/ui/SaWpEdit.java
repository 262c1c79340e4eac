/*
 * An activity that edits one animated wallpaper, named by the "name" intent extra: it previews the
 * wallpaper, sets a color or image background, opens edge settings, resets values, and applies the
 * wallpaper as the live wallpaper. onCreate wires the buttons and reads the name. onResume loads
 * the key, animation file and color from MMKV keys suffixed with that name, then builds the
 * preview. updatePreview replaces the ThemedClockView each time instead of updating it, and
 * onPause releases it. The "color0_or_image1"+name flag (0 for color, 1 for image) is shared by
 * the click handlers and the preview.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.glow.ThemedClockView;

public class SaWpEdit extends AppCompatActivity implements View.OnClickListener, colorpicker.ColorPickerListener {
	public static final int defaultValue = 0;
    /**
     * All three values are set per wallpaper: the name in onCreate, the other two in onResume.
     */
    public String wallpaperKey, wallpaperName, lottieFile;
	public ThemedClockView previewView;
	public RelativeLayout previewContainer;
	/**
	 * A stored value of 0 means no custom color, which onResume treats as "use the default".
	 */
	public int color;
	public final MMKV prefs = MMKV.defaultMMKV();
	public SaWpEdit() {
	}

					
	public final void updatePreview() {
		// Frees the old preview's resources before a new one replaces it.
		if (previewView != null) previewView.release();
		// Removes any view that still has the preview id, so the container holds at most one
		// preview. On the first call nothing is found.
		if (findViewById(R.id.foreground_setting) != null &&
			((ViewGroup) findViewById(R.id.foreground_setting).getParent()) != null)
			((ViewGroup) findViewById(R.id.foreground_setting).getParent()).removeView(findViewById(R.id.foreground_setting));
		previewView = new ThemedClockView(this, wallpaperName, lottieFile, wallpaperKey, false);
	    previewView.setId(R.id.foreground_setting);
		// In image mode (flag 1) the image is taken from "AwL_image", a key with no name suffix.
		// In color mode null is passed, so only the color applies.
		previewView.setWallpaperColor(color, prefs.getInt("color0_or_image1"+wallpaperName, 0) == 1 ? prefs.getString("AwL_image", null) : null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Index 0 places the preview behind the container's other children.
		previewContainer.addView(previewView, 0, lp);
	}
	
	@Override 
	public final void applyColorToItem(int state, int value, String id) {
		// State 1 matches the state this activity passes to ColorPickerDialog.newInstance, and
		// other states are ignored. Picking a color stores it, switches the wallpaper back to
		// color mode and rebuilds the preview.
		if (state == 1) {
			prefs.putInt("AwL_color_"+wallpaperName, value);
			prefs.putInt("color0_or_image1"+wallpaperName, 0);
			color = value;
			updatePreview();
		} 
	}
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    if (resultCode == Activity.RESULT_OK) {
	        // Only request 11 with RESULT_OK is handled. It sets the shared "p_new" flag, which
	        // SaWear reads into hasNewSettings.
	        if (requestCode == 11) {
				prefs.putBoolean("p_new", true);
				prefs.getBoolean("pw_new", false);
				getApplicationContext();
				v4.EventCenter.getInstance();
				z4.Tracker.update();
				getApplicationContext();
				v4.EventCenter.getInstance();
				z4.Tracker.update();
				getApplicationContext();
				v4.EventCenter.getInstance();
				z4.Tracker.update();
				getApplicationContext();
				v4.EventCenter.getInstance();
				z4.Tracker.update();
	        }
	    }
	}


	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.wp_color) {
			// Color mode is stored before the dialog opens, so it stays set even if the user
			// cancels.
			prefs.putInt("color0_or_image1"+wallpaperName, 0);
			DialogFragment d2 = colorpicker.ColorPickerDialog.newInstance(wallpaperName, 1, getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel), color, false);
        	d2.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            // Showing the dialog is skipped once the activity is destroyed.
            if (!isDestroyed()) 
				d2.show(getFragmentManager(), "1");
        } else if (i == R.id.wp_edge) {
        	Intent edit = new Intent(SaWpEdit.this, As.class);
	        edit.putExtra("name", getString(R.string.cat_aw));
	   	 	edit.putExtra("pkg", wallpaperName);
	    	edit.putExtra("AnimatedWallpaper", true);
	    	startActivity(edit);
        } else if (i == R.id.wp_image) {
			// Image mode is stored before the picker starts, and the next onResume reads it when
			// it rebuilds the preview.
			prefs.putInt("color0_or_image1"+wallpaperName, 1);
        	Intent i2 = new Intent(this, Ev.class);
	    	i2.putExtra("picker", "1");
			i2.putExtra("awl", "1");
			startActivity(i2);
    	} else if (i == R.id.wp_reset) {
        	AlertDialog.Builder ab = new AlertDialog.Builder(new android.view.ContextThemeWrapper(SaWpEdit.this, R.style.AlertDialogCustom));
	        ab.setTitle(getString(R.string.reset));
	        ab.setMessage(getString(R.string.areyousure));
			// A non-cancelable dialog forces a choice. Only the positive button acts, through
			// ResetClickListener.
			ab.setCancelable(false);
	        ab.setPositiveButton(getString(R.string.yes), new ResetClickListener(this, 2));
		    ab.setNegativeButton(getString(R.string.no), (d, _id) -> {
		    });
    	    Dialog n = ab.create();	
            n.setOnShowListener(i2 -> {

    		});
	        // Skips showing the dialog while the activity is finishing.
	        if (!isFinishing()) n.show();
	    } else if (i == R.id.wp_use) {
			prefs.getBoolean("pw_new", false);
			try {
                WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
                WallpaperInfo wpi = wpm.getWallpaperInfo();
				// The name is stored before the check, so both branches record the chosen
				// wallpaper.
				prefs.putString("AwL_name", wallpaperName);
				// True only when the current live wallpaper's service is this app's Awl. A static
				// wallpaper has null info and gives false.
				boolean runinwp = wpi != null && wpi.getServiceName().equals("com.zenravia.aoe.wallpapers.Awl");
				if (!runinwp) {	
                	ComponentName cn = new ComponentName(getPackageName(), "com.zenravia.aoe.wallpapers.Awl");
                	// Opens the system live-wallpaper chooser preselected on Awl, kept out of
                	// recents and out of the back stack.
                	Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
					intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
							Intent.FLAG_ACTIVITY_NO_HISTORY);
                	startActivity(intent);
				} else {
					getApplicationContext();
					v4.EventCenter.getInstance();
					z4.Tracker.update();
					// Awl is already running, so the stored name is enough and the user only gets
					// a confirmation.
					Toast.makeText(SaWpEdit.this, getString(R.string.saved), Toast.LENGTH_LONG).show();
				}
                
            } catch (Exception e) {
		    	// Any exception, such as no activity handling the chooser intent, ends up at this
		    	// message.
		    	Toast.makeText(getApplicationContext(), "your device does not support wallpapers", Toast.LENGTH_LONG).show();
		    }

		}
    }

	
	@Override 
	public final void onPause() {
		// The preview is released whenever the activity leaves the foreground, and onResume builds
		// a fresh one.
		if (previewView != null) previewView.release();
		super.onPause();
	}	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window.WindowUtils.setupWindow(getWindow());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.wp_item_edit);
		RelativeLayout root = findViewById(R.id.frame);
		androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(root, new insets.InsetsListener(26));
		previewContainer = findViewById(R.id.wp_container);
	    Button apply = findViewById(R.id.wp_use);
		LinearLayout scolor = findViewById(R.id.wp_color);
		LinearLayout edge = findViewById(R.id.wp_edge);
		LinearLayout reset = findViewById(R.id.wp_reset);
		LinearLayout image = findViewById(R.id.wp_image);
		
		apply.setOnClickListener(this);
		scolor.setOnClickListener(this);
		edge.setOnClickListener(this);
		reset.setOnClickListener(this);
		image.setOnClickListener(this);
		
		// Read only once. If it is null, string concatenation makes the keys end in "null".
		wallpaperName = getIntent().getStringExtra("name");
	}

	@Override
	public final void onResume() {
		super.onResume();
		prefs.getBoolean("userCanPee", true);
		prefs.getBoolean("pw_new", false);
		wallpaperKey = prefs.getString("AwL_key_"+wallpaperName, "");
		lottieFile = prefs.getString("AwL_lottieFile_"+wallpaperName, "https://assets9.lottiefiles.com/packages/lf20_CZxV6q.json");
		color = prefs.getInt("AwL_color_"+wallpaperName, 0);
		// Falls back to the name+"_default" key. For example, with no saved custom color the
		// default is used, and if that is also missing the color stays 0.
		if (color == 0) {
			 color = prefs.getInt("AwL_color_"+wallpaperName+"_default", 0);
		}
		// The preview is rebuilt on every resume, so it shows changes made in screens opened from
		// here.
		updatePreview();
	}
}
