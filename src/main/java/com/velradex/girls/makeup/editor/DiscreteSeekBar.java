package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Integer seek bar with a min and max. While pressed a bubble grows out of the thumb and shows
 * the value; tapping away from the thumb slides it to the tapped spot.
 */
public class DiscreteSeekBar extends View {

    private static final int ACCENT_COLOR = 0xFFFF4081;
    private static final int TRACK_COLOR = 0xFFBDBDBD;

    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private OnProgressChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RippleFeedbackDrawable ripple;
    private final MorphDrawable marker;
    private FloatAnimator positionAnimator;

    private final int thumbRadius;
    private final int rippleRadius;
    private final int markerSize;
    private final int rowHeight;
    private final int touchSlop;
    private boolean markerVisible = false;
    private boolean markerTextVisible = false;
    private float downX;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = (int) (8 * density);
        rippleRadius = (int) (16 * density);
        markerSize = (int) (32 * density);
        // Sizes are given in dp and truncated to whole pixels.
        rowHeight = (int) (48 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(ACCENT_COLOR);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));

        final ColorStateList accent = ColorStateList.valueOf(ACCENT_COLOR);
        ripple = new RippleFeedbackDrawable(accent);
        ripple.setCallback(this);

        // The marker is drawn with its top-left at (thumbX - markerSize / 2, paddingTop), so its
        // bounds stay at the origin. The bottom offset puts the small circle on the thumb centre,
        // which lies markerSize + rowHeight / 2 below the marker top.
        marker = new MorphDrawable(accent, thumbRadius * 2);
        marker.setCallback(this);
        marker.setBottomOffset(-rowHeight / 2 - thumbRadius);
        marker.setBounds(0, 0, markerSize, markerSize);
        marker.setVisibilityListener(new MorphDrawable.VisibilityListener() {
            @Override
            public void onShow() {
                // check() ended: the bubble has shrunk back into the thumb.
                markerVisible = false;
                invalidate();
            }

            @Override
            public void onHide() {
                // uncheck() ended: the bubble is fully grown, so the value can show.
                markerTextVisible = true;
                invalidate();
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets the max, lowering min if needed, and clamps the progress.
     */
    public void setMax(int max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        // This clamps the progress into the new range. The listener hears of it with fromUser
        // false, and only if the value moved.
        setProgress(progress, false);
        // setProgress skips the redraw when the value is unchanged, but the thumb still moves with
        // the new range.
        invalidate();
    }

    /**
     * Sets the min, raising max if needed, and clamps the progress.
     */
    public void setMin(int min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        setProgress(progress, false);
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Out-of-range values are clamped. A repeated value returns here without calling the
        // listener or redrawing.
        value = Math.max(min, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the marker above a 48dp row holding the track and thumb.
        final int height = getPaddingTop() + markerSize + rowHeight + getPaddingBottom();
        // Takes whatever width the parent offers. The height asks for marker, row and padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private int trackLeft() {
        // The track is inset by the ripple radius at both ends, so the ripple is not clipped at
        // min or max.
        return getPaddingLeft() + rippleRadius;
    }

    private int trackWidth() {
        // Clamped at 0 so a view narrower than its padding and insets does not get a negative
        // track.
        return Math.max(0, getWidth() - getPaddingRight() - rippleRadius - trackLeft());
    }

    private float thumbX() {
        final int range = max - min;
        // With min == max the range is 0, so the thumb sits at the track start instead of dividing
        // by zero.
        final float fraction = range == 0 ? 0 : (progress - min) / (float) range;
        return trackLeft() + fraction * trackWidth();
    }

    private int thumbY() {
        return getPaddingTop() + markerSize + rowHeight / 2;
    }

    /**
     * E.g. with min 0, max 100 and a 200px track, x 50px past the track start gives 25.
     */
    private int valueForX(float x) {
        final int width = trackWidth();
        if (width == 0) {
            return min;
        }
        // Taps left or right of the track round past the ends; the clamp below brings them back to
        // min or max.
        final int value = min + Math.round((x - trackLeft()) / width * (max - min));
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float thumbX = thumbX();
        final int thumbY = thumbY();
        final int left = trackLeft();

        trackPaint.setColor(TRACK_COLOR);
        canvas.drawLine(left, thumbY, left + trackWidth(), thumbY, trackPaint);
        trackPaint.setColor(ACCENT_COLOR);
        // The accent line is drawn over the grey one, from the track start to the thumb.
        canvas.drawLine(left, thumbY, thumbX, thumbY, trackPaint);

        // The ripple's bounds are reset on every draw so it follows the thumb.
        ripple.setBounds((int) thumbX - rippleRadius, thumbY - rippleRadius,
                (int) thumbX + rippleRadius, thumbY + rippleRadius);
        ripple.draw(canvas);
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);

        if (markerVisible) {
            canvas.save();
            canvas.translate(thumbX - markerSize / 2f, getPaddingTop());
            marker.draw(canvas);
            if (markerTextVisible) {
                // Ascent is negative, so this moves the baseline so that the text sits centred
                // vertically in the marker.
                final float baseline = markerSize / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(String.valueOf(progress), markerSize / 2f, baseline, textPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not consume touches, so they reach the views behind it.
            return false;
        }
        final float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(x);
                break;
            case MotionEvent.ACTION_MOVE:
                // Small jitter does not interrupt a slide to a tapped spot.
                if (positionAnimator != null && positionAnimator.isRunning()) {
                    if (Math.abs(x - downX) < touchSlop) {
                        break;
                    }
                    // Past the slop the finger takes over: the slide stops and the value follows
                    // x.
                    positionAnimator.cancel();
                }
                setProgress(valueForX(x), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
        }
        // Consumes every action so the view keeps getting the rest of the gesture.
        return true;
    }

    private void startTracking(float x) {
        downX = x;
        final ViewParent parent = getParent();
        if (parent != null) {
            // Stops a scrolling parent from taking over a horizontal drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setPressed(true);
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
        // The bubble grows as its progress goes to 1, which is what uncheck() animates toward.
        markerVisible = true;
        markerTextVisible = false;
        marker.uncheck();

        final float thumbX = thumbX();
        // A touch within the ripple radius grabs the thumb where it is. Farther away, the thumb
        // slides to the tapped value over 250ms.
        if (Math.abs(x - thumbX) > rippleRadius) {
            if (positionAnimator != null) {
                // A slide still running is cancelled so two animators do not both set the
                // progress.
                positionAnimator.cancel();
            }
            positionAnimator = FloatAnimator.create(progress, valueForX(x),
                    new FloatAnimator.UpdateListener() {
                        @Override
                        public void onUpdate(float value) {
                            // Each frame is rounded; setProgress drops frames that round to the
                            // same value.
                            setProgress(Math.round(value), true);
                        }
                    });
            positionAnimator.setDuration(250);
            positionAnimator.start();
        }
        invalidate();
    }

    private void stopTracking() {
        setPressed(false);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
        // Shrinks the bubble back into the thumb; onShow then hides it.
        markerTextVisible = false;
        marker.check();
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The View constructor can refresh the state before the ripple exists.
        if (ripple != null) {
            ripple.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The ripple and marker have this view as callback, so their invalidations must be
        // accepted here.
        return who == ripple || who == marker || super.verifyDrawable(who);
    }

    /**
     * The marker is drawn translated, so its own bounds are not the area to redraw.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == ripple || drawable == marker) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the slide from calling setProgress once the view is off screen.
        if (positionAnimator != null) {
            positionAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
