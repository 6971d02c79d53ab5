/*
 * Checks the photo-effects feature end to end, and EffectFactory on its own. The end-to-end tests
 * start Design_Activity through TestSupport and open the effects list. They compare each
 * thumbnail, and the photo shown after a tap, with EffectFactory.applyEffect applied to the same
 * source. Another test waits for the thread that onCreate starts and shows its thumbnails reach
 * the adapter only once the UI thread is idled. The factory tests feed tiny bitmaps with known
 * pixels and check exact channel values.
 */
package com.velradex.girls.makeup.editor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    @Test
    public void listHoldsThirtyThumbnailsAndATapShowsThatEffectComputedFromThePhoto() throws Exception {
        // A 32x16 photo of a single colour makes every pixel of the result predictable.
        Design_Activity design = TestSupport.startDesign(32, 16, Color.rgb(40, 100, 200));
        RecyclerView list = design.findViewById(R.id.imagee_effects_recyclerview);
        ImageView photo = design.findViewById(R.id.total_imageview);

        // The same button toggles the list: the first click shows it and the last click hides it.
        design.findViewById(R.id.effects_ivbtn4).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(30, list.getAdapter().getItemCount());
        Bitmap sample = BitmapFactory.decodeResource(design.getResources(), R.drawable.color_effect1);
        // Position 11 holds effect 12 and position 12 holds effect 13, so the effect number is one
        // above the list position.
        EffectsAdapter.EffectViewHolder thumb = holderAt(list, 11);
        // The thumbnail is the effect applied to the bundled sample drawable, not to the user's
        // photo.
        assertTrue(shown(thumb.image).sameAs(EffectFactory.applyEffect(12, sample)));

        // Effect 12 on (40,100,200) gives 255 minus each channel, (215,155,55); (160,80) is the
        // middle of the 320-wide result.
        Bitmap effect12 = tap(list, 11, photo);
        assertEquals(320, effect12.getWidth());
        assertEquals(Color.rgb(215, 155, 55), effect12.getPixel(160, 80));

        Bitmap effect13 = tap(list, 12, photo);
        // Red and green are the original photo's, not those of the effect 12 output, so each tap
        // starts from the photo rather than from what is on screen.
        assertEquals(Color.rgb(40, 100, 220), effect13.getPixel(160, 80));

        design.findViewById(R.id.effects_ivbtn4).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void thumbnailsJoinTheListOnlyOnTheUiThread() throws Exception {
        Design_Activity design = Robolectric.buildActivity(Design_Activity.class).get();
        // Snapshot of the live threads, so the threads that onCreate starts can be told apart from
        // them.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // onCreate alone, so the UI thread runs nothing posted to it until the idle below.
        InstrumentationRegistry.getInstrumentation().callActivityOnCreate(design, null);
        // The thumbnail thread is the one that onCreate starts; it may not have run a frame yet.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                // Waits up to a minute for each new thread to end, so any thumbnails it made are
                // already posted before the count is read.
                thread.join(60000);
            }
        }
        // The thread has finished but its posts are still queued, so the adapter is still empty.
        assertEquals(0, design.effectsAdapter.getItemCount());
        TestSupport.idle();
        assertEquals(30, design.effectsAdapter.getItemCount());
    }

    @Test
    public void matrixEffectsGiveTheirDocumentedPixelsOnACopy() {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(40, 100, 200));
        source.setPixel(1, 0, Color.rgb(200, 200, 50));

        // Inverting (40,100,200) gives (215,155,55), and the source pixel is unchanged, so the
        // effect writes to a new bitmap.
        Bitmap inverted = EffectFactory.applyEffect(12, source);
        assertNotSame(source, inverted);
        assertEquals(Color.rgb(215, 155, 55), inverted.getPixel(0, 0));
        assertEquals(Color.rgb(40, 100, 200), source.getPixel(0, 0));

        // On (200,200,50), effect 13 changes only blue, to 150, and effect 18 only blue, to 100.
        assertEquals(Color.rgb(200, 200, 150), EffectFactory.applyEffect(13, source).getPixel(1, 0));
        assertEquals(Color.rgb(200, 200, 100), EffectFactory.applyEffect(18, source).getPixel(1, 0));
        // Effect 11 pushes each channel to 0 or 255: 40, 50 and 100 go to 0, and 200 goes to 255.
        Bitmap split = EffectFactory.applyEffect(11, source);
        assertEquals(Color.rgb(0, 0, 255), split.getPixel(0, 0));
        assertEquals(Color.rgb(255, 255, 0), split.getPixel(1, 0));
    }

    @Test
    public void effect23RaisesRedAndBlueOfTheGrayBy110AndClamps() {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(200, 100, 50));
        source.setPixel(1, 0, Color.rgb(200, 200, 200));

        Bitmap result = EffectFactory.applyEffect(23, source);
        // The green of 124 is the gray of (200,100,50); red and blue become 124 + 110 = 234.
        assertEquals(Color.rgb(234, 124, 234), result.getPixel(0, 0));
        // For a gray of 200, 200 + 110 = 310 is clamped to 255.
        assertEquals(Color.rgb(255, 200, 255), result.getPixel(1, 0));
    }

    @Test
    public void unknownEffectNumberReturnsTheSource() {
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Numbers outside the handled range, such as 0 and 31, return the same bitmap object
        // rather than a copy.
        assertSame(source, EffectFactory.applyEffect(0, source));
        assertSame(source, EffectFactory.applyEffect(31, source));
    }

    private static EffectsAdapter.EffectViewHolder holderAt(RecyclerView list, int position) {
        // Scrolling and then idling the looper makes the list bind the holder, which is null while
        // its position is off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (EffectsAdapter.EffectViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static Bitmap shown(ImageView view) {
        // Expects the image view to hold a BitmapDrawable; any other drawable makes this cast
        // throw.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps a thumbnail and waits (bounded) for EffectTask to put a new bitmap in the photo. */
    private static Bitmap tap(RecyclerView list, int position, ImageView photo) throws InterruptedException {
        // The photo's current bitmap, compared by identity to spot when EffectTask swaps in a new
        // one.
        Bitmap before = shown(photo);
        holderAt(list, position).itemView.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A tap must show a progress dialog before the new bitmap arrives.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        TestSupport.awaitUntil(() -> shown(photo) != before);
        // The dialog is closed by the time the new bitmap is shown.
        assertFalse(progress.isShowing());
        return shown(photo);
    }
}
