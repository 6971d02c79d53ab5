/*
 * Start screen that runs each button press through one shared bounce animation. A click stores an
 * action code in clickedAction and starts the animation on the pressed view, and the animation's
 * end listener then carries out that action. The camera, gallery and saved-work actions first ask
 * for storage access through PermissionHelper, and pendingAction remembers which one to resume
 * when the answer arrives. Captured or picked images come back in onActivityResult and go to
 * Design_Activity as a URI string. An interstitial ad and a 60-second cooldown live in static
 * fields that MyCreationsActivity reads to decide when to show the ad.
 */
package com.velradex.girls.makeup.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.girls.makeup.editor.exitpage.ExitActivity;
import com.velradex.girls.makeup.editor.permission.PermissionHelper;

import java.io.File;

public class LauncherActivity extends AppCompatActivity {

    private ImageView galleryButton, creationsButton;
    /**
     * Which storage-gated action to resume after a permission answer: 1 for camera, 2 for gallery,
     * 3 for saved work. It is read only in onRequestPermissionsResult.
     */
    private int pendingAction;
    private Dialog pickerDialog;
    private File tempImageFile;
    /**
     * Action code set by a click or touch just before the shared animation starts, and read when
     * it ends: 1 picker dialog, 2 saved work, 3 to 5 the ad images' links, 6 camera, 7 gallery. It
     * is reset to 0 after each dispatch.
     */
    public int clickedAction;
    /**
     * One animation instance is shared by every button, so its single end listener must tell from
     * clickedAction which button started it.
     */
    private Animation bounceAnimation;
    private FrameLayout adFrame1, adFrame2, adFrame3;
    private final int pickerAction = 1;

    /**
     * Static so MyCreationsActivity can check and show it. It is built with this activity as its
     * context and set to null in onDestroy.
     */
    public static com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.AdRequest adRequest;

    /**
     * Counts how often the interstitial has been closed since the class was loaded; onDestroy does
     * not reset it.
     */
    public static int adClosedCount;
    /**
     * False while the cooldown runs and true once it ends. Together with adClosedCount it decides
     * whether MyCreationsActivity shows the interstitial.
     */
    public static boolean adTimerFinished;
    public static CountDownTimer adCooldownTimer;

    private static int creationsAction = 2;

