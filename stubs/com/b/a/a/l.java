// Stand-in for the image library's pencil-sketch filter; gray, blurred inverse, colour-dodge blend.
package com.b.a.a;

public class l {
    private static final int RADIUS = 3;

    /** Returns a new array with the sketch look: colour-dodge of the gray image with its blurred inverse; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        int n = w * h;
        int[] gray = new int[n];
        int[] inv = new int[n];
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            int l = (int) Math.round(0.3 * ((p >> 16) & 0xff) + 0.59 * ((p >> 8) & 0xff) + 0.11 * (p & 0xff));
            gray[i] = Math.min(255, l);
            inv[i] = 255 - gray[i];
        }
        int[] blurred = boxBlur(inv, w, h);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            int b = blurred[i];
            int v = b >= 255 ? 255 : Math.min(255, gray[i] * 255 / (255 - b));
            out[i] = (pixels[i] & 0xff000000) | (v << 16) | (v << 8) | v;
        }
        return out;
    }

    /** Separable box blur of one channel with RADIUS, edges clamped. */
    private static int[] boxBlur(int[] src, int w, int h) {
        int size = 2 * RADIUS + 1;
        int[] tmp = new int[w * h];
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    sum += src[y * w + Math.max(0, Math.min(w - 1, x + k))];
                }
                tmp[y * w + x] = (sum + size / 2) / size;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    sum += tmp[Math.max(0, Math.min(h - 1, y + k)) * w + x];
                }
                out[y * w + x] = (sum + size / 2) / size;
            }
        }
        return out;
    }
}
