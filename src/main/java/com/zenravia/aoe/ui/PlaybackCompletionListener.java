/*
 * Called when Sv's sound has played to its end: progress updates stop and the bar, the time
 * labels and the play toggle return to the start.
 */
package com.zenravia.aoe.ui;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final Sv sv;

    public PlaybackCompletionListener(Sv sv) {
        this.sv = sv;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sv.stopProgressUpdates();
        Sv.soundStartMillis = 0;
        sv.soundTimeSeekBar.setProgress(0);
        sv.updateTimeViews();
        sv.soundPlayButton.setChecked(false);
    }
}
