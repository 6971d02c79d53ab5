/*
 * Turns an effect number and a source bitmap into a filtered bitmap through one static method that
 * switches on the number. Most cases make a mutable copy of the source and then do one of four
 * things: redraw the copy onto itself through a Paint carrying a ColorMatrixColorFilter, lay a
 * translucent vertical gradient over it, rewrite it pixel by pixel, or pass its whole pixel array
 * through objects of the com.b.a.a classes. Every case catches its own exceptions, prints them and
 * leaves the switch. A shared tail then falls back to the source when no bitmap was assigned,
 * requests garbage collection and returns.
 */
package com.velradex.girls.makeup.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.b.a.a.b_2;
import com.b.a.a.d;
import com.b.a.a.f;
import com.b.a.a.g;
import com.b.a.a.j;
import com.b.a.a.l;
import com.b.a.a.m;
import com.b.a.a.n;
import com.b.a.a.o;
import com.b.a.a.b.a;

/**
 * Has only static members, so callers use applyEffect directly without creating an instance.
 */
public class EffectFactory {
    /**
     * These fields hold loop counters and channel values for the whole class, and every per-pixel
     * loop in applyEffect overwrites them. Each loop resets them before reading, so no value
     * carries over from one call to the next.
     */
    private static int alpha = 0;
    private static int column = 0;
    private static int blue = 0;
    private static int green = 0;
    private static int row = 0;
    private static int pixel = 0;
    private static int red = 0;

