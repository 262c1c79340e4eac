/*
 * Keyframe with an empty frame list that reports one fixed value, resolved through its value
 * callback. It gives a transform property a value when no animation exists for it.
 */
package anim;

import java.util.Collections;

import callbacks.PrefsEditor;
import values.FrameContext;

public final class StaticValueKeyframe extends BaseKeyframe {
   public final Object value;

   /**
    * The callback is set before the value is stored. getValue dereferences the callback without a
    * null check.
    */
   public StaticValueKeyframe(PrefsEditor callback, Object value) {
      super(Collections.emptyList());
      this.setValueCallback(callback);
      this.value = value;
   }

   @Override
   public final float getEndProgress() {
      return 1.0F;
   }

   @Override
   public final Object getValue() {
      PrefsEditor callback = this.valueCallback;
      Object staticValue = this.value;
      return callback.resolveValue(staticValue, staticValue);
   }

   @Override
   public final Object getValue(FrameContext frame, float progress) {
      return this.getValue();
   }

   /**
    * Listeners are notified only once a callback has been set.
    */
   @Override
   public final void notifyUpdate() {
      if (this.valueCallback != null) {
         super.notifyUpdate();
      }
   }
}
