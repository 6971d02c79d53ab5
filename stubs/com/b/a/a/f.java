// Stand-in for the image library's exposure filter; multiplies each channel by 2^stops.
package com.b.a.a;

public class f {
    private float stops = 0f;

    /** Exposure in stops: each channel is multiplied by 2^stops (0 = unchanged, 1 = twice as bright, -1 = half). */
    public void c(float v) { stops = v; }

    /** Returns a new array with the exposure applied; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        return j.scaled(pixels, w, h, Math.pow(2, stops));
    }
}