    /**
     * Returns true whenever the system reports an active network entry, whatever its state. It is
     * used only to decide whether to request another ad.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager networkManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = networkManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any click listener is attached, so it runs before any storage request
        // those listeners can make.
        PermissionHelper.initialize(this, getString(R.string.app_name));

        setContentView(R.layout.activity_main);

        // Each 50 ms tick keeps adTimerFinished false, and after 60 seconds onFinish sets it true.
        // The timer is started only from onAdClosed, so before the first close the flag keeps its
        // default of false.
        adCooldownTimer = new CountDownTimer(60 * 1000, 50) {
            public void onTick(long millisUntilFinished) {
                adTimerFinished = false;
            }

            public void onFinish() {
                adTimerFinished = true;
            }
        };

        // The same request settings are rebuilt in both listener callbacks below. The first load
        // starts before the listener is attached.
        adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("CCCFFF8D69DD3B6BDBC7FB0AF4C8BE96")
                .build();
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.wall_id));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load is retried at once, but only while a network is reported;
                // otherwise no new load is requested here.
                if (hasNetworkConnection()) {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                            .addTestDevice("CCCFFF8D69DD3B6BDBC7FB0AF4C8BE96")
                            .build();
                    // Guards against the static field having been cleared by onDestroy.
                    if (interstitialAd != null) interstitialAd.loadAd(adRequest);
                }
            }

            @Override
            public void onAdClosed() {
                // The count rises on every close, even offline, but the cooldown restarts and a
                // new ad loads only when a network is reported.
                adClosedCount++;
                if (hasNetworkConnection()) {
                    adCooldownTimer.start();
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("CCCFFF8D69DD3B6BDBC7FB0AF4C8BE96").build();
                    if (interstitialAd != null) interstitialAd.loadAd(adRequest);
                }
            }
        });

        creationsButton = (ImageView) findViewById(R.id.creations);
        ImageView adImage1 = (ImageView) findViewById(R.id.ad1);
        ImageView adImage2 = (ImageView) findViewById(R.id.ad2);
        ImageView adImage3 = (ImageView) findViewById(R.id.ad3);
        adFrame1 = (FrameLayout) findViewById(R.id.ad_frameL1);
        adFrame2 = (FrameLayout) findViewById(R.id.ad_frameL2);
        adFrame3 = (FrameLayout) findViewById(R.id.ad_frameL3);
        galleryButton = (ImageView) findViewById(R.id.opengallery_btn);
        TextView startText = (TextView) findViewById(R.id.start_tv);
        TextView creationText = (TextView) findViewById(R.id.creation_tv);

        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Runs after the bounce finishes, so each action starts only once its button has
                // finished animating.
                if (clickedAction == pickerAction) {
                    pickerDialog.show();
                } else if (clickedAction == creationsAction) {
                    // pendingAction is set before the request so that, if the answer comes back
                    // through onRequestPermissionsResult, the same action is resumed there;
                    // onAllowed is the direct path.
                    pendingAction = 3;
                    PermissionHelper.requestStorageAccess(LauncherActivity.this, new PermissionHelper.GrantCallback() {
                        @Override
                        public void onAllowed() {
                            openMyCreations();
                        }
                    });
                } else if (clickedAction == 6) {
                    pendingAction = 1;
                    PermissionHelper.requestStorageAccess(LauncherActivity.this, new PermissionHelper.GrantCallback() {
                        @Override
                        public void onAllowed() {
                            launchCamera();
                        }
                    });
                } else if (clickedAction == 7) {
                    pendingAction = 2;
                    PermissionHelper.requestStorageAccess(LauncherActivity.this, new PermissionHelper.GrantCallback() {
                        @Override
                        public void onAllowed() {
                            pickFromGallery();
                        }
                    });
                } else if (clickedAction == 3) {
                    // Each of the three ad images opens a fixed web link with ACTION_VIEW.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.animal.photoframes"));
                    startActivity(i);
                } else if (clickedAction == 4) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.video.editor.maker.all"));
                    startActivity(i);
                } else if (clickedAction == 5) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.gif.maker.editor"));
                    startActivity(i);
                }

                // With the code cleared, a later animation end with no new click does nothing.
                clickedAction = 0;
            }
        };

        bounceAnimation.setAnimationListener(listener);

        // Loaded from the app's assets each time the screen is created, with bold applied on top
        // of the font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/VLADIMIR.TTF");
        startText.setTypeface(typeface, Typeface.BOLD);
        creationText.setTypeface(typeface, Typeface.BOLD);

        pickerDialog = new Dialog(this);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.cameragallery, null);
        pickerDialog.setContentView(dialogView);

        // Camera output goes to a hidden file in the app folder.
        tempImageFile = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME + "/.temp.png");

        final ImageButton ib_camera = (ImageButton) dialogView.findViewById(R.id.camera);
        final ImageButton ib_gallery = (ImageButton) dialogView.findViewById(R.id.gallery);
        // A fully transparent window background lets the inflated layout show without the default
        // dialog frame.
        if (pickerDialog.getWindow() != null)
            pickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // The dialog buttons use the same bounce animation as the main screen, so their actions
        // also run from the end listener.
        ib_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAction = 7;
                ib_gallery.startAnimation(bounceAnimation);
            }
        });

        ib_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAction = 6;
                ib_camera.startAnimation(bounceAnimation);
            }
        });

        // Touch listeners fire on every touch event, not only on a tap, and restart the bounce
        // each time. Returning false leaves the event for other handlers.
        adImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clickedAction = 3;
                adFrame1.startAnimation(bounceAnimation);
                return false;
            }
        });

        adImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clickedAction = 4;
                adFrame2.startAnimation(bounceAnimation);
                return false;
            }
        });

        adImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clickedAction = 5;
                adFrame3.startAnimation(bounceAnimation);
                return false;
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAction = pickerAction;
                galleryButton.startAnimation(bounceAnimation);
            }
        });

        creationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAction = creationsAction;
                creationsButton.startAnimation(bounceAnimation);
            }
        });

    }

    /**
     * Called only after storage access is allowed. The camera app writes its photo to
     * tempImageFile through EXTRA_OUTPUT, and the result does not carry the image.
     */
    private void launchCamera() {
        // Made here, once storage is granted, since the camera app writes into this folder.
        tempImageFile.getParentFile().mkdirs();
        Uri uri;
        // From API 23 up the camera app gets a FileProvider content URI; older versions get a
        // plain file URI.
        if (android.os.Build.VERSION.SDK_INT > 22)
            uri = FileProvider.getUriForFile(LauncherActivity.this, getString(R.string.provider), tempImageFile);
        else uri = Uri.fromFile(tempImageFile);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // If no app handles the capture intent, nothing is started, but the dialog is still
        // dismissed.
        if (captureIntent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(captureIntent, 8);
        pickerDialog.dismiss();
    }

    private void openMyCreations() {
        Intent iv = new Intent(LauncherActivity.this, MyCreationsActivity.class);
        startActivity(iv);

    }

    @Override
    public void onBackPressed() {
        // The back key opens an exit screen instead of closing. Any result from it, under request
        // code 40, finishes this activity in onActivityResult.
        Intent intent = new Intent(getApplicationContext(), ExitActivity.class);
        startActivityForResult(intent, 40);
    }

    /**
     * Pick a picture from the image gallery
     */
    void pickFromGallery() {
        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
        openGalleryIntent.setType("image/*");
        // Request code 1 matches case 1 in onActivityResult, which reads the picked image's URI
        // from the result data.
        startActivityForResult(openGalleryIntent, 1);
        pickerDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // PermissionHelper decides whether the answer is a grant. On a grant the action stored in
        // pendingAction is replayed, and a pendingAction of 0 does nothing.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (pendingAction == 1) {
                            launchCamera();
                        } else if (pendingAction == 2) {
                            pickFromGallery();
                        } else if (pendingAction == 3) {
                            openMyCreations();
                        }
                    }

