/*
 * Receives the result of a background-image load: the bitmap, or null when it failed or was
 * cleared.
 */
package c5;

import android.graphics.Bitmap;

public interface BitmapResultCallback {
    void onBitmapResult(Bitmap bitmap);
}
