/*
 * Draws circular press and focus feedback tinted from a ColorStateList. A progress value between 0
 * and 1 is animated whenever the pressed state changes. setState turns the drawable's state flags
 * into an outer color, an inner color and a progress target, and it starts a frame-by-frame
 * animation through scheduleSelf and animationTick when the view is pressed or released. draw
 * reads progress and the two colors to paint a full-size inner circle and an outer circle whose
 * radius grows with progress. start and stop do nothing; only setState starts the animation.
 */
package com.velradex.girls.makeup.editor;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class RippleFeedbackDrawable extends ColorStateDrawable implements Animatable {

    /**
     * Current animation position, 0 to 1; draw multiplies the full radius by it.
     */
    private float progress = 0F;
    /**
     * Progress at the moment the running animation began; applyProgress interpolates from here
     * toward 0 or 1.
     */
    private float startValue;
    private boolean reversing = false;
    private boolean running = false;
    private long startTime;
    /**
     * Milliseconds for the running animation, recomputed on each press or release as the remaining
     * fraction of 250.
     */
    private int duration = 250;
    private int pressedColor;
    private int focusedColor;
    private int disabledColor;
    private int outerColor;
    private int innerColor;
    private Interpolator interpolator;

    /**
     * Reschedules itself about every 16 ms until duration has passed, then stops and lands exactly
     * on the target. When the computed duration truncates to 0 (for example a press starting at
     * progress 0.999 gives 0.25, cast to 0), the first tick goes straight to the final branch.
     */
    private final Runnable animationTick = new Runnable() {
        @Override
        public void run() {
            final long time = SystemClock.uptimeMillis();
            final long elapsed = time - startTime;

            if (elapsed < duration) {
                // The elapsed fraction is eased by the accelerate-decelerate curve; 125 ms into
                // 250 gives 0.5 in, which maps to 0.5 out at the curve's midpoint.
                final float factor = interpolator.getInterpolation((float) elapsed / duration);
                scheduleSelf(this, time + 16);
                applyProgress(factor);
            } else {
                unscheduleSelf(this);
                running = false;
                // Factor 1 sets progress to exactly 0 or 1, whatever the easing values of earlier
                // frames.
                applyProgress(1F);
            }
        }
    };

    public RippleFeedbackDrawable(ColorStateList tintcolors) {
        super(tintcolors);

        interpolator = new AccelerateDecelerateInterpolator();

        updateColors(tintcolors);
    }

    /**
     * Resolves the focused, pressed and disabled colors once, then scales each alpha to about
     * half.
     */
    public void updateColors(ColorStateList tintcolors) {
        final int def = tintcolors.getDefaultColor();
        focusedColor = tintcolors.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, def);
        pressedColor = tintcolors.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, def);
        disabledColor = tintcolors.getColorForState(new int[]{-android.R.attr.state_enabled}, def);
        focusedColor = scaleAlpha(130, focusedColor);
        pressedColor = scaleAlpha(130, pressedColor);
        disabledColor = scaleAlpha(130, disabledColor);
    }

    /**
     * Scales alpha by alpha/256 after bumping alpha by one when it is 128 or more. For 130: 130 +
     * (130 >> 7) = 131, and an opaque color gives 255 * 131 >> 8 = 130.
     */
    private static int scaleAlpha(int alpha, int color) {
        alpha += alpha >> 7;
        final int newAlpha = Color.alpha(color) * alpha >> 8;
        return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void draw(Canvas canvas, Paint tintPaint) {
        final Rect bounds = getBounds();
        final int size = Math.min(bounds.width(), bounds.height());
        final float p = progress;
        final int outer = outerColor;
        final int inner = innerColor;
        // size / 2 is integer division done before the float conversion, so a 101 px side gives
        // radius 50, not 50.5.
        final float innerRadius = size / 2;
        final float outerRadius = innerRadius * p;

        if (p > 0) {
            if (inner != Color.TRANSPARENT) {
                tintPaint.setColor(inner);
                // The inner circle's alpha goes through alphaToPercent; an alpha of 130 becomes
                // 13000 >> 8 = 50.
                tintPaint.setAlpha(alphaToPercent(Color.alpha(inner)));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerRadius, tintPaint);
            }

            if (outer != Color.TRANSPARENT) {
                tintPaint.setColor(outer);
                tintPaint.setAlpha(modulateAlpha(Color.alpha(outer)));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, tintPaint);
            }
        }
    }

    @Override
    public boolean setState(int[] newState) {
        // Read before super.setState replaces it, so wasPressed describes the previous state.
        final int[] state = getState();

        boolean wasPressed = false;

        for (final int i : state)
            if (i == android.R.attr.state_pressed)
                wasPressed |= true;

        super.setState(newState);

        boolean pressed = false;
        // Starts true and only an explicit state_enabled clears it, so a state array without that
        // flag is handled as disabled.
        boolean disabled = true;
        boolean focused = false;

        for (final int i : newState) {
            if (i == android.R.attr.state_focused)
                focused = true;
            else if (i == android.R.attr.state_pressed)
                pressed = true;
            else if (i == android.R.attr.state_enabled)
                disabled = false;
        }

        // Precedence runs disabled, then pressed, then just released, then focused, then idle;
        // only the pressed and released branches animate.
        if (disabled) {
            unscheduleSelf(animationTick);
            running = false;
            outerColor = disabledColor;
            innerColor = Color.TRANSPARENT;
            // The disabled look is static: an outer circle at half radius in the disabled color,
            // with no inner fill.
            progress = .5F;
            invalidateSelf();
        } else if (pressed) {
            animateToPressed();
            outerColor = innerColor = pressedColor;
        } else if (wasPressed) {
            outerColor = innerColor = pressedColor;
            animateToNormal();
        } else if (focused) {
            outerColor = focusedColor;
            innerColor = Color.TRANSPARENT;
            progress = 1F;
            invalidateSelf();
        } else {
            outerColor = Color.TRANSPARENT;
            innerColor = Color.TRANSPARENT;
            progress = 0F;
            invalidateSelf();
        }

        // Reports a change for every call, whatever the old and new states were.
        return true;
    }

    /**
     * Cancels any pending tick first, so a release animation still in flight is taken over from
     * its current progress.
     */
    private void animateToPressed() {
        unscheduleSelf(animationTick);

        if (progress < 1F) {
            reversing = false;
            running = true;
            startValue = progress;
            // Equals 1 - startValue; from progress 0.4 the press animates the remaining 0.6 in 0.6
            // * 250 = 150 ms.
            final float remainingFraction = 1F - (startValue - 0F) / 1F;
            duration = (int) (remainingFraction * 250);
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(animationTick, startTime + 16);
        }
    }

    private void animateToNormal() {
        unscheduleSelf(animationTick);

        // When progress is already 0 nothing is scheduled and running is left as it was.
        if (progress > 0) {
            reversing = true;
            running = true;
            startValue = progress;
            // Simplifies to startValue; releasing from 0.4 runs 0.4 * 250 = 100 ms back to 0.
            final float remainingFraction = 1F - (startValue - 1F) / -1F;
            duration = (int) (remainingFraction * 250);
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(animationTick, startTime + 16);
        }
    }

    private void applyProgress(float factor) {
        // Linear step from startValue toward 0 when reversing, or toward 1 otherwise. Reversing
        // from 0.4 with factor 0.5 gives 0.4 + (0 - 0.4) * 0.5 = 0.2.
        progress = startValue + ((reversing ? 0F : 1F) - startValue) * factor;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        // Set when a press or release animation is scheduled; cleared when the tick finishes or
        // the drawable becomes disabled.
        return running;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    private int alphaToPercent(int alpha) {
        // Maps 0 to 255 onto 0 to 99; 255 * 100 >> 8 = 99.
        return alpha * 100 >> 8;
    }
}
