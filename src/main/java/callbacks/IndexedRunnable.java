/*
 * Runnable whose kind picks the job. 7: Sv's playback progress, which moves the seek bar and the
 * time labels with the player and repeats every 100 ms while the sound plays.
 */
package callbacks;

import com.zenravia.aoe.ui.Sv;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        Sv sv = (Sv) target;
        if (sv.mediaPlayer == null || !sv.mediaPlayer.isPlaying()) {
            sv.progressPosting = false;
            return;
        }
        Sv.soundStartMillis = sv.mediaPlayer.getCurrentPosition();
        sv.soundTimeSeekBar.setProgress(Sv.soundStartMillis);
        sv.updateTimeViews();
        sv.handler.postDelayed(this, 100);
    }
}
