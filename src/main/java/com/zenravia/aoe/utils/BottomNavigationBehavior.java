package com.zenravia.aoe.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import p.b_2;

public class BottomNavigationBehavior extends b_2 {

    public BottomNavigationBehavior() {}

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public final boolean p(View child, int layoutDirection) {
        throw new ClassCastException();
    }

    @Override
    public final boolean b(CoordinatorLayout parent, View child, View dependency) {
        throw new ClassCastException();
    }
}
