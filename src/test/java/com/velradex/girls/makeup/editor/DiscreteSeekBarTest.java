/*
 * Exercises the seek bar and two of its drawables under Robolectric, recording listener callbacks
 * as strings in the shared events list and checking them in order. The seek bar tests drive it
 * through setters and synthetic touches. The drawable tests attach a callback that posts scheduled
 * frames to the main looper, so advancing the looper clock with idleFor runs their animations to
 * the end. Drawn output is checked by rendering into a bitmap and reading single pixels, or by
 * reading path bounds.
 */
package com.velradex.girls.makeup.editor;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscreteSeekBarTest {

    private static final int ENABLED = android.R.attr.state_enabled;
    /**
     * JUnit makes a new instance per test, so this list starts empty each time; recordedBar and
     * the marker's listener append "value fromUser", "start", "stop", "show" and "hide" entries to
     * it.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void minMaxAndProgressStayInBoundsAndSetProgressIsNotFromUser() {
        DiscreteSeekBar bar = recordedBar();
        // The default max is 100 here, so 150 is clamped to 100 and reported with fromUser false.
        bar.setProgress(150);
        assertEquals(100, bar.getProgress());
        // Lowering max below the current progress pulls progress down to 50, and that is reported
        // as a change.
        bar.setMax(50);
        assertEquals(50, bar.getProgress());
        // A min of 80 above the max of 50 raises max to 80, and progress follows to 80.
        bar.setMin(80);
        assertEquals(80, bar.getMax());
        assertEquals(80, bar.getProgress());
        // A max of 20 below the min of 80 lowers min to 20 and progress to 20.
        bar.setMax(20);
        assertEquals(20, bar.getMin());
        // -5 is clamped to 20, which equals the current progress, so five calls give only four
        // events.
        bar.setProgress(-5);
        assertEquals(20, bar.getProgress());
        assertEquals(Arrays.asList("100 false", "50 false", "80 false", "20 false"), events);
    }

    @Test
    public void dragAndTapAwayFromTheThumbReportFromUser() {
        DiscreteSeekBar bar = recordedBar();
        // An exact 300-pixel width gives the track a known size; the bar picks its own height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 300, bar.getMeasuredHeight());
        // The test expects the track to be inset 16dp on each side, so in pixels it spans from
        // left to left + width.
        float left = 16 * bar.getResources().getDisplayMetrics().density;
        float width = 300 - 2 * left;

        // Pressing at the track's start lands on the thumb at progress 0, which starts tracking
        // without a progress event; moving to the middle gives 50, and releasing stops tracking.
        touch(bar, MotionEvent.ACTION_DOWN, left);
        touch(bar, MotionEvent.ACTION_MOVE, left + width / 2);
        touch(bar, MotionEvent.ACTION_UP, left + width / 2);
        assertEquals(Arrays.asList("start", "50 true", "stop"), events);

        events.clear();
        // A press at the far end, away from the thumb, does not jump at once; progress reaches 100
        // only after the main looper advances 400 ms, and the last change is reported as from the
        // user.
        touch(bar, MotionEvent.ACTION_DOWN, left + width);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(100, bar.getProgress());
        assertEquals("100 true", events.get(events.size() - 1));
    }

    @Test
    public void rippleFollowsDisabledPressedReleasedAndFocusedStates() {
        RippleFeedbackDrawable ripple = new RippleFeedbackDrawable(ColorStateList.valueOf(Color.RED));
        // Without a callback the drawable's scheduled animation frames would never run; this one
        // posts them to the main looper.
        ripple.setCallback(looperCallback());
        ripple.setBounds(0, 0, 40, 40);

        // An empty state set has no enabled flag, so this is the disabled look: alpha 130 at x=24
        // but nothing at x=35 within the 40-pixel-wide bounds.
        ripple.setState(new int[0]);
        assertAlpha(130, ripple, 24);
        assertAlpha(0, ripple, 35);

        // Pressing starts an animation; 300 ms of looper time is enough for it to finish, after
        // which x=35 is drawn at alpha 154.
        ripple.setState(new int[]{ENABLED, android.R.attr.state_pressed});
        assertTrue(ripple.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ripple.isRunning());
        assertAlpha(154, ripple, 35);

        // Releasing animates again and ends with nothing drawn, even at x=20, the centre.
        ripple.setState(new int[]{ENABLED});
        assertTrue(ripple.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ripple.isRunning());
        assertAlpha(0, ripple, 20);

        // Focus changes the drawing at once, with no looper time advanced.
        ripple.setState(new int[]{ENABLED, android.R.attr.state_focused});
        assertAlpha(130, ripple, 35);
    }

    @Test
    public void markerGrowsOnUncheckShrinksOnCheckAndTellsItsListener() {
        MorphDrawable marker = new MorphDrawable(ColorStateList.valueOf(Color.RED), 20);
        marker.setCallback(looperCallback());
        marker.setBounds(0, 0, 100, 100);
        marker.setVisibilityListener(new MorphDrawable.VisibilityListener() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onHide() {
                events.add("hide");
            }
        });
        // Before any check or uncheck, the path is narrower than 30, centred at x=50 and near the
        // bottom at y=90 of the 100x100 bounds.
        RectF small = pathBounds(marker);
        assertEquals(50, small.centerX(), 0.01);
        assertEquals(90, small.centerY(), 0.01);
        assertTrue(small.width() < 30);

        // check reports onShow synchronously, with no looper time advanced.
        marker.check();
        assertEquals(Arrays.asList("show"), events);
        // uncheck starts an animation and holds back onHide until it ends during the 300 ms idle,
        // when the path spans at least the full 100-pixel width.
        marker.uncheck();
        assertTrue(marker.isRunning());
        assertEquals(1, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("show", "hide"), events);
        assertFalse(marker.isRunning());
        assertTrue(pathBounds(marker).width() >= 100);
        // An uncheck while already unchecked reports onHide again straight away.
        marker.uncheck();
        assertEquals(Arrays.asList("show", "hide", "hide"), events);

        // check from the wide state animates back, reports onShow when it ends, and ends on
        // exactly the starting bounds.
        marker.check();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("show", "hide", "hide", "show"), events);
        assertEquals(small, pathBounds(marker));
    }

    /**
     * Builds a bar on the test application context whose listener appends each callback to events.
     */
    private DiscreteSeekBar recordedBar() {
        DiscreteSeekBar bar = new DiscreteSeekBar(RuntimeEnvironment.getApplication());
        bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                events.add(value + " " + fromUser);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                events.add("start");
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                events.add("stop");
            }
        });
        return bar;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y is 10 pixels above the bottom edge, so the touch lies within the bar's height; x is
        // used unchanged.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() - 10, 0);
        // Calls onTouchEvent directly instead of dispatching, so only the bar itself handles the
        // event.
        view.onTouchEvent(event);
        event.recycle();
    }

    private static Drawable.Callback looperCallback() {
        // Posting with the drawable as the token lets unscheduleDrawable remove only that
        // drawable's runnables.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Drawable.Callback() {
            // Nothing is redrawn here; the tests draw into a bitmap themselves when they need
            // pixels.
            @Override
            public void invalidateDrawable(Drawable who) {
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                // when is an uptime in milliseconds, as postAtTime expects, so the runnables fire
                // as idleFor advances the looper clock.
                handler.postAtTime(what, who, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                handler.removeCallbacks(what, who);
            }
        };
    }

    /** Asserts (within 2) the alpha the ripple draws x pixels right of its left edge, on its middle row. */
    private static void assertAlpha(int expected, Drawable ripple, int x) {
        // A new transparent bitmap, the same 40x40 as the ripple's bounds, means only this draw
        // affects the pixel read.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ripple.draw(new Canvas(bitmap));
        assertEquals(expected, Color.alpha(bitmap.getPixel(x, 20)), 2);
    }

    private static RectF pathBounds(MorphDrawable marker) {
        RectF bounds = new RectF();
        // Reads the current path, which the morph changes as it animates.
        marker.getPath().computeBounds(bounds, true);
        return bounds;
    }
}
