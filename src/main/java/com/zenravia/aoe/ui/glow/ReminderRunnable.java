package com.zenravia.aoe.ui.glow;

/**
 * Timed task of a ReminderController engine. Kind 0 draws the next frame of the glow loop; kind 1
 * fires when the lighting time of a notification session runs out and ends that session.
 */
public final class ReminderRunnable implements Runnable {
    public final ReminderController engine;
    public final int kind;

    public ReminderRunnable(ReminderController engine, int kind) {
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            engine.drawFrame(false);
        } else {
            engine.messageHandler.sendEmptyMessage(10003);
        }
    }
}
