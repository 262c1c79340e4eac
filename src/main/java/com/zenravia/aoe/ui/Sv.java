/*
 * Hosts a reminder sound picker for one preference key prefix: it resolves the current sound,
 * previews it through a MediaPlayer and stores a newly picked ringtone URI. onResume resolves
 * soundPath through a fallback chain of preferences and then builds a fresh player. onPause and
 * onDestroy tear that player down, so a player exists only while the activity is resumed. The
 * system ringtone picker returns through onActivityResult, which saves the URI at once and keeps
 * read access to it. The save button either closes the screen or, when passwordEnabled is false
 * and a ringtone was picked, opens SaPur.
 */
package com.zenravia.aoe.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import callbacks.IndexedRunnable;
import androidx.core.view.ViewCompat;
import insets.InsetsListener;
import prefs.PrefsProvider;
import app.init.SettingsManager;
import store.PrefsEditor;
import window.WindowUtils;

import com.zenravia.aoe.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own click and seek bar listener, so onClick tells the three buttons apart by view
 * id.
 */
public class Sv extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    
    public SettingsManager preferences;
    public boolean passwordEnabled;
    public CheckBox soundModeCheckBox;
    public ToggleButton soundPlayButton;
    public ImageView soundIcon;
    public TextView soundNameView;
    public TextView soundTimeView;
    public TextView soundStartView;
    public SeekBar soundTimeSeekBar;
    public ImageButton chooseButton;
    public ImageButton cancelButton;
    public ImageButton saveButton;
    /**
     * Stays null when the intent has no "prefex" extra, and string concatenation then builds keys
     * such as "null_soundPath".
     */
    public String prefix;
    public String soundPath;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against posting progressRunnable twice; only stopProgressUpdates resets it.
     */
    public boolean progressPosting = false;
    public MediaPlayer mediaPlayer;
    /**
     * Set on the first successful picker result and never cleared, so it also decides which path
     * the save button takes.
     */
    public boolean ringtonePicked;
    public boolean hasPrefix;
    /**
     * These are static, so the values are shared by every Sv instance; updateTimeViews formats
     * soundTimeMillis and soundStartMillis.
     */
    public static int soundTimeMillis;
    public static int maxSoundMillis;
    public static int soundStartMillis;

    public final IndexedRunnable progressRunnable = new IndexedRunnable(7, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setupWindow(getWindow());
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        );

        setContentView(R.layout.sv);

        final RelativeLayout content = findViewById(R.id.container);

        ViewCompat.setOnApplyWindowInsetsListener(content, new InsetsListener(20));

        // hasPrefix is recorded separately because prefix alone cannot tell an absent extra from
        // one whose value is null.
        hasPrefix = getIntent().hasExtra("prefex");
        if (getIntent().hasExtra("prefex")) {
            prefix = getIntent().getStringExtra("prefex");
        }

        soundModeCheckBox = findViewById(R.id.reminder_sound_mode);
        soundIcon = findViewById(R.id.sound_icon);
        soundNameView = findViewById(R.id.sound_name);
        soundStartView = findViewById(R.id.sound_start);
        soundTimeView = findViewById(R.id.sound_time);
        soundTimeSeekBar = findViewById(R.id.soundTimeSeekBar);
        soundPlayButton = findViewById(R.id.sound_play);

        chooseButton = findViewById(R.id.choose);
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);

        soundPlayButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        soundTimeSeekBar.setOnSeekBarChangeListener(this);
        soundModeCheckBox.setOnCheckedChangeListener(new SoundModeCheckListener(this));
        // This replaces the listener set on soundPlayButton earlier, so clicks on that button
        // reach SoundClickListener and not onClick.
        soundPlayButton.setOnClickListener(new SoundClickListener(this, 1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Fetched again on every resume, so any changes made while paused are read here.
        preferences = PrefsProvider.get(this.getApplicationContext());

        preferences.getBoolean("p_new", false);
        this.passwordEnabled = preferences.getBoolean("pw_new", false);

        String content_Uri = preferences.getString("reminder_soundPath", "0");
        // The prefix key falls back to the shared reminder key, and that falls back to "0": with
        // neither key stored, soundPath becomes "0" and the bundled beep is used.
        soundPath = preferences.getString(prefix + "_soundPath", content_Uri);
        boolean modeState = preferences.getBoolean("reminder_follow_ringmode", false);
        // The follow-ringmode flag resolves the same way, with the prefix key overriding the
        // shared reminder value.
        modeState = preferences.getBoolean(prefix + "_follow_ringmode", modeState);
        soundModeCheckBox.setChecked(modeState);
        soundIcon.setImageResource(R.drawable.ic_music);

        // Needed on every resume, since onPause has already released the previous player.
        preparePlayer();
    }

    /**
     * Always starts from a new MediaPlayer, releasing any old one first so two players never exist
     * at once.
     */
    public final void preparePlayer() {
        if (mediaPlayer != null) {
            releasePlayer();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this));
        try {
            // "0" selects the bundled beep sound
            if ("0".equals(soundPath)) {
                AssetFileDescriptor resource = getResources().openRawResourceFd(R.raw.beep);
                if (resource != null) {
                    // The descriptor can be closed once setDataSource has returned, so the
                    // resource is not held for the player's lifetime.
                    mediaPlayer.setDataSource(resource.getFileDescriptor(), resource.getStartOffset(), resource.getLength());
                    resource.close();
                }
            } else {
                mediaPlayer.setDataSource(this, Uri.parse(soundPath));
            }
            mediaPlayer.setLooping(false);
            // Returns at once; playback readiness arrives later through PlaybackPreparedListener.
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            // On failure the new player stays allocated but unprepared, and releasePlayer still
            // cleans it up later.
            ex.printStackTrace();
        }
    }

    public final void releasePlayer() {
        // Progress callbacks are cancelled first, so progressRunnable never runs against a
        // released player.
        stopProgressUpdates();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException ignored) {}
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onPause() {
        // The icon is cleared on pause and set again in onResume.
        soundIcon.setImageBitmap(null);
        releasePlayer();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public final void updateTimeViews() {
        // Formats milliseconds as mm:ss, for example 125000 gives 2 minutes and 125 - 120 = 5
        // seconds, shown as "02:05".
        soundTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d", Sv.soundTimeMillis / 60000,
                Sv.soundTimeMillis / 1000 - TimeUnit.MINUTES.toSeconds(Sv.soundTimeMillis / 60000)));
        soundStartView.setText(String.format(Locale.getDefault(), "%02d:%02d", Sv.soundStartMillis / 60000,
                Sv.soundStartMillis / 1000 - TimeUnit.MINUTES.toSeconds(Sv.soundStartMillis / 60000)));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped completely, and super is not called for them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // Code 11 only turns on passwordEnabled for this instance; the preference is
                    // not rewritten here.
                    passwordEnabled = true;
                    break;
                case 222:
                    if (data != null) {
                        try {
                            ringtonePicked = true;
                            Uri soundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            String contentUrl;
                            if (soundUri != null) {
                                contentUrl = soundUri.toString();
                                soundPath = contentUrl;

                                // Saved as soon as the user picks, so the choice persists even if
                                // save is never pressed.
                                PrefsEditor editor = PrefsProvider.get(this).createValues();
                                ((ContentValues) editor.values).put(prefix + "_soundPath", soundPath);
                                editor.save();
                                preparePlayer();

                                // Only the read and write grant bits from the result intent are
                                // kept when asking for persistable access to the URI.
                                final int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                ContentResolver resolver = getContentResolver();
                                resolver.takePersistableUriPermission(soundUri, flags);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose) {
            try {
                Intent intentPick = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Notification-type sounds are listed, and the null existing URI means nothing is
                // preselected.
                intentPick.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intentPick.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.choose));
                intentPick.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                startActivityForResult(intentPick, 222);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.cancel) {
            onBackPressed();
        } else if (id == R.id.save) {
            // When passwordEnabled is true, the prefix key is rewritten only for a real prefix and
            // an actual pick, and the screen then closes either way.
            if (passwordEnabled) {
                if (hasPrefix && ringtonePicked) {
                    PrefsEditor editor = PrefsProvider.get(this).createValues();
                    ((ContentValues) editor.values).put(prefix + "_soundPath", soundPath);
                    editor.save();
                }
                onBackPressed();
            } else {
                // When passwordEnabled is false, a picked ringtone sends the user to SaPur instead
                // of closing; without a pick the screen just closes.
                if (ringtonePicked) {
                    Intent intent = new Intent(this, SaPur.class);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            try {
                // The seek bar progress is passed as a position in milliseconds.
                mediaPlayer.seekTo(seekBar.getProgress());
                // Progress updates restart only while playing and not already posted, so repeated
                // drags do not queue duplicate runnables.
                if (mediaPlayer.isPlaying() && !progressPosting) {
                    progressPosting = true;
                    handler.post(progressRunnable);
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clears the flag along with the pending callback, so the next seek can post progressRunnable
     * again.
     */
    public final void stopProgressUpdates() {
        progressPosting = false;
        handler.removeCallbacks(progressRunnable);
    }
}
