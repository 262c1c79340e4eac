/*
 * The quoted part of the intro's agreement line (R.string.iagr): a tap opens the terms page, the
 * same address as SaCat's policy menu item. kind 0 is the terms link.
 */
package com.zenravia.aoe.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

public final class IntroLinkSpan extends ClickableSpan {
    public final Intro intro;
    public final int kind;

    public IntroLinkSpan(Intro intro, int kind) {
        this.intro = intro;
        this.kind = kind;
    }

    @Override
    public void onClick(View widget) {
        try {
            intro.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/terms_aoe.html")));
        } catch (Exception ignored) {
        }
    }
}
