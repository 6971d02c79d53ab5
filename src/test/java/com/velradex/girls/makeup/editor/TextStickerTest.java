package com.velradex.girls.makeup.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {

    @Before
    public void resetStatics() {
        ColorFragment.multiColorMode = false;
        MyTextActivity.resultBitmap = null;
    }

    @Test
    public void typedWordInSizeColourAndFontBecomesAStickerOfTheCroppedPreview() throws Exception {
        Design_Activity design = TestSupport.startDesign(32, 32, Color.WHITE);
        design.findViewById(R.id.text_ivbtn3).performClick();
        Intent open = shadowOf(design).getNextStartedActivity();
        assertEquals(MyTextActivity.class.getName(), open.getComponent().getClassName());
        MyTextActivity text = Robolectric.buildActivity(MyTextActivity.class, open).setup().visible().get();
        TestSupport.idle();
        assertEquals("Your Text", MyTextActivity.previewText.getText().toString());
        assertEquals(1, MyTextActivity.previewText.getLineCount());

        ((EditText) text.findViewById(R.id.text_enter)).setText("Hi");
        assertEquals(" Hi ", MyTextActivity.previewText.getText().toString());
        ((DiscreteSeekBar) text.findViewById(R.id.text_size)).setProgress(100);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 75,
                text.getResources().getDisplayMetrics()), MyTextActivity.previewText.getTextSize(), 0.01f);
        ((SeekBar) text.findViewById(R.id.text_color_seekbar)).setProgress(768);
        assertEquals(Color.GREEN, MyTextActivity.previewText.getCurrentTextColor());

        ((TabLayout) text.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestSupport.idle();
        assertEquals(1, ((ViewPager) text.findViewById(R.id.pager)).getCurrentItem());
        ListView fonts = text.findViewById(R.id.listview);
        assertEquals(20, fonts.getAdapter().getCount());
        Typeface before = MyTextActivity.previewText.getTypeface();
        fonts.getChildAt(2).findViewById(R.id.touch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((RadioButton) fonts.getChildAt(2).findViewById(R.id.radiobutton)).isChecked());
        assertFalse(((RadioButton) fonts.getChildAt(0).findViewById(R.id.radiobutton)).isChecked());
        assertNotSame(before, MyTextActivity.previewText.getTypeface());

        text.findViewById(R.id.done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Bitmap result = MyTextActivity.resultBitmap;
        assertTrue(result.getWidth() < MyTextActivity.previewText.getWidth());
        assertTrue(result.getHeight() < MyTextActivity.previewText.getHeight());
        assertTrue(touchesAllEdges(result));
        assertTrue(contains(result, Color.GREEN));
        assertFalse(contains(result, Color.BLACK));

        shadowOf(design).receiveResult(open, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        RelativeLayout stickers = design.findViewById(R.id.total_relative_layout);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        StickerView sticker = (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
        assertSame(result, sticker.getBitmap());
    }

    @Test
    public void doneOnErasedTextToastsAndStaysWithoutASticker() {
        MyTextActivity text = Robolectric.buildActivity(MyTextActivity.class).setup().get();
        EditText input = text.findViewById(R.id.text_enter);
        input.setText("x");
        input.setText("");

        text.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        assertNull(MyTextActivity.resultBitmap);
    }

    @Test
    public void cropToContentKeepsTheBoundsOfVisiblePixelsAndIsNullWhenAllTransparent() {
        MyTextActivity text = Robolectric.buildActivity(MyTextActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888);
        assertNull(text.cropToContent(source));

        source.setPixel(3, 2, Color.argb(1, 0, 0, 0));
        source.setPixel(10, 7, Color.RED);
        Bitmap cropped = text.cropToContent(source);
        assertEquals(8, cropped.getWidth());
        assertEquals(6, cropped.getHeight());
        assertEquals(1, Color.alpha(cropped.getPixel(0, 0)));
        assertEquals(Color.RED, cropped.getPixel(7, 5));
    }

    @Test
    public void colorPickerReportsTheBlendOfTheTwoNearestStopsAtItsPosition() {
        ColorPickerSeekBar picker = new ColorPickerSeekBar(RuntimeEnvironment.getApplication());
        final int[] reported = {0};
        picker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                reported[0] = color;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        picker.setProgress(384);
        assertEquals(Color.rgb(255, 128, 0), reported[0]);
        assertEquals(Color.BLACK, picker.getColor(0));
        assertEquals(Color.RED, picker.getColor(256));
        assertEquals(Color.rgb(255, 64, 255), picker.getColor(1600));
        assertEquals(Color.WHITE, picker.getColor(1792));
    }

    private static boolean touchesAllEdges(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        boolean top = false, bottom = false, left = false, right = false;
        for (int x = 0; x < w; x++) {
            top |= Color.alpha(b.getPixel(x, 0)) > 0;
            bottom |= Color.alpha(b.getPixel(x, h - 1)) > 0;
        }
        for (int y = 0; y < h; y++) {
            left |= Color.alpha(b.getPixel(0, y)) > 0;
            right |= Color.alpha(b.getPixel(w - 1, y)) > 0;
        }
        return top && bottom && left && right;
    }

    private static boolean contains(Bitmap b, int color) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
