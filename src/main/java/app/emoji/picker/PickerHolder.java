/*
 * A multi-purpose holder whose integer kind decides what its two untyped slots, primary and
 * secondary, carry and which methods apply: gradient colours and offsets, an animation or
 * animator, an edit text with its watcher, a loader view model with its lifecycle owner, request
 * parts, or a cache context and key for downloading a composition. Constructors fix the kind and
 * fill the slots, and every method casts the slots without checking, so callers may only use the
 * methods that match the kind. For downloads, a kind 7 holder keeps the URL and a nested kind 6
 * holder with the application context and the key; fetchComposition streams the response into a
 * temp cache file through that nested holder, parses it, and on success renames the file to its
 * final name.
 */
package app.emoji.picker;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.view.animation.Animation;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ArgumentChecks;

import com.zenravia.aoe.ui.EmojiPickerActivity;

import pair.CacheKey;
import composition.CompositionCache;
import composition.CompositionParser;
import composition.CompositionResult;
import collection.LoaderInfoList;
import colorpicker.ColorPickerDialog;
import emoji.EmojiEditableFactory;
import emoji.PickerTextWatcher;
import source.PickerSource;
import load.PickerLoader;
import cache.CacheFormat;
import transport.ConfigRequest;
import transport.ConfigSource;
import transport.ConfigTarget;
import transport.SessionRef;
import transport.SessionRequest;
import transport.SourceType;
import util.StreamUtils;
import backend.EventBatch;
import response.ResponseHolder;
import loader.PickerViewModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipInputStream;

public final class PickerHolder implements PickerSource {
    // Variant tag; equals, hashCode and toString switch on it
    public final int kind;
    /**
     * What each slot holds depends on kind, for example the colour array for 10, the URL for 7,
     * the context for 6 and the lifecycle owner for 14, so every read must cast according to kind.
     */
    public Object primary;
    public Object secondary;

    /**
     * Kind 13 starts with two fresh Rect objects for callers to fill in.
     */
    public PickerHolder() {
        this.kind = 13;
        this.primary = new Rect();
        this.secondary = new Rect();
    }

