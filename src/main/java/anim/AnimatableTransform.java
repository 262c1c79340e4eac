/*
 * Builds an Android Matrix for a layer transform out of per-property keyframe animations created
 * from a TransformData. The constructor turns each animatable value that is present into a
 * BaseKeyframe and leaves absent properties null. addAnimations and addUpdateListener then connect
 * those animations to a registry and a listener. getMatrix combines position, rotation, skew,
 * scale and anchor into the one shared matrix field, and getMatrixForRepeater writes a variant
 * scaled by an amount into that same field. setValueCallback lets callers override a property, and
 * creates a constant keyframe when anchor, position, scale, rotation or opacity has no animation.
 */
package anim;

import android.graphics.Matrix;
import android.graphics.PointF;

import callbacks.PrefsEditor;
import props.WindowAttributesHelper;
import shapes.AnimatablePathValue;
import model.AnimatableFloatValue;
import model.AnimatableIntegerValue;
import model.AnimatablePointValue;
import model.TransformData;
import layers.AnimationRegistry;
import values.ScaleXY;

public final class AnimatableTransform {
   public BaseKeyframe anchorPoint;
   public BaseKeyframe position;
   public BaseKeyframe scale;
   public BaseKeyframe rotation;
   public final FloatKeyframe skew;
   public final FloatKeyframe skewAxis;
   public BaseKeyframe opacity;
   public final BaseKeyframe startOpacity;
   public final BaseKeyframe endOpacity;
   /**
    * Both getMatrix and getMatrixForRepeater reuse this matrix and reset it first, and both return
    * this same instance, so a later call overwrites a matrix returned earlier.
    */
   public final Matrix matrix = new Matrix();
   /**
    * Scratch array of nine values, laid out row by row as Matrix.setValues reads it. It is
    * allocated only when skew exists and is null otherwise.
    */
   public final float[] matrixValues;
   /**
    * The three skew helpers are rebuilt on every getMatrix call: rotate by the axis angle, shear,
    * then rotate back.
    */
   public final Matrix skewMatrix1;
   public final Matrix skewMatrix2;
   public final Matrix skewMatrix3;

   /**
    * Each property stays null when TransformData lacks it. Opacity is assigned only when present
    * and otherwise keeps its default null.
    */
   public AnimatableTransform(TransformData data) {
      AnimatablePathValue anchorPointValue = data.anchorPoint;
      BaseKeyframe animation;
      if (anchorPointValue == null) {
         animation = null;
      } else {
         animation = anchorPointValue.createAnimation();
      }

      this.anchorPoint = animation;
      AnimatablePointValue positionValue = data.position;
      if (positionValue == null) {
         animation = null;
      } else {
         animation = positionValue.createAnimation();
      }

      this.position = animation;
      AnimatableIntegerValue scaleValue = data.scale;
      if (scaleValue == null) {
         animation = null;
      } else {
         animation = scaleValue.createAnimation();
      }

      this.scale = animation;
      AnimatableFloatValue floatValue = data.rotation;
      if (floatValue == null) {
         animation = null;
      } else {
         animation = floatValue.createAnimation();
      }

      this.rotation = animation;
      floatValue = data.skew;
      if (floatValue == null) {
         this.skew = null;
      } else {
         this.skew = (FloatKeyframe) floatValue.createAnimation();
      }

      // The skew matrices are only needed when a skew animation exists
      if (this.skew != null) {
         this.skewMatrix1 = new Matrix();
         this.skewMatrix2 = new Matrix();
         this.skewMatrix3 = new Matrix();
         this.matrixValues = new float[9];
      } else {
         this.skewMatrix1 = null;
         this.skewMatrix2 = null;
         this.skewMatrix3 = null;
         this.matrixValues = null;
      }

      // skewAxis is created whether or not skew exists, but getMatrix reads it only inside the
      // skew branch.
      floatValue = data.skewAxis;
      if (floatValue == null) {
         this.skewAxis = null;
      } else {
         this.skewAxis = (FloatKeyframe) floatValue.createAnimation();
      }

      AnimatableIntegerValue opacityValue = data.opacity;
      if (opacityValue != null) {
         this.opacity = opacityValue.createAnimation();
      }

      floatValue = data.startOpacity;
      if (floatValue != null) {
         animation = floatValue.createAnimation();
      } else {
         animation = null;
      }

      this.startOpacity = animation;
      floatValue = data.endOpacity;
      if (floatValue != null) {
         animation = floatValue.createAnimation();
      } else {
         animation = null;
      }

      this.endOpacity = animation;
   }

   /**
    * Zeroes all nine entries so each skew matrix starts from an empty array rather than the
    * previous matrix's values. Indexing the null array throws when no skew animation was created.
    */
   public final void clearMatrixValues() {
      for(int index = 0; index < 9; ++index) {
         this.matrixValues[index] = 0.0F;
      }

   }

