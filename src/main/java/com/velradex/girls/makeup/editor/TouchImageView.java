package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velradex.girls.makeup.editor.gesture.GestureMode;

/**
 * The design screen's photo. One finger drags and two fingers pinch-zoom the shown image through
 * its image matrix; the view's own size never changes, so a capture of it matches the photo.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Limits are relative to the bitmap shown 1:1.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;
    // Two fingers closer than this are too noisy to zoom with.
    private static final float MIN_FINGER_DISTANCE = 10f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private GestureMode mode = GestureMode.NONE;
    private float lastX, lastY;
    private float lastDistance;
    private float midX, midY;

    public TouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    /**
     * Shows the bitmap 1:1 at the top-left; the caller scales it to the view's width first.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The super constructor may set an image before the fields exist.
        if (matrix != null) {
            matrix.reset();
            mode = GestureMode.NONE;
            // Set again, since changing the image can leave another scale type in place.
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                mode = GestureMode.DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float distance = spacing(event);
                // Zoom only starts with a spacing over the minimum, so lastDistance is never below
                // it when used as a divisor.
                if (distance > MIN_FINGER_DISTANCE) {
                    lastDistance = distance;
                    // The midpoint is fixed at pinch start; moving both fingers afterwards zooms
                    // but does not pan.
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    mode = GestureMode.ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == GestureMode.DRAG) {
                    // getX/getY read the first pointer, so a drag follows the first finger down.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    setImageMatrix(matrix);
                } else if (mode == GestureMode.ZOOM && event.getPointerCount() >= 2) {
                    float newDistance = spacing(event);
                    if (newDistance > MIN_FINGER_DISTANCE) {
                        zoomBy(newDistance / lastDistance);
                        lastDistance = newDistance;
                        setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture. The finger still down does not drag until a
                // new first touch.
                mode = GestureMode.NONE;
                break;
            default:
                break;
        }
        // Always consumes, so the view gets every pointer of the gesture.
        return true;
    }

    // Scales about the pinch midpoint, keeping the total scale within MIN_SCALE..MAX_SCALE.
    private void zoomBy(float factor) {
        matrix.getValues(values);
        // Only translates and scales are applied, never rotation, so MSCALE_X is the total scale.
        float current = values[Matrix.MSCALE_X];
        if (current <= 0f) {
            current = 1f;
        }
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * factor));
        // E.g. at scale 4 a factor of 1.5 is clamped to target 5, so 1.25 is applied.
        float applied = target / current;
        matrix.postScale(applied, applied, midX, midY);
    }

    // Distance between the first two fingers.
    private float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
