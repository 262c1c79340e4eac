/*
 * Puts received clip content into a TextView's editable text. The first item with usable text
 * replaces the current selection, and each later one is inserted after a newline at the cursor. A
 * payload caught by the check at the top is returned as it is; any other payload is consumed and
 * null is returned.
 */
package app.widget.scroll;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;

public final class ContentReceiver {

    public static ContentInfoCompat receiveContent(View view, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        final ContentInfoCompat content = payload;
        // content from source 2 (the input method) is handed back unconsumed
        if (content.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD) {
            return payload;
        }
        ClipData clip = content.getClip();
        int flags = content.getFlags();
        // Both casts are unchecked, so view must be a TextView whose text is Editable.
        TextView tv = (TextView) view;
        final Editable txt = (Editable) tv.getText();
        Context context = tv.getContext();
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            final ClipData.Item clipItem = clip.getItemAt(i);
            CharSequence itemText;
            // With bit 1 of the flags set, text is coerced and any Spanned result is flattened to
            // a String, losing its spans; without that bit, coerceToStyledText keeps the styling.
            if ((flags & 1) != 0) {
                itemText = clipItem.coerceToText(context);
                if (itemText instanceof Spanned) {
                    itemText = itemText.toString();
                }
            } else {
                itemText = clipItem.coerceToStyledText(context);
            }
            if (itemText != null) {
                if (!didFirst) {
                    int start = Selection.getSelectionStart(txt);
                    int end = Selection.getSelectionEnd(txt);
                    // The bounds are put in order and floored at 0, because start can exceed end
                    // for a backward selection and both are -1 when there is no selection: start 8
                    // and end 3 give replace(3, 8).
                    int selStart = Math.max(0, Math.min(start, end));
                    int selEnd = Math.max(0, Math.max(start, end));
                    // The cursor is placed at selEnd before the replace; later items are inserted
                    // at the selection end.
                    Selection.setSelection(txt, selEnd);
                    txt.replace(selStart, selEnd, itemText);
                    didFirst = true;
                } else {
                    // The selection end is read again before each insert, so the newline and the
                    // item text land one after the other.
                    txt.insert(Selection.getSelectionEnd(txt), "\n");
                    txt.insert(Selection.getSelectionEnd(txt), itemText);
                }
            }
        }
        // Every payload that reaches this point returns null, even one whose clip held no usable
        // text.
        return null;
    }
}