    /**
     * Leaves both slots null so the setter methods below can fill them before one of the build
     * calls.
     */
    public PickerHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Two-stop gradient with colours at offsets 0 and 1, so the colour and offset arrays always
     * have equal length.
     */
    public PickerHolder(int firstColor, int lastColor) {
        this.kind = 10;
        this.primary = new int[]{firstColor, lastColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    /**
     * Three stops, with the middle colour placed at offset 0.5.
     */
    public PickerHolder(int firstColor, int middleColor, int lastColor) {
        this.kind = 10;
        this.primary = new int[]{firstColor, middleColor, lastColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * The animator goes in secondary with primary null, the reverse of the Animation constructor,
     * so under the shared kind 5 the null slot tells which of the two is held.
     */
    public PickerHolder(Animator animator) {
        this.kind = 5;
        this.primary = null;
        this.secondary = animator;
    }

    /**
     * Kind 7 keeps the URL string and builds a nested kind 6 holder carrying the application
     * context and the same string, which fetchComposition later uses as cache directory and key;
     * any other kind stores the context and string directly.
     */
    public PickerHolder(Context context, String str, int i) {
        Context applicationContext;
        this.kind = i;
        switch (i) {
            case 7:
                applicationContext = context.getApplicationContext();
                this.primary = str;
                this.secondary = new PickerHolder(applicationContext, str, 6);
                return;
            default:
                // Keeping the application context rather than the caller's avoids holding on to a
                // shorter-lived context.
                this.primary = context.getApplicationContext();
                this.secondary = str;
                return;
        }
    }

    public PickerHolder(Animation animation) {
        this.kind = 5;
        this.primary = animation;
        this.secondary = null;
    }

    /**
     * Kind 3 attaches a text watcher to the field, keeps it in secondary, and installs the shared
     * editable factory on the field.
     */
    public PickerHolder(EditText editText) {
        this.kind = 3;
        this.primary = editText;
        PickerTextWatcher pickerTextWatcher = new PickerTextWatcher(editText);
        this.secondary = pickerTextWatcher;
        editText.addTextChangedListener(pickerTextWatcher);
        // Lazy creation with a double check: the outer test skips the lock once the factory
        // exists, and the inner test stops two threads that both saw null from creating two
        // factories.
        if (EmojiEditableFactory.instance == null) {
            Object obj = EmojiEditableFactory.lock;
            synchronized (obj) {
                if (EmojiEditableFactory.instance == null) {
                    EmojiEditableFactory emojiEditableFactory = new EmojiEditableFactory();
                    try {
                        // Looks up the layout change-watcher class without initialising it; if the
                        // lookup fails, changeWatcherClass is simply not assigned.
                        EmojiEditableFactory.changeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EmojiEditableFactory.class.getClassLoader());
                    } catch (Throwable unused) {
                        // The watcher class is optional; the factory works without it
                    }
                    // Set only after the class lookup has been attempted.
                    EmojiEditableFactory.instance = emojiEditableFactory;
                }
            }
        }
        editText.setEditableFactory(EmojiEditableFactory.instance);
    }

    /**
     * Kind 14 fetches or creates the PickerViewModel scoped to the given store, so holders built
     * on the same store share its loader list.
     */
    public PickerHolder(LifecycleOwner owner, ViewModelStore store) {
        this.kind = 14;
        this.primary = owner;
        this.secondary = (PickerViewModel) new ViewModelProvider(store, PickerViewModel.factory).get(PickerViewModel.class);
    }

    /**
     * Kind 0 keeps the activity's private shared preferences in primary and a loader whose
     * callback refers back to this holder.
     */
    public PickerHolder(EmojiPickerActivity emojiPickerActivity) {
        this.kind = 0;
        this.primary = emojiPickerActivity.getSharedPreferences("androidx.emoji2.emojipicker.preferences", 0);
        PickerCallback pickerCallback = new PickerCallback(1, this);
        this.secondary = new PickerLoader(pickerCallback);
    }

    /**
     * The size comes from the first list, so the second must be at least as long or get throws,
     * and a null element fails when unboxed.
     */
    public PickerHolder(java.util.ArrayList arrayList, java.util.ArrayList arrayList2) {
        this.kind = 10;
        int size = arrayList.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = ((Integer) arrayList.get(i)).intValue();
            ((float[]) this.secondary)[i] = ((Float) arrayList2.get(i)).floatValue();
        }
    }

    /**
     * Kind 1 pairs a colour dialog with the hex text field that setColor writes to.
     */
    public PickerHolder(ColorPickerDialog colorPickerDialog, EditText editText) {
        this.kind = 1;
        this.secondary = colorPickerDialog;
        this.primary = editText;
    }

    /**
     * Strips every run of non-word characters from the key and adds the fixed prefix and the
     * format extension, with .temp in front of the extension for a temporary file; key "a/b-c"
     * becomes "abc", and removing .temp later gives the final name.
     */
    public static String cacheFileName(String str, CacheFormat cacheFormat, boolean z) {
        StringBuilder sb = new StringBuilder();
        sb.append("lottie_cache_");
        sb.append(str.replaceAll("\\W+", ""));
        String str2 = cacheFormat.extension;
        if (z) {
            sb.append(".temp".concat(str2));
        } else {
            sb.append(str2);
        }
        return sb.toString();
    }

    /**
     * The owner must also be a ViewModelStoreOwner, otherwise the cast throws.
     */
    public static PickerHolder fromOwner(LifecycleOwner owner) {
        return new PickerHolder(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
    }

    /**
     * Expects primary to be set by useFirebaseSource and secondary by setSecondaryRef.
     */
    public SessionRequest buildSessionRequest() {
        return new SessionRequest((SourceType) this.primary, (SessionRef) this.secondary);
    }

    /**
     * Pairs the values given to setSource and setTarget; a slot never set is passed on as null.
     */
    public ConfigRequest buildConfigRequest() {
        return new ConfigRequest((ConfigSource) this.primary, (ConfigTarget) this.secondary);
    }

    /**
     * Only the event list is checked: when it is null the missing-properties message goes to
     * ArgumentChecks.h and null is returned, while a null payload is passed through.
     */
    public EventBatch buildEventBatch() {
        String concat = this.primary == null ? " events" : "";
        if (concat.isEmpty()) {
            return new EventBatch((ArrayList) this.primary, (byte[]) this.secondary);
        }
        ArgumentChecks.h("Missing required properties:".concat(concat));
        return null;
    }

    public void dumpLoaders(String str, PrintWriter printWriter) {
        LoaderInfoList loaderInfoList = ((PickerViewModel) this.secondary).loaders;
        // An empty loader list prints nothing, not even the heading.
        if (loaderInfoList.count <= 0) {
            return;
        }
        printWriter.print(str);
        printWriter.println("Loaders:");
        if (loaderInfoList.count > 0) {
            if (loaderInfoList.getItem(0) != null) {
                ArgumentChecks.a();
                return;
            }
            printWriter.print(str);
            printWriter.print("  #");
            printWriter.print(loaderInfoList.items[0]);
            printWriter.print(": ");
            throw null;
        }
    }

    /**
     * Needs a kind 7 holder, with primary as the URL and secondary as the nested cache holder; an
     * error stream or any status other than 200 becomes a failed result instead of an exception.
     */
    public CompositionResult fetchComposition() throws IOException {
        Object obj = this.primary;
        PickerHolder pickerHolder = (PickerHolder) this.secondary;
        HashSet hashSet = CompositionCache.pending;
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL((String) obj).openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.connect();
        try {
        CompositionResult parseJson;
        if (httpURLConnection.getErrorStream() != null || httpURLConnection.getResponseCode() != 200) {
            // The error body is read line by line, each line ends with a newline again, and the
            // text is placed after the status code in the exception message.
            InputStream errorStream = httpURLConnection.getErrorStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    bufferedReader.close();
                    return new CompositionResult(new IllegalArgumentException("Unable to fetch " + ((String) obj) + ". Failed with " + httpURLConnection.getResponseCode() + "\n" + sb));
                }
                sb.append(readLine);
                sb.append('\n');
            }
        } else {
            String contentType = httpURLConnection.getContentType();
            // A content type whose hash differs from the constant skips the string comparison and
            // is treated as JSON; on a hash match, equals still checks for the zip type because
            // different strings can share a hash.
            int hashCode = contentType == null ? 0 : contentType.hashCode();
            CacheFormat cacheFormat;
            if (hashCode != -1248325150) {
                // Anything other than a zip archive is parsed as JSON
                cacheFormat = CacheFormat.JSON;
                // The response is written in full to the temp cache file first and then parsed
                // from that file rather than from the network stream.
                File saveToCache = pickerHolder.saveToCache(httpURLConnection.getInputStream(), cacheFormat);
                parseJson = CompositionParser.parseJson(new FileInputStream(new File(saveToCache.getAbsolutePath())), (String) obj);
            } else if (contentType.equals("application/zip")) {
                cacheFormat = CacheFormat.ZIP;
                File saveToCache2 = pickerHolder.saveToCache(httpURLConnection.getInputStream(), cacheFormat);
                // The zip stream is closed in the finally block, so the cache file is released
                // even when parsing throws.
                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(saveToCache2));
                try {
                    parseJson = CompositionParser.parseZip(zipInputStream, (String) obj);
                } finally {
                    StreamUtils.closeQuietly(zipInputStream);
                }
            } else {
                cacheFormat = CacheFormat.JSON;
                File saveToCache3 = pickerHolder.saveToCache(httpURLConnection.getInputStream(), cacheFormat);
                parseJson = CompositionParser.parseJson(new FileInputStream(new File(saveToCache3.getAbsolutePath())), (String) obj);
            }
            // Only a successful parse promotes the temp file to its final name; a failed parse
            // leaves the temp file where it is.
            if (parseJson.composition != null) {
                // Rebuilds the same temp name that saveToCache wrote, from the nested holder's
                // context and key and the format chosen above.
                File file = new File(((Context) pickerHolder.primary).getCacheDir(), cacheFileName((String) pickerHolder.secondary, cacheFormat, true));
                String replace = file.getAbsolutePath().replace(".temp", "");
                File file2 = new File(replace);
                boolean renameTo = file.renameTo(file2);
                file2.toString();
                // A failed rename is only logged; the parsed result is returned either way.
                if (!renameTo) {
                    CompositionCache.warn("Unable to rename cache file " + file.getAbsolutePath() + " to " + file2.getAbsolutePath() + ".");
                }
            }
            return parseJson;
        }
        } finally {
            httpURLConnection.disconnect();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equals;
        // Only kind 2 compares by value, against a CacheKey's format and stream fields; every
        // other kind falls back to identity.
        switch (this.kind) {
            case 2:
                if (!(obj instanceof CacheKey)) {
                    return false;
                }
                CacheKey cacheKey = (CacheKey) obj;
                Object obj2 = cacheKey.format;
                Object obj3 = this.primary;
                if (obj2 == obj3 || obj2.equals(obj3)) {
                    Object obj4 = cacheKey.stream;
                    Object obj5 = this.secondary;
                    if (obj4 != obj5) {
                        equals = obj4.equals(obj5);
                        break;
                    }
                    equals = true;
                    break;
                }
                equals = false;
                break;
            default:
                equals = super.equals(obj);
                break;
        }
        return equals;
    }

    /**
     * The preview gets the full colour, while masking with 0xFFFFFF drops the alpha byte from the
     * text, so 0xFF112233 is written as #112233.
     */
    public void setColor(int i) {
        ColorPickerDialog colorPickerDialog = (ColorPickerDialog) this.secondary;
        colorPickerDialog.preview.setColor(i);
        ((EditText) this.primary).setText(String.format("#%06X", Integer.valueOf(i & 16777215)));
    }

    @Override
    public final int hashCode() {
        // Kind 2 XORs the hashes of both slots, counting null as 0; other kinds use the identity
        // hash.
        switch (this.kind) {
            case 2:
                int hashCode;
                Object obj = this.primary;
                if (obj == null) {
                    hashCode = 0;
                } else {
                    hashCode = obj.hashCode();
                }
                Object obj2 = this.secondary;
                return hashCode ^ (obj2 != null ? obj2.hashCode() : 0);
            default:
                return super.hashCode();
        }
    }

    public void setSecondaryRef(SessionRef sessionRef) {
        this.secondary = sessionRef;
    }

    public void useFirebaseSource() {
        this.primary = SourceType.ANDROID_FIREBASE;
    }

    public void setEvents(java.util.ArrayList arrayList) {
        this.primary = arrayList;
    }

    public void setPayload(byte[] bArr) {
        this.secondary = bArr;
    }

    public void setTarget(ConfigTarget configTarget) {
        this.secondary = configTarget;
    }

    public void setSource(ConfigSource configSource) {
        this.primary = configSource;
    }

    /**
     * The entry's value replaces secondary only when both the entry and its value are non-null;
     * otherwise the earlier secondary stays.
     */
    public void setResponse(ResponseHolder responseHolder) {
        this.primary = responseHolder;
        if (responseHolder.getEntry() != null) {
            String value = responseHolder.getEntry().value;
            if (value != null) {
                this.secondary = value;
            }
        }
    }

    /**
     * Needs a kind 6 holder, with primary as the context whose cache directory is used and
     * secondary as the key. Copies the stream in 1 KB chunks into the temp-named file, overwriting
     * any earlier one, closes both streams even when copying fails, and returns the temp file for
     * the caller to parse and rename.
     */
    public File saveToCache(InputStream inputStream, CacheFormat cacheFormat) throws IOException {
        File file = new File(((Context) this.primary).getCacheDir(), cacheFileName((String) this.secondary, cacheFormat, true));
        byte[] bArr = new byte[1024];
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            return file;
        } finally {
            inputStream.close();
        }
    }

