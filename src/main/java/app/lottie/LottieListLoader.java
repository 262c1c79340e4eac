/*
 * Builds a fixed catalog of animation entries on a background thread, and stores default settings
 * for each entry the first time its address is seen. loadInBackground puts the settings object
 * into the shared settings field and creates one editor. It then calls addAnimation or
 * addLoopingAnimation once per table row. Each call appends an entry and, unless that address's
 * defaultset flag already reads true, writes its file, key and parsed color to MMKV, the store
 * SaWpEdit and Awl read them from, and queues the flag on the shared editor, which is applied once
 * after the last row. The lifecycle overrides keep the delivered list in
 * results, hand it out again on start, and force a new load when nothing is cached or content
 * changed.
 */
package app.lottie;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Color;

import app.init.SettingsManager;
import store.PrefsEditor;
import prefs.PrefsProvider;
import app.model.LottieEntry;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTaskLoader runs loadInBackground off the main thread and passes its return value to
 * deliverResult; the overrides below keep the last list in results so a restarted loader can
 * answer without a new background pass.
 */
public final class LottieListLoader extends AsyncTaskLoader<List<LottieEntry>> {

    /**
     * Last list passed to deliverResult. Null means nothing is cached, which is the condition that
     * makes onStartLoading call forceLoad and the state onReset puts back.
     */
    public List<LottieEntry> results;
    /**
     * Assigned by loadInBackground from PrefsProvider.get. addAnimation and addLoopingAnimation
     * both read it, so calling either before a load has run dereferences null and throws
     * NullPointerException.
     */
    public SettingsManager settings;

    /**
     * Only hands the context to AsyncTaskLoader; settings stays null until the first background
     * load runs.
     */
    public LottieListLoader(Context context) {
        super(context);
    }

    /**
     * Appends one entry built with a last LottieEntry argument of false and, the first time an
     * address is seen, writes its defaults under keys formed by appending the address. For address
     * wow the keys are AwL_lottieFile_wow, AwL_key_wow, AwL_color_wow_default and
     * awl_defaultset_wow. The flag key is lower case both where it is read and where it is
     * written; the two spellings must match exactly, or the defaults would be written again on
     * every load.
     */
    public final void addAnimation(ArrayList<LottieEntry> animations, PrefsEditor editor, String address, String file, String frameName, String creatorName, String backgroundColor, String tags) {
        // Defaults are written only while the flag reads false, so once a load has set and applied
        // it, later edits to this address's file, frame name or color in the table no longer reach
        // the stored values. Because the color is parsed only inside this branch, a malformed
        // color string shows up only for addresses whose flag is still unset.
        if (!settings.getBoolean("awl_defaultset_" + address, false)) {
            String key = frameName;
            // The file string is stored exactly as given, whether it is a URL or a bare name.
            MMKV.defaultMMKV().putString("AwL_lottieFile_" + address, file);
            // The frame name argument, through the local key, is what ends up under AwL_key_ for
            // this address.
            MMKV.defaultMMKV().putString("AwL_key_" + address, key);
            // Color.parseColor reads #RRGGBB or #AARRGGBB once trim has removed surrounding
            // spaces. A six-digit value gets full alpha, so #000000 becomes 0xFF000000, stored as
            // the int -16777216. An unparseable string throws IllegalArgumentException out of
            // loadInBackground, and editor.apply at its end is then never reached.
            MMKV.defaultMMKV().putInt("AwL_color_" + address + "_default", Color.parseColor(backgroundColor.trim()));
            // Queued last, after the three value writes, so the flag is only queued once this
            // address's file, key and color have all been written without a parse failure.
            editor.putBoolean("awl_defaultset_" + address, true);
        }
        // The entry is appended whether or not defaults were queued, so the returned list always
        // holds exactly one entry per call, in call order.
        animations.add(new LottieEntry(address, file, frameName, creatorName, tags, false));
    }
    
    /**
     * Same steps and the same four keys as addAnimation; the only difference is that the
     * LottieEntry gets true as its last argument. Both methods share the flag key, so an address
     * first seeded through one method is not seeded again if it later goes through the other.
     */
    public final void addLoopingAnimation(ArrayList<LottieEntry> animations, PrefsEditor editor, String address, String file, String frameName, String creatorName, String backgroundColor, String tags) {
        if (!settings.getBoolean("awl_defaultset_" + address, false)) {
            String key = frameName;
            MMKV.defaultMMKV().putString("AwL_lottieFile_" + address, file);
            MMKV.defaultMMKV().putString("AwL_key_" + address, key);
            MMKV.defaultMMKV().putInt("AwL_color_" + address + "_default", Color.parseColor(backgroundColor.trim()));
            editor.putBoolean("awl_defaultset_" + address, true);
        }
        animations.add(new LottieEntry(address, file, frameName, creatorName, tags, true));
    }        

