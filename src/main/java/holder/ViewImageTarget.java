/*
 * Final subclass of f_2 that only passes its View to the superclass.
 */
package holder;

import android.view.View;

import com.bumptech.glide.f_2;

public final class ViewImageTarget extends f_2 {
   public ViewImageTarget(View view) {
      super(view);
   }
}
