/*
 * Acts as a multi-purpose adapter whose behaviour is chosen by kind and whose target object is
 * cast on each call. As a bitmap callback it stores a loaded bitmap on a numeric clock view and
 * redraws it. As an insets listener it records window insets on a CoordinatorLayout, AppBarLayout
 * or CollapsingToolbarLayout and requests layout when they change. The remaining methods forward
 * to static d1_2 helpers or to ActivityOptions, and the target must have the type each call casts
 * to, or a ClassCastException is thrown.
 */
package app.clock;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.textclassifier.TextClassifier;
import android.widget.PopupWindow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.emoji.picker.PickerView;
import app.lottie.BitmapCallback;

import e0.o_2;
import e0.p0_2;
import e0.p1_2;
import e0.s1_2;

import java.util.Objects;
import java.util.WeakHashMap;

import k.a1_2;
import k.d1_2;

import listener.ViewListener;

import r.e_2;

public class ClockViewDelegate implements BitmapCallback, a1_2, ViewListener, o_2 {
    public final int kind;
    /**
     * Cast to a different type depending on the method and the kind; it is null after the
     * no-argument constructor.
     */
    public Object target;

    public ClockViewDelegate() {
        this.kind = 8;
    }

    public ClockViewDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ClockViewDelegate(Context context, PickerView pickerView, View anchor) {
        this.kind = 6;
        // -2 is WRAP_CONTENT for both width and height; false makes the popup non-focusable.
        this.target = new PopupWindow(pickerView, -2, -2, false);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // kind 0 means a NumericDotsClockView target; every other kind is treated as a
        // NumericBarClockView.
        switch (kind) {
            case 0: {
               NumericDotsClockView v = (NumericDotsClockView) this.target;
                v.bitmap = bitmap;
                v.postInvalidateOnAnimation();
            } break;

            default: {
               NumericBarClockView v2 = (NumericBarClockView) this.target;
                v2.bitmap = bitmap;
                v2.postInvalidateOnAnimation();
            } break;
        }
    }

    /**
     * b, d and e do nothing for any kind.
     */
    @Override
    public void b(int position) {
    }

    @Override
    public s1_2 c(View view, s1_2 insets) {
        s1_2 inset = null;
        switch (this.kind) {
            case 7: {
                p1_2 windowInsets = insets.a;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
                // Work happens only when the insets differ from the stored ones: the new value is
                // saved and a layout is requested.
                if (!Objects.equals(coordinatorLayout.o, insets)) {
                    coordinatorLayout.o = insets;
                    boolean lastInsetsChangedBehavior = insets.d() > 0;
                    coordinatorLayout.p = lastInsetsChangedBehavior;
                    // The layout skips drawing unless the flag is set or it has a background.
                    coordinatorLayout.setWillNotDraw(!lastInsetsChangedBehavior && coordinatorLayout.getBackground() == null);
                    if (!windowInsets.n()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i2 = 0; i2 < childCount; i2++) {
                            View child = coordinatorLayout.getChildAt(i2);
                            WeakHashMap weakHashMap = p0_2.a;
                            if (child.getFitsSystemWindows()) {
                                if (((e_2) child.getLayoutParams()).a != null && windowInsets.n())
                                    break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return insets;
            }
            case 12: {
                AppBarLayout appBarLayout = (AppBarLayout) this.target;
                // Insets are kept only if the bar fits system windows; otherwise null is stored
                // and compared.
                if (appBarLayout.getFitsSystemWindows()) {
                    inset = insets;
                }
                if (!Objects.equals(appBarLayout.h, inset)) {
                    appBarLayout.h = inset;
                    boolean z = false;
                    // Drawing is enabled only when y is set and the top inset is positive.
                    if (appBarLayout.y != null && appBarLayout.getTopInset() > 0) {
                        z = true;
                    }
                    appBarLayout.setWillNotDraw(!z);
                    appBarLayout.requestLayout();
                }
                return insets;
            }

            default: {
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) this.target;
                if (collapsingToolbarLayout.getFitsSystemWindows()) {
                    inset = insets;
                }
                if (!Objects.equals(collapsingToolbarLayout.F, inset)) {
                    collapsingToolbarLayout.F = inset;
                    collapsingToolbarLayout.requestLayout();
                }
                // Unlike the other kinds, this branch returns insets.a.c() instead of the incoming
                // insets.
                return insets.a.c();
            }
        }
    }

    @Override
    public void d(int i2) {
    }

    @Override
    public void e(int i, float v) {
    }

    /**
     * f through o require target to be a d1_2 and pass it to the matching static helper.
     */
    public int f() { return d1_2.d((d1_2) this.target); }

    public int g() {
        return d1_2.f((d1_2) this.target);
    }

    public int h() {
        return d1_2.i((d1_2) this.target);
    }

    public int[] i() { return d1_2.j((d1_2) this.target); }

    public int j() { return d1_2.k((d1_2) this.target); }

    public TextClassifier k() { return d1_2.l((d1_2) this.target); }

    public void l(int i, int i3, int i4, int i5) {
        d1_2.m((d1_2) this.target, i, i3, i4, i5);
    }

    public void m(int[] iArr, int i) {
        d1_2.n((d1_2) this.target, iArr, i);
    }

    public void n(int i) { d1_2.o((d1_2) this.target, i); }

    public void o(TextClassifier textClassifier) {
        d1_2.p((d1_2) this.target, textClassifier);
    }

    /**
     * Requires target to be an ActivityOptions.
     */
    public Bundle toBundle2() {
        return ((ActivityOptions) this.target).toBundle();
    }
}
