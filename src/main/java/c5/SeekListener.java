/*
 * Set on a NegativeSeekBar's own SeekBar: hands each event on to the listener the bar's user set.
 */
package c5;

import android.widget.SeekBar;

import com.zenravia.aoe.utils.NegativeSeekBar;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * The bar's seekBarListener field is read again on every event, so a listener set or replaced
     * after this object is attached still gets every later event.
     */
    public final NegativeSeekBar bar;

    public SeekListener(NegativeSeekBar bar) {
        this.bar = bar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Passes on the inner SeekBar (not the NegativeSeekBar) and the progress exactly as
        // received; while no listener is set, the event is dropped.
        if (bar.seekBarListener != null) bar.seekBarListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (bar.seekBarListener != null) bar.seekBarListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (bar.seekBarListener != null) bar.seekBarListener.onStopTrackingTouch(seekBar);
    }
}
