/*
 * Passes a velocity to setFrameContentVelocity and ignores the LinkageError thrown where the
 * platform lacks that method.
 */
package app.widget.scroll;

import androidx.core.widget.NestedScrollView;

public abstract class ScrollCompat {

    public static void setContentVelocity(NestedScrollView s, float velocity) {
        try {
            s.setFrameContentVelocity(velocity);
        } catch (LinkageError ignored) {
        }
    }
}
