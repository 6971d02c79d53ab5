// Stand-in for the image library's spot-light filter; lightens (or darkens) pixels by their distance from the image centre.
package com.b.a.a;

public class d {
    private boolean inverted = false;
    private boolean keepColours = true;
    private float intensity = 0.5f;
    private float falloff = 1f;

    /** true = darken the centre (each channel scaled by 1 - amount) instead of lightening it. */
    public void a(boolean v) { inverted = v; }

    /** true = light keeps colours (each channel scaled by 1 + amount); false = white light (channels moved toward 255 by amount). */
    public void b(boolean v) { keepColours = v; }

    /** Light intensity, 0..1 (amount at the centre). */
    public void a(float v) { intensity = v; }

    /** Falloff exponent: amount = intensity * (1 - distance / maxDistance) ^ falloff; larger = tighter spot. */
    public void b(float v) { falloff = v; }

    /** Returns a new array with the light applied; alpha kept. */
    public int[] a(int[] pixels, int w, int h) {
        int[] out = new int[w * h];
        double cx = (w - 1) / 2.0, cy = (h - 1) / 2.0;
        double dmax = Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int p = pixels[i];
                double dx = x - cx, dy = y - cy;
                double t = dmax > 0 ? 1 - Math.sqrt(dx * dx + dy * dy) / dmax : 1;
                double amount = intensity * Math.pow(Math.max(0, t), falloff);
                out[i] = (p & 0xff000000)
                        | (light((p >> 16) & 0xff, amount) << 16)
                        | (light((p >> 8) & 0xff, amount) << 8)
                        | light(p & 0xff, amount);
            }
        }
        return out;
    }

    private int light(int c, double amount) {
        double v;
        if (inverted) {
            v = c * (1 - amount);
        } else if (keepColours) {
            v = c * (1 + amount);
        } else {
            v = c + (255 - c) * amount;
        }
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