    @Override
    public final String toString() {
        int i = this.kind;
        Object obj = this.primary;
        switch (i) {
            case 2:
                // Kind 2 assumes both slots hold strings; anything else fails the cast.
                return "Pair{" + ((String) obj) + " " + ((String) this.secondary) + "}";
            // Kind 14 shows the identity hash of this holder and of the owner with the owner's
            // class name; an anonymous class has an empty simple name, so the part after the last
            // dot of the full name is used instead.
            case 14:
                StringBuilder sb = new StringBuilder(128);
                sb.append("LoaderManager{");
                sb.append(Integer.toHexString(System.identityHashCode(this)));
                sb.append(" in ");
                LifecycleOwner owner = (LifecycleOwner) obj;
                if (owner == null) {
                    sb.append("null");
                } else {
                    String simpleName = owner.getClass().getSimpleName();
                    if (simpleName.length() <= 0) {
                        String name = owner.getClass().getName();
                        int lastIndexOf = name.lastIndexOf(46);
                        simpleName = lastIndexOf > 0 ? name.substring(lastIndexOf + 1) : name;
                    }
                    sb.append(simpleName);
                    sb.append('{');
                    sb.append(Integer.toHexString(System.identityHashCode(owner)));
                }
                return sb.append("}}").toString();
            default:
                return super.toString();
        }
    }
}
