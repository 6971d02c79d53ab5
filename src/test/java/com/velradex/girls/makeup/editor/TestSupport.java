package com.velradex.girls.makeup.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: ending a view's running animation (the app acts in its end
 * listeners), idling the main looper, writing a photo file and reading a loaded image.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the animation started on the view to its end, so its end listener fires. */
    static void finishAnimation(View view) {
        Animation animation = view.getAnimation();
        long now = android.os.SystemClock.uptimeMillis();
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + 60_000, new Transformation());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to a minute) for work off the UI thread, running what it posts, until done holds. */
    static void awaitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Writes an opaque PNG of one colour. */
    static File writePhoto(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Starts the design screen, visible, on an opaque photo of one colour, and waits (bounded)
     * until its 30 effect thumbnails are made.
     */
    static Design_Activity startDesign(int width, int height, int color) throws Exception {
        File photo = writePhoto(new File(Environment.getExternalStorageDirectory(), "photo.png"),
                width, height, color);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Design_Activity.class)
                .putExtra("image_uri", Uri.fromFile(photo).toString());
        Design_Activity design = Robolectric.buildActivity(Design_Activity.class, intent)
                .setup().visible().get();
        awaitUntil(() -> design.effectsAdapter.getItemCount() == 30);
        idle();
        return design;
    }

    /** Waits (bounded) for an image, e.g. from Glide, and returns the colour at its centre. */
    static int awaitImageCentre(ImageView view) throws InterruptedException {
        awaitUntil(() -> view.getDrawable() != null);
        Drawable drawable = view.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** FileProvider keeps the roots of the first test's external storage; each test has its own. */
    static void clearFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
