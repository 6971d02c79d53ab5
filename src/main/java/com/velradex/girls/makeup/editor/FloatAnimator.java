/*
 * Provides a float animation that picks its backing by platform level. create returns a
 * ValueAnimator-backed instance on API 11 and above; below that it returns a fallback that hands
 * over only the end value once start is called. Callers set a duration, start, cancel and poll
 * isRunning, and they receive values through UpdateListener.onUpdate.
 */
package com.velradex.girls.makeup.editor;

import android.os.Build;

public abstract class FloatAnimator {

    /**
     * Package-private, so only classes in this package can extend it.
     */
    FloatAnimator() {
    }

    public abstract void setDuration(int interval);

    public abstract void start();

    public abstract void cancel();

    public abstract boolean isRunning();

    public interface UpdateListener {
        void onUpdate(float value);
    }

    public static final FloatAnimator create(float min, float max, final UpdateListener updateListener) {
        if (Build.VERSION.SDK_INT >= 11)
            return new ValueFloatAnimator(min, max, updateListener);
        else
            return new LegacyFloatAnimator(min, max, updateListener);
    }

    // jumps straight to the end value, for platforms without ValueAnimator
    private static class LegacyFloatAnimator extends FloatAnimator {

        private final UpdateListener listener;
        private final float value;

        public LegacyFloatAnimator(float min, float max, UpdateListener listener) {
            this.listener = listener;
            // min is discarded because this fallback never produces intermediate values.
            this.value = max;
        }

        @Override
        public void setDuration(int duration) {

        }

        @Override
        public void start() {
            // Runs synchronously on the caller's thread, so the listener sees max before start
            // returns.
            listener.onUpdate(value);
        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isRunning() {
            // Always false because start finishes its only update before returning.
            return false;
        }

    }
}
