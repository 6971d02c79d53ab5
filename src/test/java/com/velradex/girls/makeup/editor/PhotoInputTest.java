/*
 * Tests how a photo reaches the editor and how it behaves once there, running under Robolectric.
 * The launcher's chooser dialog leads either to a gallery pick or to a camera capture, and storage
 * permission is asked for first. The design screen scales the picked photo to the screen width,
 * moves and scales its image matrix on drag and pinch, and samples large files down when loading
 * them. The tests drive activities with clicks, shadowed activity results and built MotionEvents,
 * then check the started intents, the shown bitmaps and the matrix values. Setup and teardown
 * reset the static ad fields, the file-provider roots and Glide, so state set in one test does not
 * reach the next.
 */
package com.velradex.girls.makeup.editor;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.girls.makeup.editor.exitpage.AdLoader;
import com.velradex.girls.makeup.editor.exitpage.ExitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoInputTest {

    /**
     * Both storage permissions together, granted where a test wants the launcher to go straight to
     * the chosen action; the permission test grants only the read permission at first.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        // The exit page's ad files are placed under the same external storage directory that the
        // tests write photos into.
        File dir = Environment.getExternalStorageDirectory();
        // A loopback address, so any ad fetch stays on the machine.
        ExitActivity.jsonUrl = "http://127.0.0.1:1/ads.json";
        ExitActivity.adsJsonPath = dir + "/.Studio/ads/ads.json";
        ExitActivity.closeImagePrefix = dir + "/.Studio/ads/close_";
        // The flag is static and would otherwise keep its value from an earlier test.
        AdLoader.dataLoaded = false;
        TestSupport.clearFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        // Glide keeps a process-wide instance, which is released so that the next test builds a
        // fresh one.
        com.bumptech.glide.Glide.tearDown();
        TestSupport.clearFileProviderRoots();
    }

    @Test
    public void galleryPickOpensDesignScreenWithPhotoAtScreenWidth() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View gallery = choose(launcher, R.id.gallery);

        // The gallery must be opened for a result with request code 1, and the dialog's root view
        // must no longer be shown once a choice is made.
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1, pick.requestCode);
        assertEquals(false, gallery.getRootView().isShown());

        File photo = TestSupport.writePhoto(
                new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png"), 640, 480, Color.RED);
        // The result hands back a file URI to a 640x480 red PNG, as a gallery would.
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The aspect 480/640 = 0.75, so on a screen 320 px wide the shown bitmap must be 320 by
        // 240.
        assertDesignShows(shadowOf(launcher).getNextStartedActivity(), 480f / 640, Color.RED);
    }

    @Test
    public void cameraCaptureOpensDesignScreenWithPhotoAtScreenWidth() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A fake camera activity with an IMAGE_CAPTURE filter in the DEFAULT category, so the
        // launcher's capture intent has an activity that can handle it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // As at a first start that had no storage grant yet: the app folder is not there.
        new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME).delete();
        choose(launcher, R.id.camera);

        ShadowActivity.IntentForResult capture = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture must ask for request code 8 and pass a content URI from the app's own
        // provider authority as EXTRA_OUTPUT.
        assertEquals(8, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(launcher.getString(R.string.provider), output.getAuthority());

        // Acts as the camera: a 300x600 blue shot is written through the given URI.
        Bitmap shot = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (OutputStream out = launcher.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The shot must land in the app folder's .temp.png, which shows that the launcher made the
        // folder again after it was deleted above.
        assertEquals(true, new File(Environment.getExternalStorageDirectory(),
                AppConstants.FOLDER_NAME + "/.temp.png").length() > 0);

        // No data intent comes back, so the launcher has to read the photo from the output file it
        // chose.
        shadowOf(launcher).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Aspect 600/300 = 2, so the shown height is twice the screen width.
        assertDesignShows(shadowOf(launcher).getNextStartedActivity(), 2f, Color.BLUE);
    }

    @Test
    public void dragAndPinchOnThePhotoMoveAndScaleItsMatrix() throws Exception {
        File photo = TestSupport.writePhoto(
                new File(Environment.getExternalStorageDirectory(), "p.png"), 400, 400, Color.GREEN);
        // visible() lays the views out, so the image view has a real width and a real position in
        // the window.
        Design_Activity design = Robolectric.buildActivity(Design_Activity.class,
                new Intent().putExtra("image_uri", Uri.fromFile(photo).toString())).setup().visible().get();
        TouchImageView image = design.findViewById(R.id.total_imageview);
        int width = image.getWidth();
        int[] at = new int[2];
        image.getLocationInWindow(at);
        View window = design.getWindow().getDecorView();
        // A point 100 px inside the image, in window coordinates, because the events go through
        // the decor view's normal dispatch.
        float x = at[0] + 100, y = at[1] + 100;

        // A one-finger drag of (30, 50) must translate the matrix by exactly that and leave the
        // scale at 1.
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_MOVE, x + 30, y + 50);
        touch(window, MotionEvent.ACTION_UP, x + 30, y + 50);
        assertMatrix(image, 1f, 30f, 50f);

        touch(window, MotionEvent.ACTION_DOWN, x, y);
        // The second finger goes down 100 px to the right; its pointer index 1 is packed into the
        // action bits.
        touch(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 100, y);
        // The fingers spread to 200 px apart about the same midpoint x + 50, which is a ratio of
        // 2.
        touch(window, MotionEvent.ACTION_MOVE, x - 50, y, x + 150, y);
        // Doubled about the midpoint (at + 150, at + 100): the old offset (30, 50) becomes
        // 150 - 2 * (150 - 30) and 100 - 2 * (100 - 50).
        assertMatrix(image, 2f, -90f, 0f);
        // The spread shrinks to 20 px, a fifth of the starting 100, and the matrix must go back to
        // the state before the pinch, scale 1 and offset (30, 50), not down to a fifth.
        touch(window, MotionEvent.ACTION_MOVE, x + 40, y, x + 60, y);
        assertMatrix(image, 1f, 30f, 50f);
        touch(window, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 40, y, x + 60, y);
        touch(window, MotionEvent.ACTION_UP, x + 40, y);
        // Only the matrix changes; the view's own width stays the same.
        assertEquals(width, image.getWidth());
    }

    @Test
    public void loadBitmapSamplesBySmallerSideInThousands() throws Exception {
        // Built without an image extra, because only loadBitmap is called.
        Design_Activity design = Robolectric.buildActivity(Design_Activity.class).setup().get();
        File big = TestSupport.writePhoto(
                new File(Environment.getExternalStorageDirectory(), "big.png"), 4000, 3000, Color.GRAY);
        // The smaller side is 3000, so both sides are divided by 3: 4000 / 3 is 1333 with
        // truncation, and 3000 / 3 is 1000.
        Bitmap sampled = design.loadBitmap(Uri.fromFile(big));
        assertEquals(1333, sampled.getWidth());
        assertEquals(1000, sampled.getHeight());

        File wide = TestSupport.writePhoto(
                new File(Environment.getExternalStorageDirectory(), "wide.png"), 1500, 800, Color.GRAY);
        // The smaller side is 800, below 1000, so the photo loads at full size.
        Bitmap full = design.loadBitmap(Uri.fromFile(wide));
        assertEquals(1500, full.getWidth());
        assertEquals(800, full.getHeight());
    }

    @Test
    public void storageRequestComesFirstAndItsGrantResumesTheChosenAction() {
        // Only the read permission is granted, so the write permission is still missing when the
        // gallery is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        choose(launcher, R.id.gallery);

        // Drains every started activity and checks that none of them is the gallery pick, which
        // must wait for the grant.
        for (Intent started; (started = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, started.getAction());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // The request must use code 0x21 and ask for WRITE_EXTERNAL_STORAGE first.
        assertEquals(0x21, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The shadow grant and the callback both report the permission as granted, and then the
        // pending gallery pick must start with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
    }

    /**
     * Opens the chooser dialog, then clicks one of its buttons. Each click is followed by
     * finishing the clicked view's animation before the outcome is read, and the button is
     * returned so the caller can inspect its dialog.
     */
    private static View choose(LauncherActivity launcher, int pickerButton) {
        launcher.findViewById(R.id.opengallery_btn).performClick();
        TestSupport.finishAnimation(launcher.findViewById(R.id.opengallery_btn));
        View button = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(pickerButton);
        button.performClick();
        TestSupport.finishAnimation(button);
        return button;
    }

    /**
     * Builds the design screen from the intent the launcher actually started, and checks the
     * photo's width against the screen, its height against the aspect and the colour of its centre
     * pixel.
     */
    private static void assertDesignShows(Intent started, float aspect, int color) {
        assertEquals(Design_Activity.class.getName(), started.getComponent().getClassName());
        Design_Activity design = Robolectric.buildActivity(Design_Activity.class, started).setup().get();
        TouchImageView image = design.findViewById(R.id.total_imageview);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int screenWidth = design.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, shown.getWidth());
        // The cast truncates: a width of 320 at aspect 0.75 gives 240.
        assertEquals((int) (screenWidth * aspect), shown.getHeight());
        assertEquals(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Reads the 3x3 matrix into nine values; scale is compared within 0.001 and translation within
     * 0.01 px.
     */
    private static void assertMatrix(TouchImageView image, float scale, float dx, float dy) {
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        assertEquals(scale, v[Matrix.MSCALE_X], 1e-3f);
        assertEquals(scale, v[Matrix.MSCALE_Y], 1e-3f);
        assertEquals(dx, v[Matrix.MTRANS_X], 1e-2f);
        assertEquals(dy, v[Matrix.MTRANS_Y], 1e-2f);
    }

    /**
     * Takes x, y pairs and makes one finger pointer per pair, with ids 0, 1 and so on, so a pair
     * count of two gives a two-finger event.
     */
    private static void touch(View target, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the meta state, buttons, device, edges, source
        // and flags are all 0, and the precision is 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        target.dispatchTouchEvent(event);
        // The event comes from the MotionEvent pool and goes back to it after dispatch.
        event.recycle();
    }
}
