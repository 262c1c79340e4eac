/*
 * Adapts one target object to several callback roles, with kind recording what the target is.
 * Billing results of the in-app purchases query (kind 4) record purchases and refresh settings,
 * install results are logged and handed to the receiver, and get() hands back the target. Each
 * method casts target to the type it expects, so calling a method that does not fit the
 * constructor used fails with a ClassCastException.
 */
package app.profile;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class CallbackHolder implements InstallResultListener, PurchasesResponseListener {
    public final int kind;
    public final Object target;
    /** The GestureDetector of kind 2, the same object as target. */
    public Object detector;

    public CallbackHolder() {
        this.kind = 7;
        int initialCapacity = 0;
        float loadFactor = 0.75f;
        boolean accessOrder = true;
        // Access order makes iteration run from the least to the most recently accessed entry,
        // which is the order an eviction policy needs.
        this.target = new LinkedHashMap(initialCapacity, loadFactor, accessOrder);
    }

    public CallbackHolder(TextView view) {
        this.kind = 9;
        this.target = new EmojiTextViewHelper(view);
    }

    public CallbackHolder(Context context, GestureDetector.OnGestureListener listener) {
        this.kind = 2;
        // With a null Handler, the detector uses the looper of the thread that builds it.
        this.target = new GestureDetector(context, listener, null);
        this.detector = this.target;
    }

    public CallbackHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        billing.BillingManager bm = ((billing.PurchaseUpdateListener) this.target).billing;
        // A nonzero response code ends handling and leaves both purchases and stored flags
        // untouched.
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        Iterator iter = purchases.iterator();
        while (iter.hasNext()) {
            bm.handlePurchase((Purchase) iter.next());
        }
        // Runs only after every purchase has gone through handlePurchase, so the saved
        // refreshPending value reflects the whole batch. Both keys get the same value.
        store.PrefsEditor editor = prefs.PrefsProvider.getInstance(bm.app.getApplicationContext()).edit();
        editor.putBoolean("p_new", bm.refreshPending);
        editor.putBoolean("pw_new", bm.refreshPending);
        editor.apply();
        app.init.SettingsManager settings = app.init.SettingsManager.getInstance(bm.app.getApplicationContext());
        settings.setPremiumSettingsChanged(200);
    }

    @Override
    public final void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onResult(int result, Object payload) {
        String tag = "";
        // For example, result 7 gives "RESULT_IO_EXCEPTION", is logged through Log.e with payload
        // as the Throwable, and then 7 is set as the receiver's result code. Case 11 needs no
        // break because it is the last label.
        switch (result) {
            case 1:
                tag = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                tag = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                tag = "RESULT_UNSUPPORTED_ART_VERSION";
                break;

            case 4:
                tag = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                tag = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;

            case 6:
                tag = "RESULT_BASELINE_PROFILE_NOT_FOUND";

                break;
            case 7:
                tag = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                tag = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                tag = "RESULT_INSTALL_SKIP_FILE_SUCCESS";

                break;
            case 11:
                tag = "RESULT_DELETE_SKIP_FILE_SUCCESS";

        }
        // For codes 6, 7 and 8, payload must be a Throwable or null, since it is cast before
        // logging.
        switch (result) {
            case 6:
            case 7:
            case 8:
                Log.e("ProfileInstaller", tag, (Throwable) payload);
                break;
            default:
                Log.d("ProfileInstaller", tag);
                break;
        }
        // Every code, whether mapped or not, ends up as the receiver's result code.
        ProfileInstallReceiver callback = (ProfileInstallReceiver) this.target;
        callback.setResultCode(result);
    }

    public final Object get() {
        Object dex;
        int type = this.kind;
        switch (type) {
            default:
                dex = this.target;
                break;
        }
        return dex;
    }

    @Override
    public String toString() {
        String append;
        int type = this.kind;
        switch (type) {
            case 8:
                // Kind 8 holds a String, so for example "abc" prints as "<abc>".
                append = "<" + ((String) this.target) + ">";
                break;
            default:
                append = super.toString();
                break;
        }
        return append;
    }
}
