/*
 * The intro's buttons. mode 0 (next) shows the next page, 1 (skip) jumps to the last page, 2
 * (finish) stores "intro_seen" and leaves: to SaCat for a premium user ("p_new"), else to SaPur,
 * both with the "intro" and "stopintro" extras, as Intro.onResume does once the intro was seen.
 */
package com.zenravia.aoe.ui;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.request.target.PrefKeys;

public final class IntroButtonListener implements View.OnClickListener {
    public final Intro intro;
    public final int mode;

    public IntroButtonListener(Intro intro, int mode) {
        this.intro = intro;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        Intro intro = this.intro;
        switch (mode) {
            case 0:
                intro.pager.setCurrentItem(intro.pager.getCurrentItem() + 1);
                break;
            case 1:
                intro.pager.setCurrentItem(intro.introPagerAdapter.getCount() - 1);
                break;
            default:
                PrefKeys.putBoolean(intro.settingsStore, "intro_seen", true);
                boolean premium = intro.settingsStore.getBoolean("p_new", false);
                Intent intent = new Intent(intro, premium ? SaCat.class : SaPur.class);
                intent.putExtra("intro", true);
                intent.putExtra("stopintro", true);
                intro.startActivity(intent);
                intro.finish();
        }
    }
}
