package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar over a colour gradient that reports the colour under the thumb instead of the
 * progress.
 */
public class ColorPickerSeekBar extends SeekBar {

    /**
     * Evenly spaced gradient stops, from black through the hues to white.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE
    };

    public ColorPickerSeekBar(Context context) {
        this(context, null);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 256 steps between each pair of stops.
        setMax(256 * (COLORS.length - 1));
        final float density = context.getResources().getDisplayMetrics().density;
        // The track is 6dp tall, converted to pixels here.
        setProgressDrawable(new GradientTrack(6 * density));
    }

    /**
     * Returns the colour at a progress, blending linearly between the two nearest stops. With the
     * default max of 1792, 0 is black, 256 red, 384 halfway from red to yellow and 1792 white.
     */
    public int getColor(int progress) {
        final int max = getMax();
        // A max of 0 or less would make the division below divide by zero, so it falls back to the
        // first stop.
        if (max <= 0 || progress <= 0) {
            return COLORS[0];
        }
        if (progress >= max) {
            return COLORS[COLORS.length - 1];
        }
        // Integer maths keeps the stops exact.
        final long scaled = (long) progress * (COLORS.length - 1);
        // E.g. progress 384 at max 1792: scaled is 2688, index 2688 / 1792 = 1 (red), remainder
        // 896, so t = 0.5 toward yellow.
        final int index = (int) (scaled / max);
        final float t = (scaled % max) / (float) max;
        final int from = COLORS[index];
        // Safe because progress < max keeps scaled below max * 7, so index is at most 6.
        final int to = COLORS[index + 1];
        return Color.argb(
                blend(Color.alpha(from), Color.alpha(to), t),
                blend(Color.red(from), Color.red(to), t),
                blend(Color.green(from), Color.green(to), t),
                blend(Color.blue(from), Color.blue(to), t));
    }

    private static int blend(int from, int to, float t) {
        // Rounding the step, not the sum, keeps t = 0 exactly on the from channel.
        return from + Math.round((to - from) * t);
    }

    /**
     * Replaces the seek bar listener with one that turns progress into a colour.
     */
    public void setOnColorSeekbarChangeListener(final OnColorSeekbarChangeListener listener) {
        if (listener == null) {
            // A null listener clears the underlying seek bar listener.
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // getColor reads getMax on every call, so a later setMax still maps progress over
                // the whole gradient.
                listener.onColorChanged(seekBar, getColor(progress), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    public interface OnColorSeekbarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * A rounded bar of fixed height, centred in its bounds, filled with the stops as a
     * horizontal LinearGradient across the full width.
     */
    private static class GradientTrack extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bar = new RectF();
        private final float height;

        GradientTrack(float height) {
            this.height = height;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // The gradient uses absolute x positions, so it is rebuilt whenever the bounds move.
            // Null positions space the stops evenly, as getColor assumes.
            paint.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0,
                    COLORS, null, Shader.TileMode.CLAMP));
            // The bar keeps the full width but only the given height, centred vertically.
            bar.set(bounds.left, bounds.exactCenterY() - height / 2,
                    bounds.right, bounds.exactCenterY() + height / 2);
        }

        @Override
        public void draw(Canvas canvas) {
            // A corner radius of half the height gives fully round ends.
            canvas.drawRoundRect(bar, height / 2, height / 2, paint);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) height;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