    /**
     * Runs on the loader's worker thread. Every call rebuilds the whole list from the table below,
     * so the list never depends on an earlier load; only the stored defaults carry over from one
     * load to the next.
     */
    @Override
    public List<LottieEntry> loadInBackground() {
        // Must come before any add call, because both add methods read this field to check each
        // address's flag.
        settings = PrefsProvider.get(getContext());
        // A fresh list for each load, so a list already handed to a client is never appended to by
        // a later load.
        ArrayList<LottieEntry> animations = new ArrayList<>();
        animations.clear(); // make sure we start clean.
        // One editor is shared by every add call so that all defaultset flags from this pass are
        // queued together and go out in the single editor.apply below.
        PrefsEditor editor = settings.createValues();

        // Each call adds one entry, and the order of these lines is the order of the returned
        // list. Arguments are address, file, frame name, creator, background color and tag,
        // matching the parameter order of both add methods.
        addAnimation(animations, editor, "lf30_to3kigaq", "https://assets10.lottiefiles.com/private_files/lf30_to3kigaq.json", "", "Artist 1", "#22292F", "romance");
        // Looping and non-looping calls are mixed freely; choosing the method changes only the
        // boolean given to LottieEntry, never which settings keys are written.
        addLoopingAnimation(animations, editor, "lf20_4jijguqb", "https://assets8.lottiefiles.com/packages/lf20_4jijguqb.json", "fullscreen", "Artist 2", "#000000", "romance");
        // Here the file equals the address instead of being a URL; both add methods pass the file
        // through unchanged, so how such a string is read is left to the code that uses
        // AwL_lottieFile_ and LottieEntry.
        addAnimation(animations, editor, "wow", "wow", "body", "Artist 3", "#FBDA74", "emoji");
        addLoopingAnimation(animations, editor, "lf30_Y7PQoU", "https://assets2.lottiefiles.com/private_files/lf30_Y7PQoU.json", "bottom", "Artist 4", "#2B2D33", "other");
        addLoopingAnimation(animations, editor, "lf20_S8InSi", "https://assets1.lottiefiles.com/packages/lf20_S8InSi.json", "fullscreen", "Artist 5", "#000000", "nature");
        addLoopingAnimation(animations, editor, "lf20_82kLQImg0d", "https://assets8.lottiefiles.com/packages/lf20_82kLQImg0d.json", "fullscreen", "Artist 6", "#000000", "nature");
        addLoopingAnimation(animations, editor, "lf20_tkf91tqe", "https://assets9.lottiefiles.com/packages/lf20_tkf91tqe.json", "fullscreen", "Artist 7", "#000000", "nature");
        addLoopingAnimation(animations, editor, "lf30_ex7nrogb", "https://assets6.lottiefiles.com/private_files/lf30_ex7nrogb.json", "fullscreen", "Artist 8", "#000000", "other");
        addLoopingAnimation(animations, editor, "lf20_ntrhqntu", "https://assets6.lottiefiles.com/packages/lf20_ntrhqntu.json", "fullscreen", "Artist 9", "#000000", "nature");
        addLoopingAnimation(animations, editor, "lf20_xsrma5om", "https://assets8.lottiefiles.com/packages/lf20_xsrma5om.json", "fullscreen", "Artist 10", "#000000", "gradient");
        addLoopingAnimation(animations, editor, "lf20_yw5tq5p9", "https://assets8.lottiefiles.com/packages/lf20_yw5tq5p9.json", "fullscreen", "Artist 11", "#000000", "nature");
        // Frame names are free text, spaces and capitals included, and are stored unchanged under
        // AwL_key_ for this address.
        addAnimation(animations, editor, "lf20_tpv4t3bu", "https://assets3.lottiefiles.com/packages/lf20_tpv4t3bu.json", "RED HEAD_GLOBAL PRECOMP", "Artist 12", "#FF3E3E", "emoji");
        addLoopingAnimation(animations, editor, "lf20_2b0fdbxe", "https://assets2.lottiefiles.com/packages/lf20_2b0fdbxe.json", "fullscreen", "Artist 13", "#22292F","romantic");
        addLoopingAnimation(animations, editor, "lf20_brin5bf8", "https://assets4.lottiefiles.com/packages/lf20_brin5bf8.json", "", "Artist 14", "#22292F","emoji");
        addAnimation(animations, editor, "lf20_ajiN3p", "https://assets4.lottiefiles.com/temp/lf20_ajiN3p.json", "", "Artist 15", "#1e1a2a","romantic");
        // Several entries share a creator or tag string; each call copies these into its own
        // LottieEntry, and nothing here groups or deduplicates by them.
        addLoopingAnimation(animations, editor, "lf20_9riFDJ", "https://assets1.lottiefiles.com/packages/lf20_9riFDJ.json", "fullscreen", "Artist 5", "#000000", "nature");
        addLoopingAnimation(animations, editor, "lf20_JCHyrP", "https://assets1.lottiefiles.com/packages/lf20_JCHyrP.json", "fullscreen", "Artist 5", "#000000", "nature");
        addLoopingAnimation(animations, editor, "lf30_ijafstu3", "https://assets2.lottiefiles.com/private_files/lf30_ijafstu3.json", "", "Artist 16", "#212121", "romantic");
        addLoopingAnimation(animations, editor, "lf30_q5liowjw", "https://assets10.lottiefiles.com/private_files/lf30_q5liowjw.json", "", "Artist 17", "#212121", "animals");
        addLoopingAnimation(animations, editor, "lf20_y2tcu7p4", "https://assets9.lottiefiles.com/packages/lf20_y2tcu7p4.json", "fullscreen", "Artist 18", "#212121", "other");
        addLoopingAnimation(animations, editor, "lf30_hdh2wf3c", "https://assets4.lottiefiles.com/private_files/lf30_hdh2wf3c.json", "", "Artist 17", "#000000", "animals");
        addAnimation(animations, editor, "lf20_xmd4bdmh", "https://assets8.lottiefiles.com/packages/lf20_xmd4bdmh.json", "fullscreen", "Artist 19", "#ecb1ff", "animals");
        addAnimation(animations, editor, "lf30_sjcxnonw", "https://assets1.lottiefiles.com/private_files/lf30_sjcxnonw.json", "", "Artist 20", "#0f0e18", "romantic");
        addAnimation(animations, editor, "lf20_13qczqum", "https://assets3.lottiefiles.com/packages/lf20_13qczqum.json", "fullscreen", "Artist 21", "#212121", "other");
        addAnimation(animations, editor, "lf20_pczwulj1", "https://assets5.lottiefiles.com/packages/lf20_pczwulj1.json", "fullscreen", "Artist 22", "#3A92DA", "other");
        addAnimation(animations, editor, "lf20_ypjYER", "https://assets3.lottiefiles.com/packages/lf20_ypjYER.json", "", "Artist 23", "#FFD9DA", "cartoon");
        addAnimation(animations, editor, "lf20_FhFjqS", "https://assets5.lottiefiles.com/packages/lf20_FhFjqS.json", "fullscreen", "Artist 24", "#ffffff", "nature");
        addLoopingAnimation(animations, editor, "lf20_qlkhxhrs", "https://assets4.lottiefiles.com/packages/lf20_qlkhxhrs.json", "top", "Artist 25", "#87CEEB", "nature");
        addLoopingAnimation(animations, editor, "lf30_0dzl4dgt", "https://assets4.lottiefiles.com/private_files/lf30_0dzl4dgt.json", "bottom", "Artist 26", "#ffc0cb", "romance");
        addAnimation(animations, editor, "lf20_AMlvbI", "https://assets1.lottiefiles.com/packages/lf20_AMlvbI.json", "", "Artist 27", "#383737", "nature");
        addAnimation(animations, editor, "lf30_9cjtxpa3", "https://assets3.lottiefiles.com/private_files/lf30_9cjtxpa3.json", "HEAD_GLOBAL PRECOMP", "Artist 12", "#FFB81A", "emoji");
        addAnimation(animations, editor, "lf20_q26oj9tw", "https://assets4.lottiefiles.com/packages/lf20_q26oj9tw.json", "fullscreen", "Artist 2", "#212121", "romantic");
        addAnimation(animations, editor, "lf20_dvmiho7v", "https://assets1.lottiefiles.com/packages/lf20_dvmiho7v.json", "fullscreen", "Artist 2", "#212121", "romantic");
        addLoopingAnimation(animations, editor, "lf20_r2l0zvvj", "https://assets6.lottiefiles.com/packages/lf20_r2l0zvvj.json", "fullscreen", "Artist 28", "#212121", "other");
        addAnimation(animations, editor, "lf20_gmubewsm", "https://assets7.lottiefiles.com/packages/lf20_gmubewsm.json", "fullscreen", "Artist 29", "#eeeeee", "romantic");
        addAnimation(animations, editor, "lf30_ohapmypv", "https://assets1.lottiefiles.com/private_files/lf30_ohapmypv.json", "", "Artist 16", "#fdc3a1", "animals");
        addLoopingAnimation(animations, editor, "lf20_amdqspmg", "https://assets8.lottiefiles.com/packages/lf20_amdqspmg.json", "top", "Artist 30", "#F8E71C", "nature");
        addLoopingAnimation(animations, editor, "lf20_r9ol9bpc", "https://assets2.lottiefiles.com/packages/lf20_r9ol9bpc.json", "bottom", "Artist 30", "#F8E71C", "nature");
        addLoopingAnimation(animations, editor, "lf20_bwrw6wwz", "https://assets4.lottiefiles.com/packages/lf20_bwrw6wwz.json", "fullscreen", "Artist 31", "#212121","other");
        // These rows share frame name, color and tag but have different addresses, so each gets
        // its own set of default keys and its own flag.
        addAnimation(animations, editor, "lf20_hfnjm1i3", "https://assets4.lottiefiles.com/packages/lf20_hfnjm1i3.json", "HEAD_GLOBAL PRECOMP", "Artist 12", "#FFB81A", "emoji");
        addAnimation(animations, editor, "lf20_bxfumrr3", "https://assets4.lottiefiles.com/packages/lf20_bxfumrr3.json", "HEAD_GLOBAL PRECOMP", "Artist 12", "#FFB81A", "emoji");
        addAnimation(animations, editor, "lf20_c5xzjkzf", "https://assets4.lottiefiles.com/packages/lf20_c5xzjkzf.json", "HEAD_GLOBAL PRECOMP", "Artist 12", "#FFB81A", "emoji");
        addAnimation(animations, editor, "lf20_bnysvijm", "https://assets4.lottiefiles.com/packages/lf20_bnysvijm.json", "HEAD_GLOBAL PRECOMP", "Artist 12", "#FFB81A", "emoji");
        addAnimation(animations, editor, "lf20_mrrytuew", "https://assets6.lottiefiles.com/packages/lf20_mrrytuew.json", "HEAD_GLOBAL PRECOMP", "Artist 12", "#FFB81A", "emoji");
        addAnimation(animations, editor, "lf20_ywwqbcsr", "https://assets6.lottiefiles.com/packages/lf20_ywwqbcsr.json", "RED HEAD_GLOBAL PRECOMP", "Artist 12", "#FF3E3E", "emoji");
        addAnimation(animations, editor, "lf20_ocbkyumv", "https://assets2.lottiefiles.com/packages/lf20_ocbkyumv.json", "fullscreen_bg.png", "Artist 32", "#838383", "cartoon");
        addAnimation(animations, editor, "lf20_xlawpi2p", "https://assets4.lottiefiles.com/packages/lf20_xlawpi2p.json", "bottom", "Artist 33", "#383838", "other");
        addAnimation(animations, editor, "lf30_6jzgknvg", "https://assets4.lottiefiles.com/private_files/lf30_6jzgknvg.json", "fullscreen", "Artist 34", "#d3d3d3", "romantic");
        addAnimation(animations, editor, "lf20_3zFHf0", "https://assets3.lottiefiles.com/packages/lf20_3zFHf0.json", "fullscreen", "Artist 22", "#3490dc", "other");
        addLoopingAnimation(animations, editor, "lf20_hd42wtki", "https://assets10.lottiefiles.com/packages/lf20_hd42wtki.json", "top", "Artist 35", "#212121", "other");
        addLoopingAnimation(animations, editor, "lf20_tbfjggst", "https://assets9.lottiefiles.com/packages/lf20_tbfjggst.json", "fullscreen", "Artist 36", "#212121", "gradient");
        addLoopingAnimation(animations, editor, "lf30_ex7nrogb", "https://assets9.lottiefiles.com/private_files/lf30_ex7nrogb.json", "fullscreen", "Artist 8", "#212121", "nature");
        addLoopingAnimation(animations, editor, "lf20_a8czjo3v", "https://assets4.lottiefiles.com/packages/lf20_a8czjo3v.json", "", "Artist 37", "#22292F","other");
        addLoopingAnimation(animations, editor, "lf20_mt6veb3v", "https://assets4.lottiefiles.com/packages/lf20_mt6veb3v.json", "fullscreen", "Artist 37", "#22292F","other");
        addLoopingAnimation(animations, editor, "lf20_QpzkOh", "https://assets6.lottiefiles.com/packages/lf20_QpzkOh.json", "", "Artist 38", "#fdc3a1", "anime");
        addLoopingAnimation(animations, editor, "lf_tgs_5uek3duh", "https://assets10.lottiefiles.com/animated_stickers/lf_tgs_5uek3duh.json", "bottom", "Artist 39", "#212121", "anime");
        addLoopingAnimation(animations, editor, "lf_tgs_vv6BD6", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_vv6BD6.json", "", "Artist 40", "#F6ECDF", "anime");
        addLoopingAnimation(animations, editor, "lf_tgs_YmKbXU", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_YmKbXU.json", "", "Artist 40", "#F6ECDF", "anime");
        addLoopingAnimation(animations, editor, "lf_tgs_IZvR5v", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_IZvR5v.json", "", "Artist 40", "#F6ECDF", "anime");
        addLoopingAnimation(animations, editor, "lf_tgs_pvrRgd", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_pvrRgd.json", "", "Artist 40", "#F6ECDF", "anime");
        addLoopingAnimation(animations, editor, "lf_tgs_j25Svc", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_j25Svc.json", "", "Artist 40", "#F6ECDF", "anime");
        addLoopingAnimation(animations, editor, "lf20_4amrqycb", "https://assets9.lottiefiles.com/packages/lf20_4amrqycb.json", "top", "Artist 41", "#ffc0cb", "nature");
        addAnimation(animations, editor, "lf30_2p1gk2v4", "https://assets6.lottiefiles.com/private_files/lf30_2p1gk2v4.json", "fullscreen", "Artist 42", "#212121", "nature");
        // The address carries a suffix the URL lacks. The stored keys come from the address alone,
        // so entries pointing at the same URL still get separate defaults as long as their
        // addresses differ.
        addAnimation(animations, editor, "lf20_ako6sbhy-3", "https://assets3.lottiefiles.com/packages/lf20_ako6sbhy.json", "Ground Outlines", "Artist 43", "#212121", "nature");
        addLoopingAnimation(animations, editor, "lf20_lyw2wdhp", "https://assets4.lottiefiles.com/packages/lf20_lyw2wdhp.json", "bottom", "Artist 44", "#eeeeee", "animals");
        addAnimation(animations, editor, "lf30_sdan2qpo", "https://assets2.lottiefiles.com/private_files/lf30_sdan2qpo.json", "", "Artist 45", "#22292F","animals");
        addAnimation(animations, editor, "lf30_yeszgfau", "https://assets3.lottiefiles.com/private_files/lf30_yeszgfau.json", "top", "Artist 46", "#abb5ff", "other");
        addAnimation(animations, editor, "lf30_zau1vrj9", "https://assets3.lottiefiles.com/private_files/lf30_zau1vrj9.json", "", "Artist 20", "#0f0e18", "romantic");
        addAnimation(animations, editor, "shock", "shock", "base_normal", "Artist 47", "#FFE096", "emoji");
        addAnimation(animations, editor, "wink", "wink", "base_normal", "Artist 47", "#FFE096", "emoji");
        addAnimation(animations, editor, "lf20_fyqtse3p", "https://assets5.lottiefiles.com/packages/lf20_fyqtse3p.json", "", "Artist 48", "#FFD93A", "emoji");
        addAnimation(animations, editor, "lf20_CZ5mts", "https://assets9.lottiefiles.com/packages/lf20_CZ5mts.json", "", "Artist 49", "#DA2F47", "emoji");
        addAnimation(animations, editor, "multi", "multi", "Shape Layer 1", "Artist 50", "#FFCE00", "emoji");
        addLoopingAnimation(animations, editor, "lf20_fhejyire", "https://assets7.lottiefiles.com/packages/lf20_fhejyire.json", "", "Artist 51", "#ffd05d", "emoji");
        addAnimation(animations, editor, "lf20_TvO2wO", "https://assets6.lottiefiles.com/packages/lf20_TvO2wO.json", "", "Artist 52", "#212121","romantic");
        addAnimation(animations, editor, "lf20_rgnkvqpw", "https://assets10.lottiefiles.com/packages/lf20_rgnkvqpw.json", "", "Artist 53", "#a86464","romantic");
        addAnimation(animations, editor, "lf20_rohhryzl", "https://assets5.lottiefiles.com/packages/lf20_rohhryzl.json", "", "Artist 54", "#212121","romantic");
        addAnimation(animations, editor, "lf20_v4d0iG", "https://assets3.lottiefiles.com/packages/lf20_v4d0iG.json", "", "Artist 55", "#000000","other");
        addAnimation(animations, editor, "lf20_rebadwzb", "https://assets2.lottiefiles.com/packages/lf20_rebadwzb.json", "top", "Artist 43", "#212121","other");
        addAnimation(animations, editor, "lf20_12kyuril", "https://assets5.lottiefiles.com/packages/lf20_12kyuril.json", "top", "Artist 56", "#212121","other");
        addAnimation(animations, editor, "lf30_smYYyy", "https://assets10.lottiefiles.com/private_files/lf30_smYYyy.json", "", "Artist 34", "#000000", "tech");
        addAnimation(animations, editor, "lf30_6rcvavwx", "https://assets5.lottiefiles.com/private_files/lf30_6rcvavwx.json", "bg", "Artist 57", "#DB1010", "romantic");
        addAnimation(animations, editor, "lf20_a2clcdph", "https://assets6.lottiefiles.com/packages/lf20_a2clcdph.json", "", "Artist 58", "#e3342f", "emoji");
        addAnimation(animations, editor, "lf20_eiprx0ul", "https://assets4.lottiefiles.com/packages/lf20_eiprx0ul.json", "", "Artist 59", "#212121", "animals");
        addAnimation(animations, editor, "lf20_ccdz2hzz", "https://assets4.lottiefiles.com/packages/lf20_ccdz2hzz.json", "", "Artist 60", "#22292F","nature");
        addAnimation(animations, editor, "lf20_knnirj9a", "https://assets4.lottiefiles.com/packages/lf20_knnirj9a.json", "", "Artist 61", "#ffffff", "animals");
        addAnimation(animations, editor, "lf20_ywp0uzgn", "https://assets5.lottiefiles.com/packages/lf20_ywp0uzgn.json", "fullscreen", "Artist 62", "#eeeeee", "cartoon");
        addAnimation(animations, editor, "lf20_iwWWLK", "https://assets3.lottiefiles.com/packages/lf20_iwWWLK.json", "fullscreen", "Artist 63", "#ffffff", "nature");
        addAnimation(animations, editor, "lf20_4ll9qg6q", "https://assets7.lottiefiles.com/packages/lf20_4ll9qg6q.json", "", "Artist 61", "#3490dc", "animals");
        addAnimation(animations, editor, "lf30_hjx5yvar", "https://assets1.lottiefiles.com/private_files/lf30_hjx5yvar.json", "", "Artist 64", "#3490dc", "animals");
        addAnimation(animations, editor, "lf20_9if0iurv", "https://assets5.lottiefiles.com/packages/lf20_9if0iurv.json", "fullscreen", "Artist 65", "#f7dffc", "nature");
        addAnimation(animations, editor, "lf20_zDVcMM", "https://assets9.lottiefiles.com/packages/lf20_zDVcMM.json", "fullscreen", "Artist 66", "#000000", "nature");
        addAnimation(animations, editor, "lf20_mdbdc5l7", "https://assets7.lottiefiles.com/packages/lf20_mdbdc5l7.json", "", "Artist 67", "#3490dc", "nature");
        addAnimation(animations, editor, "lf20_7lk7qauk", "https://assets3.lottiefiles.com/packages/lf20_7lk7qauk.json", "", "Artist 68", "#3490dc", "animals");
        addAnimation(animations, editor, "lf20_3ysivxbe", "https://assets2.lottiefiles.com/packages/lf20_3ysivxbe.json", "fullscreen_Royal Blue Solid 1", "Artist 69", "#3490dc", "emoji");
        addAnimation(animations, editor, "lf20_nm8soiul", "https://assets6.lottiefiles.com/packages/lf20_nm8soiul.json", "", "Artist 70", "#fada4d", "animals");
        addAnimation(animations, editor, "lf20_dudstk6d", "https://assets1.lottiefiles.com/packages/lf20_dudstk6d.json", "fullscreen", "Artist 71", "#fada4d", "nature");
        addAnimation(animations, editor, "lf20_2atoitea", "https://assets3.lottiefiles.com/packages/lf20_2atoitea.json", "Blanc uni 1", "Artist 72", "#3490dc", "nature");
        addAnimation(animations, editor, "lf30_mywfoph1", "https://assets7.lottiefiles.com/private_files/lf30_mywfoph1.json", "", "Artist 73", "#CC6699", "romantic");
        addAnimation(animations, editor, "lf20_gfngwjbu", "https://assets6.lottiefiles.com/packages/lf20_gfngwjbu.json", "", "Artist 74", "#3490dc", "nature");
        addAnimation(animations, editor, "lf20_dei76njr", "https://assets8.lottiefiles.com/packages/lf20_dei76njr.json", "top", "Artist 75", "#414141", "animals");
        addAnimation(animations, editor, "lf20_up2knbon", "https://assets4.lottiefiles.com/packages/lf20_up2knbon.json", "", "Artist 76", "#22292F", "other");
        addAnimation(animations, editor, "lf20_q1c2x59v", "https://assets5.lottiefiles.com/packages/lf20_q1c2x59v.json", "xztc1", "Artist 77", "#1a1a1a", "cartoon");
        addAnimation(animations, editor, "lf30_8li4wP", "https://assets6.lottiefiles.com/private_files/lf30_8li4wP.json", "Shape Layer 1", "Artist 78", "#332F32", "other");
        addAnimation(animations, editor, "lf20_4fewfamh", "https://assets6.lottiefiles.com/packages/lf20_4fewfamh.json", "", "Artist 79", "#3490dc", "animals");
        addAnimation(animations, editor, "lf20_RrzvEH", "https://assets1.lottiefiles.com/packages/lf20_RrzvEH.json", "", "Artist 76", "#3490dc", "other");
        addLoopingAnimation(animations, editor, "lf20_htqbboxc", "https://assets2.lottiefiles.com/packages/lf20_htqbboxc.json", "fullscreen", "Artist 80", "#212121", "gradient");
        addLoopingAnimation(animations, editor, "lf20_nevctvni", "https://assets2.lottiefiles.com/packages/lf20_nevctvni.json", "fullscreen", "Artist 80", "#212121", "gradient");
        addAnimation(animations, editor, "lf20_ec1xwltx", "https://assets8.lottiefiles.com/packages/lf20_ec1xwltx.json", "fullscreen", "Artist 81", "#212121","gradient");
        addAnimation(animations, editor, "lf20_f8frbtpy", "https://assets4.lottiefiles.com/packages/lf20_f8frbtpy.json", "Rectangle 1", "Artist 82", "#D95DFA", "cartoon");
        addAnimation(animations, editor, "lf20_tarovz0h", "https://assets5.lottiefiles.com/packages/lf20_tarovz0h.json", "", "Artist 83", "#22292F", "tech");
        addAnimation(animations, editor, "lf20_kfytsros", "https://assets10.lottiefiles.com/packages/lf20_kfytsros.json", "fullscreen", "Artist 84", "#22292F", "tech");
        addAnimation(animations, editor, "lf20_gfhegbfs", "https://assets8.lottiefiles.com/packages/lf20_gfhegbfs.json", "", "Artist 84", "#22292F", "tech");
        addAnimation(animations, editor, "lf20_lsi0vstu", "https://assets8.lottiefiles.com/packages/lf20_lsi0vstu.json", "fullscreen", "Artist 85", "#22292F", "tech");
        addAnimation(animations, editor, "lf20_utqoaqxz", "https://assets6.lottiefiles.com/packages/lf20_utqoaqxz.json", "", "Artist 86", "#18b7a7", "romantic");
        addAnimation(animations, editor, "lf20_yobtveoj", "https://assets5.lottiefiles.com/packages/lf20_yobtveoj.json", "Pale Gray-Royal Blue Solid 1", "Artist 68", "#8EA6B5", "animals");
        addAnimation(animations, editor, "lf20_y5ljuke8-2", "https://assets5.lottiefiles.com/packages/lf20_y5ljuke8.json", "", "Artist 87", "#212121", "other");
        addAnimation(animations, editor, "lf20_5NnzkM", "https://assets3.lottiefiles.com/packages/lf20_5NnzkM.json", "", "Artist 88", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf20_KMLXRr", "https://assets10.lottiefiles.com/packages/lf20_KMLXRr.json", "", "Artist 89", "#3490dc", "cartoon");
        addAnimation(animations, editor, "sky", "sk", "fullscreen", "Artist 90", "#22292F", "nature");
        addAnimation(animations, editor, "lf20_az35lod2", "https://assets6.lottiefiles.com/packages/lf20_az35lod2.json", "", "Artist 91", "#eeeeee", "cartoon");
        addAnimation(animations, editor, "lf20_n9teq50f", "https://assets2.lottiefiles.com/packages/lf20_n9teq50f.json", "", "Artist 91", "#eeeeee", "cartoon");
        addAnimation(animations, editor, "lf20_bqp2k3uf", "https://assets9.lottiefiles.com/packages/lf20_bqp2k3uf.json", "", "Artist 92", "#f0d8a8", "animals");
        addAnimation(animations, editor, "lf30_AnO1Nn", "https://assets10.lottiefiles.com/private_files/lf30_AnO1Nn.json", "bottom_Dark Gray Solid 2", "Artist 78", "#2F2F2F", "nature");
        addAnimation(animations, editor, "lf20_CZxV6q", "https://assets9.lottiefiles.com/packages/lf20_CZxV6q.json", "", "Artist 23", "#FF9AAB", "cartoon");
        addAnimation(animations, editor, "lf20_HlhzUG", "https://assets5.lottiefiles.com/packages/lf20_HlhzUG.json", "fullscreen", "Artist 24", "#ffffff", "nature");
        addAnimation(animations, editor, "lf20_boJRmE", "https://assets9.lottiefiles.com/packages/lf20_boJRmE.json", "fullscreen", "Artist 24", "#ffffff", "nature");
        addAnimation(animations, editor, "lf20_OXZeQi", "https://assets5.lottiefiles.com/packages/lf20_OXZeQi.json", "fullscreen", "Artist 24", "#ffffff", "gradient");
        addAnimation(animations, editor, "lf20_t9mjd9", "https://assets9.lottiefiles.com/packages/lf20_t9mjd9.json", "", "Artist 93", "#222222", "tech");
        addAnimation(animations, editor, "lf20_Gpt6Y2", "https://assets1.lottiefiles.com/packages/lf20_Gpt6Y2.json", "fullscreen", "Artist 94", "#ffffff", "nature");
        addAnimation(animations, editor, "lf20_cch6XX", "https://assets3.lottiefiles.com/temp/lf20_cch6XX.json", "fullscreen", "Artist 95", "#ffffff", "nature");
        addAnimation(animations, editor, "asr", "asr", "fullscreen", "Artist 96", "#ffffff", "nature");
        // For these two rows the address is a path segment of the URL rather than its file name;
        // again only the address string feeds the settings keys.
        addAnimation(animations, editor, "gESGR32gqg7VYQX", "https://assets5.lottiefiles.com/datafiles/gESGR32gqg7VYQX/data.json", "fullscreen", "Artist 47", "#ffffff", "gradient");
        addAnimation(animations, editor, "ovL488ma5whkm8k", "https://assets5.lottiefiles.com/datafiles/ovL488ma5whkm8k/data.json", "fullscreen", "Artist 97", "#000000", "tech");
        addAnimation(animations, editor, "lf20_aj9wkz", "https://assets7.lottiefiles.com/packages/lf20_aj9wkz.json", "fullscreen", "Artist 98", "#000000", "gradient");
        addAnimation(animations, editor, "lf20_9Y9DIQ", "https://assets7.lottiefiles.com/packages/lf20_9Y9DIQ.json", "fullscreen", "", "#ffffff", "other");
        addAnimation(animations, editor, "lf_tgs_KdTRpr", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_KdTRpr.json", "", "Artist 47", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf30_T5tVEx", "https://assets2.lottiefiles.com/private_files/lf30_T5tVEx.json", "right", "Artist 99", "#ffffff", "animals");
        addAnimation(animations, editor, "lf20_KjkvJd", "https://assets8.lottiefiles.com/packages/lf20_KjkvJd.json", "fullscreen", "Artist 100", "#7F7F7F", "other");
        addAnimation(animations, editor, "lf20_AtSwuu", "https://assets3.lottiefiles.com/packages/lf20_AtSwuu.json", "", "Artist 23", "#FFD902", "cartoon");
        addAnimation(animations, editor, "lf20_QlBwEJ", "https://assets3.lottiefiles.com/packages/lf20_QlBwEJ.json", "", "Artist 23", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf20_AoAA16", "https://assets3.lottiefiles.com/packages/lf20_AoAA16.json", "", "Artist 23", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf20_wNeQGs", "https://assets3.lottiefiles.com/packages/lf20_wNeQGs.json", "", "Artist 23", "#977EFA", "cartoon");
        addAnimation(animations, editor, "lf20_ZCjq5s", "https://assets9.lottiefiles.com/packages/lf20_ZCjq5s.json", "", "Artist 101", "#ffffff", "other");
        addAnimation(animations, editor, "lf20_FJBHdi", "https://assets9.lottiefiles.com/temp/lf20_FJBHdi.json", "", "Artist 102", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf20_7coErG", "https://assets9.lottiefiles.com/packages/lf20_7coErG.json", "", "Artist 103", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf_tgs_j589I7", "https://assets8.lottiefiles.com/animated_stickers/lf_tgs_j589I7.json", "", "Artist 104", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf_tgs_JpK0ET", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_JpK0ET.json", "", "Artist 104", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf_tgs_kSLxy8", "https://assets9.lottiefiles.com/animated_stickers/lf_tgs_kSLxy8.json", "", "Artist 104", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf20_jUBGuX", "https://assets2.lottiefiles.com/packages/lf20_jUBGuX.json", "", "Artist 105", "#ffcb00", "other");
        addAnimation(animations, editor, "lf20_mmEqCp", "https://assets2.lottiefiles.com/packages/lf20_mmEqCp.json", "", "Artist 105", "#ffcb00", "other");
        addAnimation(animations, editor, "lf20_JvPPeJ", "https://assets10.lottiefiles.com/packages/lf20_JvPPeJ.json", "bottom", "Artist 106", "#6f6f6f", "animals");
        addAnimation(animations, editor, "lf20_rbyisvbr", "https://assets9.lottiefiles.com/packages/lf20_rbyisvbr.json", "fullscreen", "Artist 107", "#22292F", "other");
        addAnimation(animations, editor, "lf20_9xxzg8xr", "https://assets10.lottiefiles.com/packages/lf20_9xxzg8xr.json", "", "Artist 108", "#F6A395", "romantic");
        addAnimation(animations, editor, "lf20_mcgfgcoy", "https://assets10.lottiefiles.com/packages/lf20_mcgfgcoy.json", "", "Artist 60", "#22292F","romantic");
        addAnimation(animations, editor, "lf20_kaakizxo", "https://assets2.lottiefiles.com/packages/lf20_kaakizxo.json", "", "Artist 109", "#FFCD4C", "emoji");
        addAnimation(animations, editor, "lf20_hiwnf0xp", "https://assets9.lottiefiles.com/packages/lf20_hiwnf0xp.json", "", "Artist 110", "#a42f37", "romantic");
        addAnimation(animations, editor, "lf20_kohxwvii", "https://assets9.lottiefiles.com/packages/lf20_kohxwvii.json", "fullscreen", "Artist 41", "#ffffff", "cartoon");
        addAnimation(animations, editor, "lf20_i2oy7wsl", "https://assets4.lottiefiles.com/packages/lf20_i2oy7wsl.json", "", "Artist 111", "#8271C6", "other");
        addAnimation(animations, editor, "lf20_4r4ylbim", "https://assets3.lottiefiles.com/packages/lf20_4r4ylbim.json", "", "Artist 112", "#eeeeee", "other");
        addAnimation(animations, editor, "lf20_X31SKN", "https://assets1.lottiefiles.com/packages/lf20_X31SKN.json", "fullscreen", "Artist 113", "#000000", "tech");
        addAnimation(animations, editor, "lf30_e900orsp", "https://assets10.lottiefiles.com/private_files/lf30_e900orsp.json", "", "LottieFiles", "#e3342f", "nature");
        // New rows belong above editor.apply. A call placed after it would queue its defaultset
        // flag on an editor that is not applied again during this pass.
        addAnimation(animations, editor, "lf20_GweKyC", "https://assets9.lottiefiles.com/packages/lf20_GweKyC.json", "fullscreen", "Artist 114", "#11142e", "tech");        

        // Applies every flag queued during this pass at once; it runs only if every add
        // call above returned normally.
        editor.apply();

        // Returned to AsyncTaskLoader, which passes it to deliverResult on the main thread, or to
        // onCanceled if the load was cancelled.
        return animations;
    }

    /**
     * Called with each finished load, and from onStartLoading with the cached list.
     */
    @Override
    public void deliverResult(List<LottieEntry> tracks) {
        // After onReset nothing is listening, so a list that arrives then is emptied instead of
        // being kept with its entries.
        if (isReset()) {
            if (tracks != null) {
                tracks.clear();
            }
        }
        // Cached even while the loader is stopped, so the next onStartLoading can hand it out
        // without another background load.
        results = tracks;
        // Only a started loader forwards to Loader.deliverResult, which notifies the registered
        // listener; a stopped loader just keeps the list in results.
        if (isStarted()) {
            super.deliverResult(tracks);
        }
    }

    /**
     * Called when the loader starts. It first hands out any cached list, then decides whether a
     * background load is needed as well.
     */
    @Override
    public void onStartLoading() {
        // A cached list is delivered right away, so a restarted client gets data without waiting
        // for loadInBackground.
        if (results != null) {
            deliverResult(results);
        }
        // takeContentChanged is the left operand, so it is always evaluated and its flag always
        // consumed. Swapping the operands would skip it whenever results is null and leave the
        // flag set for a later start. Example: first start, results null and no change, so
        // forceLoad runs; restart after a cached delivery with no content change, so no load runs.
        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }

    /**
     * A stopped loader does not keep its background load running; a load cancelled here ends in
     * onCanceled rather than deliverResult.
     */
    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * After reset the loader behaves as if new: no cached list and no running load.
     */
    @Override
    public void onReset() {
        // Ensure the loader is stopped
        onStopLoading();
        // Setting results back to null is what makes the next onStartLoading force a fresh load
        // instead of delivering the old list.
        if (results != null) {
            results.clear();
            results = null;
        }
    }

    /**
     * Receives the list from a load that was cancelled before delivery. That list never reached a
     * client, so it is emptied once the base class has handled it.
     */
    @Override
    public void onCanceled(List<LottieEntry> tracks) {
        // The base implementation runs first, while the list still holds its entries.
        super.onCanceled(tracks);
        if (tracks != null) {
            tracks.clear();
        }
    }

}
