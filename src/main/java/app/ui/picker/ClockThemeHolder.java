/*
 * Handles a tap on one clock-style card. It saves the card's clockType to settings, moves the
 * selection highlight to this card, and, while the owning adapter is in intro mode, rebuilds the
 * live preview on the intro pager's current page. Owner supplies the context, the intro flag, the
 * Intro activity and the shared selectedLayout, so every holder of the same adapter reads and
 * updates one selection. clockType must be set before a click, since both the saved value and the
 * preview use it. The preview path finds the current page fragment by tag, clears its widgets
 * layout and adds a clock view chosen by style. It then adds notification rows, a fingerprint icon
 * and the edge mask.
 */
package app.ui.picker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;
import store.PrefsEditor;

import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.Intro;
import com.zenravia.aoe.ui.IntroTickTask;
import com.zenravia.aoe.ui.SaPur;

import app.clock.AnalogClockView;
import app.clock.ClockTextView;
import app.clock.CurvedClockView;
import app.clock.DigitalClockView;
import app.clock.FontClockView;
import app.clock.GenericClockView;
import app.clock.NumericBarClockView;
import app.clock.NumericDotsClockView;
import app.clock.OutlineClockView;
import app.init.SettingsManager;

import prefs.PrefsProvider;

import androidx.fragment.app.Fragment;

import androidx.core.content.res.ResourcesCompat;

