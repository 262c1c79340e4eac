/*
 * Robolectric tests for the Intro pager. start opens Intro and idles, show moves to a page without
 * animation, and layout forces a RecyclerView through measure and layout so its view holders can
 * be clicked. The tests walk the eight pages, tap clock, emoji and LED choices, and read the keys
 * these store through PrefsProvider. They also check where the finish button leads a free user and
 * a premium user, and what Intro does for a user who has already seen it.
 */
package com.zenravia.aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.PrefKeys;
import com.google.android.material.chip.Chip;
import com.zenravia.aoe.ui.Intro;
import com.zenravia.aoe.ui.SaCat;
import com.zenravia.aoe.ui.SaPur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.clock.AnalogClockView;
import app.init.SettingsManager;
import prefs.PrefsProvider;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * Every read and write goes through prefs.PrefsProvider.get.
     */
    private static SettingsManager settings() {
        return PrefsProvider.get(RuntimeEnvironment.getApplication());
    }

    private static Intro start() {
        ActivityController<Intro> c = Robolectric.buildActivity(Intro.class).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /**
     * A fixed 1080×1920 exact measure and layout, so findViewHolderForAdapterPosition finds bound
     * holders.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static void show(Intro intro, int page) {
        // false turns off smooth scrolling, so the page is current at once.
        intro.pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsFirstPageWithClockGrid() {
        Intro intro = start();
        // Expects eight pages with the first one current, at least 17 clock items, and the clock
        // grid visible.
        assertEquals(8, intro.introPagerAdapter.getCount());
        assertEquals(0, intro.pager.getCurrentItem());
        assertTrue(intro.clockItems.size() >= 17);
        assertEquals(View.VISIBLE, intro.aodRecyclerView.getVisibility());
        assertNotNull(intro.findViewById(R.id.clock_main));
    }

    @Test
    public void swipingGoesThroughAllPagesToFinish() {
        Intro intro = start();
        // Seven clicks on next step currentPage through 1 to 7. On the last page, finish is shown
        // and next is gone.
        for (int page = 1; page < 8; page++) {
            intro.nextButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, intro.currentPage);
        }
        assertEquals(View.VISIBLE, intro.finishButton.getVisibility());
        assertEquals(View.GONE, intro.nextButton.getVisibility());
    }

    @Test
    public void clockTapStoresCtAndPageShowsThatClock() {
        Intro intro = start();
        layout(intro.aodRecyclerView);
        int sport = -1;
        // Keeps the index of the last item whose type is sport, or -1 if there is none.
        for (int i = 0; i < intro.clockItems.size(); i++) if ("sport".equals(intro.clockItems.get(i).type)) sport = i;
        intro.aodRecyclerView.scrollToPosition(sport);
        // Laid out again after the scroll, so a holder exists at that position.
        layout(intro.aodRecyclerView);
        intro.aodRecyclerView.findViewHolderForAdapterPosition(sport).itemView.performClick();
        // The tap stores ct as "sport", and the page's clock_main becomes an AnalogClockView.
        assertEquals("sport", settings().getString("ct", ""));
        assertTrue(intro.findViewById(R.id.clock_main) instanceof AnalogClockView);
    }

    @Test
    public void emojiTapShowsEdgeLighting() {
        Intro intro = start();
        show(intro, 3);
        layout(intro.pcRecyclerView);
        // Skips the first entry when it is the "+MORE" item.
        int first = intro.emojiItems.get(0).equals("+MORE") ? 1 : 0;
        intro.pcRecyclerView.findViewHolderForAdapterPosition(first).itemView.performClick();
        assertNotNull(intro.edgeLightEffect);
        // The effect's view is expected to be added directly to the intro's container.
        assertTrue(intro.edgeLightEffect.view.getParent() == intro.container);
    }

    @Test
    public void animationGridListsItsEntries() {
        Intro intro = start();
        show(intro, 4);
        assertEquals(View.VISIBLE, intro.catAwlLayout.getVisibility());
        // Page 4 shows the animation grid with 9 entries.
        assertEquals(9, intro.animationAdapter.getItemCount());
    }

    @Test
    public void ledChipSetsAppTitleLighting() {
        Intro intro = start();
        // On page 5, type_led7 stores AppTitle_lep_type 7 with the type shine_led. type_ledtxt
        // then stores AppTitle_sidesOnlyy 5 and switches the type to follow.
        show(intro, 5);
        ((Chip) intro.findViewById(R.id.type_led7)).setChecked(true);
        assertEquals(7, settings().getInt("AppTitle_lep_type", -1));
        assertEquals("shine_led", settings().getString("AppTitle_type", ""));
        ((Chip) intro.findViewById(R.id.type_ledtxt)).setChecked(true);
        assertEquals(5, settings().getInt("AppTitle_sidesOnlyy", -1));
        assertEquals("follow", settings().getString("AppTitle_type", ""));
    }

    @Test
    public void finishStoresIntroSeenAndLeadsToPurchaseForFreeUser() {
        Intro intro = start();
        // Finish stores intro_seen, and for a free user opens SaPur with stopintro true, then
        // finishes Intro.
        intro.finishButton.performClick();
        assertTrue(settings().getBoolean("intro_seen", false));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SaPur.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("stopintro", false));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void finishLeadsPremiumUserToHub() {
        // Paid.buy() is called before start; finish then leads to SaCat instead of SaPur.
        Paid.buy();
        Intro intro = start();
        intro.finishButton.performClick();
        assertEquals(SaCat.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seenIntroForwardsOnceAndLeaves() {
        // With intro_seen already stored, Intro opens SaPur as soon as it starts and finishes.
        PrefKeys.putBoolean(settings(), "intro_seen", true);
        Intro intro = start();
        assertEquals(SaPur.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
