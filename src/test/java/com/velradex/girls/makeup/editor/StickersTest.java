/*
 * Tests stickers on the design screen: choosing one from a tab of the picker, placing it as a
 * StickerView on the overlay, dragging it, scaling and rotating it with its corner handle,
 * flipping and deleting it, and moving edit mode between stickers, with the capture leaving the
 * handles out. Setup builds a visible design screen on a 400x300 green photo and keeps its
 * overlay. Helpers add stickers by feeding the picker's result straight back, and send drags given
 * in overlay coordinates through the window.
 */
package com.velradex.girls.makeup.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    private Design_Activity design;
    private RelativeLayout overlay;

    @Before
    public void setUp() throws Exception {
        // A static field, set before any sticker screen is built.
        StickersActivity.contentHeight = 800;
        File photo = TestSupport.writePhoto(
                new File(Environment.getExternalStorageDirectory(), "face.png"), 400, 300, Color.GREEN);
        design = Robolectric.buildActivity(Design_Activity.class,
                new Intent().putExtra("image_uri", Uri.fromFile(photo).toString())).setup().visible().get();
        overlay = design.findViewById(R.id.total_relative_layout);
    }

    @After
    public void tearDown() {
        com.bumptech.glide.Glide.tearDown();
    }

    @Test
    public void tappedStickerOfChosenSetIsPlacedOverThePhoto() {
        design.findViewById(R.id.touchup_ivbtn).performClick();
        ShadowActivity.IntentForResult open = shadowOf(design).getNextStartedActivityForResult();
        assertEquals(StickersActivity.class.getName(), open.intent.getComponent().getClassName());
        // The picker is opened for a result with request code 2.
        assertEquals(2, open.requestCode);

        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, open.intent)
                .setup().visible().get();
        TestSupport.idle();
        ((TabLayout) stickers.findViewById(R.id.tabLayout_stickers)).getTabAt(5).select();
        ViewPager pager = stickers.findViewById(R.id.pager1);
        assertEquals(5, pager.getCurrentItem());
        GridView grid = null;
        // Advances the looper 20 ms at a time, up to 50 times, until the page fragment for tab 5
        // exists and its grid has cells. The tag is the one FragmentPagerAdapter gives to its
        // pages.
        for (int i = 0; i < 50 && (grid == null || grid.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            android.support.v4.app.Fragment page = stickers.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager1 + ":5");
            grid = page == null ? null : (GridView) page.getView().findViewById(R.id.crowns_gridview);
        }
        // Each grid cell must be as tall as the mid view.
        assertEquals(stickers.findViewById(R.id.mid).getHeight(), grid.getChildAt(1).getHeight());

        // Tapping the second cell of tab 5 must finish the picker with RESULT_OK and sticker_6_2.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        Intent result = shadowOf(stickers).getResultIntent();
        assertEquals(R.drawable.sticker_6_2, result.getIntExtra("sticker", -1));

        shadowOf(design).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The newest sticker is the overlay's last child, and it is the one in edit mode.
        StickerView placed = (StickerView) overlay.getChildAt(overlay.getChildCount() - 1);
        assertTrue(placed.getBitmap().sameAs(
                BitmapFactory.decodeResource(design.getResources(), R.drawable.sticker_6_2)));
        assertTrue(placed.isInEdit());
    }

    @Test
    public void dragMovesAndCornerHandleScalesAndRotatesAboutTheCentre() {
        StickerView sticker = addSticker(R.drawable.sticker_6_2);
        // The test takes bitmap point (64, 64) as the sticker's centre and (128, 128) as its
        // bottom-right corner.
        float[] centre = at(sticker, 64, 64);
        float[] corner = at(sticker, 128, 128);

        drag(centre[0], centre[1], centre[0] - 10, centre[1] + 10);
        assertPoint(centre[0] - 10, centre[1] + 10, at(sticker, 64, 64));

        float cx = centre[0] - 10, cy = centre[1] + 10;
        float half = corner[0] - centre[0];
        // The handle moves from (+half, +half) to (-1.5 half, +1.5 half) relative to the centre:
        // 1.5 times as far and turned 90 degrees. The centre must stay in place while the corner
        // follows the finger.
        drag(cx + half, cy + half, cx - 1.5f * half, cy + 1.5f * half);
        assertPoint(cx, cy, at(sticker, 64, 64));
        assertPoint(cx - 1.5f * half, cy + 1.5f * half, at(sticker, 128, 128));
    }

    @Test
    public void flipHandleMirrorsTheStickerAndDeleteHandleRemovesIt() {
        // An asymmetric drawable: the placeholder sticker art is symmetric, so a flip would not show.
        StickerView sticker = addSticker(R.drawable.btn_left);
        Bitmap before = sticker.getBitmap();
        int w = before.getWidth();
        float[] topRight = at(sticker, w, 0);
        // A down, move and up all at the same point acts as a tap on the top-right handle.
        drag(topRight[0], topRight[1], topRight[0], topRight[1]);
        Bitmap flipped = sticker.getBitmap();
        assertFalse(flipped.sameAs(before));
        // Samples every 7th pixel and checks that column x now holds what column w - 1 - x held
        // before.
        for (int x = 0; x < w; x += 7) {
            for (int y = 0; y < before.getHeight(); y += 7) {
                assertEquals(before.getPixel(w - 1 - x, y), flipped.getPixel(x, y));
            }
        }

        float[] topLeft = at(sticker, 0, 0);
        // A tap on the top-left handle removes the sticker, and the overlay, left with no
        // stickers, becomes invisible.
        drag(topLeft[0], topLeft[1], topLeft[0], topLeft[1]);
        assertEquals(-1, overlay.indexOfChild(sticker));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void editModeFollowsTheTouchedStickerAndLeavesOnBackgroundTapAndCapture() {
        StickerView first = addSticker(R.drawable.sticker_6_1);
        StickerView second = addSticker(R.drawable.sticker_6_2);
        assertFalse(first.isInEdit());
        assertTrue(second.isInEdit());

        float[] c = at(second, 64, 64);
        // Moves the second sticker 90 px right, so that the left part of the first one is no
        // longer covered.
        drag(c[0], c[1], c[0] + 90, c[1]);
        float[] uncovered = at(first, 20, 64);
        drag(uncovered[0], uncovered[1], uncovered[0], uncovered[1]);
        assertTrue(first.isInEdit());
        assertFalse(second.isInEdit());

        // A tap at (2, 2) on the overlay, off both stickers, must take the first sticker out of
        // edit mode.
        drag(2, 2, 2, 2);
        TestSupport.idle();
        assertFalse(first.isInEdit());

        first.setInEdit(true);
        float[] handle = at(first, 0, 0);
        // A point 8 px up and left of the top-left handle's centre, moved into capture_layout
        // coordinates by the overlay's offset in its parent.
        int hx = (int) handle[0] - 8 + overlay.getLeft(), hy = (int) handle[1] - 8 + overlay.getTop();
        View capture = design.findViewById(R.id.capture_layout);
        Bitmap shown = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), Bitmap.Config.ARGB_8888);
        capture.draw(new Canvas(shown));
        // A plain draw shows the handle there, but captureView must show the green photo and leave
        // the sticker out of edit mode.
        assertNotEquals(Color.GREEN, shown.getPixel(hx, hy));
        assertEquals(Color.GREEN, design.captureView(capture).getPixel(hx, hy));
        assertFalse(first.isInEdit());
    }

    private StickerView addSticker(int drawable) {
        // Skips the picker screen by returning its result at once; idling lets the new sticker
        // reach the overlay.
        design.findViewById(R.id.touchup_ivbtn).performClick();
        shadowOf(design).receiveResult(shadowOf(design).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("sticker", drawable));
        TestSupport.idle();
        return (StickerView) overlay.getChildAt(overlay.getChildCount() - 1);
    }

    /** Where a point of the sticker's bitmap is shown, in overlay coordinates. */
    private static float[] at(StickerView sticker, float x, float y) {
        float[] point = {x, y};
        sticker.getStickerMatrix().mapPoints(point);
        return point;
    }

    private static void assertPoint(float x, float y, float[] actual) {
        // Screen points are compared to within half a pixel.
        assertEquals(x, actual[0], 0.5f);
        assertEquals(y, actual[1], 0.5f);
    }

    /** Down at one overlay point, a move to another, and up there, sent through the window. */
    private void drag(float x0, float y0, float x1, float y1) {
        int[] origin = new int[2];
        // Adding the overlay's position in the window turns overlay coordinates into window
        // coordinates.
        overlay.getLocationInWindow(origin);
        View window = design.getWindow().getDecorView();
        // All three events share one timestamp, and each is recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = i == 0 ? x0 : x1, y = i == 0 ? y0 : y1;
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], origin[0] + x, origin[1] + y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
