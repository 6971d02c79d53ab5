// Stand-in for the image library's saturation filter; moves each channel toward or away from the pixel's luminance.
package com.b.a.a;

public class n {
    private float saturation = 1f;

    /** Saturation: 0 = gray, 1 = unchanged, above 1 = more vivid. */
    public void a(float v) { saturation = v; }

    /** Returns a new array with the saturation applied; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        int[] out = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            double l = 0.3 * r + 0.59 * g + 0.11 * b;
            out[i] = (p & 0xff000000) | (mix(l, r) << 16) | (mix(l, g) << 8) | mix(l, b);
        }
        return out;
    }

    private int mix(double l, int c) {
        return (int) Math.max(0, Math.min(255, Math.round(l + (c - l) * saturation)));
    }
}
