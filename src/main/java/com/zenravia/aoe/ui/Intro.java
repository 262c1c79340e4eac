/*
 * Runs the onboarding pager. onCreate writes per-section edge-lighting defaults into the shared
 * settings store, inflates the pager and its page indicators, and wires three grids (animations,
 * clock styles, emojis) whose backing lists belong to this activity. onResume reloads only the
 * grid that matches currentPage, and onPause empties all three and tears down the edge overlay and
 * mask, so the lists are rebuilt after every return. IntroPageFragment builds each page's preview
 * from its "section_title" argument and layers an edge mask over it in its own onResume. Animation
 * defaults go to MMKV; their once-only flags go through batched editors that the caller must apply.
 */
package com.zenravia.aoe.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.ChipGroup;
import com.tencent.mmkv.MMKV;
import com.zenravia.aoe.R;
import com.zenravia.aoe.ui.v.Eo2;
import com.zenravia.aoe.ui.glow.ThemedClockView;

import app.ui.picker.ClockAdapter;
import app.ui.picker.EmojiAdapter;
import app.ui.picker.WallpaperAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.clock.AnalogClockView;
import app.clock.ClockTextView;
import app.clock.CurvedClockView;
import app.clock.DigitalClockView;
import app.clock.FontClockView;
import app.clock.GenericClockView;
import app.clock.NumericBarClockView;
import app.clock.NumericDotsClockView;
import app.clock.OutlineClockView;
import lottie.LottieOverlay;
import app.model.ClockItem;
import app.model.LottieEntry;
import store.PrefsEditor;
import prefs.PrefsProvider;
import recycler.EmojiRefresher;
import app.init.SettingsManager;
import window.WindowUtils;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Intro extends AppCompatActivity {

    /**
     * thickness is read in onCreate from "thickness" with a 4dp default. currentPage picks which
     * grid onResume loads (0 clocks, 3 emojis, 4 animations) and which indicator is highlighted at
     * start.
     */
    public int thickness, currentPage=0;

    public static final int DEFAULT_ZERO = 0;

    /**
     * Settings store shared by every method here. loadAnimationItems, showEdgeLighting and
     * onResume obtain it again if it is still null before they use it.
     */
    public SettingsManager settingsStore;
    public boolean newUser;
    public boolean introSeen;

    /**
     * aodRecyclerView shows clock styles and pcRecyclerView shows emojis; both are looked up in
     * onCreate.
     */
    public RecyclerView aodRecyclerView, pcRecyclerView;
    /**
     * Backing list for clockAdapter. The field is final, so loadClockItems and onPause change it
     * in place and then call clockAdapter.refresh().
     */
    public final ArrayList<ClockItem> clockItems = new ArrayList<>();

    public ClockAdapter clockAdapter;

    public TextView pcNoteText;
    public LinearLayout lepCategoryLayout;


    /**
     * Adapter for the animation grid in recyclerView, built over animationItems in onCreate.
     */
    public WallpaperAdapter animationAdapter;
    public RecyclerView recyclerView;
    public List pendingItems;
    /**
     * Backing list for animationAdapter, filled by loadAnimationItems only after the batched
     * defaults have been applied.
     */
    public final ArrayList<LottieEntry> animationItems = new ArrayList<>();
    /**
     * Activity-level edge mask created in onCreate with id edge_mask. attachEdgeMask and onPause
     * find it by that id to detach it.
     */
    public Eo2 edgeMaskView;
    /**
     * Current overlay from startEdgeLighting. It is set to null after each detach so that a later
     * call starts a fresh one.
     */
    public LottieOverlay edgeLightEffect;
    public ViewPager pager;

    /**
     * Backing list shared by reference with emojiAdapter, which is assigned to the adapter's items
     * field in onCreate.
     */
    public final ArrayList<String> emojiItems = new ArrayList<>();

    public EmojiAdapter emojiAdapter;

    public ImageView pageIndicator00, pageIndicator0, pageIndicator1,
            pageIndicator2, pageIndicator3,
            pageIndicator4, pageIndicator5, pageIndicator6;
    /**
     * Indicators in display order, with pageIndicator00 at index 0. Index i is highlighted when
     * currentPage equals i.
     */
    public ImageView[] pageIndicators;


    public Button skipButton, nextButton, finishButton;
    public TextView onlyFewText;
    public LinearLayout catAwlLayout;
    public FrameLayout container;
    public LinearLayout introContainer;

    public RoundedCorner roundedCorner;

    /**
     * Notch type from "st_notchType", default "o". onCreate uses it to pick the lighting type for
     * intro2.
     */
    public String notchType;

    public IntroPagerAdapter introPagerAdapter;


    /** Stores the animation's defaults once and adds it to the list. */
    public final void addLottieItem(ArrayList<LottieEntry> list, PrefsEditor editor, String key, String file, String value, String author, String colorHex, String category) {
        // Per-key flag. Once it is set, later calls skip the default writes, so values stored
        // under these keys afterwards are not overwritten, but the entry is still added to the
        // list each time.
        String settingsKey = "awl_defaultset_" + key;
        if (!settingsStore.getBoolean(settingsKey, false)) {
            // The values go to MMKV, where SaWpEdit and Awl read them; the flag goes into the
            // caller's batch, persisted when the caller calls apply(), as loadAnimationItems and
            // onCreate do.
            MMKV.defaultMMKV().putString("AwL_lottieFile_" + key, file);
            MMKV.defaultMMKV().putString("AwL_key_" + key, value);
            // Color.parseColor throws IllegalArgumentException for a malformed hex string, which
            // aborts the caller; trim only removes surrounding spaces.
            MMKV.defaultMMKV().putInt(com.bumptech.glide.request.target.PrefKeys.keyFor(new StringBuilder("AwL_color_"), key, "_default"), Color.parseColor(colorHex.trim()));
            editor.putBoolean(settingsKey, true);
        }
        // The last constructor argument is false here and true in addOptionalLottieItem. That flag
        // is the only difference between the entries the two methods add.
        LottieEntry item = new LottieEntry(key, file, value, author, category, false);
        list.add(item);
    }

    /** Same as above for optional animations (only added if list is non-null). */
    public final void addOptionalLottieItem(ArrayList<LottieEntry> list, PrefsEditor editor, String key, String file, String value, String author, String colorHex, String category) {
        // Uses the same "awl_defaultset_" flag as addLottieItem, so whichever method runs first
        // for a key writes its defaults.
        String settingsKey = "awl_defaultset_" + key;
        if (!settingsStore.getBoolean(settingsKey, false)) {
            MMKV.defaultMMKV().putString("AwL_lottieFile_" + key, file);
            MMKV.defaultMMKV().putString("AwL_key_" + key, value);
            MMKV.defaultMMKV().putInt(com.bumptech.glide.request.target.PrefKeys.keyFor(new StringBuilder("AwL_color_"), key, "_default"), Color.parseColor(colorHex.trim()));
            editor.putBoolean(settingsKey, true);
        }
        // onCreate passes null here to seed the stored defaults for one animation without building
        // a list.
        if (list != null) {
            LottieEntry item = new LottieEntry(key, file, value, author, category, true);
            list.add(item);
        }
    }



    /** Writes the default edge settings for this animation once. */
    public final void applyDefaultEdgeSettings(PrefsEditor editor, String file) {
        // This flag is separate from the "awl_defaultset_" one, so edge defaults and animation
        // defaults are each written at most once and independently of each other.
        String settingsKey = "awl_defaultedgeset_" + file;
        if (!settingsStore.getBoolean(settingsKey, false)) {
            // Keys are the file key followed by a suffix with no separator. For example,
            // "lf30_to3kigaq" yields "lf30_to3kigaqisedge" set to true and "lf30_to3kigaq_type"
            // set to "follow".
            editor.putBoolean(file + "isedge", true);
            editor.putInt(file + "_sidesOnlyy", 0);
            editor.putInt(file + "st_on_sidesOnlyy", 0);
            editor.putString(file + "_type", "follow");
            editor.putBoolean(settingsKey, true);
        }
    }

    /**
     * Scales by the display density and truncates toward zero. At density 2.75, 4dp gives 11px and
     * 10dp gives 27px (27.5 truncated).
     */
    public final int dpToPx(float dp) {
        DisplayMetrics m = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m);
    }

    /**
     * Inverse of dpToPx without any rounding: 11px at density 2.75 gives 4.0dp.
     */
    public final float pxToDp(int px) {
        DisplayMetrics m = getResources().getDisplayMetrics();
        return px / m.density;
    }


    /**
     * Empties and refreshes the grid first. Style names are then collected in a local list
     * (built-ins, then one per font asset) and copied into clockItems only at the end, followed by
     * a second refresh.
     */
    public final void loadClockItems() {
        clockItems.clear();
        clockAdapter.refresh();

        ArrayList<String> items = new ArrayList<>();
        items.add("groovy");
        items.add("groovy_outline");
        items.add("numricbar");
        items.add("numricdotsbar");
        items.add("d3d");
        items.add("dots");
        items.add("flat");
        items.add("dream");
        items.add("classic");
        items.add("heart");
        items.add("sport");
        items.add("regular");
        items.add("bigTextClockBreakAll");
        items.add("bigTextClockBreakDate");
        items.add("numeric12");
        items.add("numeric24");
        items.add("boardmarker");

        // Dynamically add font clocks from assets/fonts/clock/
        try {
            String[] fontFiles = getAssets().list("fonts/clock");
            if (fontFiles != null && fontFiles.length > 0) {
                for (String f : fontFiles) {
                    if (!f.isEmpty()) {
                        items.add("fontClock_font_" + f);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Names are wrapped in ClockItem in list order, so the grid shows the built-ins first
        // in the order added above, then the fonts.
        for (String s : items) {
            clockItems.add(new ClockItem(s));
        }
        clockAdapter.refresh();

    }
    public final void loadEmojiItems() {
        emojiItems.clear();
        emojiAdapter.refresh();

        // Recent emojis are stored in their own preferences file as one whitespace-separated
        // string.
        SharedPreferences prefs = getSharedPreferences("recs_for_emoji_2_pref", Context.MODE_PRIVATE);
        String recent = prefs.getString("recent_emoji_list_key", "");

        // Clear existing items
        emojiItems.clear();
        if (recent != null && !recent.isEmpty()) {
            // Trimming and splitting on runs of whitespace turns "🔥  ✨ " into ["🔥", "✨"]. "+MORE"
            // is then appended as the last cell.
            String[] parts = recent.trim().split("\\s+");
            // A blank string such as "   " trims to "" and splits to [""]. That case falls back to
            // random emojis, just like a missing value does.
            if (parts.length > 0 && !parts[0].isEmpty()) {
                Collections.addAll(emojiItems, parts);
                emojiItems.add("+MORE");
            } else {
                fillRandomEmojis();
            }
        } else {
            fillRandomEmojis();
        }

        // Refreshes through the EmojiRefresher interface, with a null check on the adapter.
        EmojiRefresher refresher = emojiAdapter;
        if (refresher != null) refresher.refresh();
    }


    /**
     * Rebuilds the animation grid. Every entry's defaultset flag is batched into one editor and
     * applied once; only then is the grid list filled and refreshed.
     */
    public final void loadAnimationItems() {
        animationItems.clear();
        animationAdapter.refresh();
        animationItems.clear();

        Context context = getApplicationContext();
        ArrayList<LottieEntry> items = new ArrayList<>();
        items.clear();
        if (settingsStore == null) {
            settingsStore = PrefsProvider.obtain(context);
        }
        // One editor collects every flag and edge default below. The single apply() after the last entry
        // persists them together.
        PrefsEditor editor = settingsStore.createValues();

        addLottieItem(items, editor, "lf30_9cjtxpa3", "https://assets3.lottiefiles.com/private_files/lf30_9cjtxpa3.json", "HEAD_GLOBAL PRECOMP", "Sam Rivers", "#FFB81A", "emoji");
        addLottieItem(items, editor, "lf20_bnysvijm", "https://assets4.lottiefiles.com/packages/lf20_bnysvijm.json", "HEAD_GLOBAL PRECOMP", "Sam Rivers", "#FFB81A", "emoji");
        addLottieItem(items, editor, "lf30_to3kigaq", "https://assets10.lottiefiles.com/private_files/lf30_to3kigaq.json", "", "Tom Farrow", "#22292F", "romance");
        addOptionalLottieItem(items, editor, "lf20_82kLQImg0d", "https://assets8.lottiefiles.com/packages/lf20_82kLQImg0d.json", "fullscreen", "Lee Morgan", "#000000", "nature");
        // Only this animation gets edge defaults here. The call sits in the same batch as its
        // entry, so both flags are committed by the same apply().
        applyDefaultEdgeSettings(editor, "lf30_to3kigaq");
        // Entries whose file value is a short local name rather than a URL go through the same
        // path. The file string is stored exactly as given.
        addLottieItem(items, editor, "wow", "wow", "body", "Kit Ashby", "#FBDA74", "emoji");
        addLottieItem(items, editor, "lf30_sjcxnonw", "https://assets1.lottiefiles.com/private_files/lf30_sjcxnonw.json", "", "UX animation", "#0f0e18", "romantic");

        addLottieItem(items, editor, "lf20_tpv4t3bu", "https://assets3.lottiefiles.com/packages/lf20_tpv4t3bu.json", "RED HEAD_GLOBAL PRECOMP", "Sam Rivers", "#FF3E3E", "emoji");
        addLottieItem(items, editor, "lf20_a2clcdph", "https://assets6.lottiefiles.com/packages/lf20_a2clcdph.json", "", "Max Holden", "#e3342f", "emoji");
        addOptionalLottieItem(items, editor, "lf20_bwrw6wwz", "https://assets4.lottiefiles.com/packages/lf20_bwrw6wwz.json", "fullscreen", "Ned Carver", "#212121", "other");

        // Persists every default batched above before the list is exposed to the grid.
        editor.apply();
        animationItems.addAll(items);
        animationAdapter.refresh();
    }

    /**
     * Builds one intro page from its "section_title" argument: a transparent edge-mask view, a
     * clock preview sized from settings, and for "com.aoe.intro11" a full lock-screen mock with
     * sample notifications and a fingerprint icon. The mask, and for "com.aoe.intro6" an animation
     * view, are attached in onResume and detached in onDestroyView.
     */
    public static class IntroPageFragment extends Fragment {

        public LinearLayout widgetsLayout;

        public RelativeLayout root;

        public String sectionTitle;
        /**
         * Chooses which clock the intro11 page builds. With this default the outline branch runs
         * unless the field is set before onCreateView.
         */
        public String clockStyle = "groovy_outline";

        public ThemedClockView lottieView;
        public Eo2 edgeMaskView;
        public Handler handler;
        /**
         * Created only on the intro11 page. It is posted six seconds after each onResume and
         * cancelled in onDestroyView.
         */
        public Runnable dismissRunnable;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false, so the inflated root is returned for the pager to attach.
            View rootView = inflater.inflate(R.layout.intro_fragment, container, false);

            root = rootView.findViewById(R.id.container);
            widgetsLayout = rootView.findViewById(R.id.widgets);

            // The argument must be present, because every branch below calls equals on this title.
            sectionTitle = getArguments().getString("section_title");
            // The mask is built once per fragment instance and reused when the view is recreated.
            // onResume is what adds it to root.
            if (edgeMaskView == null) {
                edgeMaskView = new Eo2(requireContext(), true);
                edgeMaskView.setBackgroundColor(0); // transparent

                // Lock-preview mode and the foreground_main id set this page mask apart from the
                // activity mask, which uses edge_mask.
                edgeMaskView.setTag("null");
                edgeMaskView.setIniter("");
                edgeMaskView.setId(R.id.foreground_main);
                edgeMaskView.setClickable(false);
                edgeMaskView.setFocusable(false);
                edgeMaskView.setIsOnLockForPreview(true);
                edgeMaskView.setIsNew(false);
            }
            int w = requireActivity().getResources().getDisplayMetrics().widthPixels;
            if (edgeMaskView != null) {
                // Apply specific configuration based on section
                if (sectionTitle.equals("com.aoe.intro3")) {
                    edgeMaskView.setLightingRepeatMode(2);
                } else {
                    edgeMaskView.setLightingRepeatMode(1);
                }
            } else {
                edgeMaskView.setLightingRepeatMode(1);
            }


            if (sectionTitle.equals("com.aoe.intro11")) {

                // The intro11 page stacks a center-cropped background image and then a
                // half-transparent black overlay (alpha 0x80 of 0xFF) beneath the widgets.
                ImageView backgroundImage = new ImageView(requireContext());
                RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                backgroundImage.setLayoutParams(backgroundParams);
                backgroundImage.setImageResource(R.drawable.fg_intro);
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                root.addView(backgroundImage);


                View overlay = new View(requireContext());
                RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                overlay.setLayoutParams(overlayParams);
                overlay.setBackgroundColor(Color.parseColor("#80000000"));
                root.addView(overlay);

                // Only this page creates a handler, so only this page schedules DismissRunnable in
                // onResume.
                handler = new Handler();
                dismissRunnable = new IntroTickTask(this);

            } else if (sectionTitle.equals("AppTitle")) {

            }
            // The clock's side is "newclocksize" percent of screen width, default 50. On a
            // 1080px-wide screen that gives a 540px square.
            SettingsManager sm = PrefsProvider.obtain(requireContext().getApplicationContext());

            float x = sm.getInt("newclocksize", 50);
            int SIZE = (int) ((x / 100f) * w);

            if (sectionTitle.equals("com.aoe.intro11")) {


                {
                    // Every branch below builds one square clock of SIZE by SIZE with id
                    // clock_main, so each page holds at most one clock_main.
                    if (clockStyle.equals("groovy")) {

                        // Same view class as the groovy_outline branch, with false instead of true
                        // as the second constructor argument.
                        OutlineClockView clockView = new OutlineClockView(requireContext(), false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        clockView.setId(R.id.clock_main);
                        clockView.resetColors();
                        widgetsLayout.addView(clockView, params);
                        clockView.setClickable(false);
                        clockView.updateTextSize(clockView.getWidth(), clockView.getHeight());

                    } else if (clockStyle.equals("groovy_outline")) {
                        // Outline style
                        OutlineClockView clockView = new OutlineClockView(requireContext(), true);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        clockView.setId(R.id.clock_main);
                        clockView.resetColors();
                        widgetsLayout.addView(clockView, params);
                        clockView.setClickable(false);
                        clockView.updateTextSize(clockView.getWidth(), clockView.getHeight());
                    } else if (clockStyle.equals("boardmarker")) {
                        CurvedClockView clockView = new CurvedClockView(requireContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        clockView.setId(R.id.clock_main);
                        widgetsLayout.addView(clockView, params);
                        clockView.setClickable(false);
                    } else if (clockStyle.startsWith("fontClock")) {
                        // Load the font named after "_font_" from assets/fonts/clock
                        String fontName = clockStyle.split("_font_")[1];
                        FontClockView font = new FontClockView(requireContext(), fontName, SIZE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        font.setId(R.id.clock_main);
                        font.setTextColor(Color.parseColor("#ce96ff"));
                        // Font, ClockTextView and DigitalClockView clocks share the same purple
                        // primary color and a grey secondary color given as a hex string.
                        font.secondaryColor = "#8a8a8a";
                        widgetsLayout.addView(font, params);
                        font.setClickable(false);

                    } else if (clockStyle.equals("bigTextClockBreakAll")) {
                        // Digital clock using ClockTextView
                        ClockTextView digital = new ClockTextView(requireContext(), "breakAll", SIZE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        digital.setId(R.id.clock_main);
                        digital.setTextColor(Color.parseColor("#ce96ff"));
                        digital.secondaryColor = "#8a8a8a";
                        widgetsLayout.addView(digital, params);
                        digital.setClickable(false);
                    } else if (clockStyle.equals("bigTextClockBreakDate")) {
                        // Digital clock using ClockTextView
                        ClockTextView digital = new ClockTextView(requireContext(), "breakDate", SIZE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        digital.setId(R.id.clock_main);
                        digital.setTextColor(Color.parseColor("#ce96ff"));
                        digital.secondaryColor = "#8a8a8a";
                        widgetsLayout.addView(digital, params);
                        digital.setClickable(false);
                    } else if (clockStyle.equals("numeric12")) {
                        // Digital clock using DigitalClockView
                        Typeface t = ResourcesCompat.getFont(requireContext(), R.font.roboto_regular);
                        DigitalClockView digital = new DigitalClockView(requireContext(), "12");
                        digital.setSize(0.6f);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        digital.setTextSize(x / 10);
                        digital.setTypeface(t);
                        digital.setId(R.id.clock_main);
                        digital.setTextColor(Color.parseColor("#ce96ff"));
                        digital.secondaryColor = "#8a8a8a";
                        widgetsLayout.addView(digital, params);
                        digital.setClickable(false);
                    } else if (clockStyle.equals("numeric24")) {
                        Typeface t = ResourcesCompat.getFont(requireContext(), R.font.roboto_regular);
                        //digital clock using DigitalClockView
                        DigitalClockView digital = new DigitalClockView(requireContext(), "24");
                        digital.setSize(0.6f);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        digital.setTypeface(t);
                        digital.setId(R.id.clock_main);
                        digital.setTextColor(Color.parseColor("#ce96ff"));
                        digital.secondaryColor = "#8a8a8a";
                        widgetsLayout.addView(digital, params);
                        digital.setClickable(false);
                    } else if (clockStyle.equals("numricbar")) {
                        // Numeric bar clock
                        NumericBarClockView clockView = new NumericBarClockView(requireContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        clockView.setId(R.id.clock_main);
                        widgetsLayout.addView(clockView, params);
                        clockView.setClickable(false);
                    } else if (clockStyle.equals("numricdotsbar")) {
                        // Numeric bar clock with dots style
                        NumericDotsClockView clockView = new NumericDotsClockView(requireContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        clockView.setId(R.id.clock_main);
                        widgetsLayout.addView(clockView, params);
                        clockView.setClickable(false);
                    } else if (clockStyle.equals("sport")) {
                        AnalogClockView clockView = new AnalogClockView(requireContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        clockView.setId(R.id.clock_main);
                        widgetsLayout.addView(clockView, params);
                        clockView.setClickable(false);

                    } else {
                        // default case using GenericClockView
                        GenericClockView clockView = new GenericClockView(requireContext(), clockStyle);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                        clockView.setId(R.id.clock_main);
                        widgetsLayout.addView(clockView, params);
                        clockView.setClickable(false);

                    }
                    // Raises the widgets above the background and overlay that were added to root
                    // earlier.
                    widgetsLayout.bringToFront();
                    widgetsLayout.requestLayout();
                    // Horizontal row of app icons, centered, 10dp below the clock. Each
                    // addNotificationRow call appends one icon here and one text bar to the
                    // vertical panel below.
                    LinearLayout panel = new LinearLayout(requireContext());
                    panel.setId(R.id.notificationPanel_main);
                    panel.setOrientation(LinearLayout.HORIZONTAL);
                    panel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    panel.setBackgroundResource(R.drawable.border_rect_gray);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.gravity = Gravity.CENTER;
                    // add a 10dp margin on the top side
                    params.topMargin = dpToPx(10f);
                    panel.setLayoutParams(params);

                    panel.setGravity(Gravity.CENTER);
                    panel.setPaddingRelative(dpToPx(8f), 0, dpToPx(8f), 0);
                    panel.removeAllViews();
                    widgetsLayout.addView(panel);


                    // Vertical list of notification text bars, full width and start-aligned.
                    LinearLayout.LayoutParams notificationsTextPanelParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    notificationsTextPanelParams.gravity = Gravity.LEFT;
                    notificationsTextPanelParams.topMargin = dpToPx(10f);

                    LinearLayout notificationsTextPanel = new LinearLayout(requireContext());
                    notificationsTextPanel.setId(R.id.notificationTextPanel_main);
                    notificationsTextPanel.setOrientation(LinearLayout.VERTICAL);
                    notificationsTextPanel.setLayoutParams(notificationsTextPanelParams);
                    notificationsTextPanel.setGravity(Gravity.START); // Align children to the start
                    notificationsTextPanel.setPaddingRelative(dpToPx(8f), 0, dpToPx(8f), 0);
                    notificationsTextPanel.removeAllViews();
                    widgetsLayout.addView(notificationsTextPanel);
                    {
                        try {
                            // Adds one row each for the default dialer and the default SMS app
                            // when they are set. Any exception, such as a missing telecom service,
                            // adds two rows for this app's own package, and rows already added
                            // stay. Failures inside addNotificationRow are swallowed there and
                            // never reach this catch.
                            String dialer = ((TelecomManager) requireContext().getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
                            if (dialer != null)
                                addNotificationRow(panel, notificationsTextPanel, dialer, "Test Notifications");
                            String sms = Telephony.Sms.getDefaultSmsPackage(requireContext());
                            if (sms != null)
                                addNotificationRow(panel, notificationsTextPanel, sms, "Test Notifications");

                        } catch (Exception e) {
                            addNotificationRow(panel, notificationsTextPanel, "com.zenravia.aoe", "Test Notifications");
                            addNotificationRow(panel, notificationsTextPanel, "com.zenravia.aoe", "Test Notifications 2");
                        }
                    }


                    // A 60dp fingerprint icon, centered horizontally 140dp above the bottom of
                    // root and tinted with the same purple as the clock.
                    ImageView fingerprintIcon = new ImageView(requireContext());
                    fingerprintIcon.setId(R.id.fingerprint_icon);


                    fingerprintIcon.setAdjustViewBounds(true);
                    fingerprintIcon.setImageDrawable(requireContext().getDrawable(R.drawable.fingerprint));

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            dpToPx(60f),
                            dpToPx(60f)
                    );
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.setMargins(0, 0, 0, dpToPx(140f));

                    fingerprintIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    fingerprintIcon.setColorFilter(Color.parseColor("#ce96ff"), PorterDuff.Mode.SRC_ATOP);
                    root.addView(fingerprintIcon, lp);
                }
            } else if (sectionTitle.equals("com.aoe.intro1")) {
                // The intro1 page shows only the numeric bar clock, at SIZE.
                NumericBarClockView clockView = new NumericBarClockView(requireContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SIZE, SIZE);
                clockView.setId(R.id.clock_main);
                widgetsLayout.addView(clockView, params);
                clockView.setClickable(false);
            } else if (sectionTitle.equals("AppTitle")) {
                // The AppTitle clock box is 85% of screen width, for example 918px on a 1080px
                // screen, while the view itself is constructed with the full width.
                int size = (int) (0.85f * (float) w);

                // Digital clock using ClockTextView
                ClockTextView digital = new ClockTextView(requireContext(), "breakAll", w);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                digital.setId(R.id.clock_main);
                widgetsLayout.addView(digital, params);
                digital.setClickable(false);
                widgetsLayout.bringToFront();
                widgetsLayout.requestLayout();

            }


            // The mask is only made visible here. It is added to root later, in onResume.
            edgeMaskView.setVisibility(View.VISIBLE);


            return rootView;
        }

        @Override
        public final void onDestroyView() {
            // Releases the animation view first, then cancels pending DismissRunnable posts so
            // that none fire after the view is gone.
            if (lottieView != null) {
                lottieView.release();
            }

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if (edgeMaskView != null) {
                edgeMaskView.reset2();
            }

            // Detaching lets the same mask instance be added to the next root when the view is
            // recreated, since a view that has a parent cannot be added again.
            if (edgeMaskView != null && edgeMaskView.getParent() != null) {
                root.removeView(edgeMaskView);
            }

            super.onDestroyView();
        }

        @Override
        public final void onResume() {
            super.onResume();
            if (handler != null) {
                // Fires DismissRunnable six seconds after the page resumes, only on pages that
                // created a handler.
                handler.postDelayed(dismissRunnable, 6000);
            }
            if (edgeMaskView != null) {
                edgeMaskView.reset2();
            }

            // Every page except intro6 and AppTitle re-attaches the mask. It is removed from any
            // parent, given the section title through setPending, and added full-size. The
            // per-section defaults written in Intro.onCreate use these same titles as key
            // prefixes.
            if (!sectionTitle.equals("com.aoe.intro6") && !sectionTitle.equals("AppTitle") ) {
                if (edgeMaskView != null && edgeMaskView.getParent() != null) {
                    root.removeView(edgeMaskView);
                }

                RelativeLayout.LayoutParams foregroundParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                edgeMaskView.setPending(sectionTitle, "Sender Name", false);
                try {
                    // The bringToFront calls run widgets first and mask second, so the mask ends
                    // up topmost, above the clock and notification rows.
                    root.addView(edgeMaskView, foregroundParams);
                    if (widgetsLayout != null) {
                        widgetsLayout.bringToFront();
                    }
                    if (widgetsLayout != null) {
                        widgetsLayout.requestLayout();
                    }
                    if (edgeMaskView != null) {
                        edgeMaskView.bringToFront();
                    }
                    if (edgeMaskView != null) {
                        edgeMaskView.requestLayout();
                    }
                } catch (Exception ignored) {
                }            }

            // Replaces any earlier animation view by releasing and detaching it before adding a
            // fresh full-screen one, so repeated resumes do not stack views.
            if (sectionTitle.equals("com.aoe.intro6")) {
                if (lottieView != null) {
                    lottieView.release();
                }

                if (lottieView != null && lottieView.getParent() != null) {
                    root.removeView(lottieView);
                }

                lottieView = new ThemedClockView(requireContext(), "lf20_bwrw6wwz", "https://assets6.lottiefiles.com/packages/lf20_bwrw6wwz.json", "fullscreen", false);
                lottieView.setId(R.id.foreground_setting);
                RelativeLayout.LayoutParams lottieParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                lottieParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lottieParams.addRule(RelativeLayout.CENTER_VERTICAL);


                root.addView(lottieView, lottieParams);
            }
        }

        /**
         * Same conversion as Intro.dpToPx but through the host activity. requireActivity throws
         * when the fragment is detached.
         */
        public final int dpToPx(float dp) {
            DisplayMetrics m = requireActivity().getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m);
        }


        /**
         * Adds one sample notification for pkg: an icon in the horizontal panel and a
         * title-and-summary bar in textPanel. Nothing is added while the widgets layout is not
         * visible. An unknown package throws from getApplicationIcon before either view is added,
         * and that is swallowed.
         */
        public final void addNotificationRow(LinearLayout panel,
                                        LinearLayout textPanel,
                                        String pkg,
                                        String summary) {
            try {
                int iconSizePx = dpToPx(32f);

                if (widgetsLayout.getVisibility() == View.VISIBLE) {

                    PackageManager pm = requireContext().getPackageManager();
                    Drawable appIcon;
                    appIcon = requireContext().getPackageManager().getApplicationIcon(pkg);

                    ImageView badge = new ImageView(requireContext());
                    LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);

                    // The icon and the text bar are both tagged with the package name.
                    badge.setTag(pkg);
                    badge.setAdjustViewBounds(true);
                    badge.setImageDrawable(appIcon);
                    badge.setPaddingRelative(dpToPx(2f), dpToPx(2f), dpToPx(2f), dpToPx(2f));
                    ApplicationInfo ai2 = null;
                    badge.setBackground(null);
                    badge.setScaleType(ImageView.ScaleType.FIT_XY);
                    panel.addView(badge, bParams);

                    LinearLayout.LayoutParams notificationsTextBarParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    notificationsTextBarParams.topMargin = dpToPx(4f);

                    LinearLayout notificationsTextBar = new LinearLayout(requireContext());
                    notificationsTextBar.setOrientation(LinearLayout.VERTICAL);
                    notificationsTextBar.setBackgroundResource(R.drawable.noty_text_bar);
                    notificationsTextBar.setTag(pkg);
                    notificationsTextBar.setClickable(true);
                    notificationsTextBar.setFocusable(true);

                    TextView title = new TextView(requireContext());

                    PackageManager pm2 = requireContext().getApplicationContext().getPackageManager();
                    try {
                        // A failed lookup is ignored, and the title falls back to "AOE".
                        ai2 = pm2.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    } catch (Exception ignored) {
                    }
                    CharSequence appName = ai2 != null ? pm2.getApplicationLabel(ai2) : "AOE";

                    title.setText(appName);
                    title.setSingleLine(true);
                    title.setTextSize(14);
                    title.setTextColor(Color.WHITE);
                    title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    notificationsTextBar.addView(title);

                    TextView content = new TextView(requireContext());
                    content.setPaddingRelative(dpToPx(4f), 0, 0, 0);
                    content.setText(summary);
                    content.setSingleLine(true);
                    content.setTextColor(Color.GRAY);
                    content.setTextSize(11);
                    content.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

                    // The summary line starts with an arrow icon drawn at its intrinsic size.
                    content.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_subdirectory_arrow, 0, 0, 0);

                    notificationsTextBar.addView(content);
                    textPanel.addView(notificationsTextBar, notificationsTextBarParams);
                }
            } catch (Throwable ignored) {
            }
        }


    }


    @Override
    public final void onPause() {
        // Empties all three grids and refreshes their adapters. onResume reloads only the current
        // page's grid, so the other two stay empty until something reloads them.
        animationItems.clear();
        animationAdapter.refresh();
        clockItems.clear();
        clockAdapter.refresh();

        emojiItems.clear();
        emojiAdapter.refresh();


        // Detaches the overlay from container and drops it, so the next startEdgeLighting creates
        // a new one.
        if (container != null && edgeLightEffect != null) {
            edgeLightEffect.detach(container);
            edgeLightEffect = null;
        }
        if (edgeMaskView != null) {
            edgeMaskView.reset2();
        }
        // Removes the activity mask by its edge_mask id from wherever it was attached, so
        // attachEdgeMask can add it again without a parent conflict.
        View edgeMaskViewToRemove = findViewById(R.id.edge_mask);
        if (edgeMaskViewToRemove != null) {
            ViewGroup parent = (ViewGroup) edgeMaskViewToRemove.getParent();
            if (parent != null) {
                parent.removeView(edgeMaskViewToRemove);
            }
        }
        super.onPause();
    }

    /**
     * Resets the activity mask and moves it into container as the AppTitle preview. A mask already
     * attached elsewhere is removed first because a view can have only one parent, and any addView
     * failure is ignored.
     */
    public final void attachEdgeMask() {
        if (edgeMaskView != null) {
            edgeMaskView.reset2();
        }
        View existingMaskView = findViewById(R.id.edge_mask);
        if (existingMaskView != null) {
            ViewGroup parent = (ViewGroup) existingMaskView.getParent();
            if (parent != null) {
                parent.removeView(existingMaskView);
            }
        }

        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        edgeMaskView.setPending("AppTitle", "Sender Name", false);
        try {
            container.addView(edgeMaskView, maskParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes sure the settings store exists, then starts the overlay on container. Every Throwable
     * is swallowed, so a failing overlay does not stop the intro.
     */
    public final void showEdgeLighting(String type) {
        try {
            if (settingsStore == null) {
                settingsStore = PrefsProvider.obtain(getApplicationContext());
            }
            startEdgeLighting(type, container);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Shuffles a 16-entry pool and keeps the first seven, so "+MORE" appears only when it lands in
     * those seven. Results are appended to emojiItems without clearing it.
     */
    public final void fillRandomEmojis() {
        ArrayList<String> pool = new ArrayList<>(Arrays.asList("🩷", "❤️", "🔥", "✨", "🎉", "😂", "🥰", "🥺", "💀", "💯", "👍🏽", "🎈", "🌸", "🦋", "🧸", "+MORE"));
        Collections.shuffle(pool);
        for (int i = 0, n = Math.min(7, pool.size()); i < n; i++) {
            emojiItems.add(pool.get(i));
        }
    }

    /**
     * Replaces any running overlay with a new LottieOverlay on rootView. The previous one is
     * detached only when rootView is non-null.
     */
    public final void startEdgeLighting(String type, ViewGroup rootView) {
        if (edgeLightEffect != null
                && rootView != null) {
            edgeLightEffect.detach(rootView);
            edgeLightEffect = null;
        }

        edgeLightEffect = new LottieOverlay();

        // Both arguments are about 0.1, so alpha is 0.1f.
        float alpha = Math.max(0.1f, 0.099999994f);

        // min(75, 100) is 75 and max(1, 75) keeps it, so parsedSpeed is 75. Integer division then
        // gives speed 7; any value of 10 or less would map to 1.
        int parsedSpeed = Math.max(1, Math.min(75, 100)),
                speed = parsedSpeed <= 10 ? 1 : parsedSpeed / 10;

        // The duration drops 19 ms per speed step from 2000 ms, so here it is 2000 - 74 * 19 = 594
        // ms. The 60 ms floor only applies from a speed of 104 upward.
        long t = 2000 - (parsedSpeed - 1) * 19;
        if (t < 60) t = 60;

        // The overlay thickness is 48dp converted to pixels, independent of the thickness field.
        int useT = dpToPx(48f);

        edgeLightEffect.show(Intro.this, rootView, type,
                useT,
                alpha,
                speed,
                t);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (settingsStore == null) {
            settingsStore = PrefsProvider.obtain(getApplicationContext());
        }
        // Both flags are read on every resume, so changes made while the activity was paused take
        // effect here.
        newUser = settingsStore.getBoolean("p_new", false);
        introSeen = settingsStore.getBoolean("intro_seen", false);
        boolean wallSeen = settingsStore.getBoolean("wall_seen", false);

        if (!wallSeen && newUser) {


        }


        // When the intro was already seen, this launches SaCat for new users and SaPur otherwise,
        // with both "intro" and "stopintro" set to true.
        if (introSeen) {
            Intent intent = new Intent(this, newUser ? SaCat.class : SaPur.class);
            intent.putExtra("intro", true);
            intent.putExtra("stopintro", true);
            startActivity(intent);
            // The intro is done, so it leaves the back stack instead of forwarding again on the
            // next resume.
            finish();

        }
        // Only pages 0, 3 and 4 have grids: 0 reloads clock styles, 3 emojis and 4 animations. Any
        // other page loads nothing, which pairs with onPause clearing all three.
        switch (currentPage) {
            case 0:
                loadClockItems();
                break;
            case 4:
                loadAnimationItems();
                break;
            case 3:
                loadEmojiItems();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            // Window setup runs before setContentView. The layout-in-screen and no-limits flags
            // let content extend under the system bars, and an insets controller is picked by SDK
            // level.
            WindowUtils.setupWindow(getWindow());

            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            getWindow().addFlags(flags);

            Window window = getWindow();
            View decorView = getWindow().getDecorView();
            // The compat controller picks its implementation by SDK level (API 35, API 30 to 34,
            // or the flag-based one below 30) and builds its own keyboard controller on the decor.
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
            // Hides status, navigation and caption bars and system overlays (519); they come back
            // for a moment on a swipe.
            insetsController.hide(519);
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        }

        setContentView(R.layout.intro_pager);
        introContainer = findViewById(R.id.intro_container);
        container = findViewById(R.id.contain);
        // container's insets listener is an IntroLayoutListener; the same class also serves as the
        // chip-group listener below.
        ViewCompat.setOnApplyWindowInsetsListener(container, new IntroLayoutListener(this));

        // The intro starts on page 0, so indicator index 0 is selected and onResume loads clock
        // styles first.
        currentPage = 0;

        {
            // The activity mask uses id edge_mask. attachEdgeMask adds it to container, and
            // onPause removes it by that id.
            if (edgeMaskView == null) {
                edgeMaskView = new Eo2(this, true);
                edgeMaskView.setBackgroundColor(0);

                edgeMaskView.setTag("null");
                edgeMaskView.setIniter("");
                edgeMaskView.setId(R.id.edge_mask);
                edgeMaskView.setClickable(false);
                edgeMaskView.setFocusable(false);
                edgeMaskView.setIsOnLockForPreview(true);
                edgeMaskView.setIsNew(false);
            }
        }

        ChipGroup chipGroup = findViewById(R.id.cat_lep_group);
        chipGroup.setOnCheckedStateChangeListener(new IntroLayoutListener(this));

        settingsStore = PrefsProvider.obtain(getApplicationContext());
        notchType = settingsStore.getString("st_notchType", "o");

        {
            // Per-section defaults are written on every create and overwrite earlier values. Keys
            // follow title + "_colornum", title + "_time", title + "1" for the color, title +
            // "_sidesOnlyy" and title + "_type". So intro1's color key is "com.aoe.intro11", which
            // is different from intro11's color key "com.aoe.intro111".
            PrefsEditor newEditor = settingsStore.createValues();

            newEditor.putInt("com.aoe.intro11_colornum", 1);
            newEditor.putInt("com.aoe.intro11_time", 600);
            newEditor.putInt("com.aoe.intro111", Color.parseColor("#ce96ff"));
            newEditor.putInt("com.aoe.intro11_sidesOnlyy", 0);
            newEditor.putString("com.aoe.intro11_type", "neon");

            newEditor.putInt("com.aoe.intro1_colornum", 1);
            newEditor.putInt("com.aoe.intro1_time", 600);
            newEditor.putInt("com.aoe.intro11", Color.parseColor("#e68e12"));
            newEditor.putInt("com.aoe.intro1_sidesOnlyy", 0);
            newEditor.putString("com.aoe.intro1_type", "celebrate");

            newEditor.putInt("com.aoe.intro2_colornum", 1);
            newEditor.putInt("com.aoe.intro2_time", 600);
            newEditor.putInt("com.aoe.intro21", Color.parseColor("#ffffff"));
            newEditor.putInt("com.aoe.intro2_sidesOnlyy", 3);
            // Notch types "o" and "oo" give intro2 the "shine" type; any other stored type gives
            // "follow".
            newEditor.putString("com.aoe.intro2_type",
                    notchType.equals("o") || notchType.equals("oo") ? "shine" : "follow");

            newEditor.putInt("com.aoe.intro3_colornum", 1);
            newEditor.putInt("com.aoe.intro3_time", 600);
            newEditor.putInt("com.aoe.intro31", Color.parseColor("#ff1231"));
            newEditor.putInt("com.aoe.intro3_sidesOnlyy", 0);
            newEditor.putString("com.aoe.intro3_type", "tides");
            newEditor.putInt("com.aoe.intro3_lightingEffect", 1);

            newEditor.putInt("AppTitle_colornum", 0);
            newEditor.putInt("AppTitle_time", 600);
            newEditor.putInt("AppTitle1", Color.parseColor("#0381fe"));
            newEditor.putInt("AppTitle_sidesOnlyy", 5);
            newEditor.putString("AppTitle_type", "follow");

            newEditor.putInt("com.aoe.intro5_colornum", 5);
            newEditor.putInt("com.aoe.intro5_time", 600);
            newEditor.putInt("com.aoe.intro51", Color.parseColor("#7da4ff"));
            newEditor.putInt("com.aoe.intro5_sidesOnlyy", 0);
            newEditor.putString("com.aoe.intro5_type", "follow");

            newEditor.putInt("com.aoe.intro7_colornum", 1);
            newEditor.putInt("com.aoe.intro7_time", 600);
            newEditor.putInt("com.aoe.intro71", Color.parseColor("#7da4ff"));
            newEditor.putInt("com.aoe.intro7_sidesOnlyy", 6);
            newEditor.putString("com.aoe.intro7_type", "stable");

            newEditor.putInt("com.aoe.intro6_colornum", 1);
            newEditor.putInt("com.aoe.intro6_time", 600);
            newEditor.putInt("com.aoe.intro61", Color.parseColor("#ffffff"));
            newEditor.putInt("com.aoe.intro6_sidesOnlyy", 6);
            newEditor.putString("com.aoe.intro6_type", "stable");

            // A null list only seeds the stored defaults for this one animation; apply() then
            // commits the whole batch at once.
            addOptionalLottieItem(null, newEditor, "lf30_9cjtxpa3", "https://assets3.lottiefiles.com/private_files/lf30_9cjtxpa3.json", "HEAD_GLOBAL PRECOMP", "Sam Rivers", "#FFB81A", "emoji");
            applyDefaultEdgeSettings(newEditor, "lf30_9cjtxpa3");
            newEditor.apply();

        }

        // The default thickness is 4dp in pixels, for example 11 at density 2.75.
        thickness = settingsStore.getInt("thickness", dpToPx(4));

        TextView catAwlNoteText = findViewById(R.id.cat_led_note);
        // Joins four string resources with " -> " into one settings path.
        catAwlNoteText.setText(getString(R.string.edge_lighting) + " -> " + getString(R.string.cat_lighting) + " -> " + getString(R.string.sides_only) + " -> " + getString(R.string.size));
        TextView noteText = findViewById(R.id.iagr);
        String fullText = getString(R.string.iagr);
        Matcher matcher = Pattern.compile("'").matcher(fullText);
        int start = matcher.find() ? matcher.start() + 1 : fullText.indexOf("'") + 1;
        int end = fullText.lastIndexOf("'");
        SpannableString spannable = new SpannableString(fullText);
        IntroLinkSpan clickableSpan = new IntroLinkSpan(this, 0);
        try {
            spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noteText.setText(spannable);
        } catch (IndexOutOfBoundsException e) {
            spannable.setSpan(clickableSpan, 0, fullText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noteText.setText(spannable);
        }
        // LinkMovementMethod lets the span receive taps, and the transparent highlight hides the
        // pressed background.
        noteText.setMovementMethod(LinkMovementMethod.getInstance());
        noteText.setHighlightColor(Color.TRANSPARENT);
        noteText.setLinkTextColor(getColor(R.color.colorPrimary));

        // The pager adapter is built on the host's fragment manager and supplies the
        // IntroPageFragment pages.
        introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());

        nextButton = findViewById(R.id.intro_btn_next);
        skipButton = findViewById(R.id.intro_btn_skip);
        finishButton = findViewById(R.id.intro_btn_finish);

        onlyFewText = findViewById(R.id.onlyfew);

        pageIndicator00 = findViewById(R.id.intro_indicator_00);
        pageIndicator0 = findViewById(R.id.intro_indicator_0);
        pageIndicator1 = findViewById(R.id.intro_indicator_1);
        pageIndicator2 = findViewById(R.id.intro_indicator_2);
        pageIndicator3 = findViewById(R.id.intro_indicator_3);
        pageIndicator4 = findViewById(R.id.intro_indicator_4);
        pageIndicator5 = findViewById(R.id.intro_indicator_5);
        pageIndicator6 = findViewById(R.id.intro_indicator_6);
        catAwlLayout = findViewById(R.id.cat_aw_l);
        lepCategoryLayout = findViewById(R.id.cat_lep);
        aodRecyclerView = findViewById(R.id.aod_rv);
        pcRecyclerView = findViewById(R.id.pc_rv);
        pcNoteText = findViewById(R.id.pc_note);

        pageIndicators = new ImageView[]{
                pageIndicator00,
                pageIndicator0,
                pageIndicator1,
                pageIndicator2,
                pageIndicator3,
                pageIndicator4,
                pageIndicator5,
                pageIndicator6
        };

        pager = findViewById(R.id.container);
        pager.setAdapter(introPagerAdapter);
        // setCurrentItem(0) shows the first page, matching the indicator highlighted below.
        pager.setCurrentItem(currentPage);

        // Highlights indicator i when i equals currentPage, so pageIndicator00 starts selected.
        for (int i = 0; i < pageIndicators.length; i++) {
            pageIndicators[i].setBackgroundResource(i == currentPage ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }


        recyclerView = findViewById(R.id.rv);
        SpanLayoutManager animationLayoutManager = new SpanLayoutManager(0, 3);
        // Item animators are removed on all three grids, so refresh calls redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(animationLayoutManager);
        animationAdapter = new WallpaperAdapter(this, animationItems, true);
        recyclerView.setAdapter(animationAdapter);


        aodRecyclerView.setItemAnimator(null);
        aodRecyclerView.setLayoutManager(new SpanLayoutManager(0, 4));
        // The clock adapter is built over clockItems and also receives this activity through its
        // intro field.
        clockAdapter = new ClockAdapter(this, clockItems, true);
        aodRecyclerView.setAdapter(clockAdapter);
        clockAdapter.intro = this;


        pcRecyclerView.setItemAnimator(null);
        pcRecyclerView.setLayoutManager(new SpanLayoutManager(0, 5));
        emojiAdapter = new EmojiAdapter();
        // emojiAdapter uses emojiItems directly, so loadEmojiItems and onPause change its contents
        // in place.
        emojiAdapter.items = emojiItems;
        emojiAdapter.intro = this;
        emojiAdapter.notifyOnClick = true;
        PrefsProvider.obtain(this);
        pcRecyclerView.setAdapter(emojiAdapter);


        ViewFlipper viewFlipper = findViewById(R.id.extend_subtitle_flipper);

        // Next, skip and finish share IntroButtonListener with modes 0, 1 and 2. The skip button
        // starts hidden.
        this.pager.addOnPageChangeListener(new PageChangeListener(this));
        this.nextButton.setOnClickListener(new IntroButtonListener(this, 0));
        this.skipButton.setVisibility(View.GONE);
        this.skipButton.setOnClickListener(new IntroButtonListener(this, 1));
        this.finishButton.setOnClickListener(new IntroButtonListener(this, 2));

        // Each TextView in the flipper gets a three-color gradient shader spanning the measured
        // width of its current text. REPEAT tiles it past that width, and later text changes keep
        // the old gradient length.
        for (int i = 0; i < viewFlipper.getChildCount(); i++) {
            View v = viewFlipper.getChildAt(i);
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                Paint paint = t.getPaint();
                if (paint == null) {
                    continue;
                }
                int wi = (int) paint.measureText(t.getText().toString());
                Shader gradient = new LinearGradient(
                        0, 0, wi, t.getTextSize(),
                        new int[]{Color.parseColor("#F97C3C"), Color.parseColor("#FDB54E"), Color.parseColor("#8446CC")},
                        null, Shader.TileMode.REPEAT);
                paint.setShader(gradient);
            }
        }
    }


}
