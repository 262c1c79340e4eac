/*
 * Called when Sv's player is ready: the sound's length sets the seek bar range and the time
 * labels, and the sound's name is shown (the bundled beep for "0", else the ringtone's title).
 */
package com.zenravia.aoe.ui;

import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zenravia.aoe.R;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Sv sv;

    public PlaybackPreparedListener(Sv sv) {
        this.sv = sv;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Sv.maxSoundMillis = mp.getDuration();
        Sv.soundTimeMillis = Sv.maxSoundMillis;
        Sv.soundStartMillis = 0;
        sv.soundTimeSeekBar.setMax(Sv.maxSoundMillis);
        sv.soundTimeSeekBar.setProgress(0);
        sv.updateTimeViews();
        String name = sv.getString(R.string.beep);
        if (!"0".equals(sv.soundPath)) {
            Ringtone ringtone = RingtoneManager.getRingtone(sv, Uri.parse(sv.soundPath));
            name = ringtone != null ? ringtone.getTitle(sv) : Uri.parse(sv.soundPath).getLastPathSegment();
        }
        sv.soundNameView.setText(name);
    }
}
