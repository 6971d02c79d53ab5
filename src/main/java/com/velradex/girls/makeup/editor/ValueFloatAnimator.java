/*
 * Wraps android.animation.ValueAnimator for API 11 and above. The constructor builds a float
 * animator from min to max and forwards each animated value to the UpdateListener; the remaining
 * methods delegate directly to that animator.
 */
package com.velradex.girls.makeup.editor;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;

/**
 * Silences lint about API-11 classes; FloatAnimator.create builds this class only on those levels.
 */
@TargetApi(11)
public class ValueFloatAnimator extends FloatAnimator {

    ValueAnimator animator;

    public ValueFloatAnimator(float min, float max, final UpdateListener listener) {
        animator = ValueAnimator.ofFloat(min, max);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                // ofFloat makes getAnimatedValue return a boxed Float, so this cast holds.
                float value = (Float) updatedAnimation.getAnimatedValue();
                listener.onUpdate(value);
            }
        });
    }

    @Override
    public void setDuration(int interval) {
        animator.setDuration(interval);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

}
