/*
 * Sv's play toggle: starts the prepared sound and its progress updates, or pauses it.
 */
package com.zenravia.aoe.ui;

import android.view.View;

public final class SoundClickListener implements View.OnClickListener {
    public final Sv sv;
    public final int kind;

    public SoundClickListener(Sv sv, int kind) {
        this.sv = sv;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Without a prepared player, the tap is ignored.
        if (sv.mediaPlayer == null) {
            return;
        }
        try {
            // The button follows the player: a playing sound is paused and its progress updates
            // stop; otherwise playback starts.
            if (sv.mediaPlayer.isPlaying()) {
                sv.mediaPlayer.pause();
                sv.stopProgressUpdates();
                sv.soundPlayButton.setChecked(false);
            } else {
                sv.mediaPlayer.start();
                sv.soundPlayButton.setChecked(true);
                // progressPosting keeps the progress runnable from being posted a second time
                // while an update loop is already running.
                if (!sv.progressPosting) {
                    sv.progressPosting = true;
                    sv.handler.post(sv.progressRunnable);
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }
}
