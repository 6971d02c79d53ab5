// Stand-in for the image library's noise filter; adds uniform random noise of up to +/-25 to each colour channel.
package com.b.a.a;

import java.util.Random;

public class o {
    private static final int AMOUNT = 25;
    private final Random random = new Random();

    /** Returns a new array with independent noise in -25..25 added to each colour channel; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        int[] out = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int p = pixels[i];
            out[i] = (p & 0xff000000)
                    | (noisy((p >> 16) & 0xff) << 16)
                    | (noisy((p >> 8) & 0xff) << 8)
                    | noisy(p & 0xff);
        }
        return out;
    }

    private int noisy(int c) {
        int v = c + random.nextInt(2 * AMOUNT + 1) - AMOUNT;
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
