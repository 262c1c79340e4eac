/*
 * Coordinator layout behavior whose layout and dependency callbacks both throw ClassCastException
 * whenever a CoordinatorLayout invokes them. Its two constructors, for code and for XML, set no
 * state.
 */
package com.zenravia.aoe.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<View> {

    public BottomNavigationBehavior() {}

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        throw new ClassCastException();
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        throw new ClassCastException();
    }
}