                    @Override
                    public void onDenied() {
                        // Permission denied — do nothing
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the result code, so leaving the exit screen in any way finishes this
        // screen.
        if (requestCode == 40) {
            finish();
            return;
        }

        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 8: {
                Uri uri;
                // The URI is rebuilt the same way as in launchCamera, so Design_Activity receives
                // the file the camera wrote.
                if (android.os.Build.VERSION.SDK_INT > 22)
                    uri = FileProvider.getUriForFile(LauncherActivity.this, getString(R.string.provider), tempImageFile);
                else uri = Uri.fromFile(tempImageFile);

                Intent captureIntent = new Intent(this, Design_Activity.class);
                captureIntent.putExtra("image_uri", uri.toString());

                startActivity(captureIntent);
                break;
            }
            case 1:
                if (data == null)
                    return;
                // A picked image comes back as a URI in the data and is passed on as a string,
                // just like the camera case.
                Uri uri = data.getData();
                Intent pickIntent = new Intent(this, Design_Activity.class);
                pickIntent.putExtra("image_uri", uri.toString());
                startActivity(pickIntent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the static ad and timer cleared, MyCreationsActivity cannot show an ad tied to this
        // destroyed activity; adClosedCount keeps its value.
        interstitialAd = null;
        adTimerFinished = false;
        if (adCooldownTimer != null) adCooldownTimer.cancel();
        adCooldownTimer = null;
    }
}