public final class ClockThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String PREVIEW_ROOT_TAG = "clock_preview_root_view";

    private static void removeTaggedViews(ViewGroup parent) {
        View old;
        while ((old = parent.findViewWithTag(PREVIEW_ROOT_TAG)) != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
    }
    /**
     * Shared adapter whose selectedLayout is read and replaced here, so highlight state lives in
     * the adapter rather than in any holder.
     */
    public final ClockAdapter owner;
    public String clockType;
    /**
     * Card background that receives the enabled or disabled border.
     */
    public final RelativeLayout container;

    public ClockThemeHolder(ClockAdapter owner, View view) {
        super(view);
        this.owner = owner;
        RelativeLayout relativeLayout = view.findViewById(R.id.container);
        container = relativeLayout;
        // The whole item view is the click target; onClick then compares the clicked view against
        // the inherited b.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {

        boolean isIntroMode = owner.introMode;
        Context clockAdapterContext = owner.context;
        // Taps are handled only when the clicked view is the inherited b; any other view falls
        // through with no effect.
        if (view == itemView) {
            Context context = clockAdapterContext;
            SettingsManager settingsManager = PrefsProvider.get(context);
            // Outside intro mode, a false "p_new" opens SaPur and skips saving and highlighting.
            // In intro mode the choice is always saved, whatever "p_new" holds.
            if (!settingsManager.getBoolean("p_new", false) && !isIntroMode) {
                context.startActivity(new Intent(context, SaPur.class));
            } else {
                PrefsEditor settingsEditor = settingsManager.createValues();
                // The style is written under two keys: "st_ct" through putString, and "ct"
                // straight into the editor's ContentValues.
                settingsEditor.putString("st_ct", clockType);
                ((ContentValues) settingsEditor.values).put("ct", clockType);
                settingsEditor.commit();
                settingsEditor.commit();
                // Only one card keeps the enabled border. The previous selectedLayout is switched
                // to the disabled drawable before this container takes the enabled one and becomes
                // selectedLayout. On the first pick selectedLayout is null, so nothing is reset.
                View oldSelectedLayout = owner.selectedLayout;
                if (oldSelectedLayout != null) {
                    oldSelectedLayout.setBackground(context.getDrawable(R.drawable.border_one_card_clock_disabled));
                }
                Drawable drawable = context.getDrawable(R.drawable.border_one_card_clock_enabled);
                RelativeLayout relativeLayout = container;
                relativeLayout.setBackground(drawable);
                owner.selectedLayout = relativeLayout;
            }
            // The preview runs after the save, so during the intro the stored value and the
            // preview match.
            if (isIntroMode) {
                Intro intro = owner.intro;
                if (intro != null) {
                    String preview = clockType;
                    ViewPager viewPager = intro.pager;
                    // Both the pager and its adapter must exist; otherwise the click only saves.
                    if (viewPager != null && intro.introPagerAdapter != null) {
                        int seqId = intro.pager.getCurrentItem();
                        // Builds the tag format FragmentPagerAdapter uses for its pages, so pager
                        // id 7 on page 3 gives "android:switcher:7:3". If no fragment has that
                        // tag, or it is not an IntroPageFragment, nothing is previewed.
                        String fragmentTag = "android:switcher:" + intro.pager.getId() + ":" + seqId;
                        Fragment fragment = intro.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                        if (fragment instanceof Intro.IntroPageFragment) {
                            Intro.IntroPageFragment introPageFragment = (Intro.IntroPageFragment) fragment;
                            // clockStyle is updated before the checks below, so the fragment keeps
                            // the chosen style even when no rebuild happens.
                            introPageFragment.clockStyle = preview;
                            Object introActivity = introPageFragment.getHost();
                            if (introActivity != null) {
                                LinearLayout widgetsLayout = introPageFragment.widgetsLayout;
                                // A rebuild needs a non-null G and widgetsLayout, and needs the
                                // "section_title" string from h to equal "com.aoe.intro11".
                                if (widgetsLayout != null && "com.aoe.intro11".equals(introPageFragment.getArguments().getString("section_title"))) {
                                    // Old preview views in widgetsLayout are cleared before new
                                    // ones are added.
                                    introPageFragment.widgetsLayout.removeAllViews();
                                    Resources resources = introPageFragment.requireContext().getResources();
                                    DisplayMetrics metrics = resources.getDisplayMetrics();
                                    // Screen width in pixels is the base for every preview size
                                    // below.
                                    int screenWidthPx = metrics.widthPixels;
                                    // Lighting repeat mode is 2 only for a non-null edgeMaskView
                                    // on section "com.aoe.intro3"; any other non-null one gets 1.
                                    if (introPageFragment.edgeMaskView == null || !introPageFragment.sectionTitle.equals("com.aoe.intro3")) {
                                        if (introPageFragment.edgeMaskView != null) {
                                            introPageFragment.edgeMaskView.setLightingRepeatMode(1);
                                        }
                                    } else {
                                        introPageFragment.edgeMaskView.setLightingRepeatMode(2);
                                    }
                                    // For section "com.aoe.intro11", the page root gets a
                                    // full-size, center-cropped fg_intro image and then a
                                    // half-transparent black mask. They are added in that order so
                                    // the mask draws on top.
                                    if (introPageFragment.sectionTitle.equals("com.aoe.intro11")) {
                                        removeTaggedViews(introPageFragment.root);
                                        Context bgContext = introPageFragment.getContext();
                                        ImageView bgView1 = new ImageView(bgContext);
                                        bgView1.setTag(PREVIEW_ROOT_TAG);
                                        RelativeLayout.LayoutParams bgParams1 = new RelativeLayout.LayoutParams(-1, -1);
                                        bgView1.setLayoutParams(bgParams1);
                                        bgView1.setImageResource(R.drawable.fg_intro);
                                        bgView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        introPageFragment.root.addView(bgView1);
                                        View maskView = new View(bgContext);
                                        maskView.setTag(PREVIEW_ROOT_TAG);
                                        maskView.setLayoutParams(bgParams1);
                                        maskView.setBackgroundColor(Color.parseColor("#80000000"));
                                        introPageFragment.root.addView(maskView);
                                        // A new Handler and IntroTickTask are stored on the
                                        // fragment.
                                        introPageFragment.handler = new Handler();
                                        introPageFragment.dismissRunnable = new IntroTickTask(introPageFragment);
                                    }
                                    // Preview size is the "newclocksize" percentage (default 50)
                                    // of screen width: 50 on a 1080 px screen gives (50/100)*1080
                                    // = 540 px, used for both width and height.
                                    float barRegionPct = (float) PrefsProvider.get(introPageFragment.getContext().getApplicationContext()).getInt("newclocksize", 50);
                                    // Scale passed to setSize on the two numeric digital clocks.
                                    float scalePct = 0.6f;
                                    int barWidthPx = (int) ((barRegionPct / 100.0f) * screenWidthPx);
                                    // Picks the preview view by exact clockStyle match, except for
                                    // the "fontClock" prefix. Each branch gives its view the id
                                    // clock_main, square barWidthPx params and no click handling.
                                    // Any unmatched style goes to GenericClockView.
                                    if (introPageFragment.sectionTitle.equals("com.aoe.intro11")) {
                                        if (introPageFragment.clockStyle.equals("groovy")) {
                                            // The two groovy styles differ only in the boolean
                                            // given to OutlineClockView; prepare runs before the
                                            // view is added, applySize after.
                                            OutlineClockView outlineClock = new OutlineClockView(introPageFragment.getContext(), false);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            outlineClock.setId(R.id.clock_main);
                                            outlineClock.resetColors();
                                            introPageFragment.widgetsLayout.addView(outlineClock, barParams);
                                            outlineClock.setClickable(false);
                                            outlineClock.updateTextSize(outlineClock.getWidth(), outlineClock.getHeight());
                                        } else if (introPageFragment.clockStyle.equals("groovy_outline")) {
                                            OutlineClockView outlineClock = new OutlineClockView(introPageFragment.getContext(), true);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            outlineClock.setId(R.id.clock_main);
                                            outlineClock.resetColors();
                                            introPageFragment.widgetsLayout.addView(outlineClock, barParams);
                                            outlineClock.setClickable(false);
                                            outlineClock.updateTextSize(outlineClock.getWidth(), outlineClock.getHeight());
                                        } else if (introPageFragment.clockStyle.equals("boardmarker")) {
                                            CurvedClockView curvedClock = new CurvedClockView(introPageFragment.getContext());
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            curvedClock.setId(R.id.clock_main);
                                            introPageFragment.widgetsLayout.addView(curvedClock, barParams);
                                            curvedClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.startsWith("fontClock")) {
                                            // The font name is the text after "_font_":
                                            // "fontClock_font_serif" splits into "fontClock" and
                                            // "serif", so "serif" is used. A style that starts
                                            // with "fontClock" but lacks "_font_" has no index 1,
                                            // and the call throws.
                                            FontClockView fontClock = new FontClockView(introPageFragment.getContext(), introPageFragment.clockStyle.split("_font_")[1], barWidthPx);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            fontClock.setId(R.id.clock_main);
                                            // Text clocks share a fixed purple primary color and
                                            // gray secondary color; the same purple tints the
                                            // fingerprint icon below.
                                            fontClock.setTextColor(Color.parseColor("#ce96ff"));
                                            fontClock.secondaryColor = "#8a8a8a";
                                            introPageFragment.widgetsLayout.addView(fontClock, barParams);
                                            fontClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.equals("bigTextClockBreakAll")) {
                                            // "breakAll" and "breakDate" are passed to
                                            // ClockTextView together with barWidthPx.
                                            ClockTextView bigClock = new ClockTextView(introPageFragment.getContext(), "breakAll", barWidthPx);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            bigClock.setId(R.id.clock_main);
                                            bigClock.setTextColor(Color.parseColor("#ce96ff"));
                                            bigClock.secondaryColor = "#8a8a8a";
                                            introPageFragment.widgetsLayout.addView(bigClock, barParams);
                                            bigClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.equals("bigTextClockBreakDate")) {
                                            ClockTextView bigClock = new ClockTextView(introPageFragment.getContext(), "breakDate", barWidthPx);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            bigClock.setId(R.id.clock_main);
                                            bigClock.setTextColor(Color.parseColor("#ce96ff"));
                                            bigClock.secondaryColor = "#8a8a8a";
                                            introPageFragment.widgetsLayout.addView(bigClock, barParams);
                                            bigClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.equals("numeric12")) {
                                            // roboto_regular is loaded through m_2.a for both
                                            // numeric clocks.
                                            Typeface monoTypeface = ResourcesCompat.getFont(introPageFragment.getContext(), R.font.roboto_regular);
                                            DigitalClockView digitalClock = new DigitalClockView(introPageFragment.getContext(), "12");
                                            digitalClock.setSize(scalePct);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            // Text size is a tenth of the size percentage, so 50
                                            // gives 5.0.
                                            digitalClock.setTextSize(barRegionPct / 10.0f);
                                            digitalClock.setTypeface(monoTypeface);
                                            digitalClock.setId(R.id.clock_main);
                                            digitalClock.setTextColor(Color.parseColor("#ce96ff"));
                                            digitalClock.secondaryColor = "#8a8a8a";
                                            introPageFragment.widgetsLayout.addView(digitalClock, barParams);
                                            digitalClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.equals("numeric24")) {
                                            Typeface monoTypeface = ResourcesCompat.getFont(introPageFragment.getContext(), R.font.roboto_regular);
                                            // Same as "numeric12" but with "24", and with no
                                            // setTextSize call, so the view keeps its own text
                                            // size.
                                            DigitalClockView digitalClock = new DigitalClockView(introPageFragment.getContext(), "24");
                                            digitalClock.setSize(scalePct);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            digitalClock.setTypeface(monoTypeface);
                                            digitalClock.setId(R.id.clock_main);
                                            digitalClock.setTextColor(Color.parseColor("#ce96ff"));
                                            digitalClock.secondaryColor = "#8a8a8a";
                                            introPageFragment.widgetsLayout.addView(digitalClock, barParams);
                                            digitalClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.equals("numricbar")) {
                                            NumericBarClockView barClock = new NumericBarClockView(introPageFragment.getContext());
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            barClock.setId(R.id.clock_main);
                                            introPageFragment.widgetsLayout.addView(barClock, barParams);
                                            barClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.equals("numricdotsbar")) {
                                            NumericDotsClockView dotsBarClock = new NumericDotsClockView(introPageFragment.getContext());
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            dotsBarClock.setId(R.id.clock_main);
                                            introPageFragment.widgetsLayout.addView(dotsBarClock, barParams);
                                            dotsBarClock.setClickable(false);
                                        } else if (introPageFragment.clockStyle.equals("sport")) {
                                            AnalogClockView analogClock = new AnalogClockView(introPageFragment.getContext());
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            analogClock.setId(R.id.clock_main);
                                            introPageFragment.widgetsLayout.addView(analogClock, barParams);
                                            analogClock.setClickable(false);
                                        } else {
                                            GenericClockView genericClock = new GenericClockView(introPageFragment.getContext(), introPageFragment.clockStyle);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            genericClock.setId(R.id.clock_main);
                                            introPageFragment.widgetsLayout.addView(genericClock, barParams);
                                            genericClock.setClickable(false);
                                        }
                                        // Raises widgetsLayout above its siblings and asks for a
                                        // new layout after its children changed.
                                        introPageFragment.widgetsLayout.bringToFront();
                                        introPageFragment.widgetsLayout.requestLayout();
                                        // Horizontal icon panel: wrap-content, centered, with a
                                        // 10dp top margin and 8dp start and end padding. It is
                                        // forced left-to-right, so rows keep the same order in RTL
                                        // locales.
                                        LinearLayout notificationPanel = new LinearLayout(introPageFragment.getContext());
                                        notificationPanel.setId(R.id.notificationPanel_main);
                                        notificationPanel.setOrientation(LinearLayout.HORIZONTAL);
                                        notificationPanel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                        notificationPanel.setBackgroundResource(R.drawable.border_rect_gray);
                                        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(-2, -2);
                                        panelParams.gravity = Gravity.CENTER;
                                        panelParams.topMargin = introPageFragment.dpToPx(10.0f);
                                        notificationPanel.setLayoutParams(panelParams);
                                        notificationPanel.setGravity(Gravity.CENTER);
                                        notificationPanel.setPaddingRelative(introPageFragment.dpToPx(8.0f), 0, introPageFragment.dpToPx(8.0f), 0);
                                        notificationPanel.removeAllViews();
                                        introPageFragment.widgetsLayout.addView(notificationPanel);
                                        // Vertical text panel spanning the full width, aligned to
                                        // the start edge, with the same top margin and padding.
                                        LinearLayout notificationTextPanel = new LinearLayout(introPageFragment.getContext());
                                        notificationTextPanel.setId(R.id.notificationTextPanel_main);
                                        notificationTextPanel.setOrientation(LinearLayout.VERTICAL);
                                        LinearLayout.LayoutParams textPanelParams = new LinearLayout.LayoutParams(-1, -2);
                                        textPanelParams.gravity = Gravity.LEFT;
                                        textPanelParams.topMargin = introPageFragment.dpToPx(10.0f);
                                        notificationTextPanel.setLayoutParams(textPanelParams);
                                        notificationTextPanel.setGravity(Gravity.START);
                                        notificationTextPanel.setPaddingRelative(introPageFragment.dpToPx(8.0f), 0, introPageFragment.dpToPx(8.0f), 0);
                                        notificationTextPanel.removeAllViews();
                                        introPageFragment.widgetsLayout.addView(notificationTextPanel);
                                        // A row is added for the default dialer and for the
                                        // default SMS app, each only when its package is non-null,
                                        // so zero, one or two rows can appear.
                                        try {
                                            TelecomManager telecomManager = (TelecomManager) introPageFragment.getContext().getSystemService(Context.TELECOM_SERVICE);
                                            String dialerPackage = telecomManager.getDefaultDialerPackage();
                                            if (dialerPackage != null) {
                                                introPageFragment.addNotificationRow(notificationPanel, notificationTextPanel, dialerPackage, "Test Notifications");
                                            }
                                            String smsPackage = Telephony.Sms.getDefaultSmsPackage(introPageFragment.getContext());
                                            if (smsPackage != null) {
                                                introPageFragment.addNotificationRow(notificationPanel, notificationTextPanel, smsPackage, "Test Notifications");
                                            }
                                        } catch (Exception e) {
                                            // Reached on any exception above, such as a null
                                            // TelecomManager, and adds two rows for
                                            // "com.zenravia.aoe". Rows added before the failure stay,
                                            // so the panel can end up with three.
                                            introPageFragment.addNotificationRow(notificationPanel, notificationTextPanel, "com.zenravia.aoe", "Test Notifications");
                                            introPageFragment.addNotificationRow(notificationPanel, notificationTextPanel, "com.zenravia.aoe", "Test Notifications 2");
                                        }
                                        // Fingerprint icon is 60dp square, centered horizontally
                                        // and aligned to the parent bottom with a 140dp bottom
                                        // margin. It is added to root rather than widgetsLayout.
                                        ImageView fingerprintIcon = new ImageView(introPageFragment.getContext());
                                        fingerprintIcon.setId(R.id.fingerprint_icon);
                                        fingerprintIcon.setTag(PREVIEW_ROOT_TAG);
                                        fingerprintIcon.setAdjustViewBounds(true);
                                        Drawable drawable = introPageFragment.getContext().getDrawable(R.drawable.fingerprint);
                                        fingerprintIcon.setImageDrawable(drawable);
                                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(introPageFragment.dpToPx(60.0f), introPageFragment.dpToPx(60.0f));
                                        iconParams.addRule(14);
                                        iconParams.addRule(12);
                                        iconParams.setMargins(0, 0, 0, introPageFragment.dpToPx(140.0f));
                                        fingerprintIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        fingerprintIcon.setColorFilter(Color.parseColor("#ce96ff"), PorterDuff.Mode.SRC_ATOP);
                                        introPageFragment.root.addView(fingerprintIcon, iconParams);
                                    } else {
                                        // Other sections ignore clockStyle: "com.aoe.intro1"
                                        // always shows a numeric bar clock and "AppTitle" a
                                        // "breakAll" text clock. Any other title adds nothing.
                                        if (introPageFragment.sectionTitle.equals("com.aoe.intro1")) {
                                            NumericBarClockView barClock = new NumericBarClockView(introPageFragment.getContext());
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidthPx, barWidthPx);
                                            barClock.setId(R.id.clock_main);
                                            introPageFragment.widgetsLayout.addView(barClock, barParams);
                                            barClock.setClickable(false);
                                        } else if (introPageFragment.sectionTitle.equals("AppTitle")) {
                                            // The title clock box is 85% of screen width (1080 px
                                            // gives 918 px), while the view itself is given the
                                            // full screen width.
                                            int titleBarWidth = (int) ((float) screenWidthPx * 0.85f);
                                            ClockTextView titleClock = new ClockTextView(introPageFragment.getContext(), "breakAll", screenWidthPx);
                                            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(titleBarWidth, titleBarWidth);
                                            titleClock.setId(R.id.clock_main);
                                            introPageFragment.widgetsLayout.addView(titleClock, barParams);
                                            titleClock.setClickable(false);
                                        }
                                    }
                                    // The edge mask is raised above everything added so far, laid
                                    // out again and made visible.
                                    View sensorMask = introPageFragment.edgeMaskView;
                                    if (sensorMask != null) {
                                        sensorMask.bringToFront();
                                    }
                                    View maskViewInner = introPageFragment.edgeMaskView;
                                    if (maskViewInner != null) {
                                        maskViewInner.requestLayout();
                                        maskViewInner.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
