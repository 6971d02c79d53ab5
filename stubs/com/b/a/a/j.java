// Stand-in for the image library's brightness filter; scales each channel by a percentage.
package com.b.a.a;

public class j {
    private float percent = 100f;

    /** Brightness in percent: each channel is multiplied by percent / 100 (100 = unchanged, 200 = twice as bright). */
    public void a(float v) { percent = v; }

    /** Returns a new array with the brightness applied; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        return scaled(pixels, w, h, percent / 100.0);
    }

    /** Returns a new array with each colour channel multiplied by the factor and clamped; alpha kept. */
    static int[] scaled(int[] pixels, int w, int h, double factor) {
        int[] out = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int p = pixels[i];
            out[i] = (p & 0xff000000)
                    | (scale((p >> 16) & 0xff, factor) << 16)
                    | (scale((p >> 8) & 0xff, factor) << 8)
                    | scale(p & 0xff, factor);
        }
        return out;
    }

    private static int scale(int c, double factor) {
        return (int) Math.max(0, Math.min(255, Math.round(c * factor)));
    }
}
