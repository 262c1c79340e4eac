/*
 * Adapts one target object to many callback interfaces, with kind recording what the target is.
 * Menu callbacks forward to a parent presenter or an action menu view. Billing updates record
 * purchases and refresh settings, install results are logged and handed to the receiver, and the
 * writer form emits length-prefixed messages. Each method casts target to the type it expects, so
 * calling a method that does not fit the constructor used fails with a ClassCastException.
 */
package app.profile;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.gms.internal.play_billing.m1_2;
import com.google.android.gms.internal.play_billing.s2_2;
import com.google.android.gms.internal.play_billing.u1_2;

import f.g0_2;

import menu.d0_2;
import menu.w_2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import k.i3_2;

import t0.b0_2;
import t0.t_2;

public final class CallbackHolder implements w_2, InstallResultListener, x1.j_2, j.j_2, w2.b_2 {
    public final int kind;
    public final Object target;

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
        this.target = new q0.g(view);
    }

    public CallbackHolder(u1_2 output) {
        int stop = 1;
        this.kind = stop;
        this.target = output;
        // Stores a back-reference on the output. writeMessage later passes this same holder to the
        // schema as the writer.
        output.a = this;
    }

    public CallbackHolder(Context context, GestureDetector.OnGestureListener listener) {
        this.kind = 2;
        // With a null Handler, the detector uses the looper of the thread that builds it.
        this.target = new GestureDetector(context, listener, null);
    }

    public CallbackHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(j.l_2 lVar, boolean z) {
        // For a submenu, k().c(false) runs on it before the close is forwarded to the parent's
        // listener f, if one is set.
        if (lVar instanceof d0_2) {
            lVar.k().c(false);
        }
        k.l_2 parent = (k.l_2) this.target;
        w_2 callback = parent.f;
        if (callback != null) {
            callback.a(lVar, z);
        }
    }

    @Override
    public final void b(j.l_2 newMenu) {
        j.j_2 resolved = ((ActionMenuView) this.target).w;
        if (resolved != null) {
            resolved.b(newMenu);
        }
    }

    @Override
    public final void c(x1.d_2 billingResult, List purchases) {
        billing.BillingManager bm = ((billing.PurchaseUpdateListener) this.target).billing;
        // A nonzero response code ends handling and leaves both purchases and stored flags
        // untouched.
        if (billingResult.a != 0) {
            return;
        }
        Iterator iter = purchases.iterator();
        while (iter.hasNext()) {
            bm.handlePurchase((x1.i_2) iter.next());
        }
        // Runs only after every purchase has gone through handlePurchase, so the saved
        // refreshPending value reflects the whole batch. Both keys get the same value.
        storage.PrefsEditor editor = prefs.PrefsProvider.getInstance(bm.app.getApplicationContext()).edit();
        editor.put("p_new", bm.refreshPending);
        editor.put("pw_new", bm.refreshPending);
        editor.save();
        app.init.SettingsManager settings = app.init.SettingsManager.getInstance(bm.app.getApplicationContext());
        settings.setPremiumSettingsChanged(200);
    }

    @Override
    public final boolean d(j.l_2 menu, MenuItem item) {
        k.o_2 listener = ((ActionMenuView) this.target).B;
        if (listener != null) {
            i3_2 i3Var = (i3_2) listener;
            Toolbar toolbar = i3Var.b;
            // A true from any registered entry's a.p() claims the item and skips the toolbar's own
            // menu callback. With no entries and no J, the result is false.
            Iterator iter = ((CopyOnWriteArrayList) toolbar.H.d).iterator();
            boolean canceled = false;
            while (iter.hasNext()) {
                if (((b0_2) iter.next()).a.p()) {
                    canceled = true;
                    break;
                }
            }
            if (canceled || (toolbar.J != null && ((g0_2) toolbar.J).b.e.onMenuItemSelected(0, item))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean e(j.l_2 menu) {
        k.l_2 parent = (k.l_2) this.target;
        j.l_2 sub = parent.d;
        // The parent's own root menu is never forwarded and yields false. Only other menus reach
        // listener f, which then decides the result.
        if (menu != sub) {
            ((d0_2) menu).getItem().getClass();
            w_2 callback = parent.f;
            if (callback != null) {
                return callback.e(menu);
            }
        }
        return false;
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

    @Override
    public final Object get() {
        Object dex;
        int type = this.kind;
        switch (type) {
            // Kind 11 wraps another holder whose target is a Context. Each call builds a new
            // a3.e_2 from it, so the result is never cached.
            case 11:
                Context app = (Context) ((CallbackHolder) this.target).target;
                s4.f_2 x = new s4.f_2(12);
                s4.f_2 y = new s4.f_2(11);
                dex = new a3.e_2(app, x, y, 11);
                break;
            default:
                dex = this.target;
                break;
        }
        return dex;
    }

    public final void stop() {
        t_2 reminder = (t_2) this.target;
        reminder.i.L();
    }

    public final void writeMessage(int fieldNumber, Object value, s2_2 schema) throws a2.e_2 {
        u1_2 output = (u1_2) this.target;
        m1_2 message = (m1_2) value;
        // The field number goes out with 2, then the size from message.c(schema), then the body
        // written by the schema through this holder. The size has to come before the body for the
        // length prefix to line up.
        output.i(fieldNumber, 2);
        output.k(message.c(schema));
        schema.h(message, this);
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
