/*
 * Reacts to two events for Intro, and both read and write its shared settingsStore. A change in
 * the checked-id selection records the chosen LED style under "AppTitle_" keys and then reattaches
 * the edge mask. Each insets dispatch sets the intro container's bottom margin. On API 28 and
 * above, the first dispatch with "screen" still false also detects the screen's rounded corner and
 * display cutouts. It writes the radius and notch geometry twice, under plain keys and "st_" keys,
 * then sets "screen" to true so the detection never repeats. Detected values move through Intro's
 * roundedCorner and pendingItems fields before they are written.
 */
package com.zenravia.aoe.ui;

import window.WindowUtils;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bumptech.glide.request.target.PrefKeys;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.chip.ChipGroup;
import com.zenravia.aoe.R;

import prefs.PrefsProvider;
import store.PrefsEditor;

import java.util.ArrayList;
import java.util.List;

public final class IntroLayoutListener implements OnApplyWindowInsetsListener, ChipGroup.OnCheckedStateChangeListener {
    public final Intro intro;

    public IntroLayoutListener(Intro intro) {
        this.intro = intro;
    }

    /**
     * Only the first checked id counts, and an empty list changes nothing.
     */
    @Override
    public void onCheckedChanged(ChipGroup group, List<Integer> ids) {
        if (!ids.isEmpty()) {
            int checkedId = (Integer) ids.get(0);

            // type_ledtxt takes the "follow" type with the value 5 for AppTitle_sidesOnlyy.
            if (checkedId == R.id.type_ledtxt) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_sidesOnlyy", 5);
                PrefsEditor editor2 = intro.settingsStore.createValues();
                ((ContentValues) editor2.values).put("AppTitle_type", "follow");
                editor2.save();
            }else {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_colornum", 1);
                PrefKeys.putInt(intro.settingsStore, "AppTitle_sidesOnlyy", 3);
                PrefsEditor editor2 = intro.settingsStore.createValues();
                ((ContentValues) editor2.values).put("AppTitle_type", "shine_led");
                editor2.save();
            }

            // Maps type_ledN to lep_type N, for example type_led7 gives 7; type_ledtxt matches
            // none of these, so its lep_type keeps the earlier value.
            if (checkedId == R.id.type_led0) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 0);
            }else if (checkedId == R.id.type_led1) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 1);
            }else if (checkedId == R.id.type_led2) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 2);
            }else if (checkedId == R.id.type_led3) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 3);
            }else if (checkedId == R.id.type_led4) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 4);
            }else if (checkedId == R.id.type_led5) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 5);
            }else if (checkedId == R.id.type_led6) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 6);
            }else if (checkedId == R.id.type_led7) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 7);
            }else if (checkedId == R.id.type_led8) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 8);
            }else if (checkedId == R.id.type_led9) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 9);
            }else if (checkedId == R.id.type_led10) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 10);
            }else if (checkedId == R.id.type_led11) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 11);
            }else if (checkedId == R.id.type_led12) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 12);
            }else if (checkedId == R.id.type_led13) {
                PrefKeys.putInt(intro.settingsStore, "AppTitle_lep_type", 13);
            }
            // Called only after every key for this selection has been saved.
            intro.attachEdgeMask();
        }
    }
     
    /**
     * Runs on every insets dispatch: the margin update always happens, while the geometry
     * detection below runs at most once.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(647);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) intro.introContainer.getLayoutParams();
        // Only the bottom margin is replaced; the container's other margins stay as they were.
        mlp.bottomMargin = systemInsets.bottom;

        intro.introContainer.setLayoutParams(mlp);


        // Below API 28 the method only adjusts the margin.
        if (Build.VERSION.SDK_INT >= 28) {
            // The insets can be dispatched before Intro has loaded its store, so it is fetched
            // here when still null.
            if (intro.settingsStore == null) {
                intro.settingsStore = PrefsProvider.get(intro.getApplicationContext());
            }

            // Screen geometry is detected only once
            if (!intro.settingsStore.getBoolean("screen", false) && !intro.isFinishing() && !intro.isDestroyed()) {
                // The RoundedCorner lookup exists only from API 31, so on API 28 to 30
                // roundedCorner stays as Intro left it. Root insets are null until the decor view
                // is attached, and the corner is then skipped.
                if (Build.VERSION.SDK_INT >= 31 && intro.getWindow() != null) {
                    View v2 = intro.getWindow().getDecorView();
                    if (v2 != null && v2.getRootWindowInsets() != null) {
                        intro.roundedCorner = v2.getRootWindowInsets().getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
                    }
                }

                // The WindowManager display is used first, with DisplayManager's default display
                // as the fallback.
                Display display = ((WindowManager) intro.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display == null) {
                    display = ((DisplayManager) intro.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
                }

                DisplayCutout cutout = null;

                if (display != null) {
                    try {
                        // On API 29 and above a display-based lookup is tried; on API 28 the
                        // cutout comes from the decor view's root insets.
                        if (Build.VERSION.SDK_INT >= 29) {
                            cutout = display.getCutout();
                        } else if (intro.getWindow() != null) {
                            View v3 = intro.getWindow().getDecorView();
                            if (v3 != null && v3.getRootWindowInsets() != null) {
                                cutout = WindowUtils.getCutout(v3.getRootWindowInsets());
                            }
                        }
                    } catch (Throwable t) {
                        // Any Throwable from the lookup falls back to the root insets path, so
                        // detection does not abort.
                        if (intro.getWindow() != null) {
                            View v4 = intro.getWindow().getDecorView();
                            if (v4 != null && v4.getRootWindowInsets() != null) {
                                cutout = WindowUtils.getCutout(v4.getRootWindowInsets());
                            }
                        }
                    }
                }

                // A last retry through root insets covers a null result from either path above.
                if (cutout == null && intro.getWindow() != null) {
                    View v5 = intro.getWindow().getDecorView();
                    if (v5 != null && v5.getRootWindowInsets() != null) {
                        cutout = WindowUtils.getCutout(v5.getRootWindowInsets());
                    }
                }

                // With no cutout found, pendingItems keeps its earlier value, which the notch
                // check below reads.
                if (cutout != null) {
                    intro.pendingItems = WindowUtils.getCutoutRects(cutout);
                }

                // The radius branches run only for a missing corner or a positive radius; a
                // present corner with radius 0 leaves the stored radius keys untouched.
                RoundedCorner corner = intro.roundedCorner;
                if (corner == null) {
                    // With no corner, both radius keys are zeroed and radius_dp is set to 0, and
                    // the adapter's cornerRadius becomes 0.
                    PrefKeys.putInt(intro.settingsStore, "radius", 0);
                    PrefKeys.putInt(intro.settingsStore, "st_radius", 0);
                    PrefsEditor radiusEditor = intro.settingsStore.createValues();
                    radiusEditor.putFloat("radius_dp", 0.0F);
                    radiusEditor.save();
                    if (intro.animationAdapter != null) {
                        DisplayMetrics displayMetrics = intro.animationAdapter.activity.getResources().getDisplayMetrics();
                        float radiusDp = 0;
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, displayMetrics);
                        intro.animationAdapter.cornerRadius = radiusDp;
                    }
                } else if (Build.VERSION.SDK_INT >= 31 && corner.getRadius() > 0) {
                    // The stored radius is half the reported one, for example 96 px gives 48 px
                    // under all six radius keys.
                    intro.roundedCorner.getCenter();
                    intro.roundedCorner.getCenter();
                    int cornerLeft = intro.roundedCorner.getRadius();
                    int radiusPx = cornerLeft / 2;

                    if (intro.animationAdapter != null) {
                        DisplayMetrics displayMetrics = intro.animationAdapter.activity.getResources().getDisplayMetrics();
                        float radiusDp = radiusPx;
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, displayMetrics);
                        intro.animationAdapter.cornerRadius = radiusDp;
                    }

                    // The same half value is written under the plain, top and bottom keys and each
                    // "st_" twin.
                    PrefKeys.putInt(intro.settingsStore, "radius", radiusPx);
                    PrefKeys.putInt(intro.settingsStore, "st_radius", radiusPx);
                    PrefKeys.putInt(intro.settingsStore, "top_radius", radiusPx);
                    PrefKeys.putInt(intro.settingsStore, "st_top_radius", radiusPx);
                    PrefKeys.putInt(intro.settingsStore, "bot_radius", radiusPx);
                    PrefKeys.putInt(intro.settingsStore, "st_bot_radius", radiusPx);
                    PrefsEditor radiusEditor = intro.settingsStore.createValues();
                    radiusEditor.putFloat("radius_dp", intro.pxToDp(radiusPx));
                    radiusEditor.save();
                }

                // A non-empty cutout list marks the device as notched and writes geometry for each
                // rectangle into one editor.
                if (intro.pendingItems != null && !intro.pendingItems.isEmpty()) {
                    PrefsEditor editor = intro.settingsStore.createValues();
                    editor.putBoolean("st_isnotch", true);
                    editor.putBoolean("isnotch", true);
                    DisplayMetrics dm = intro.getResources().getDisplayMetrics();
                    // 4 dp in pixels, used as a small correction for centered cutouts.
                    int cutoutCorrection = intro.dpToPx(4.0F);
                    int width = dm.widthPixels;
                    // Store the geometry of every cutout rectangle
                    for (Rect sensorBounds : (List<Rect>) intro.pendingItems) {
                        // Every rectangle writes to the same keys, so with several cutouts the
                        // last rectangle's values are the ones saved.
                        int notchTopPx = sensorBounds.top;
                        int notchLeftPx = sensorBounds.left;
                        int notchBottomPx = sensorBounds.bottom;
                        int notchWidthPx = sensorBounds.width();
                        int notchHeightPxLot = sensorBounds.height();
                        // For notchTop and its "st_" twin, the values written before the branch
                        // below are overwritten whenever i is nonzero.
                        editor.putInt("notchTop", notchTopPx);
                        editor.putInt("notchLeft", notchLeftPx);
                        editor.putInt("notchBottom", notchBottomPx);

                        editor.putInt("notchwidth", notchWidthPx);
                        editor.putInt("notchhight", notchHeightPxLot);

                        editor.putFloat("notchTop_dp", intro.pxToDp(notchTopPx));
                        editor.putFloat("notchLeft_dp", intro.pxToDp(notchLeftPx));
                        editor.putFloat("notchBottom_dp", intro.pxToDp(notchBottomPx));
                        editor.putFloat("notchwidth_dp", intro.pxToDp(notchWidthPx));
                        editor.putFloat("notchhight_dp", intro.pxToDp(notchHeightPxLot));
                        editor.putInt("st_notchTop", notchTopPx);
                        editor.putInt("st_notchLeft", notchLeftPx);
                        editor.putInt("st_notchBottom", notchBottomPx);

                        editor.putInt("st_notchwidth", notchWidthPx);
                        editor.putInt("st_notchhight", notchHeightPxLot);

                        editor.putFloat("st_notchTop_dp", intro.pxToDp(notchTopPx));
                        editor.putFloat("st_notchLeft_dp", intro.pxToDp(notchLeftPx));
                        editor.putFloat("st_notchBottom_dp", intro.pxToDp(notchBottomPx));
                        editor.putFloat("st_notchwidth_dp", intro.pxToDp(notchWidthPx));
                        editor.putFloat("st_notchhight_dp", intro.pxToDp(notchHeightPxLot));

                        // Horizontal position: 1 right, 0 center, -1 left
                        int notchPos;
                        // With a width of 1080, the right boundary is 180 + 540 = 720 and the
                        // center boundary is 270, so a cutout whose left edge is at 500 counts as
                        // centered.
                        if (sensorBounds.left > (width / 6) + (width / 2)) {
                            notchPos = 1;
                            editor.putInt("notch_position", 1);
                            editor.putInt("st_notch_position", 1);
                        } else if (sensorBounds.left >= width / 4) {
                            notchPos = 0;
                            editor.putInt("notch_position", 0);
                            editor.putInt("st_notch_position", 0);
                        } else {
                            notchPos = 1;
                            editor.putInt("notch_position", -1);
                            editor.putInt("st_notch_position", -1);
                        }

                        // i is the system's cutout touchable-region size when that dimen exists;
                        // otherwise it is ceil(24 * density), for example 66 at density 2.75.
                        int touchableRegionId = intro.getResources().getIdentifier(
                                "display_cutout_touchable_region_size",
                                "dimen",
                                "android");
                        int i = touchableRegionId > 0 ? intro.getResources().getDimensionPixelSize(touchableRegionId) :
                                (int) Math.ceil(24 * (intro.getResources().getDisplayMetrics().density));
                        // notchPos 0 takes the centered adjustments; the other two positions take
                        // the else branch.
                        if (notchPos == 0) {
                            editor.putString("notchType", "o");
                            editor.putString("st_notchType", "o");
                            if (i != 0) {
                                // With a 100 x 80 rectangle at top 0, i = 66 and cutoutCorrection =
                                // 11, the height becomes 80 - 33 + 11 = 58 and the top becomes
                                // 0 + 66 - 11 = 55.
                                notchHeightPxLot = Math.min(sensorBounds.width(), sensorBounds.height()) - (i / 2) + cutoutCorrection;
                                notchTopPx = (sensorBounds.top + i) - cutoutCorrection;
                                editor.putInt("notchhight", notchHeightPxLot);
                                editor.putInt("st_notchhight", notchHeightPxLot);
                                editor.putFloat("notchhight_dp", intro.pxToDp(notchHeightPxLot));
                                editor.putFloat("st_notchhight_dp", intro.pxToDp(notchHeightPxLot));
                                editor.putInt("notchTop", notchTopPx);
                                editor.putInt("st_notchTop", notchTopPx);
                                editor.putFloat("notchTop_dp", intro.pxToDp(notchTopPx));
                                editor.putFloat("st_notchTop_dp", intro.pxToDp(notchTopPx));
                            }
                            // Centered cutouts also get fixed lep defaults: size 10 px, left 27 dp
                            // and top 0.
                            editor.putInt("st_lepSize", 10);
                            editor.putInt("lepSize", 10);
                            editor.putFloat("st_lepSize_dp", intro.pxToDp(10));
                            editor.putFloat("lepSize_dp", intro.pxToDp(10));
                            editor.putInt("st_lepLeft", (intro.dpToPx(27.0F)));
                            editor.putInt("lepLeft", (intro.dpToPx(27.0F)));
                            editor.putFloat("st_lepLeft_dp", (float) (27));
                            editor.putFloat("lepLeft_dp", (float) (27));
                            editor.putInt("st_lepTop", 0);
                            editor.putInt("lepTop", 0);
                            editor.putFloat("st_lepTop_dp", (float) (0));
                            editor.putFloat("lepTop_dp", (float) (0));

                        } else {
                            editor.putString("notchType", "o");
                            editor.putString("st_notchType", "o");
                            if (i != 0) {
                                // Off-center cutouts shrink by i on each side horizontally and by
                                // i vertically, for example 200 x 100 with i = 66 becomes 68 x 34,
                                // with the top moved down to top + 66.
                                notchWidthPx = sensorBounds.width() - (i * 2);
                                notchHeightPxLot = sensorBounds.height() - i;
                                editor.putInt("notchwidth", notchWidthPx);
                                editor.putInt("notchhight", notchHeightPxLot);
                                editor.putInt("st_notchwidth", sensorBounds.width() - (i * 2));
                                editor.putInt("st_notchhight", sensorBounds.height() - i);

                                editor.putFloat("notchwidth_dp", intro.pxToDp(sensorBounds.width() - (i * 2)));
                                editor.putFloat("notchhight_dp", intro.pxToDp(sensorBounds.height() - i));
                                editor.putFloat("st_notchwidth_dp", intro.pxToDp(sensorBounds.width() - (i * 2)));
                                editor.putFloat("st_notchhight_dp", intro.pxToDp(sensorBounds.height() - i));
                                editor.putInt("notchTop", sensorBounds.top + i);
                                editor.putInt("st_notchTop", sensorBounds.top + i);

                                editor.putFloat("notchTop_dp", intro.pxToDp(sensorBounds.top + i));
                                editor.putFloat("st_notchTop_dp", intro.pxToDp(sensorBounds.top + i));
                            }
                        }
                        // Every notched device ends with sidesOnlyy 3 and type "follow", whatever
                        // the rectangle's position.
                        editor.putInt("st_sidesOnlyy", 3);
                        editor.putInt("sidesOnlyy", 3);
                        editor.putString("st_type", "follow");
                        editor.putString("type", "follow");
                    }
                    // One save commits all the notch keys together after the loop.
                    editor.save();
                }else {
                    // With no cutout, both type keys are set to "follow" in separate saves, and
                    // false is passed to PrefKeys.putBoolean for "isnotch".
                    PrefsEditor editor2 = intro.settingsStore.createValues();
                    ((ContentValues) editor2.values).put("st_type", "follow");
                    editor2.save();
                    PrefsEditor editor3 = intro.settingsStore.createValues();
                    ((ContentValues) editor3.values).put("type", "follow");
                    editor3.save();
                    PrefKeys.putBoolean(intro.settingsStore, "isnotch", false);
                }


                // "screen" is saved last, so an exception earlier in detection leaves it false and
                // the next dispatch tries again.
                PrefsEditor editor2 = intro.settingsStore.createValues();
                editor2.putBoolean("screen", true);
                editor2.save();

                // The UI refresh is skipped when the activity started finishing during detection.
                if (!intro.isFinishing() && !intro.isDestroyed()) {
                    PagerAdapter pagerAdapter1 = intro.introPagerAdapter;
                    if (pagerAdapter1 != null) {
                        // Tells the pager and every other observer that the pages changed.
                        pagerAdapter1.notifyDataSetChanged();
                    }
                    // The side margins come from intro.thickness and the bottom margin is 40 dp;
                    // this replaces the bottom margin set at the top of the method.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) intro.introContainer.getLayoutParams();
                    lp.setMargins(intro.thickness, 0, intro.thickness, intro.dpToPx(40.0F));
                    intro.introContainer.setLayoutParams(lp);
                }
            }
        }
        return WindowInsetsCompat.CONSUMED;
    }
}
