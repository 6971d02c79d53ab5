/*
 * Lets the user type text, style it, and turn it into a cropped bitmap. Each keystroke rebuilds
 * the preview TextView from the input, padded with one space on each side. ColorFragment and
 * FontFragment, shown in a two-tab pager, restyle the preview through the listener methods at the
 * bottom. The done button draws the preview into a bitmap, trims its transparent border and stores
 * it in the static resultBitmap before finishing with RESULT_OK. The caller gets no result data,
 * only that field.
 */
package com.velradex.girls.makeup.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MyTextActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, ColorFragment.ColorChangeListener,
        FontFragment.FontListener {

    public static TextView previewText;
    public static Bitmap resultBitmap;
    private EditText textInput;
    private Animation bounceAnimation;
    private ScrollView scrollView;
    /**
     * The latest input with its padding spaces, rebuilt on every change.
     */
    public static String previewString;
    private ViewPager viewPager;
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabTitles = new String[]{"COLORS", "FONTS"};

        setContentView(R.layout.text_lay);

        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        textInput = (EditText) findViewById(R.id.text_enter);
        previewText = (TextView) findViewById(R.id.preview_text);
        final ImageButton done = (ImageButton) findViewById(R.id.done);
        scrollView = (ScrollView) findViewById(R.id.scroll);

        // Until the user types, the preview shows this resource text, and done captures it if
        // nothing is entered.
        previewText.setText(getResources().getString(R.string.visu_entertainment));
        previewText.setShadowLayer(1.5f, 4, 4, Color.RED);

        bounceAnimation = AnimationUtils.loadAnimation(MyTextActivity.this, R.anim.btn_bounce);
        textInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                previewString = " " + textInput.getText().toString() + " ";
                // In multi-color mode every character, padding spaces included, gets its own
                // random color, picked again on each keystroke. Example: typing "hi" gives " hi ",
                // which is four characters and four spans.
                if (ColorFragment.multiColorMode) {
                    Spannable wordtoSpan = new SpannableString(previewString);
                    for (int i = 0; i < previewString.length(); i++) {
                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(randomColor());
                        wordtoSpan.setSpan(foregroundSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    previewText.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                } else {
                    previewText.setText(previewString);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                previewText.invalidate();
                previewText.requestLayout();
                // Scrolls to the view's own height, bringing the lower part of the growing preview
                // into view.
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        ColorFragment colorFragment = new ColorFragment();
        FontFragment fontFragment = new FontFragment();

        TextPagerAdapter pagerAdapter = new TextPagerAdapter(getSupportFragmentManager(), 2, tabTitles);
        pagerAdapter.addFragment(colorFragment);
        pagerAdapter.addFragment(fontFragment);

        viewPager.setAdapter(pagerAdapter);
        // The page listener moves the tab indicator on swipes, and onTabSelected below moves the
        // pager on tab clicks.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done.startAnimation(bounceAnimation);

                // The check runs on the displayed text, so input of only spaces counts as empty
                // once padded and trimmed.
                if (previewText.getText().toString().trim().isEmpty())
                    Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                else {
                    // Captures the preview at its on-screen size, shadow included; cropping then
                    // removes fully transparent rows and columns.
                    resultBitmap = cropToContent(captureView(previewText));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * An opaque color with each channel drawn from 0 to 255.
     */
    private int randomColor() {
        Random rand = new Random();
        return Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
    }

    /**
     * Draws the view into a new ARGB bitmap of its current size. If creation or drawing throws,
     * for example on a zero width or height, the error is logged and null is returned.
     */
    public Bitmap captureView(View v) {
        Bitmap mBitmap = null;
        try {
            if (v != null) {
                mBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mBitmap);
                v.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                    + e.getMessage());
        }
        System.gc();
        return mBitmap;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Scans every pixel and keeps the bounding box of those with non-zero alpha, taken from the
     * top byte of the color. Example: a 100 by 40 bitmap with visible pixels from x 10 to 89 and y
     * 5 to 30 yields an 80 by 26 crop. If no pixel is visible, right stays -1 below left and null
     * is returned. An opaque background leaves the bitmap uncropped.
     */
    Bitmap cropToContent(Bitmap src) {

        final int width = src.getWidth();
        final int height = src.getHeight();
        int top = height, bottom = -1;
        int left = width, right = -1;
        int alpha;
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                alpha = (src.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }

        if (right < left || bottom < top) return null;
        final int newWidth = right - left + 1;
        final int newHeight = bottom - top + 1;
        return Bitmap.createBitmap(src, left, top, newWidth, newHeight);
    }

    @Override
    public void onFontChanged(Typeface typeface) {
        if (previewText == null) return;
        previewText.setTypeface(typeface);
        // The first font lands during the pager's first measure, so the preview is measured again.
        previewText.post(previewText::requestLayout);
        previewText.invalidate();
    }

    @Override
    public void onTextColorChanged(int color) {
        if (previewText == null) return;
        previewText.setTextColor(color);
        previewText.invalidate();
    }

    @Override
    public void onShadowChanged(int depth, int color) {
        if (previewText == null) return;
        previewText.setShadowLayer(1.5f, depth, depth, color);
        previewText.invalidate();
    }

    @Override
    public void onTextSizeChanged(int progress) {
        // The int is applied in scaled pixels, the default unit of setTextSize.
        previewText.setTextSize(progress);
        previewText.invalidate();
    }

}
