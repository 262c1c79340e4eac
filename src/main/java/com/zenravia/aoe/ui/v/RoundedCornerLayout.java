/*
 * Draws a black rounded-corner shape, with an optional notch and background image, over the whole
 * view. Its settings come from shared preferences. initialize reads radii, stroke thickness, side
 * mode, notch geometry and the background path once, at construction, and builds the two paints.
 * draw rebuilds the outline path on every frame from the current size, choosing the shape by
 * sidesMode. It then paints the background inset by the thickness, and cuts any notch with a paint
 * that clears pixels instead of painting them. onConfigurationChanged sets the landscape flag,
 * which turns off notch drawing, and onSizeChanged keeps width and height current.
 */
package com.zenravia.aoe.ui.v;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zenravia.aoe.utils.MultiprocessPreferences;

public class RoundedCornerLayout extends View {

	/**
	 * Corner radii in pixels, converted from dp in initialize; all four are zero when the view is
	 * disabled.
	 */
	private float topRadius;
	private float bottomRadius;

	private Paint fillPaint;
	private Paint strokePaint;
	private Path outlinePath;
	private Path notchPath;

	/**
	 * Copy of thickness used as the inset of every path edge, so the filled shape stays that many
	 * pixels inside the view bounds.
	 */
	private int strokeInset;

	private int thickness;
	/**
	 * Chooses the shape in draw: 0 is a full rounded rectangle, 1 and 2 round only one pair of
	 * edges, 3 is a plain rectangle; other values fill nothing.
	 */
	private int sidesMode;

	private Drawable backgroundDrawable;
	private int scaleType;
	/**
	 * The value "0" means no image is set, and loadBackground is then skipped.
	 */
	private String backgroundPath;

	private boolean notchEnabled;
	private int notchWidth;
	private int notchWidthBottom;
	private int notchHeight;
	/**
	 * Zero means the notch is cut into the top edge of the outline; any other value draws a
	 * separate notch this many pixels down.
	 */
	private int notchTop;
	/**
	 * Zero is replaced in initialize by a value that centres the notch on the screen width.
	 */
	private int notchLeft;
	private int notchRadius;

	private DisplayMetrics displayMetrics;

	/**
	 * Filled by onSizeChanged and refreshed at the start of every draw.
	 */
	int height;
	int width;

	private boolean customStyle;
	/**
	 * -1 tells initialize to read the radii from preferences instead.
	 */
	private int radiusOverride;

	/**
	 * Starts false and changes only in onConfigurationChanged, so a view created in landscape acts
	 * as portrait until the next configuration change.
	 */
	private boolean landscape;
	private boolean enabled;

