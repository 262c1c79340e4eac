/*
 * Grid of the intro's pickers: spanCount columns, scrolling vertically. reverse 0 lays the items
 * out from the start.
 */
package com.zenravia.aoe.ui;

import androidx.recyclerview.widget.GridLayoutManager;

public final class SpanLayoutManager extends GridLayoutManager {
    public SpanLayoutManager(int reverse, int spanCount) {
        super(null, spanCount, VERTICAL, reverse != 0);
    }
}
