/*
 * Eo2's reminder sound has played to its end: it is no longer playing.
 */
package com.zenravia.aoe.ui.v;

import android.media.MediaPlayer;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final Eo2 view;

    public PlayerCompletionListener(Eo2 view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        view.isPlaying = false;
    }
}
