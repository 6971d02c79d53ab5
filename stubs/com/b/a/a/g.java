// Stand-in for the image library's gray filter; replaces each pixel by its luminance (0.3 R + 0.59 G + 0.11 B).
package com.b.a.a;

public class g {
    /** Returns a new array of gray pixels; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        int[] out = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int p = pixels[i];
            int l = (int) Math.round(0.3 * ((p >> 16) & 0xff) + 0.59 * ((p >> 8) & 0xff) + 0.11 * (p & 0xff));
            if (l > 255) l = 255;
            out[i] = (p & 0xff000000) | (l << 16) | (l << 8) | l;
        }
        return out;
    }
}
