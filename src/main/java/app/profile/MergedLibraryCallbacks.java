/*
 * Library roles that R8 merged into CallbackHolder, kept here out of the build: appcompat's menu
 * presenter and action-menu callbacks (a, b, d, e), the Play Billing library's shaded protobuf
 * writer (the u1_2 constructor and writeMessage), the datatransport creation context of get()'s
 * kind 11, and a fragment host stop. The real libraries do this work themselves; nothing in the
 * app calls these.
 */
package app.profile;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.internal.play_billing.m1_2;
import com.google.android.gms.internal.play_billing.s2_2;
import com.google.android.gms.internal.play_billing.u1_2;

import f.g0_2;

import menu.d0_2;
import menu.w_2;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import k.i3_2;

import t0.b0_2;
import t0.t_2;

public final class MergedLibraryCallbacks implements w_2, j.j_2, w2.b_2 {
    public final int kind;
    public final Object target;

    public MergedLibraryCallbacks(u1_2 output) {
        int stop = 1;
        this.kind = stop;
        this.target = output;
        // Stores a back-reference on the output. writeMessage later passes this same holder to the
        // schema as the writer.
        output.a = this;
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
}
