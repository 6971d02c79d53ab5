package com.velradex.girls.makeup.editor;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A drawable that morphs between a circle and a rotated teardrop shape as its progress changes.
 **/
public class MorphDrawable extends ColorStateDrawable implements Animatable {
    /**
     * 0 is the circle at startSize, 1 is the full-size shape sitting at the top.
     */
    private float progress = 0;
    private boolean checked = false;
    private boolean running = false;
    private int duration = 250;
    private Path path = new Path();
    private RectF shapeBounds = new RectF();
    private Matrix transform = new Matrix();
    private long startTime;
    private float startProgress;
    private VisibilityListener visibilityListener;
    private float startSize;
    private Interpolator interpolator;
    private int bottomOffset;
    private int pressedColor;
    private int defaultColor;

    /**
     * Creates a new {@link MorphDrawable} with the provided {@link ColorStateList}
     * for colors.
     *
     * @param colorStateList the {@link ColorStateList} for colors
     * @param startSize  The size of the shape (at zero progress) in pixels
     */
    public MorphDrawable(ColorStateList colorStateList, int startSize) {
        // get the colors
        super(colorStateList);
        // Colours are read once here, so later state changes do not alter them.
        this.startSize = startSize;
        pressedColor =
                colorStateList.getColorForState(
                        new int[]{
                                android.R.attr.state_enabled, android.R.attr.state_pressed
                        },
                        colorStateList.getDefaultColor());
        defaultColor = colorStateList.getDefaultColor();
        interpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Set the offset, in pixels, of the bottom of the drawable.
     */
    public void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        // Nothing is drawn until bounds have been set.
        if (path.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Progress 0 draws defaultColor and 1 draws pressedColor.
        paint.setColor(blendColors(pressedColor, defaultColor, progress));
        canvas.drawPath(path, paint);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        unscheduleSelf(frameRunnable);
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * A simple way of blending two ints together based on a given ratio.
     *
     * @param color1 the first color
     * @param color2 the second color
     * @param ratio  the ratio between the two colors
     * @return the blended color
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Each channel is truncated, e.g. ratio 0.5 of 255 and 0 gives 127.
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Gets the path of for the drawable
     *
     * @return the path
     */
    public Path getPath() {
        return path;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    private void updatePath(Rect bounds) {
        final float progress = this.progress;
        final Path path = this.path;
        final RectF shapeBounds = this.shapeBounds;
        final Matrix transform = this.transform;

        path.reset();
        final int size = Math.min(bounds.width(), bounds.height());
        // E.g. startSize 20, size 100, progress 0.5 gives 60.
        final float curSize = startSize + (size - startSize) * progress;
        final float radius = curSize / 2;
        // At progress 1 the last corner loses its rounding, giving the teardrop point.
        final float diagRadius = radius * (1 - progress);
        final float[] radii =
                new float[]{
                        radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        diagRadius,
                        diagRadius
                };
        shapeBounds.set(bounds.left, bounds.top, bounds.left + curSize, bounds.top + curSize);
        path.addRoundRect(shapeBounds, radii, Path.Direction.CCW);
        transform.reset();
        // Rotates about the shape centre so the point aims down before moving.
        transform.postRotate(-45f, bounds.left + radius, bounds.top + radius);
        transform.postTranslate((bounds.width() - curSize) / 2, 0);
        // At progress 0 the shape sits bottomOffset above the bottom; at 1 it has no vertical
        // shift.
        transform.postTranslate(0, (bounds.bottom - curSize - bottomOffset) * (1 - progress));
        path.transform(transform);
    }

    /**
     * Applies a new progress value for the drawable
     *
     * @param increment the progress
     */
    private void applyProgress(float increment) {
        // Moves from startProgress toward 0 when checked and toward 1 when unchecked.
        final float progress = startProgress + ((checked ? 0 : 1) - startProgress) * increment;
        this.progress = progress;
        updatePath(getBounds());
        invalidateSelf();
    }

    /**
     * Starts an animation to hide this drawable
     */
    public void uncheck() {
        unscheduleSelf(frameRunnable);
        checked = false;

        if (progress < 1) {
            running = true;
            startProgress = progress;
            // The time scales with the distance still to go, e.g. progress 0.6 gives 100 ms.
            duration = (int) (250 * (1 - progress));
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(frameRunnable, startTime + 16);
        } else {
            notifyListener();
        }
    }

    /**
     * Starts an animation to show this drawable
     */
    public void check() {
        checked = true;
        unscheduleSelf(frameRunnable);

        // Already at 0 means nothing to animate, so the listener is called at once.
        if (progress > 0) {
            running = true;
            startProgress = progress;
            // Equals 250 * progress, e.g. 0.6 gives 150 ms.
            duration = 250 - (int) (250 * (1 - progress));
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(frameRunnable, startTime + 16);
        } else {
            notifyListener();
        }
    }

    /**
     * Sets a listener to be called when the drawable has finished hiding/showing
     *
     * @param listener the listener to call
     */
    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Notifies the drawable visibility listener that we are done hiding/showing
     */
    private void notifyListener() {
        if (visibilityListener != null) {
            if (checked) {
                visibilityListener.onShow();
            } else {
                visibilityListener.onHide();
            }
        }
    }

    /**
     * Frames are about 16 ms apart; the last frame pins progress to its end value before
     * notifying.
     */
    private final Runnable frameRunnable = new Runnable() {
        public void run() {
            final long currTime = SystemClock.uptimeMillis();
            final long diffTime = currTime - startTime;

            if (diffTime < duration) {
                final float increment = interpolator.getInterpolation(diffTime / (float) duration);

                // The next frame is scheduled before applying this one.
                scheduleSelf(frameRunnable, currTime + 16);
                applyProgress(increment);
            } else {
                unscheduleSelf(frameRunnable);
                running = false;
                applyProgress(1f);
                notifyListener();
            }
        }
    };

    /**
     * Listener for listening and animation state
     */
    public interface VisibilityListener {
        /**
         * Called when the drawable is done showing
         */
        void onShow();

        /**
         * Called when the drawable is done hiding
         */
        void onHide();
    }
}
