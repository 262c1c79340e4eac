/*
 * Charge/preview ring drawn round the display cutout: a stroked circle whose centre and size come
 * from the stored notch values (notchLeft/notchRight, notchTop, notchManualHeight or notchhight,
 * notchSide with notch_position). SaNotch shows it in test mode as the preview of the manual
 * notch sizes; the @Keep setters are animator targets (glare blur, dash phases, colour, level).
 */
package com.zenravia.aoe.ui.v;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.init.SettingsManager;

/**
 * The three paths are rebuilt from the stored notch values by i() and onSizeChanged (and so by
 * m()). Every setter below changes a path or the one shared paint and then asks for a redraw, so
 * the mask filter or dash effect set last applies to whichever ring onDraw paints.
 */
public class RingView extends View {
    public boolean testMode = false;
    /**
     * onSizeChanged first makes this the whole circle. setLevel swaps it for the leading level
     * percent only while charging or in test mode.
     */
    public Path progressPath;
    public Path fullPath;
    public Path chargePath;

    public boolean hasProgress = false;
    public boolean charging = false;
    /**
     * Extent of the view across the cutout: the width when upright, the height when turned to 90
     * or 270. createPath centres the ring at size / 2 when no notch bounds are stored.
     */
    public int size;
    /**
     * Holds only ROTATION_0, ROTATION_90 or ROTATION_270; a display turned 180 counts as upright.
     */
    public int orientation;
    public int viewHeight;
    /**
     * Stored even while not charging, so the next i() or size change applies it. It is clamped to
     * 0..100 only when the arc is cut.
     */
    public int level = 100;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is 4 dp, e.g. 12 px at density 3.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }
    public RingView(Context context) {
        this(context, null);
    }

    /** Sizes the ring for a view of w x h before it is laid out. */
    public void m(int w, int h) {
        // Passing old sizes of 0 runs the full setup (orientation, size, all paths) without
        // waiting for a layout pass.
        onSizeChanged(w, h, 0, 0);
    }

    /** Re-reads the stored notch values and redraws. */
    public void i() {
        // Keeps the current size and orientation, so m() or a layout pass must have run first for
        // the centre fallback and the axes to be right.
        fullPath = createPath();
        chargePath = createPath();
        setLevel(level);
    }
    public void setTest(boolean test){
        testMode = test;
        // Only enabling test mode redraws at once; disabling it shows at the next redraw caused
        // elsewhere.
        if(test){
            invalidate();
        }
    }
    public void setHasProgress(boolean s) {

        hasProgress = s;
        // Dropping progress resets the blur to radius 1, which setGlare then checks against
        // fullPath.
        if(!hasProgress){
            setGlare(1.0f);
        }
    }
    public void setisCharging(boolean s) {
        charging = s;
        if(s){
            BatteryManager bm = (BatteryManager)getContext().getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                // The capacity property is the remaining charge as a whole percentage. Without a
                // BatteryManager the previous level stays.
                setLevel(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            }
        }
    }
    public void setLevel(int level) {
        this.level = level;
        // Outside charging and test mode only the number is kept and the arc is left as it was.
        if(charging || testMode){
            // The progress path is the first level percent of the full ring.
            Path full = fullPath != null ? fullPath : createPath();
            PathMeasure measure = new PathMeasure(full, false);
            progressPath = new Path();
            // E.g. a ring of radius 40 px is about 251.3 px long, so level 50 keeps the first
            // 125.7 px. A level of 150 acts as 100, and -5 acts as 0, giving an empty path.
            measure.getSegment(0, measure.getLength() * Math.max(0, Math.min(level, 100)) / 100f, progressPath, true);
            invalidate();
        }
    }
    @Keep
    public void setGlare(float glare) {
        // A blur radius must be positive, and the path tested is the one onDraw will paint: the
        // arc when there is progress, else the full ring.
        if(glare > 0f && (hasProgress ? progressPath : fullPath) != null){
            float fullLength = new PathMeasure(hasProgress ? progressPath : fullPath, false).getLength();
            if (hasProgress) {
                BlurMaskFilter dr = new BlurMaskFilter(glare, BlurMaskFilter.Blur.NORMAL);
                // An arc of zero length, as at level 0, gets no blur at all.
                paint.setMaskFilter(fullLength > 0 ? dr : null);
            } else {
                BlurMaskFilter dr = new BlurMaskFilter(glare, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(fullLength > 0 ? dr : null);
            }
            invalidate();
        }
    }
    @Keep
    public void setPhase(float f) {
        // f is a percentage of the full ring's length, with dashes that length on and that length
        // off. So f = 0 shows the whole ring; f = 25 on a 251.3 px ring gives phase 62.8 and draws
        // the first 188.5 px; f = 100 draws nothing.
        paint.setPathEffect(createDashEffect(new PathMeasure(fullPath, false).getLength(), f / 100));
        invalidate();
    }
    @Keep
    public void setChargePhase(float f) {
        // Unlike setPhase and setProgressPhase, f here is a fraction of the length, not a
        // percentage.
        float fullLength = new PathMeasure(hasProgress ? progressPath : chargePath, false).getLength();
        if(hasProgress){
            paint.setPathEffect(createDashEffect(fullLength, f));
        }else{
            paint.setPathEffect(createDashEffect(0, f));
        }
        invalidate();
    }

    public void setProgressPhase(float p) {
        // Same percentage scale as setPhase, but measured on progressPath so the dash spans only
        // the current arc.
        paint.setPathEffect(createDashEffect(new PathMeasure(progressPath, false).getLength(), p / 100f));
        invalidate();
    }
    public static DashPathEffect createDashEffect(float fullLenght, float phase){
        float fullPattern[] = new float[]{fullLenght, fullLenght};
        // A negative product is clamped to phase 0, which draws the first fullLenght units and
        // hides the next fullLenght.
        DashPathEffect fullEffect = new DashPathEffect(fullPattern, Math.max(fullLenght * phase, 0));
        return fullEffect;
    }
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The full ring is painted only as the test-mode preview without progress. The progress
        // arc is painted whenever progress is on, in test mode or not.
        if(!hasProgress && testMode && fullPath != null){
            canvas.drawPath(fullPath, paint);
        }
        if(hasProgress && progressPath != null){
            canvas.drawPath(progressPath, paint);
        }
    }
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        getContext().getResources().getDisplayMetrics();

        int rotation = wm.getDefaultDisplay().getRotation();
        // A rotation of 180 keeps ROTATION_0, so only a sideways display swaps the axes.
        orientation = Surface.ROTATION_0;
        if(rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90 ){
            orientation = rotation;
        }

        if(orientation == Surface.ROTATION_0){
            size = w;
        }else{
            size = h;
        }
        viewHeight = h;
        // These must come after the orientation and size assignments above, since createPath reads
        // both.
        fullPath = createPath();
        chargePath = createPath();
        progressPath = createPath();
        // Cuts progressPath to the stored level when charging or testing; otherwise it stays the
        // whole circle just built.
        setLevel(level);
        Path glarePath = createPath();

        invalidate();
    }
    public final Path createPath(){
        Path path = new Path();
        path.rewind();

        path.setFillType(Path.FillType.EVEN_ODD);
        SettingsManager prefs = SettingsManager.getInstance(getContext().getApplicationContext());
        int left = prefs.getInt("notchLeft", 0);
        int right = prefs.getInt("notchRight", 0);
        int height = prefs.getInt("notchManualHeight", 0);
        // A manual height of 0 counts as unset and falls back to notchhight.
        if (height == 0) height = prefs.getInt("notchhight", 0);
        // Centre of the cutout, moved sideways by notchSide towards its side (-1 left, 1 right).
        float centre = (right > left ? (left + right) / 2f : size / 2f) + prefs.getInt("notch_position", 0) * prefs.getInt("notchSide", 0);
        // Half the larger of height and cutout width, but never under 12 dp. Height 60 and width
        // 80 give 40, which beats the 36 px floor at density 3.
        float radius = Math.max(Math.max(height, right - left) / 2f, 12 * getResources().getDisplayMetrics().density);
        // Adding the radius puts the circle's near edge at notchTop rather than its centre.
        float offset = prefs.getInt("notchTop", 0) + radius;

        if(orientation ==  Surface.ROTATION_0){
            path.addCircle(centre, offset, radius, Path.Direction.CW);

        }else{
            // Sideways, the cutout runs along the y axis, so the centre coordinate becomes y and
            // the offset becomes x.
            path.addCircle(offset, centre, radius, Path.Direction.CW);
        }
        path.close();
        return path;
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the view, its window or an ancestor (below) resets the blur to radius 1 rather
        // than leaving the last value.
        if(visibility != View.VISIBLE ){
            setGlare(1.0f);
        }

    }
    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility != View.VISIBLE ){
            setGlare(1.0f);
        }
    }
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE ){
            return;
        }
        setGlare(1.0f);
    }
}
