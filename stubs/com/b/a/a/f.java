// Stand-in for the image library's exposure filter; multiplies each channel by 2^stops.
package com.b.a.a;

public class f {
    private float stops = 0f;

    /** Exposure in stops: each channel is multiplied by 2^stops (0 = unchanged, 1 = twice as bright, -1 = half). */
    public void c(float v) { stops = v; }

    /** Returns a new array with the exposure applied; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        double factor = Math.pow(2, stops);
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
