/*
 * MediaPlayer prepared listener of two owners: mode 0 is SaPur's promo video, which loops and
 * starts in its VideoView; mode 1 is Eo2's reminder sound, which starts once prepared.
 */
package com.zenravia.aoe.ui;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Object owner;
    public final int mode;

    public VideoPreparedListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mode == 0) {
            mp.setLooping(true);
            ((SaPur) owner).videoView.start();
        } else {
            mp.start();
        }
    }
}