    /**
     * Applies the effect with the given number to a copy of the source bitmap.
     * Returns the source itself if the effect is unknown or could not be applied.
     */
    public static Bitmap applyEffect(int effectNumber, Bitmap source) {
        // Stays null unless a case assigns it, so the check after the switch can tell whether any
        // bitmap was produced.
        Bitmap dest = null;
        // Every number from 1 to 30 has a case, though not in numeric order. Each case ends in
        // break or return, so none falls into the next. Numbers of 0 or less, or 31 and above,
        // skip the switch entirely.
        switch (effectNumber) {
            case 1:
                try {
                    // Effect 1 applies no filter. The result is a mutable ARGB_8888 copy, which is
                    // still a different object from the one the caller passed in.
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 2:
                try {
                    // Color.parseColor throws IllegalArgumentException on a malformed string, and
                    // the catch below turns that into a fall-back to source.
                    int[] colors = {Color.parseColor("#FFD900"), Color.parseColor("#FF5300"), Color.parseColor("#FF0D00"), Color.parseColor("#AD009F"), Color.parseColor("#1924B1")};
                    // Stop offsets are fractions of the bitmap height. The first stop sits at 0.2
                    // and the tile mode is CLAMP, so the top fifth is covered by the first color
                    // alone. For a 500-pixel-high bitmap, row 150 lies halfway between the first
                    // and second colors.
                    float[] positions = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
                    Bitmap overlay = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(overlay);
                    // x0 and x1 are both 0, so the gradient runs straight down from row 0 to the
                    // canvas height and every pixel in one row gets the same color.
                    LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    // The paint alpha scales the shader output, so the gradient covers the copy at
                    // 110/255, about 43 percent, and the picture stays visible beneath it.
                    paint.setAlpha(110);
                    paint.setShader(gradient);
                    canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), paint);
                    // the gradient result is returned directly, without the final collection
                    return overlay;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 5:
                try {
                    // RGB_565 has no alpha channel, so this copy is fully opaque whatever
                    // transparency the source had.
                    dest = source.copy(Bitmap.Config.RGB_565, true);
                    Canvas canvas = new Canvas(dest);
                    ColorMatrix cm = new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.3f, 0.0f, 0.0f, 0.0f, 50.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.2f, 0.4f, 0.4f, 0.0f, -30.0f});
                    // A saturation of 0 makes the filter map each pixel to gray, with equal red,
                    // green and blue.
                    cm.setSaturation(0.0f);
                    ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(grayFilter);
                    // Drawing the bitmap onto a canvas that wraps that same bitmap runs each pixel
                    // through the filter. The result is then blended source-over onto the pixel
                    // already there.
                    canvas.drawBitmap(dest, 0.0f, 0.0f, paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 6:
                try {
                    dest = source.copy(Bitmap.Config.RGB_565, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // ColorMatrix reads its array as four rows of five. Each row gives R', G', B'
                    // or A' as a weighted sum of R, G, B and A plus an offset, clamped to 0..255.
                    // Every row here is 1,0,0,0,0, so all four channels, alpha included, take the
                    // red value: a pixel (200, 90, 40) becomes gray 200 at alpha 200.
                    ColorMatrix cm = new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    // Where the filtered alpha is below 255, source-over mixes the result with the
                    // unfiltered pixel underneath. Pixels with little red therefore keep more of
                    // their original color.
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 7:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // Rows give R' = R + B + 1, G' = B' = R + G + B + A + 1 and A' = R + B + 1,
                    // each clamped. An opaque (100, 50, 20) becomes green and blue 255, with red
                    // and alpha 121.
                    ColorMatrix cm = new ColorMatrix(new float[]{1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 8:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // All four rows are 1,0,1,0,0, so every channel, alpha included, becomes R + B
                    // capped at 255. For example, (100, 50, 20) gives 120 in each channel.
                    ColorMatrix cm = new ColorMatrix(new float[]{1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 9:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // Every row reads only the blue input, so each channel, alpha included,
                    // becomes B. A pixel with blue 60 turns gray 60 at alpha 60 before it is
                    // blended over the copy.
                    ColorMatrix cm = new ColorMatrix(new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 10:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    ColorMatrix cm = new ColorMatrix(new float[]{137.0f, 246.0f, 247.0f, 191.0f, 240.0f, 246.0f, 247.0f, 191.0f, 240.0f, 137.0f, 247.0f, 191.0f, 240.0f, 137.0f, 246.0f, 191.0f, 240.0f, 137.0f, 246.0f, 247.0f});
                    // A saturation of 0.2 keeps a fifth of each pixel's difference from its gray
                    // value, which gives a strongly muted copy.
                    cm.setSaturation(0.2f);
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 17:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // Rows give R' = 250R + 250, which clamps to 255 for any input. They also give
                    // G' = B' = 0.5B + 0.5A and A' = 255R + 255, which is 255. An opaque pixel
                    // with blue 100 ends as about (255, 177, 177), fully opaque.
                    ColorMatrix cm = new ColorMatrix(new float[]{250.0f, 0.0f, 0.0f, 0.0f, 250.0f, 0.0f, 0.0f, 0.5f, 0.5f, 0.0f, 0.0f, 0.0f, 0.5f, 0.5f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 255.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 19:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // Red becomes 255B + 255A + 255, which clamps to 255. Green, blue and alpha
                    // all copy the input red, so a pixel with red 80 becomes (255, 80, 80) at
                    // alpha 80, blended over the copy.
                    ColorMatrix cm = new ColorMatrix(new float[]{0.0f, 0.0f, 255.0f, 255.0f, 255.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 21:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    b_2 rgbFilter = new b_2();
                    // The six setters are all called before the pixel loop. This case differs from
                    // effect 20 only in that e gets 127 and d gets 0.
                    rgbFilter.d(0);
                    rgbFilter.e(127);
                    rgbFilter.f(0);
                    rgbFilter.a(0);
                    rgbFilter.c(0);
                    rgbFilter.b(0);
                    // Rows run outer and columns inner. Each output pixel is whatever rgbFilter.a
                    // returns for that coordinate and the matching source pixel. Writes go only to
                    // dest, so no later read sees a value the loop has already produced.
                    for (row = 0; row < source.getHeight(); row++) {
                        for (column = 0; column < source.getWidth(); column++) {
                            dest.setPixel(column, row, rgbFilter.a(column, row, source.getPixel(column, row)));
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 23:
                try {
                    // A blank bitmap of the source's size and config. The loop below writes every
                    // pixel, so none of the blank content survives.
                    dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                    // Columns run outer and rows inner here, the reverse of effects 20 and 21.
                    // Each output depends only on its own source pixel, so the order does not
                    // change the result.
                    for (column = 0; column < source.getWidth(); column++) {
                        for (row = 0; row < source.getHeight(); row++) {
                            pixel = source.getPixel(column, row);
                            alpha = Color.alpha(pixel);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            // Luminance weights are 0.3, 0.59 and 0.11, and the cast truncates. A
                            // pixel (200, 100, 50) gives 60 + 59 + 5.5 = 124.5, so gray is 124.
                            // The weights sum to 1, so gray never exceeds 255.
                            int gray = (int) (red * 0.3d + green * 0.59d + blue * 0.11d);
                            red = gray;
                            green = gray;
                            blue = gray;
                            // Red and blue are raised by 110 and capped at 255, while green stays
                            // at gray. Gray 124 becomes (234, 124, 234), and any gray above 145
                            // reaches 255 in red and blue.
                            red += 110;
                            if (red > 255) {
                                red = 255;
                            }
                            // Adding 0 cannot push green past 255, because gray is at most 255.
                            green += 0;
                            if (green > 255) {
                                green = 255;
                            }
                            blue += 110;
                            if (blue > 255) {
                                blue = 255;
                            }
                            // Alpha is carried over unchanged from the source pixel.
                            dest.setPixel(column, row, Color.argb(alpha, red, green, blue));
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 24:
                try {
                    dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                    for (column = 0; column < source.getWidth(); column++) {
                        for (row = 0; row < source.getHeight(); row++) {
                            pixel = source.getPixel(column, row);
                            alpha = Color.alpha(pixel);
                            red = Color.red(pixel);
                            green = Color.green(pixel);
                            blue = Color.blue(pixel);
                            int gray = (int) (red * 0.3d + green * 0.59d + blue * 0.11d);
                            red = gray;
                            green = gray;
                            blue = gray;
                            red += 0;
                            if (red > 255) {
                                red = 255;
                            }
                            // Only green is lifted, by 50 with a cap at 255. Gray 124 becomes
                            // (124, 174, 124), and any gray above 205 gives green 255.
                            green += 50;
                            if (green > 255) {
                                green = 255;
                            }
                            blue += 0;
                            if (blue > 255) {
                                blue = 255;
                            }
                            dest.setPixel(column, row, Color.argb(alpha, red, green, blue));
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 25:
                try {
                    int w = source.getWidth();
                    int h = source.getHeight();
                    Bitmap bmpMonochrome = source.copy(Bitmap.Config.ARGB_8888, true);
                    g grayFilter = new g();
                    int[] pixels = new int[(w * h)];
                    // getPixels with stride w fills the array row by row, with pixel (x, y) at
                    // index y * w + x. The array has exactly w * h entries, so the whole bitmap
                    // fits; a 1000 by 800 image needs 800000 ints.
                    source.getPixels(pixels, 0, w, 0, 0, w, h);
                    // First stage: the array returned by grayFilter.a becomes bmpMonochrome's
                    // pixels, in the same row-major layout.
                    bmpMonochrome.setPixels(grayFilter.a(pixels, w, h), 0, w, 0, 0, w, h);
                    // dest starts as a copy of the first-stage result, and the second stage below
                    // then replaces all of its pixels.
                    dest = bmpMonochrome.copy(Bitmap.Config.ARGB_8888, true);
                    d light = new d();
                    // The four setters run before light.a is called. The second stage reads its
                    // input back from bmpMonochrome, so it has to come after the setPixels above.
                    light.a(false);
                    light.b(true);
                    light.a(0.5f);
                    light.b(4.5f);
                    int[] grayPixels = new int[(w * h)];
                    bmpMonochrome.getPixels(grayPixels, 0, w, 0, 0, w, h);
                    dest.setPixels(light.a(grayPixels, w, h), 0, w, 0, 0, w, h);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 26:
                try {
                    // The copy and the filter step sit in separate try blocks. If the copy fails,
                    // dest stays null and source is returned. If the filter step fails, dest keeps
                    // the unfiltered copy and that copy is returned.
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    f expoFilter = new f();
                    expoFilter.c(0.2f);
                    int[] pixels = new int[(source.getWidth() * source.getHeight())];
                    // Pixels are read from source, not from dest, and the result returned by
                    // expoFilter.a overwrites the whole of dest.
                    source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    dest.setPixels(expoFilter.a(pixels, source.getWidth(), source.getHeight()), 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 27:
                try {
                    // Uses the same two-step pattern as effect 26, so a failure in the filter step
                    // still returns the unfiltered copy.
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    n saturationFilter = new n();
                    saturationFilter.a(0.2f);
                    int[] pixels = new int[(source.getWidth() * source.getHeight())];
                    source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    dest.setPixels(saturationFilter.a(pixels, source.getWidth(), source.getHeight()), 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 28:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    // No setter is called on noiseFilter, so a() runs with whatever state the
                    // constructor leaves.
                    o noiseFilter = new o();
                    int[] pixels = new int[(source.getWidth() * source.getHeight())];
                    source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    dest.setPixels(noiseFilter.a(pixels, source.getWidth(), source.getHeight()), 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 29:
                try {
                    // The copy is again kept apart from the filter step, as in effect 26.
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    j brightnessFilter = new j();
                    brightnessFilter.a(200.0f);
                    int[] pixels = new int[(source.getWidth() * source.getHeight())];
                    source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    dest.setPixels(brightnessFilter.a(pixels, source.getWidth(), source.getHeight()), 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 30:
                try {
                    // The copy is again kept apart from the filter step, as in effect 26.
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                try {
                    l sketchFilter = new l();
                    int[] pixels = new int[(source.getWidth() * source.getHeight())];
                    source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    dest.setPixels(sketchFilter.a(pixels, source.getWidth(), source.getHeight()), 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 22:
                try {
                    m blurFilter = new m();
                    // The int array from a.a is treated as ARGB pixels of the source's width and
                    // height when the bitmap is built below.
                    int[] rgb = a.a(source);
                    // Three passes run, each taking the previous output as input, so one pass's
                    // effect is applied three times at the same width and height.
                    for (int i = 0; i < 3; i++) {
                        rgb = blurFilter.a(rgb, source.getWidth(), source.getHeight());
                    }
                    // createBitmap with an int array returns an immutable bitmap. It throws if the
                    // array holds fewer than width * height colors, which the catch then turns
                    // into a fall-back to source.
                    dest = Bitmap.createBitmap(rgb, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 20:
                try {
                    // Runs the same per-pixel pass as effect 21, except that d gets 127 and e gets
                    // 0. Here dest is a blank bitmap in the source's config rather than an
                    // ARGB_8888 copy.
                    dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                    b_2 rgbFilter = new b_2();
                    rgbFilter.d(127);
                    rgbFilter.e(0);
                    rgbFilter.f(0);
                    rgbFilter.a(0);
                    rgbFilter.c(0);
                    rgbFilter.b(0);
                    for (row = 0; row < source.getHeight(); row++) {
                        for (column = 0; column < source.getWidth(); column++) {
                            dest.setPixel(column, row, rgbFilter.a(column, row, source.getPixel(column, row)));
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 3:
                try {
                    dest = source.copy(Bitmap.Config.RGB_565, true);
                    Canvas canvas = new Canvas(dest);
                    // Rows give R' = 255, G' = 0, B' = 0.2R + 50 and A' = 0.2(R + G + B) - 20. The
                    // pixel (100, 100, 100) maps to blue 70 at alpha 40, so source-over keeps most
                    // of the original under the tint.
                    ColorMatrix cm = new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.2f, 0.0f, 0.0f, 0.0f, 50.0f, 0.2f, 0.2f, 0.2f, 0.0f, -20.0f});
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(colorFilter);
                    canvas.drawBitmap(dest, 0.0f, 0.0f, paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 4:
                try {
                    dest = source.copy(Bitmap.Config.RGB_565, true);
                    Canvas canvas = new Canvas(dest);
                    // Red is A - 32640, which clamps to 0 for any alpha. Green is 255G + A -
                    // 32640, so for an opaque pixel green 128 gives 32640 + 255 - 32640 = 255 and
                    // green 127 gives 0. Blue follows the same rule and alpha is kept.
                    ColorMatrix cm = new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 1.0f, -32640.0f, 0.0f, 255.0f, 0.0f, 1.0f, -32640.0f, 0.0f, 0.0f, 255.0f, 1.0f, -32640.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(colorFilter);
                    canvas.drawBitmap(dest, 0.0f, 0.0f, paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 11:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    // This is the same thresholding as effect 4, with red included. For an opaque
                    // pixel, each of R, G and B becomes 255 at 128 or more and 0 at 127 or less,
                    // which leaves eight possible colors.
                    ColorMatrix cm = new ColorMatrix(new float[]{255.0f, 0.0f, 0.0f, 1.0f, -32640.0f, 0.0f, 255.0f, 0.0f, 1.0f, -32640.0f, 0.0f, 0.0f, 255.0f, 1.0f, -32640.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(colorFilter);
                    canvas.drawBitmap(dest, 0.0f, 0.0f, paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 12:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    // The four rows give R' = A - R, G' = A - G, B' = A - B and A' = A. An opaque
                    // (30, 100, 255) inverts to (225, 155, 0).
                    ColorMatrix cm = new ColorMatrix(new float[]{-1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f});
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(colorFilter);
                    canvas.drawBitmap(dest, 0.0f, 0.0f, paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 13:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    // The rows leave red, green and alpha as they are and give B' = B + 0.5R,
                    // clamped. For example, (100, 80, 50) becomes (100, 80, 100).
                    ColorMatrix cm = new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f});
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(colorFilter);
                    canvas.drawBitmap(dest, 0.0f, 0.0f, paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 14:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    // Red, green and alpha are halved, and blue becomes 0.5R + 0.5B. An opaque
                    // (200, 100, 50) filters to (100, 50, 125) at alpha about 127, which
                    // source-over then mixes roughly evenly with the original pixel.
                    ColorMatrix cm = new ColorMatrix(new float[]{0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.5f});
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(colorFilter);
                    canvas.drawBitmap(dest, 0.0f, 0.0f, paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 15:
                try {
                    // Builds the same vertical overlay as effect 2, at the same alpha and stops,
                    // with a different set of five colors.
                    int[] colors = {Color.parseColor("#00ccff"), Color.parseColor("#FF88E624"), Color.parseColor("#ff8fbc8f"), Color.parseColor("#FF4081"), Color.parseColor("#FF59ED57")};
                    float[] positions = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
                    Bitmap overlay = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(overlay);
                    LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(110);
                    paint.setShader(gradient);
                    canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), paint);
                    // Like effect 2, this exits before the null check that follows the switch.
                    return overlay;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 16:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // Large coefficients push several channels to the clamp. For opaque black, red
                    // is about 0.156 * 255 ≈ 40 and green about 0.245 * 255 ≈ 63. Blue and alpha
                    // reach 255, because the alpha input alone is weighted 38 and 43 in those
                    // rows.
                    ColorMatrix cm = new ColorMatrix(new float[]{19.0f, 68.0f, 58.0f, 0.156f, 0.198f, 0.235f, 0.234f, 0.225f, 0.245f, 0.229f, 69.0f, 0.238f, 74.0f, 38.0f, 0.254f, 63.0f, 0.154f, 7.0f, 43.0f, 13.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 18:
                try {
                    dest = source.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(dest);
                    Paint paint = new Paint();
                    // Red, green and alpha pass through, and blue is replaced by half the green.
                    // For example, (120, 200, 90) becomes (120, 200, 100).
                    ColorMatrix cm = new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(dest, new Matrix(), paint);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
        }
        // dest is still null only when no case matched or a case failed before assigning it. A
        // failure after dest was assigned returns that bitmap as it stands.
        if (dest == null) {
            dest = source;
        }
        // System.gc only requests a collection, and the runtime is free to ignore it.
        System.gc();
        return dest;
    }
}