   /**
    * Passes all nine property animations, including null ones for absent properties, with no
    * checks here. The order of the calls is the order in which the registry receives them.
    */
   public final void addAnimations(AnimationRegistry registry) {
      registry.addAnimation(this.opacity);
      registry.addAnimation(this.startOpacity);
      registry.addAnimation(this.endOpacity);
      registry.addAnimation(this.anchorPoint);
      registry.addAnimation(this.position);
      registry.addAnimation(this.scale);
      registry.addAnimation(this.rotation);
      registry.addAnimation(this.skew);
      registry.addAnimation(this.skewAxis);
   }

   /**
    * Attaches the same listener to every animation that exists and skips absent ones, so a change
    * to any property reaches one place.
    */
   public final void addUpdateListener(AnimationListener listener) {
      BaseKeyframe animation = this.opacity;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.startOpacity;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.endOpacity;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.anchorPoint;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.position;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.scale;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.rotation;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.skew;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

      animation = this.skewAxis;
      if (animation != null) {
         animation.addUpdateListener(listener);
      }

   }

   /**
    * Each step pre-multiplies, so a point goes through the steps in reverse order: subtract the
    * anchor, then scale, skew, rotate and finally translate by position. Example: with anchor
    * (10,0), scale 2 and position (5,0), the point (12,0) becomes (2,0), then (4,0), then (9,0).
    */
   public final Matrix getMatrix() {
      this.matrix.reset();
      BaseKeyframe animation = this.position;
      if (animation != null) {
         PointF positionPoint = (PointF)animation.getValue();
         float x = positionPoint.x;
         float y = positionPoint.y;
         // A zero translation, zero rotation or unit scale is skipped. The result is the same, and
         // only the matrix call is saved.
         if (x != 0.0F || y != 0.0F) {
            this.matrix.preTranslate(positionPoint.x, positionPoint.y);
         }
      }

      animation = this.rotation;
      if (animation != null) {
         float rotationValue;
         // A constant keyframe created by setValueCallback holds a boxed Float, while an animated
         // rotation is a FloatKeyframe read through getFloatValue.
         if (animation instanceof StaticValueKeyframe) {
            rotationValue = (Float)animation.getValue();
         } else {
            rotationValue = ((FloatKeyframe)animation).getFloatValue();
         }

         if (rotationValue != 0.0F) {
            this.matrix.preRotate(rotationValue);
         }
      }

      if (this.skew != null) {
         float cos;
         // Without skewAxis the axis angle counts as 0 degrees. That gives cos(90°)=0 and
         // sin(90°)=1, the same values the other branches would compute for an axis of 0.
         if (this.skewAxis == null) {
            cos = 0.0F;
         } else {
            cos = (float)Math.cos(Math.toRadians((double)(90.0F - this.skewAxis.getFloatValue())));
         }

         float sin;
         if (this.skewAxis == null) {
            sin = 1.0F;
         } else {
            sin = (float)Math.sin(Math.toRadians((double)(90.0F - this.skewAxis.getFloatValue())));
         }

         // The skew in degrees becomes a shear factor. Example: a skew of 45 gives tan 1, and
         // values[3]=tan adds tan·x to y, so (1,0) is sheared to (1,1).
         float tan = (float)Math.tan(Math.toRadians((double)this.skew.getFloatValue()));
         this.clearMatrixValues();
         float[] values = this.matrixValues;
         values[0] = cos;
         values[1] = sin;
         values[3] = -sin;
         values[4] = cos;
         values[8] = 1.0F;
         this.skewMatrix1.setValues(values);
         this.clearMatrixValues();
         values[0] = 1.0F;
         values[3] = tan;
         values[4] = 1.0F;
         values[8] = 1.0F;
         this.skewMatrix2.setValues(values);
         this.clearMatrixValues();
         values[0] = cos;
         values[1] = -sin;
         values[3] = sin;
         values[4] = cos;
         values[8] = 1.0F;
         this.skewMatrix3.setValues(values);
         // preConcat leaves skewMatrix3 = m3·m2·m1, so a point is rotated by m1, sheared by m2 and
         // rotated back by m3 before this product joins the main matrix.
         this.skewMatrix2.preConcat(this.skewMatrix1);
         this.skewMatrix3.preConcat(this.skewMatrix2);
         this.matrix.preConcat(this.skewMatrix3);
      }

      animation = this.scale;
      if (animation != null) {
         ScaleXY scaleValue = (ScaleXY)animation.getValue();
         float scaleX = scaleValue.scaleX;
         float scaleY = scaleValue.scaleY;
         if (scaleX != 1.0F || scaleY != 1.0F) {
            this.matrix.preScale(scaleValue.scaleX, scaleValue.scaleY);
         }
      }

      animation = this.anchorPoint;
      if (animation != null) {
         PointF anchor = (PointF)animation.getValue();
         float x = anchor.x;
         float y = anchor.y;
         if (x != 0.0F || y != 0.0F) {
            // Translating by the negated anchor moves the anchor to the origin, so scale, skew and
            // rotation pivot around it.
            this.matrix.preTranslate(-anchor.x, -anchor.y);
         }
      }

      return this.matrix;
   }

