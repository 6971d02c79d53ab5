/*
 * Builds the color tab, where two color seekbars, a shadow-offset slider, a text-size slider and a
 * multi-color button edit the shared preview text in MyTextActivity. Text color and shadow color
 * are written straight onto MyTextActivity.previewText. Text color, shadow and text size are also
 * reported to the host through ColorChangeListener, which onAttach casts the host to. The static
 * multiColorMode flag links the multi-color button to the text color picker, which restores plain
 * text before it applies a single color.
 */
package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class ColorFragment extends android.support.v4.app.Fragment {

    /**
     * Static, so it is shared by every instance. It is set when per-letter random colors are
     * applied, so the next single-color pick first restores MyTextActivity.previewString and drops
     * the spans.
     */
    public static boolean multiColorMode = false;
    private int shadowOffset = 0;
    /**
     * Stays 0 until the shadow color picker first moves, so offset changes made before that report
     * color 0 to the listener.
     */
    private int shadowColor;
    private int textSize;
    private ColorChangeListener colorListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ColorChangeListener.
        colorListener = (ColorChangeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.color_tab, container, false);
        ColorPickerSeekBar textColorPicker = (ColorPickerSeekBar) view.findViewById(R.id.text_color_seekbar);
        ColorPickerSeekBar shadowColorPicker = (ColorPickerSeekBar) view.findViewById(R.id.shadow_color_seekbar);
        DiscreteSeekBar shadowOffsetSeekbar = (DiscreteSeekBar) view.findViewById(R.id.shadow_Seekbar);

        textColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (multiColorMode) {
                    // Resetting the text removes the per-character ForegroundColorSpans, which
                    // would otherwise override setTextColor.
                    MyTextActivity.previewText.setText(MyTextActivity.previewString);
                    multiColorMode = false;
                }
                MyTextActivity.previewText.setTextColor(color);
                MyTextActivity.previewText.invalidate();
                colorListener.onTextColorChanged(color);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowColorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {

                shadowColor = color;
                // Applied directly here with the current offset and a fixed 1.5 blur radius,
                // whereas offset changes go only to the listener.
                MyTextActivity.previewText.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowOffsetSeekbar.setMax(100);
        shadowOffsetSeekbar.setProgress(0);
        shadowOffsetSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Maps progress 0..100 to an offset of 0..20 px. For example, value 37 gives 74 /
                // 10f = 7.4, which is truncated to 7.
                shadowOffset = (int) (value * 2 / 10f);
                colorListener.onShadowChanged(shadowOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

        });

        DiscreteSeekBar textSizeSeekbar = (DiscreteSeekBar) view.findViewById(R.id.text_size);
        textSizeSeekbar.setMax(100);
        textSizeSeekbar.setProgress(45);
        textSizeSeekbar.setMin(0);
        // Matches the formula below for the starting progress of 45: 0.5 * 45 = 22.5, cast to 22,
        // plus 25 gives 47.
        textSize = 47;
        textSizeSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Maps 0..100 onto 25..75. No view is changed here; the listener applies the size.
                textSize = (int) (0.5f * value) + 25;
                colorListener.onTextSizeChanged(textSize);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        ImageButton multiColor = (ImageButton) view.findViewById(R.id.multi_color);
        multiColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                multiColorMode = true;
                Spannable spannable = new SpannableString(MyTextActivity.previewText.getText());
                for (int index = 0, length = MyTextActivity.previewText.length(); index < length; index++) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(randomColor());
                    // Adds one span per character. EXCLUSIVE_EXCLUSIVE keeps text inserted at a
                    // boundary out of the neighbouring span.
                    spannable.setSpan(colorSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // BufferType.SPANNABLE keeps the spans, and the text color picker later replaces
                // this text to clear them.
                MyTextActivity.previewText.setText(spannable, TextView.BufferType.SPANNABLE);

            }
        });
        return view;
    }

    /**
     * Returns an opaque color with each channel drawn from 0 to 255. A new Random is created on
     * each call.
     */
    private int randomColor() {
        Random random = new Random();
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    interface ColorChangeListener {
        void onTextColorChanged(int color);

        void onShadowChanged(int offset, int color);

        void onTextSizeChanged(int size);

    }
}
