/*
 * Covers the saved-creations gallery and its share screen, using real image files written to the
 * app folder on test external storage. startWithCreations writes one-colour images and remembers
 * each file's colour, so any image shown can be checked by its centre pixel through
 * TestSupport.awaitImageCentre. Tapping a cell starts ShareActivity for result. The tests build
 * that activity from the captured intent and, after a delete, feed its result back to the gallery
 * to check that the cell goes. Glide is torn down after each test.
 */
package com.velradex.girls.makeup.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    /**
     * One colour per creation; with three entries, a test can ask for at most three creations.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Maps each file name to the colour written into it; filled by startWithCreations.
     */
    private final Map<String, Integer> colourOf = new HashMap<>();
    private File folder;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the same FileProvider state.
        TestSupport.clearFileProviderRoots();
        // The folder the gallery lists; files written here become its cells.
        folder = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, and tearing it down stops one test's loads from
        // carrying over to the next.
        Glide.tearDown();
    }

    @Test
    public void creationsAreListedSharedWithTheirImageAndDeletedWithTheirCell() throws Exception {
        MyCreationsActivity creations = startWithCreations(2);
        GridView grid = creations.findViewById(R.id.creations_gridview);
        assertEquals(2, grid.getChildCount());
        // Item order comes from the adapter, so the names are read back instead of being assumed
        // from the file names.
        String tapped = (String) grid.getAdapter().getItem(1);
        String kept = (String) grid.getAdapter().getItem(0);
        // Waits until the thumbnail has loaded, then checks that its centre matches the file's
        // colour.
        assertEquals((int) colourOf.get(tapped),
                TestSupport.awaitImageCentre((ImageView) grid.getChildAt(1).findViewById(R.id.iv_gridview_item)));

        ShadowActivity.IntentForResult open = tap(creations, 1);
        File file = new File(folder, tapped);
        // The gallery opens ShareActivity for result with request code 561 and the file's absolute
        // path.
        assertEquals(561, open.requestCode);
        assertEquals(file.getAbsolutePath(), open.intent.getStringExtra("share_path"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open.intent).setup().get();
        assertEquals((int) colourOf.get(tapped), TestSupport.awaitImageCentre(share.previewImage));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp lets the share button find the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.whatsapp).performClick();
        TestSupport.finishAnimation(share.findViewById(R.id.whatsapp));
        // The shared stream is the FileProvider URI of the file, not a plain file path.
        assertEquals(FileProvider.getUriForFile(share, share.getString(R.string.provider), file),
                shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.delete).performClick();
        // Delete asks first; confirming in the dialog removes the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(file.exists());
        assertTrue(new File(folder, kept).exists());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // The result carries the position of the deleted creation, 1 here.
        assertEquals(1, shadowOf(share).getResultIntent().getIntExtra("file", -1));

        // Passing the result back lets the gallery remove that cell; idling lets the grid lay out
        // again.
        shadowOf(creations).receiveResult(open.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        TestSupport.idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(kept, grid.getAdapter().getItem(0));
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void arrowsShowOnlyTowardsAnotherCreationAndStepThroughThem() throws Exception {
        MyCreationsActivity creations = startWithCreations(3);
        GridView grid = creations.findViewById(R.id.creations_gridview);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, tap(creations, 0).intent).setup().get();
        View left = share.findViewById(R.id.left_bt), right = share.findViewById(R.id.right_bt);
        int[] shown = new int[3];
        // Expected colours in the grid's order, which is the order the arrows step through.
        for (int i = 0; i < 3; i++) shown[i] = colourOf.get((String) grid.getAdapter().getItem(i));

        // At position 0 there is nothing to the left, so only the right arrow shows.
        assertArrows(left, View.INVISIBLE, right, View.VISIBLE);
        assertEquals(shown[0], TestSupport.awaitImageCentre(share.previewImage));
        right.performClick();
        assertArrows(left, View.VISIBLE, right, View.VISIBLE);
        assertEquals(shown[1], TestSupport.awaitImageCentre(share.previewImage));
        right.performClick();
        // At the last of three, only the left arrow shows.
        assertArrows(left, View.VISIBLE, right, View.INVISIBLE);
        assertEquals(shown[2], TestSupport.awaitImageCentre(share.previewImage));
        left.performClick();
        assertArrows(left, View.VISIBLE, right, View.VISIBLE);
        assertEquals(shown[1], TestSupport.awaitImageCentre(share.previewImage));
        left.performClick();
        assertArrows(left, View.INVISIBLE, right, View.VISIBLE);
        assertEquals(shown[0], TestSupport.awaitImageCentre(share.previewImage));
    }

    @Test
    public void afterAnArrowMoreSendsTheShownCreation() throws Exception {
        MyCreationsActivity creations = startWithCreations(2);
        String second = (String) ((GridView) creations.findViewById(R.id.creations_gridview)).getAdapter().getItem(1);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, tap(creations, 0).intent).setup().get();

        // Moves from the tapped first creation to the second one.
        share.findViewById(R.id.right_bt).performClick();
        share.findViewById(R.id.more).performClick();
        TestSupport.finishAnimation(share.findViewById(R.id.more));
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does, so the
        // stream is read from the inner intent.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(share, share.getString(R.string.provider), new File(folder, second)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anEmptyOrUnlistableFolderShowsAToast() throws Exception {
        MyCreationsActivity creations = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        // No files were written, so the gallery shows the toast and an empty grid.
        assertEquals("You don't have any Creations", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) creations.findViewById(R.id.creations_gridview)).getCount());

        // A folder that cannot be listed, here because a file stands in its place.
        assertTrue(folder.delete() && folder.createNewFile());
        // Clears the earlier toast so the next assertion sees only the second activity's toast.
        ShadowToast.reset();
        creations = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        assertEquals("You don't have any Creations", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) creations.findViewById(R.id.creations_gridview)).getCount());
    }

    private MyCreationsActivity startWithCreations(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Names run 1image.jpeg, 2image.jpeg and so on, one per colour.
            String name = (i + 1) + "image.jpeg";
            TestSupport.writePhoto(new File(folder, name), 60, 60, COLOURS[i]);
            colourOf.put(name, COLOURS[i]);
        }
        MyCreationsActivity creations = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        // Lets queued UI work, such as filling the grid, run before the test reads it.
        TestSupport.idle();
        return creations;
    }

    private static ShadowActivity.IntentForResult tap(MyCreationsActivity creations, int position) {
        GridView grid = creations.findViewById(R.id.creations_gridview);
        // The child index is used as the position, which holds while the first cell shown is
        // position 0.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // Returns the intent the tap started for result, which the tests use to build
        // ShareActivity.
        return shadowOf(creations).getNextStartedActivityForResult();
    }

    private static void assertArrows(View left, int leftVisibility, View right, int rightVisibility) {
        assertEquals(leftVisibility, left.getVisibility());
        assertEquals(rightVisibility, right.getVisibility());
    }
}
