package com.velradex.girls.makeup.editor;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base drawable that keeps a {@link ColorStateList} and an anti-aliased paint. The paint gets the
 * colour for the current state before subclasses draw with it in {@link #draw(Canvas, Paint)}.
 */
public abstract class ColorStateDrawable extends Drawable {

    private final ColorStateList colorStateList;
    private final Paint paint;
    private int currentColor;
    /**
     * Drawable alpha 0..255, applied by modulateAlpha.
     */
    private int alpha = 255;

    public ColorStateDrawable(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Until the first setState, the paint uses the list's default colour.
        currentColor = colorStateList.getDefaultColor();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(currentColor);
        // setColor also sets the paint alpha, so the modulated alpha must be set after it.
        paint.setAlpha(modulateAlpha(Color.alpha(currentColor)));
        draw(canvas, paint);
    }

    /**
     * Draws the shape with the paint already set to the current state's colour.
     */
    abstract void draw(Canvas canvas, Paint paint);

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean setState(int[] stateSet) {
        final boolean handled = super.setState(stateSet);
        // If no state matches, the current colour is used as the fallback, so the colour does not
        // change.
        final int color = colorStateList.getColorForState(stateSet, currentColor);
        if (color != currentColor) {
            currentColor = color;
            invalidateSelf();
            // Returns true when the colour changed, even if the base class reported no change, so
            // the caller redraws.
            return true;
        }
        return handled;
    }

    /**
     * Scales an alpha by the drawable alpha; adding a>>7 maps 255 to 256 so >>8 divides exactly,
     * e.g. 200 at drawable alpha 255 stays 200.
     */
    int modulateAlpha(int alpha) {
        // E.g. drawable alpha 128 gives scale 129, so a colour alpha of 200 becomes 200 * 129 >> 8
        // = 100.
        final int scale = this.alpha + (this.alpha >> 7);
        return alpha * scale >> 8;
    }

    @Override
    public void setAlpha(int alpha) {
        // Not clamped; callers are expected to pass 0..255.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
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
