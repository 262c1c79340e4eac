/*
 * Glide CustomViewTarget that only passes its View to the superclass and does nothing with a
 * loaded, failed or cleared resource.
 */
package holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ViewImageTarget extends CustomViewTarget<View, Object> {
   public ViewImageTarget(View view) {
      super(view);
   }

   @Override
   public void onLoadFailed(Drawable errorDrawable) {}

   @Override
   public void onResourceReady(Object resource, Transition<? super Object> transition) {}

   @Override
   protected void onResourceCleared(Drawable placeholder) {}
}
