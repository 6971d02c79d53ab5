/*
 * Loads a picked image scaled to the screen width, shows it, and lets the user recolor it with
 * effects, lay sticker and text overlays on top, and save the result. A horizontal list of thirty
 * effect thumbnails is built on a background thread from one sample drawable. Tapping a thumbnail
 * runs EffectTask, which applies that effect to the scaled source and replaces the shown image.
 * Stickers return from StickersActivity as a drawable id and text returns from MyTextActivity as a
 * static bitmap; both become StickerView children of the overlay layout, and the static
 * selectedSticker tracks which one is in edit state. Saving draws the capture layout into a bitmap
 * after clearing edit state, then crops it, writes a JPEG and opens ShareActivity in a background
 * task.
 */
package com.velradex.girls.makeup.editor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Design_Activity extends AppCompatActivity implements EffectsAdapter.OnEffectClickListener {

    ImageView touchupButton, textButton, effectsButton;
    ImageButton okButton;
    RelativeLayout totalLayout, mainLayout, captureLayout;
    private ProgressDialog progressDialog;
    RecyclerView effectsRecycler;
    EffectsAdapter effectsAdapter;
    /**
     * The input image after scaleToWidth. Every effect is applied to this bitmap, not to the image
     * on screen, so picking a new effect replaces the last one instead of stacking on it.
     */
    Bitmap sourceBitmap;
    /**
     * Thumbnails shown by the effects list. The adapter holds this same list object, and items are
     * added only on the UI thread. onDestroy recycles them.
     */
    private ArrayList<Bitmap> effectBitmaps;
    private Animation slideOutAnimation, bounceAnimation, slideInAnimation;
    private TouchImageView imageView;
    /**
     * Small sample image that each of the thirty thumbnail effects is applied to.
     */
    private Bitmap colorEffectBitmap;
    ProgressBar progressWheel;
    /**
     * Static, so it is shared by every instance of this activity. selectSticker clears the
     * previous sticker's edit state before replacing it, so only the newest selection stays in
     * edit.
     */
    private static StickerView selectedSticker;
    ArrayList<StickerView> stickers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme's action bar is the support library's, so it is hidden through its calls.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_design_);

        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        /** InterstitialAd */

        if (((!LauncherActivity.adTimerFinished && LauncherActivity.adClosedCount == 0)
                || (LauncherActivity.adTimerFinished && LauncherActivity.adClosedCount > 0))
                && LauncherActivity.interstitialAd != null && LauncherActivity.interstitialAd.isLoaded()) {
            // The interstitial is shown only once it has loaded, and then only in two cases: the
            // launcher timer is still running and no ad has been closed yet, or the timer has
            // finished and at least one ad was closed.
            LauncherActivity.interstitialAd.show();
        }
        /** Initialization */
        imageView = findViewById(R.id.total_imageview);

        totalLayout = findViewById(R.id.total_relative_layout);
        touchupButton = findViewById(R.id.touchup_ivbtn);
        textButton = findViewById(R.id.text_ivbtn3);
        effectsButton = findViewById(R.id.effects_ivbtn4);
        progressWheel = findViewById(R.id.progress_wheel);
        mainLayout = findViewById(R.id.mrl);

        effectsRecycler = findViewById(R.id.imagee_effects_recyclerview);
        captureLayout = findViewById(R.id.capture_layout);
        okButton = findViewById(R.id.ok_btn);
        progressDialog = new ProgressDialog(this);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_bounce);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left_2);

        // A tap on the overlay outside any sticker ends the edit state of the selected sticker.
        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
            }
        });

        Bundle imageBundle = getIntent().getExtras();

        // Without extras no image is loaded, and sourceBitmap stays null.
        if (imageBundle != null) {
            String imageUriStr = imageBundle.getString("image_uri");

            DisplayMetrics metrics = new DisplayMetrics();
            Design_Activity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            try {
                // The image is decoded at reduced size and then scaled to the full display width.
                // If opening or reading it fails, the activity closes and returns before the
                // effects list and buttons are set up.
                sourceBitmap = scaleToWidth(loadBitmap(Uri.parse(imageUriStr)), metrics.widthPixels);
                imageView.setImageBitmap(sourceBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                finish();
                return;
            }
        }

        effectBitmaps = new ArrayList<>();

        colorEffectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_effect1);
        // The adapter gets the list itself, so later additions appear once it is notified.
        effectsAdapter = new EffectsAdapter(getApplicationContext(), effectBitmaps);
        effectsAdapter.setOnEffectClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectsRecycler.setLayoutManager(mLayoutManager);
        effectsRecycler.setScrollContainer(true);
        effectsRecycler.setAdapter(effectsAdapter);


        // Thirty thumbnails (effects 1 to 30) are built off the UI thread from one sample bitmap.
        // Each is added and the adapter notified on the UI thread, so the list fills in as it goes.
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int position = 1; position <= 30; position++) {

                    // The costly effect work runs here off the UI thread. Only adding the result
                    // and notifying the adapter are posted, because the adapter reads the list on
                    // the UI thread.
                    final Bitmap bitmap = EffectFactory.applyEffect(position, colorEffectBitmap);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            effectBitmaps.add(bitmap);
                            effectsAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Posted after all thirty adds, so it runs after them and refreshes the list once
                // more.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        effectsAdapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();

        touchupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The effects list is closed before leaving for another screen.
                if (effectsRecycler.isShown()) {
                    effectsRecycler.setVisibility(View.INVISIBLE);
                    effectsRecycler.startAnimation(slideOutAnimation);
                }
                touchupButton.startAnimation(bounceAnimation);
                Intent intent = new Intent(Design_Activity.this, StickersActivity.class);
                // Request code 2 is matched in onActivityResult to add the chosen sticker.
                startActivityForResult(intent, 2);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (effectsRecycler.isShown()) {
                    effectsRecycler.setVisibility(View.INVISIBLE);
                    effectsRecycler.startAnimation(slideOutAnimation);
                }
                textButton.startAnimation(bounceAnimation);
                Intent intent = new Intent(Design_Activity.this, MyTextActivity.class);
                // Request code 3 is matched in onActivityResult to add the rendered text.
                startActivityForResult(intent, 3);
            }
        });

        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectsButton.startAnimation(bounceAnimation);

                // The same button both opens and closes the effects list, with a slide animation
                // each way.
                if (effectsRecycler.isShown()) {
                    effectsRecycler.startAnimation(slideOutAnimation);
                    effectsRecycler.setVisibility(View.INVISIBLE);

                } else {
                    effectsRecycler.startAnimation(slideInAnimation);
                    effectsRecycler.setVisibility(View.VISIBLE);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButton.startAnimation(bounceAnimation);
                // The capture runs now on the UI thread, before the task starts; captureView
                // clears sticker edit state first. Only cropping and writing happen in the
                // background.
                new SaveTask(captureView(captureLayout)).execute();
                // After the capture, the overlay layout is resized to the image view's current
                // size.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageView.getWidth(),
                        imageView.getHeight());
                totalLayout.setLayoutParams(lp);
            }
        });
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if all are transparent
    Bitmap cropToContent(Bitmap bitmap) {
        // Start values are set so that any pixel with alpha above zero moves them. If none does,
        // lastX stays at -1, below firstX.
        int firstX = bitmap.getWidth(), lastX = -1, firstY = bitmap.getHeight(), lastY = -1;
        int color;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                color = bitmap.getPixel(x, y);
                // Any nonzero alpha counts as content, including nearly transparent pixels.
                if (android.graphics.Color.alpha(color) > 0) {
                    if (x < firstX) {
                        firstX = x;
                    }
                    if (x > lastX) {
                        lastX = x;
                    }
                    if (y < firstY) {
                        firstY = y;
                    }
                    if (y > lastY) {
                        lastY = y;
                    }
                }
            }
        }

        if (lastX < firstX) return null;
        if (lastY < firstY) return null;

        // Example: in a 4x3 bitmap whose only visible pixels are at (1,1) and (2,2), the bounds
        // are x 1..2 and y 1..2, so the result is the 2x2 region starting at (1,1).
        return Bitmap.createBitmap(bitmap, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1);
    }

    public Bitmap captureView(View v) {
        // Edit state is turned off before drawing so the selected sticker is captured in its
        // normal state.
        clearEdit();
        Bitmap bmp = null;
        if (v != null) {
            try {
                // A view with zero width or height makes createBitmap throw. The exception is
                // logged and null is returned, and SaveTask then reports that the image was not
                // saved.
                bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                v.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return bmp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the thumbnails' pixel memory. A failure on one bitmap is logged and the loop goes
        // on to the next.
        for (Bitmap b : effectBitmaps) {
            try {
                b.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

    @Override
    public void onEffectClick(View view, int position) {
        // Runs on the scaled source, so the result does not depend on any effect shown before.
        new EffectTask(position, sourceBitmap).execute();
    }

    @Override
    public void onBackPressed() {
        // While the effects list is open, back only closes it. A second press leaves the activity.
        if (effectsRecycler.isShown()) {
            effectsRecycler.setVisibility(View.INVISIBLE);
            effectsRecycler.startAnimation(slideOutAnimation);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adds a sticker decoded from a drawable and selects it. Any failure while building or adding
     * it is logged and no sticker is added.
     */
    private void addSticker(Bitmap bmp) {
        try {
            final StickerView stickerView = new StickerView(this);
            stickerView.setBitmap(bmp);
            stickerView.setOperationListener(new StickerView.OperationListener() {

                @Override
                public void onDeselect(StickerView view) {

                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }
                }

                @Override
                public void onEdit(StickerView view) {
                    selectedSticker.setInEdit(false);
                    selectedSticker = view;
                    selectedSticker.setInEdit(true);
                }

                @Override
                public void onDeleteClick() {
                    // When the last child is removed, the overlay layout is hidden again.
                    totalLayout.removeView(stickerView);
                    stickers.add(stickerView);
                    if (totalLayout.getChildCount() == 0) {
                        totalLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFlip(Bitmap bitmap) {
                    // The sticker gets back a mirrored copy of its bitmap.
                    Bitmap bmp = flipHorizontal(bitmap);
                    stickerView.setFlipBitmap(bmp);
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            totalLayout.setVisibility(View.VISIBLE);
            totalLayout.addView(stickerView, lp);
            stickerView.invalidate();
            selectSticker(stickerView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix m = new Matrix();
        // A negative x scale mirrors left to right. createBitmap moves the result back into
        // positive coordinates, so in a 100-pixel-wide bitmap the pixel at x 0 ends up at x 99.
        // The final true turns on filtering.
        m.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private void selectSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }

    public void clearEdit() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results from either screen are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // A missing "sticker" extra reads as -1 and adds nothing. Any other
                            // value is used as a drawable resource id.
                            int img = extras.getInt("sticker", -1);
                            if (img != -1) {

                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), img);
                                addSticker(bitmap);
                            }
                        }

                    }
                    break;
                case 3:
                    try {
                        // Request 3 passes its rendered bitmap through the static
                        // MyTextActivity.resultBitmap, not through the Intent. A resource id of 0
                        // means none is set.
                        addStickerWithResource(0, MyTextActivity.resultBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public Bitmap scaleToWidth(Bitmap original, int widthPixels) {
        float originalWidth = original.getWidth();

        // The float math keeps the aspect ratio, and the cast truncates it. Example: a 2000x1500
        // image scaled to 1080 wide gets a height of 1080*1500/2000 = 810.
        int newHeight = (int) ((float) widthPixels * original.getHeight() / originalWidth);

        return Bitmap.createScaledBitmap(original, widthPixels, newHeight, true);
    }

    public Bitmap loadBitmap(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, so no pixel memory is allocated yet.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // Calculate inSampleSize
        int sampleSize = 1;
        if (options.outWidth > 1000 || options.outHeight > 1000) {
            // The divisor comes from the shorter side, with integer division. For 2500x900 this
            // gives 900/1000 = 0, which the next line raises to 1. For 4000x3000 it gives 3.
            sampleSize = Math.min(options.outWidth, options.outHeight) / 1000;
            sampleSize = Math.max(sampleSize, 1);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        // The same descriptor is read again for the full decode, and it is closed afterward.
        Bitmap bm = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        parcelFileDescriptor.close();
        return bm;
    }

    /**
     * Used for text overlays. A resourceId of 0 skips setting a resource, and a null bitmap skips
     * setting a bitmap. The new sticker becomes the selected one.
     */
    public void addStickerWithResource(int resourceId, Bitmap bitmap) {

        final StickerView stickerView = new StickerView(this);

        if (resourceId != 0)
            stickerView.setImageResource(resourceId);
        if (bitmap != null)
            stickerView.setBitmap(bitmap);

        stickerView.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDeleteClick() {
                // Deleting only removes the view. Unlike addSticker, it does not hide the overlay
                // when it becomes empty.
                totalLayout.removeView(stickerView);

            }

            @Override
            public void onDeselect(StickerView view) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
            }

            // Flip requests are ignored for these stickers.
            @Override
            public void onFlip(Bitmap bitmap) {

            }

            @Override
            public void onEdit(StickerView view) {
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                selectedSticker.setInEdit(true);
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        totalLayout.setVisibility(View.VISIBLE);
        totalLayout.addView(stickerView, lp);
        totalLayout.invalidate();
        stickerView.invalidate();
        selectSticker(stickerView);
    }

    private class EffectTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * One above the adapter position: the thumbnails were built from effect 1 onward, so
         * position 0 maps to effect 1.
         */
        int effectNumber;
        Bitmap source;

        EffectTask(int position, Bitmap bitmap) {
            effectNumber = position + 1;
            source = bitmap;
        }

        @Override
        protected void onPreExecute() {
            // A dialog that cannot be canceled blocks input until the effect has been applied.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("creating effect...");
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {

            // The execute arguments are unused; the source comes from the constructor.
            return EffectFactory.applyEffect(effectNumber, source);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            progressDialog.dismiss();
            imageView.setImageBitmap(result);
        }
    }

    private class SaveTask extends AsyncTask<String, String, String> {
        /**
         * Bitmap captured on the UI thread before this task was created.
         */
        private final Bitmap bitmapToSave;

        private SaveTask(Bitmap bitmap) {
            this.bitmapToSave = bitmap;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Saving...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;
            // A null capture, one with no opaque pixels, or a failed write produces no share
            // screen, and the toast then says the image was not saved.
            if (bitmapToSave != null) {
                final Bitmap temp = cropToContent(bitmapToSave);
                if (temp == null) {
                    return null;
                }
                // Passed to ShareActivity through its static field; only the file path goes in the
                // Intent.
                ShareActivity.sharedBitmap = temp;

                path = saveBitmap(ShareActivity.sharedBitmap);
                if (path == null) {
                    return null;
                }
                Intent shareIntent = new Intent(Design_Activity.this, ShareActivity.class);
                shareIntent.putExtra("share_path", path);
                shareIntent.putExtra("isFrom", false);
                startActivity(shareIntent);
            }
            // Non-null only when the crop and the write both succeeded.
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), result != null ? "Image has been saved successfully"
                    : "Image could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    protected String saveBitmap(Bitmap bitmap) {
        String filePath = null;
        try {
            // Images go in the app's folder under external storage. The folder is created on first
            // save.
            File root = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
            if (!root.exists()) {
                root.mkdirs();
            }
            Random random = new Random();
            // File names come from a random number between 0 and 999. A name already taken is never
            // replaced: the numbers from 1000 up are tried until a free one is found.
            File imageFile = new File(root, random.nextInt(1000) + "image.jpeg");
            for (int number = 1000; imageFile.exists(); number++)
                imageFile = new File(root, number + "image.jpeg");
            // The stream is closed also when compressing or writing fails.
            try (FileOutputStream fOut = new FileOutputStream(imageFile)) {
                // JPEG at quality 100. JPEG keeps no alpha channel, so transparent areas are not
                // kept as transparent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Set only after compressing and flushing succeed. Any earlier exception leaves
                // filePath null, and SaveTask treats that as a failed save.
                filePath = imageFile.getAbsolutePath();
                // Registers the new file with the media scanner so gallery apps can list it. The
                // completion callback does nothing.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{filePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }
}
