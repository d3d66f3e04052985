/*
 * Zooms an ImageView's content with pinch gestures. Every touch goes to a ScaleGestureDetector,
 * whose onScale callback clamps the running zoom to the 1x–4x range. It then post-scales the
 * shared image matrix about the gesture's focus point.
 */
package com.valledor.gamesbox.objects;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that the user zooms with a pinch, between 1x and 4x, around the pinch's focus.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                // The step is recomputed so the clamped total is reached exactly: at scale 3.5, a
                // factor of 2 becomes 4/3.5 ≈ 1.14.
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The event is always consumed so the rest of the gesture keeps arriving here.
        return true;
    }
}
