// Stand-in for the image library's bitmap helper; reads a Bitmap's pixels into an int array.
package com.b.a.a.b;

import android.graphics.Bitmap;

public class a {
    /** Returns the bitmap's ARGB pixels, width*height, row-major. */
    public static int[] a(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
