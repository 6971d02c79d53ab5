/*
 * Tests saving and sharing the finished design under Robolectric. The OK button captures the photo
 * area together with its stickers, writes it as a JPEG into the app folder, starts the share
 * screen and toasts; a failed write toasts an error and starts nothing. A save never overwrites an
 * earlier file. The share screen sends a FileProvider URI to an installed app and toasts when the
 * app is missing. Setup clears the provider roots and the share screen's static bitmap, and
 * teardown releases Glide.
 */
package com.velradex.girls.makeup.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {

    private static final int PHOTO = Color.rgb(30, 60, 200);

    @Before
    public void setUp() {
        TestSupport.clearFileProviderRoots();
        // A static bitmap would otherwise carry over from an earlier test.
        ShareActivity.sharedBitmap = null;
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void okSavesTheCroppedCaptureWithItsStickerAsJpegAndOpensTheShareScreenOnIt() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        // A 400x300 image that is transparent except for an opaque band over rows 50 to 250, that
        // is its middle two thirds.
        Bitmap band = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(band).drawRect(0, 50, 400, 250, fill(PHOTO));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            band.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Design_Activity.class)
                .putExtra("image_uri", Uri.fromFile(photo).toString());
        Design_Activity design = Robolectric.buildActivity(Design_Activity.class, start).setup().get();

        // Adds a sticker by returning the picker's result straight away instead of running the
        // picker screen.
        design.findViewById(R.id.touchup_ivbtn).performClick();
        Intent stickers = shadowOf(design).getNextStartedActivity();
        shadowOf(design).receiveResult(stickers, Activity.RESULT_OK,
                new Intent().putExtra("sticker", R.drawable.sticker_1_1));
        TestSupport.idle();
        StickerView sticker = (StickerView) ((ViewGroup) design.findViewById(R.id.total_relative_layout)).getChildAt(0);
        // The sticker is still in edit mode when OK is tapped, so its handles are showing on
        // screen.
        assertTrue(sticker.isInEdit());
        ImageView photoView = design.findViewById(R.id.total_imageview);
        // The expected save leaves out a sixth of the view's height at the top and at the bottom,
        // the transparent strips; for a view 480 by 360 this gives top 60 and a saved image 480 by
        // 240.
        int width = photoView.getWidth(), top = photoView.getHeight() / 6, height = photoView.getHeight() - 2 * top;

        design.findViewById(R.id.ok_btn).performClick();
        // The save task starts the share screen before it toasts.
        TestSupport.awaitUntil(() -> ShadowToast.getLatestToast() != null);
        Intent share = shadowOf(design).getNextStartedActivity();
        assertEquals("Image has been saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the saved file's path as share_path, and the file must sit
        // directly in the app folder.
        File saved = new File(share.getStringExtra("share_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME),
                saved.getParentFile());

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(width, jpeg.getWidth());
        assertEquals(height, jpeg.getHeight());
        // The expected picture is the photo colour with the sticker drawn through its own matrix.
        // The canvas is shifted up by top so that view coordinates line up with the cropped image,
        // and the black paint is opaque, so the sticker is drawn at full alpha.
        Bitmap expected = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        canvas.drawColor(PHOTO);
        canvas.translate(0, -top);
        canvas.drawBitmap(sticker.getBitmap(), sticker.getStickerMatrix(), fill(Color.BLACK));
        // A tolerance of 40 lets JPEG loss through but not the edit handles' frame.
        assertTrue("differs from photo + sticker without handles", maxDifference(jpeg, expected) < 40);

        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The share screen's preview must show the same centre colour as the saved file.
        assertEquals(jpeg.getPixel(width / 2, height / 2), TestSupport.awaitImageCentre(shareActivity.previewImage));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void onATallPhotoATapOnOkStillSavesWhatIsShownAndOpensTheShareScreen() throws Exception {
        // On a 360 dp mdpi screen, a 1080x1920 photo shown at 360 px wide is 640 px tall. The OK
        // button is then tapped through window dispatch at its centre, to check that it still
        // receives the touch.
        Design_Activity design = TestSupport.startDesign(1080, 1920, PHOTO);
        View ok = design.findViewById(R.id.ok_btn);
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        View screen = design.getWindow().getDecorView();
        float x = at[0] + ok.getWidth() / 2f, y = at[1] + ok.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        TestSupport.awaitUntil(() -> ShadowToast.getLatestToast() != null);
        Intent share = shadowOf(design).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ImageView photoView = design.findViewById(R.id.total_imageview);
        Bitmap jpeg = BitmapFactory.decodeFile(share.getStringExtra("share_path"));
        // Here the JPEG must be the whole view, height included.
        assertEquals(photoView.getWidth(), jpeg.getWidth());
        assertEquals(photoView.getHeight(), jpeg.getHeight());
    }

    @Test
    public void whenTheImageCannotBeWrittenOkSaysSoAndOpensNoShareScreen() throws Exception {
        Design_Activity design = TestSupport.startDesign(40, 40, PHOTO);
        // The folder cannot be made, here because a file stands in its place.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME).createNewFile());

        design.findViewById(R.id.ok_btn).performClick();
        TestSupport.awaitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // After a failed write, no share screen may be started.
        assertEquals(null, shadowOf(design).getNextStartedActivity());
    }

    @Test
    public void aSaveNeverReplacesAnEarlierCreation() throws Exception {
        // Built without a photo, because only saveBitmap is called.
        Design_Activity design = Robolectric.buildActivity(Design_Activity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
        assertTrue(folder.mkdirs());
        // Takes the names 0image.jpeg to 999image.jpeg with empty files.
        for (int i = 0; i < 1000; i++) {
            assertTrue(new File(folder, i + "image.jpeg").createNewFile());
        }
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(PHOTO);

        File saved = new File(design.saveBitmap(image));
        // The save must add a 1001st file and leave every earlier file empty.
        assertEquals(1001, folder.list().length);
        assertTrue(saved.length() > 0);
        for (int i = 0; i < 1000; i++) {
            assertEquals(0, new File(folder, i + "image.jpeg").length());
        }
    }

    @Test
    public void shareButtonSendsTheFileUriToAnInstalledAppAndToastsForAMissingOne() throws Exception {
        File image = TestSupport.writePhoto(new File(new File(Environment.getExternalStorageDirectory(),
                AppConstants.FOLDER_NAME), "7image.jpeg"), 40, 40, PHOTO);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installs a package under WhatsApp's name and none for Facebook, so one button sends and
        // the other toasts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                        .putExtra("share_path", image.getAbsolutePath())).setup().get();

        activity.findViewById(R.id.whatsapp).performClick();
        TestSupport.finishAnimation(activity.findViewById(R.id.whatsapp));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // EXTRA_STREAM must be the provider's content URI for this same file, not a file URI.
        assertEquals(FileProvider.getUriForFile(activity, activity.getString(R.string.provider), image),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.facebook).performClick();
        TestSupport.finishAnimation(activity.findViewById(R.id.facebook));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
    }

    private static Paint fill(int color) {
        // The filter flag smooths bitmaps drawn through a scaling matrix.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(color);
        return paint;
    }

    /** Largest difference of 4x4 block means over all channels, which JPEG keeps small but a frame line does not. */
    private static int maxDifference(Bitmap a, Bitmap b) {
        int max = 0;
        // Only whole 4x4 blocks are checked; a last strip narrower than 4 px is skipped. Bitmap b
        // must be at least as large as a.
        for (int by = 0; by + 4 <= a.getHeight(); by += 4) {
            for (int bx = 0; bx + 4 <= a.getWidth(); bx += 4) {
                int[] sum = new int[3];
                for (int y = by; y < by + 4; y++) {
                    for (int x = bx; x < bx + 4; x++) {
                        int p = a.getPixel(x, y), q = b.getPixel(x, y);
                        sum[0] += Color.red(p) - Color.red(q);
                        sum[1] += Color.green(p) - Color.green(q);
                        sum[2] += Color.blue(p) - Color.blue(q);
                    }
                }
                // The 16 signed differences in a block are summed before taking the absolute
                // value, so noise cancels out. If every red value in a block is 50 higher, the sum
                // is 800 and 800 / 16 = 50, which is over the limit of 40.
                for (int c : sum) max = Math.max(max, Math.abs(c) / 16);
            }
        }
        return max;
    }
}
