/*
 * The intro's eight pages, each an IntroPageFragment built from its "section_title". Page 0 is the
 * clock page (com.aoe.intro11, with the clock grid), page 3 the emoji page and page 4 the animation
 * page (com.aoe.intro6); AppTitle is the LED page. The order matches Intro's page indicators
 * (00, 0..6) and the grids that Intro loads for pages 0, 3 and 4.
 */
package com.zenravia.aoe.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class IntroPagerAdapter extends FragmentPagerAdapter {
    public static final String[] TITLES = {"com.aoe.intro11", "com.aoe.intro1", "com.aoe.intro2",
            "com.aoe.intro3", "com.aoe.intro6", "AppTitle", "com.aoe.intro5", "com.aoe.intro7"};

    public IntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Intro.IntroPageFragment fragment = new Intro.IntroPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("section_title", TITLES[position]);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
