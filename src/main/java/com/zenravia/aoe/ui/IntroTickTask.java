/*
 * Posted six seconds after the intro11 page resumes: the page's edge lighting has been shown
 * long enough and is dismissed (reset); the next resume shows it again.
 */
package com.zenravia.aoe.ui;

public final class IntroTickTask implements Runnable {
    public final Intro.IntroPageFragment fragment;

    public IntroTickTask(Intro.IntroPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.edgeMaskView != null) {
            fragment.edgeMaskView.reset2();
        }
    }
}
