package com.velradex.girls.makeup.editor;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: ending a view's running animation (the app acts in its end
 * listeners), idling the main looper, and writing a photo file.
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
}
