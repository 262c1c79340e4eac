/*
 * Preview host context. A clock view built on a Ct is a small preview: it registers no time-tick
 * receiver, loads no background image and stops after its first time update.
 */
package com.zenravia.aoe.ui;

import android.content.Context;
import android.content.ContextWrapper;

public final class Ct extends ContextWrapper {
    public Ct(Context base) {
        super(base);
    }
}
