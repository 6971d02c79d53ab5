// Stand-in for the image library's blur filter; a 3x3 box blur with clamped edges.
package com.b.a.a;

public class m {
    /** Returns a new array where each colour channel is the mean of the 3x3 neighbourhood (edges clamped); each pixel keeps its own alpha. */
    public int[] a(int[] pixels, int w, int h) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = Math.max(0, Math.min(h - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = Math.max(0, Math.min(w - 1, x + dx));
                        int p = pixels[yy * w + xx];
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                out[y * w + x] = (pixels[y * w + x] & 0xff000000)
                        | (((r + 4) / 9) << 16) | (((g + 4) / 9) << 8) | ((b + 4) / 9);
            }
        }
        return out;
    }
}
