/*
 * Follows the intro pager: the shown page becomes Intro.currentPage, its indicator is highlighted,
 * the grid of that page is shown and loaded (0 clocks, 3 emojis, 4 animations, the LED chips on
 * AppTitle, whose LED preview is shown only there), and the last page swaps next for finish.
 * Leaving the emoji page ends its emoji preview.
 */
package com.zenravia.aoe.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.zenravia.aoe.R;

public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final Intro intro;

    public PageChangeListener(Intro intro) {
        this.intro = intro;
    }

    @Override
    public void onPageSelected(int position) {
        Intro intro = this.intro;
        intro.currentPage = position;
        for (int i = 0; i < intro.pageIndicators.length; i++) {
            intro.pageIndicators[i].setBackgroundResource(i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
        boolean last = position == intro.introPagerAdapter.getCount() - 1;
        intro.nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        intro.finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
        intro.aodRecyclerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        intro.pcRecyclerView.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        intro.pcNoteText.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        intro.catAwlLayout.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
        intro.lepCategoryLayout.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
        intro.onlyFewText.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
        if (position == 0) intro.loadClockItems();
        else if (position == 3) intro.loadEmojiItems();
        else if (position == 4) intro.loadAnimationItems();
        else if (position == 5) intro.attachEdgeMask();
        if (position != 3 && intro.edgeLightEffect != null) {
            intro.edgeLightEffect.detach(intro.container);
            intro.edgeLightEffect = null;
        }
        if (position != 5) {
            // The LED preview belongs to the AppTitle page only.
            View mask = intro.findViewById(R.id.edge_mask);
            if (mask != null && mask.getParent() != null) ((ViewGroup) mask.getParent()).removeView(mask);
        }
    }
}
