/*
 * Holds one bitmap and a single Matrix that maps it onto the view; drawing, hit testing, dragging
 * and the resize/rotate gesture all read or post-multiply that same matrix. A bitmap set before
 * layout is placed later, in onSizeChanged, through the placePending flag. Touch handling picks a
 * mode on ACTION_DOWN from the handles or the sticker body, each move applies that mode as a delta
 * from the last pointer position, and up or cancel clears it. For delete, flip and the first touch
 * outside edit mode, the view only calls the listener and changes none of its own state.
 */
package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bitmap sticker drawn with a matrix over the photo. In edit mode it shows a frame with
 * delete (top-left), flip (top-right) and resize/rotate (bottom-right) handles.
 */
public class StickerView extends View {

    /**
     * Callbacks for the sticker's handles and selection.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onFlip(Bitmap bitmap);

        void onDeselect(StickerView stickerView);
    }

    /**
     * Side of the square hit and draw area of each handle, in view pixels, so a handle reaches
     * 24px on each side of its mapped corner.
     */
    private static final int HANDLE_SIZE = 48;
    private static final float MIN_WIDTH = 20f;

    /**
     * The mode is chosen on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL; MOVE events act
     * on it.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean inEdit;
    // True while a bitmap waits for the view to get a size before it is placed.
    private boolean placePending;
    private OperationListener operationListener;

    private final Bitmap deleteIcon;
    private final Bitmap flipIcon;
    private final Bitmap resizeIcon;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = MODE_NONE;
    /**
     * Pointer position from the previous event. Dragging uses the difference to it, and resizing
     * measures the previous angle and distance to the centre from it, so startMode must set it on
     * down.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_flip);
        resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
    }

    /**
     * Sets the sticker and places it centred, scaled down to fit if larger than the view.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before the first layout the size is 0, and centring would use that size, so placing
        // waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            placeBitmap(getWidth(), getHeight());
        } else {
            placePending = true;
        }
        invalidate();
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * Shows the flipped copy in place of the current bitmap, keeping the matrix.
     */
    public void setFlipBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public boolean isInEdit() {
        return inEdit;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A copy of the matrix mapping the bitmap onto the view.
     */
    public Matrix getStickerMatrix() {
        return new Matrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a pending placement runs here; later size changes leave the user's transform as it
        // is.
        if (placePending && w > 0 && h > 0) {
            placeBitmap(w, h);
        }
    }

    private void placeBitmap(int viewWidth, int viewHeight) {
        // The flag is cleared first, so a null bitmap also ends the wait, leaving an identity
        // matrix.
        placePending = false;
        matrix.reset();
        if (bitmap == null) {
            return;
        }
        // The scale is capped at 1, so small bitmaps keep their pixel size. For example, a 400x200
        // bitmap in a 200x300 view gets min(1, 0.5, 1.5) = 0.5, becomes 200x100 and is translated
        // by (0, 100).
        float scale = Math.min(1f, Math.min((float) viewWidth / bitmap.getWidth(),
                (float) viewHeight / bitmap.getHeight()));
        // setScale replaces the reset matrix, and postTranslate then moves the scaled image, so
        // the translation is in view pixels.
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f,
                (viewHeight - bitmap.getHeight() * scale) / 2f);
    }

    // Corners of the bitmap mapped by the matrix: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        // Called only after onDraw or onTouchEvent has checked bitmap for null.
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private static RectF handleRect(float cx, float cy) {
        float half = HANDLE_SIZE / 2f;
        return new RectF(cx - half, cy - half, cx + half, cy + half);
    }

    // Tests the point against the bitmap rect through the inverted matrix.
    private boolean isInSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with zero scale, counts as no hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth()
                && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            // next wraps from 3 to 0, so the fourth edge closes the frame from bottom-left back to
            // top-left.
            int next = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * next], c[2 * next + 1], framePaint);
        }
        // Handles sit on the mapped corners, so they follow the sticker's rotation and scale.
        drawHandle(canvas, deleteIcon, c[0], c[1]);
        drawHandle(canvas, flipIcon, c[2], c[3]);
        drawHandle(canvas, resizeIcon, c[4], c[5]);
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float cx, float cy) {
        if (icon != null) {
            canvas.drawBitmap(icon, null, handleRect(cx, cy), bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a bitmap lets touches pass to the views below.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body and only in edit mode, in the order delete,
                // flip, resize, so where handle areas overlap the earlier one wins.
                if (inEdit) {
                    float[] c = corners();
                    if (handleRect(c[0], c[1]).contains(x, y)) {
                        if (operationListener != null) {
                            operationListener.onDeleteClick();
                        }
                        return true;
                    }
                    if (handleRect(c[2], c[3]).contains(x, y)) {
                        if (operationListener != null) {
                            operationListener.onFlip(bitmap);
                        }
                        return true;
                    }
                    if (handleRect(c[4], c[5]).contains(x, y)) {
                        startMode(MODE_RESIZE, x, y);
                        return true;
                    }
                }
                // A touch on the body of a sticker not in edit mode calls onEdit and starts a drag
                // in the same gesture.
                if (isInSticker(x, y)) {
                    if (!inEdit && operationListener != null) {
                        operationListener.onEdit(this);
                    }
                    startMode(MODE_DRAG, x, y);
                    return true;
                }
                // Not ours: the touch goes on to the views below.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // postTranslate works in view coordinates, so the sticker moves by the
                    // finger's pixel distance whatever its scale or rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    resizeAndRotate(x, y);
                }
                // Updated after every move, so each step is applied once, as a delta from the
                // previous event.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a gesture is in
                // progress.
                return mode != MODE_NONE;
        }
    }

    private void startMode(int newMode, float x, float y) {
        mode = newMode;
        lastX = x;
        lastY = y;
    }

    // Scales and rotates about the centre by how the finger moved relative to it.
    private void resizeAndRotate(float x, float y) {
        // Example: with the centre at (100,100), last point (150,100) and new point (100,200), the
        // lengths are 50 and 100, giving scale 2, and the angle changes by 90 degrees.
        float[] centre = centre();
        float prevDx = lastX - centre[0];
        float prevDy = lastY - centre[1];
        float dx = x - centre[0];
        float dy = y - centre[1];
        float prevLength = (float) Math.hypot(prevDx, prevDy);
        float length = (float) Math.hypot(dx, dy);
        // Near the centre the ratio and angle swing widely, and a zero length would divide by
        // zero, so such moves are skipped.
        if (prevLength < 1f || length < 1f) {
            return;
        }
        float scale = length / prevLength;
        float[] c = corners();
        // The mapped top edge is the sticker's on-screen width. For example, width 30 at scale 0.5
        // gives 15, below 20, so scale becomes 20/30 and the result is exactly 20 wide.
        float width = (float) Math.hypot(c[2] - c[0], c[3] - c[1]);
        // Keeps the sticker at least MIN_WIDTH wide.
        if (width * scale < MIN_WIDTH) {
            scale = width > 0f ? MIN_WIDTH / width : 1f;
        }
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(prevDy, prevDx));
        // Both steps pivot on the same centre, mapped before either change, so that centre stays
        // fixed on screen.
        matrix.postScale(scale, scale, centre[0], centre[1]);
        matrix.postRotate(degrees, centre[0], centre[1]);
    }
}
