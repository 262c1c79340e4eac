/*
 * Static helper that gives a view Outline the shape of a Path.
 */
package outline;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlineHelper {

    public static void clipOutlineToPath(Outline outline, Path path) {
        outline.setPath(path);
    }
}
