/*
 * Eo2's reminder sound is ready: it starts, and Eo2 marks it playing so reset2 stops it.
 */
package com.zenravia.aoe.ui.v;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Eo2 view;

    public PlayerPreparedListener(Eo2 view) {
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        view.isPlaying = true;
    }
}
