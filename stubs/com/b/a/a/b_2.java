// Stand-in for the image library's per-pixel RGB adjust filter; mixes each channel toward another, then adds offsets.
package com.b.a.a;

public class b_2 {
    private int redOffset, greenOffset, blueOffset;
    private int redMix, greenMix, blueMix;

    /** Offset added to red (after mixing). */
    public void a(int v) { redOffset = v; }

    /** Offset added to green (after mixing). */
    public void b(int v) { greenOffset = v; }

    /** Offset added to blue (after mixing). */
    public void c(int v) { blueOffset = v; }

    /** How far red is mixed toward green: 0 = not at all, 255 = red becomes green. */
    public void d(int v) { redMix = v; }

    /** How far green is mixed toward blue: 0 = not at all, 255 = green becomes blue. */
    public void e(int v) { greenMix = v; }

    /** How far blue is mixed toward red: 0 = not at all, 255 = blue becomes red. */
    public void f(int v) { blueMix = v; }

    /** Returns the adjusted pixel (alpha kept); x and y are not used. With all settings 0 the pixel is unchanged. */
    public int a(int x, int y, int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int nr = r + (g - r) * redMix / 255 + redOffset;
        int ng = g + (b - g) * greenMix / 255 + greenOffset;
        int nb = b + (r - b) * blueMix / 255 + blueOffset;
        return (rgb & 0xff000000) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