   /**
    * Builds the transform for repeat amount by scaling each property with it: translation times
    * amount, scale raised to the power amount, and rotation times amount about the anchor.
    * Example: position (10,0), scale 2 and amount 3 give a translation of (30,0) and a scale of 8.
    * Unlike getMatrix, this ignores skew and does not subtract the anchor.
    */
   public final Matrix getMatrixForRepeater(float amount) {
      BaseKeyframe animation = this.position;
      PointF positionPoint;
      if (animation == null) {
         positionPoint = null;
      } else {
         positionPoint = (PointF)animation.getValue();
      }

      animation = this.scale;
      ScaleXY scaleValue;
      if (animation == null) {
         scaleValue = null;
      } else {
         scaleValue = (ScaleXY)animation.getValue();
      }

      this.matrix.reset();
      if (positionPoint != null) {
         this.matrix.preTranslate(positionPoint.x * amount, positionPoint.y * amount);
      }

      if (scaleValue != null) {
         this.matrix.preScale((float)Math.pow((double)scaleValue.scaleX, (double)amount), (float)Math.pow((double)scaleValue.scaleY, (double)amount));
      }

      float pivotX;
      PointF anchor;
      if (this.rotation != null) {
         float rotationValue = (Float)this.rotation.getValue();
         animation = this.anchorPoint;
         if (animation == null) {
            anchor = null;
         } else {
            anchor = (PointF)animation.getValue();
         }

         Matrix target = this.matrix;
         // With no anchor animation the rotation pivots about the origin.
         if (anchor == null) {
            pivotX = 0.0F;
         } else {
            pivotX = anchor.x;
         }

         float pivotY;
         if (anchor == null) {
            pivotY = 0.0F;
         } else {
            pivotY = anchor.y;
         }

         target.preRotate(amount * rotationValue, pivotX, pivotY);
      }

      return this.matrix;
   }

   /**
    * Returns true when the property matched a handled key. For anchor, position, scale, rotation
    * and the opacity key, a missing animation is replaced by a StaticValueKeyframe that routes
    * through the callback. Its starting value is a new PointF, a new ScaleXY, rotation 0 or
    * opacity 100.
    */
   public final boolean setValueCallback(final PrefsEditor callback, Object property) {
      if (property == WindowAttributesHelper.TRANSFORM_ANCHOR_POINT) {
         BaseKeyframe anchorAnimation = this.anchorPoint;
         if (anchorAnimation == null) {
            // A keyframe created here was not passed to an earlier addAnimations or
            // addUpdateListener call, and this method does not repeat those calls.
            this.anchorPoint = new StaticValueKeyframe(callback, new PointF());
         } else {
            anchorAnimation.setValueCallback(callback);
         }
      } else if (property == WindowAttributesHelper.TRANSFORM_POSITION) {
         BaseKeyframe positionAnimation = this.position;
         if (positionAnimation == null) {
            this.position = new StaticValueKeyframe(callback, new PointF());
         } else {
            positionAnimation.setValueCallback(callback);
         }
      } else if (property == WindowAttributesHelper.TRANSFORM_SCALE) {
         BaseKeyframe scaleAnimation = this.scale;
         if (scaleAnimation == null) {
            this.scale = new StaticValueKeyframe(callback, new ScaleXY());
         } else {
            scaleAnimation.setValueCallback(callback);
         }
      } else if (property == WindowAttributesHelper.TRANSFORM_ROTATION) {
         BaseKeyframe rotationAnimation = this.rotation;
         if (rotationAnimation == null) {
            this.rotation = new StaticValueKeyframe(callback, 0.0F);
         } else {
            rotationAnimation.setValueCallback(callback);
         }
      } else if (property == Integer.valueOf(3)) {
         BaseKeyframe opacityAnimation = this.opacity;
         if (opacityAnimation == null) {
            this.opacity = new StaticValueKeyframe(callback, 100);
         } else {
            opacityAnimation.setValueCallback(callback);
         }
      } else {
         // Start opacity, end opacity, skew and skew angle are final, so they cannot be created on
         // demand. When one is absent, its key falls through and the method returns false.
         BaseKeyframe target;
         if (property == WindowAttributesHelper.TRANSFORM_START_OPACITY) {
            target = this.startOpacity;
            if (target != null) {
               target.setValueCallback(callback);
               return true;
            }
         }

         if (property == WindowAttributesHelper.TRANSFORM_END_OPACITY) {
            target = this.endOpacity;
            if (target != null) {
               target.setValueCallback(callback);
               return true;
            }
         }

         if (property == WindowAttributesHelper.TRANSFORM_SKEW) {
            target = this.skew;
            if (target != null) {
               target.setValueCallback(callback);
               return true;
            }
         }

         if (property == WindowAttributesHelper.TRANSFORM_SKEW_ANGLE) {
            target = this.skewAxis;
            if (target != null) {
               target.setValueCallback(callback);
               return true;
            }
         }

         return false;
      }

      return true;
   }
}
