/*
 * Saved view state that adds one int scroll position to the superclass state.
 */
package app.widget.scroll;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<ScrollSavedState> CREATOR = new Parcelable.Creator<ScrollSavedState>() {
        public ScrollSavedState createFromParcel(Parcel in) { return new ScrollSavedState(in); }
        public ScrollSavedState[] newArray(int size) { return new ScrollSavedState[size]; }
    };
    public int scrollPosition;

    public ScrollSavedState(Parcel source) {
        super(source);
        scrollPosition = source.readInt();
    }

    public ScrollSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public String toString() {
        return "HorizontalScrollView.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " scrollPosition=" + scrollPosition + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the parent's fields, so it must be read back in the same order.
        out.writeInt(scrollPosition);
    }
}
