/*
 * Receives a loaded bitmap, or null when the load failed or was cleared.
 */
package c5;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