	public RoundedCornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The sentinel must be set before initialize, because initialize reads it to decide where
		// the radii come from.
		this.radiusOverride = -1;
		this.enabled = true;
		initialize(context, attrs, 0);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.radiusOverride = -1;
		this.enabled = true;
		initialize(context, attrs, defStyle);
	}

	public RoundedCornerLayout(Context context, Integer radius, boolean enabled, boolean customStyle){
		super(context);

		// Sets the same radius for the top and bottom corners, overriding the preference values.
		this.radiusOverride = radius;
		this.customStyle = customStyle;
		this.enabled = enabled;

		initialize(context, null, 0);
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio. Example: a
	 * 1000x500 source (ratio 2) with a 1080x2000 limit (ratio 0.54) keeps width 1080 and gets
	 * height 1080/2 = 540. Non-positive limits or any thrown error return the source unchanged.
	 */
	private static Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight) {
		if (maxHeight > 0 && maxWidth > 0) {
			try {
				int width = source.getWidth();
				int height = source.getHeight();
				float ratioBitmap = (float) width / (float) height;
				float ratioMax = (float) maxWidth / (float) maxHeight;
				int finalWidth = maxWidth;
				int finalHeight = maxHeight;
				if (ratioMax > ratioBitmap) {
					finalWidth = (int) ((float)maxHeight * ratioBitmap);
				} else {
					finalHeight = (int) ((float)maxWidth / ratioBitmap);
				}

				Bitmap imageScaled = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);

				return imageScaled;
			} catch (Throwable _ignored) {
				return source;
			}
		}

		return source;
	}

	private void initialize(Context context, AttributeSet attrs, int defStyle) {
		// Views skip onDraw by default; clearing this flag makes sure this view's drawing runs.
		setWillNotDraw(false);

		MultiprocessPreferences.PrefsReader prefs = MultiprocessPreferences.getPrefs(context);
		displayMetrics = context.getResources().getDisplayMetrics();

		if(radiusOverride == -1) {
			int rad = prefs.getInt("st_top_radius", 32);
			int radbot = prefs.getInt("st_bot_radius", 32);

			this.topRadius = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, rad, displayMetrics);

			this.bottomRadius = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, radbot, displayMetrics);
		} else {
			this.topRadius = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, radiusOverride, displayMetrics);
			this.bottomRadius = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, radiusOverride, displayMetrics);
		}

		// Plain preference keys apply first; when customStyle is set, the st_-prefixed keys below
		// replace the notch and thickness values.
		sidesMode = prefs.getInt("st_sidesOnlyy", 0);

		boolean isGalaxy = prefs.getBoolean("isgalaxy", false);
		scaleType = prefs.getInt("st_scaleTypeBack", 0);
		backgroundPath = prefs.getString("backgroundImage", "0");

		notchEnabled = prefs.getBoolean("isnotch", false);
		notchWidth = prefs.getInt("notchwidth", 150);
		notchWidthBottom = prefs.getInt("notchWidthbot", 150);
		notchHeight = prefs.getInt("notchhight", 75);
		notchTop = prefs.getInt("notchTop", 0);
		notchLeft = prefs.getInt("notchLeft", 0);
		// The default notch radius is the top corner radius in pixels, truncated to int.
		notchRadius = prefs.getInt("notchRadius", (int)topRadius);

		// The default of 2 dp comes to 6 px on a 3x density display.
		thickness = prefs.getInt("thickness", dpToPx(2));

		if(customStyle) {
			notchEnabled = prefs.getBoolean("st_isnotch", false);
			notchWidth = prefs.getInt("st_notchwidth", 150);
			notchWidthBottom = prefs.getInt("st_notchWidthbot", 150);
			notchHeight = prefs.getInt("st_notchhight", 75);
			notchTop = prefs.getInt("st_notchTop", 0);
			notchLeft = prefs.getInt("st_notchLeft", 0);
			notchRadius = prefs.getInt("st_notchRadius", (int)topRadius);

			thickness = prefs.getInt("st_thickness", dpToPx(2));
		}

		// A disabled view still fills its shape, but with square corners, no inset and no notch.
		if(!enabled){
			notchEnabled = false;
			thickness = 0;
			topRadius = 0;
			bottomRadius = 0;
		}

		strokeInset = this.thickness;

		// Centres the notch horizontally on the screen. Example: widthPixels 1080 and notchWidth
		// 150 give 540 - 75 = 465.
		if(notchLeft == 0){
			notchLeft = displayMetrics.widthPixels / 2 - notchWidth / 2;
		}

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(Color.BLACK);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(this.thickness);
		// CLEAR makes every stroke drawn with this paint erase what is beneath it, which is how
		// the notch is cut out of the black fill.
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		outlinePath = new Path();
		notchPath = new Path();

		// A background is loaded only for the non-custom style with the isgalaxy flag on and a
		// path set; otherwise backgroundDrawable stays null and draw skips it.
		if(!customStyle && isGalaxy && !backgroundPath.equals("0")) {
			backgroundDrawable = loadBackground();
		}

		if(notchEnabled) {
			// Draws the view in an offscreen software layer, so the CLEAR stroke erases only
			// pixels this view has drawn.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Scales to fill the target size and centre-crops the excess; on any error the input is
	 * returned as it is.
	 */
	private Bitmap cropThumbnail(Bitmap b, int maxWidth, int maxHeight) {
		try {
			return ThumbnailUtils.extractThumbnail(b, maxWidth, maxHeight);
		} catch (Throwable _ignored) {
			return b;
		}
	}

	/**
	 * Decodes the file as RGB_565 to halve memory against ARGB_8888. It fits the image to the
	 * screen minus the border on each side, and centre-crops it to that size when scaleType is 0.
	 * Any error returns null, and no background is drawn.
	 */
	public RoundedBitmapDrawable loadBackground(){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;

			Bitmap unscaledBitmap = BitmapFactory.decodeFile(this.backgroundPath, options);
			Bitmap b = scaleBitmap(unscaledBitmap,
					displayMetrics.widthPixels - this.thickness * 2,
					displayMetrics.heightPixels - this.thickness * 2);

			if (this.scaleType == 0) {
				b = cropThumbnail(b, displayMetrics.widthPixels - this.thickness * 2,
						displayMetrics.heightPixels - this.thickness * 2);
			}

			RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(getResources(), b);
			mDrawable.setCornerRadius(this.topRadius);
			mDrawable.setAntiAlias(true);

			return mDrawable;
		} catch (Throwable _ignored) {
			return null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Calling super first puts the view's own background under the shape drawn here.
		super.draw(canvas);

		height = getHeight();
		width = getWidth();

		// Covers the whole view; a top-edge notch is then erased from it by stroking the notch
		// outline with the clearing paint.
		if(sidesMode == 3){
			canvas.drawRect(0, 0, width, height, fillPaint);

			if(notchEnabled && !landscape && this.notchTop == 0) {
				notchPath.rewind();
				// Notch geometry, with integer division throughout. Example: width 1080,
				// notchWidth 150, notchRadius 96: it starts at x 417, curves down the side at x
				// 465, runs along the bottom from 513 to 567 at notchHeight, and rises on the side
				// at x 615 to end at 663.
				notchPath.moveTo(width / 2 - notchWidth / 2 - notchRadius / 2, strokeInset);
				notchPath.cubicTo(width / 2 - notchWidth / 2 - notchRadius / 2, strokeInset,
						width / 2 - notchWidth / 2, strokeInset,
						width / 2 - notchWidth / 2, notchHeight / 2);
				notchPath.cubicTo(width / 2 - notchWidth / 2, notchHeight / 2,
						width / 2 - notchWidth / 2, notchHeight,
						width / 2 - notchWidth / 2 + notchRadius / 2, notchHeight);
				notchPath.lineTo(width / 2 + notchWidth / 2 - notchRadius / 2, notchHeight);
				notchPath.cubicTo(width / 2 + notchWidth / 2 - notchRadius / 2, notchHeight,
						width / 2 + notchWidth / 2, notchHeight,
						width / 2 + notchWidth / 2, notchHeight / 2);
				notchPath.cubicTo(width / 2 + notchWidth / 2, notchHeight / 2,
						width / 2 + notchWidth / 2, strokeInset,
						width / 2 + notchWidth / 2 + notchRadius / 2, strokeInset);

				canvas.drawPath(notchPath, strokePaint);
			}
		} else if(sidesMode == 2) {
			outlinePath.rewind();
			// Two open sub-paths, each closed implicitly by the fill: a top band between the inset
			// and topRadius, and a bottom band between height - bottomRadius and the inset. Both
			// have rounded corners.
			outlinePath.moveTo(strokeInset, topRadius);
			outlinePath.cubicTo(strokeInset, topRadius,
					strokeInset, strokeInset,
					topRadius, strokeInset);
			if (notchEnabled && !landscape) {
				if(this.notchTop != 0){
					outlinePath.lineTo(width - topRadius, strokeInset);
				} else {
					outlinePath.lineTo(width / 2 - notchWidth / 2 - notchRadius / 2, strokeInset);
					outlinePath.cubicTo(width / 2 - notchWidth / 2 - notchRadius / 2, strokeInset,
							width / 2 - notchWidth / 2, strokeInset,
							width / 2 - notchWidth / 2, notchHeight / 2);
					outlinePath.cubicTo(width / 2 - notchWidth / 2, notchHeight / 2,
							width / 2 - notchWidth / 2, notchHeight,
							width / 2 - notchWidth / 2 + notchRadius / 2, notchHeight + strokeInset);
					outlinePath.lineTo(width / 2 + notchWidth / 2 - notchRadius / 2, notchHeight + strokeInset);
					outlinePath.cubicTo(width / 2 + notchWidth / 2 - notchRadius / 2, notchHeight + strokeInset,
							width / 2 + notchWidth / 2, notchHeight + strokeInset,
							width / 2 + notchWidth / 2, notchHeight / 2);
					outlinePath.cubicTo(width / 2 + notchWidth / 2, notchHeight / 2,
							width / 2 + notchWidth / 2, strokeInset,
							width / 2 + notchWidth / 2 + notchRadius / 2, strokeInset);
					outlinePath.lineTo(width - topRadius, strokeInset);
				}
			} else {
				outlinePath.lineTo(width - topRadius, strokeInset);
			}
			outlinePath.cubicTo(width - topRadius, strokeInset,
					width - strokeInset, strokeInset,
					width - strokeInset, topRadius);
			outlinePath.moveTo(width - strokeInset, height - bottomRadius);
			outlinePath.cubicTo(width - strokeInset, height - bottomRadius,
					width - strokeInset, height - strokeInset,
					width - bottomRadius, height - strokeInset);
			outlinePath.lineTo(bottomRadius, height - strokeInset);
			outlinePath.cubicTo(bottomRadius, height - strokeInset,
					strokeInset, height - strokeInset,
					strokeInset, height - bottomRadius);
			canvas.drawPath(outlinePath, fillPaint);

			outlinePath.reset();
			// Middle band from topRadius to height - bottomRadius, extended past both side edges
			// by the inset, so the left and right sides reach the view edges with no gap.
			outlinePath.moveTo(width + strokeInset, topRadius);
			outlinePath.lineTo(width + strokeInset, height - bottomRadius);
			outlinePath.lineTo(-strokeInset, height - bottomRadius);
			outlinePath.lineTo(-strokeInset, topRadius);
			outlinePath.lineTo(width + strokeInset, topRadius);
			canvas.drawPath(outlinePath, fillPaint);

		} else if(sidesMode == 1) {
			outlinePath.rewind();
			// Right and left strips with rounded ends, each closed implicitly by the fill; the
			// quadrilateral below then covers the middle from above the top edge to below the
			// bottom edge.
			outlinePath.moveTo(width - topRadius, strokeInset);
			outlinePath.cubicTo(width - topRadius, strokeInset,
					width - strokeInset, strokeInset,
					width - strokeInset, topRadius);
			outlinePath.lineTo(width - strokeInset, height - bottomRadius);
			outlinePath.cubicTo(width - strokeInset, height - bottomRadius,
					width - strokeInset, height - strokeInset,
					width - bottomRadius, height - strokeInset);
			outlinePath.moveTo(bottomRadius, height - strokeInset);
			outlinePath.cubicTo(bottomRadius, height - strokeInset,
					strokeInset, height - strokeInset,
					strokeInset, height - bottomRadius);
			outlinePath.lineTo(strokeInset, topRadius);
			outlinePath.cubicTo(strokeInset, topRadius,
					strokeInset, strokeInset,
					topRadius, strokeInset);
			canvas.drawPath(outlinePath, fillPaint);

			outlinePath.reset();
			outlinePath.moveTo(topRadius, -strokeInset);
			outlinePath.lineTo(width - topRadius, -strokeInset);
			outlinePath.lineTo(width - bottomRadius, height + strokeInset);
			outlinePath.lineTo(bottomRadius, height + strokeInset);
			outlinePath.lineTo(topRadius, -strokeInset);
			canvas.drawPath(outlinePath, fillPaint);

		} else if (sidesMode == 0) {
			outlinePath.rewind();
			// One closed contour clockwise from the top-left corner: the top edge, with the notch
			// dip when enabled, then the right, bottom and left edges, each corner a cubic curve
			// to the next edge.
			outlinePath.moveTo(topRadius, strokeInset);
			if (notchEnabled && !landscape) {
				if(this.notchTop != 0){
					outlinePath.lineTo(width - topRadius, strokeInset);
				} else {
					outlinePath.lineTo(width / 2 - notchWidth / 2 - notchRadius / 2, strokeInset);
					outlinePath.cubicTo(width / 2 - notchWidth / 2 - notchRadius / 2, strokeInset,
							width / 2 - notchWidth / 2, strokeInset,
							width / 2 - notchWidth / 2, notchHeight / 2);
					outlinePath.cubicTo(width / 2 - notchWidth / 2, notchHeight / 2,
							width / 2 - notchWidth / 2, notchHeight,
							width / 2 - notchWidth / 2 + notchRadius / 2, notchHeight + strokeInset);
					outlinePath.lineTo(width / 2 + notchWidth / 2 - notchRadius / 2, notchHeight + strokeInset);
					outlinePath.cubicTo(width / 2 + notchWidth / 2 - notchRadius / 2, notchHeight + strokeInset,
							width / 2 + notchWidth / 2, notchHeight + strokeInset,
							width / 2 + notchWidth / 2, notchHeight / 2);
					outlinePath.cubicTo(width / 2 + notchWidth / 2, notchHeight / 2,
							width / 2 + notchWidth / 2, strokeInset,
							width / 2 + notchWidth / 2 + notchRadius / 2, strokeInset);
					outlinePath.lineTo(width - topRadius, strokeInset);
				}
			} else {
				outlinePath.lineTo(width - topRadius, strokeInset);
			}
			outlinePath.cubicTo(width - topRadius, strokeInset,
					width - strokeInset, strokeInset,
					width - strokeInset, topRadius);
			outlinePath.lineTo(width - strokeInset, height - bottomRadius);
			outlinePath.cubicTo(width - strokeInset, height - bottomRadius,
					width - strokeInset, height - strokeInset,
					width - bottomRadius, height - strokeInset);
			outlinePath.lineTo(bottomRadius, height - strokeInset);
			outlinePath.cubicTo(bottomRadius, height - strokeInset,
					strokeInset, height - strokeInset,
					strokeInset, height - bottomRadius);
			outlinePath.lineTo(strokeInset, topRadius);
			outlinePath.cubicTo(strokeInset, topRadius,
					strokeInset, strokeInset,
					topRadius, strokeInset);
			canvas.drawPath(outlinePath, fillPaint);

		}

		// Bounds are taken from the size of this frame, so the image follows any resize and stays
		// inside the border.
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(this.thickness, this.thickness,
					this.width - this.thickness, this.height - this.thickness);
			backgroundDrawable.draw(canvas);
		}

		// Notch seperado
		if(notchEnabled && !landscape && this.notchTop != 0) {
			notchPath.rewind();

			// A notch more than half as tall as it is wide is drawn as a circle of diameter
			// notchHeight. Example: height 80 and width 150 give a circle, while height 75 and
			// width 150 give 150 > 150, false, so a rounded rectangle with radius notchWidth / 2.
			// Both grow by strokeInset, and only their outlines are cleared.
			if(this.notchHeight * 2 > notchWidth){
				// Circulo
				notchPath.addCircle(notchLeft + notchHeight / 2, this.notchTop + notchHeight / 2,
						notchHeight / 2 + this.strokeInset, Path.Direction.CW);
			} else {
				notchPath.addRoundRect(notchLeft - this.strokeInset, this.notchTop - this.strokeInset,
						notchLeft + notchWidth + this.strokeInset, this.notchTop + notchHeight + this.strokeInset,
						notchWidth / 2, notchWidth / 2, Path.Direction.CW);
			}

			canvas.drawPath(notchPath, strokePaint);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The flag follows the current orientation.
		landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The drawable is released here and is never reloaded on reattach, because only initialize
		// loads it.
		if(backgroundDrawable!=null){
			backgroundDrawable = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Keeps the size fields current between frames; draw also refreshes them.
		this.width = w;
		this.height = h;
	}
}
