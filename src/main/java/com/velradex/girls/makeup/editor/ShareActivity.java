/*
 * Shows a saved image and lets the user send it to a chosen app. In gallery mode it also lets the
 * user browse and delete saved creations. onCreate requires "share_path" and finishes when it is
 * absent. If "isFrom" is false, the new file is announced to the media scanner and previewed. If
 * "isFrom" is true, a list of creation names and a start position are loaded, with arrow
 * navigation and a delete button. Each share icon only records a target number and starts a shared
 * bounce; the end callback of that bounce builds the intent, reads and resets the target, and gets
 * the file URI from getShareUri at that moment.
 */
package com.velradex.girls.makeup.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity {

    /**
     * buttonAnimation is shared by all six share icons, and its end listener performs the share.
     * bounceAnimation is used only by the delete button, so deleting never triggers a share.
     */
    private Animation bounceAnimation, buttonAnimation;
    /**
     * File names inside creationsDir. This list is set only in gallery mode, and getShareUri uses
     * its being non-null to pick the gallery file over sharePath.
     */
    ArrayList<String> creationsList;
    private File creationsDir;
    public static boolean cacheReady;
    private boolean appInstalled;
    String sharePath = null;
    /**
     * Static bitmap shown as an immediate preview in share mode. onDestroy recycles it and sets it
     * to null, so it cannot be drawn after this screen closes.
     */
    public static Bitmap sharedBitmap;
    private Dialog confirmDialog;
    // share target: 1 - facebook, 2 - whatsapp, 3 - twitter, 4 - instagram, 5 - google plus, 6 - chooser
    private int selectedShareTarget, currentPosition;
    /**
     * Assigned only when saveType is 0. In gallery mode saveType keeps its default of 0, so
     * gallery sharing also uses image/png.
     */
    private String mimeType;
    /**
     * Read from the "saveType" extra only in share mode.
     */
    private int saveType;
    private ImageButton leftButton, rightButton;
    ImageView facebookButton, whatsappButton, twitterButton, instagramButton, googlePlusButton, moreButton;

    public ImageView previewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        cacheReady = false;

        facebookButton = (ImageView) findViewById(R.id.facebook);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        twitterButton = (ImageView) findViewById(R.id.twitter);
        instagramButton = (ImageView) findViewById(R.id.instagram);
        googlePlusButton = (ImageView) findViewById(R.id.mail);
        moreButton = (ImageView) findViewById(R.id.more);

        ImageButton deleteImage = (ImageButton) findViewById(R.id.delete);

        leftButton = (ImageButton) findViewById(R.id.left_bt);
        rightButton = (ImageButton) findViewById(R.id.right_bt);

        previewImage = (ImageView) findViewById(R.id.preview_image);

        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_bounce);

        // Required in both modes; without it the activity finishes before any listener is
        // attached.
        sharePath = getIntent().getExtras().getString("share_path");
        // Selects gallery mode when true; share mode is the default.
        boolean isFrom = getIntent().getExtras().getBoolean("isFrom", false);

        if (sharePath == null) {
            finish();
            return;
        }

        File sharedFile = new File(sharePath);

        // Arrows start hidden. Only gallery mode with more than one entry reveals them.
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

        if (!isFrom) {

            Uri sharedUri;

            // Above API 22 the file is exposed through a FileProvider content URI using the
            // authority in R.string.provider; lower levels use a plain file URI.
            if (Build.VERSION.SDK_INT > 22)
                sharedUri = FileProvider.getUriForFile(this, getString(R.string.provider), sharedFile);
            else
                sharedUri = Uri.fromFile(sharedFile);

            // Asks the media scanner to index the newly saved file so that gallery apps can list
            // it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sharedUri));

            // The in-memory bitmap appears at once, and Glide replaces it when the file has
            // decoded.
            previewImage.setImageBitmap(sharedBitmap);
            Glide.with(this).load(sharedFile).into(previewImage);


            saveType = getIntent().getExtras().getInt("saveType", 0);

            deleteImage.setVisibility(View.INVISIBLE);
        } else {
            deleteImage.setVisibility(View.VISIBLE);

            creationsList = getIntent().getExtras().getStringArrayList("creations_list");
            currentPosition = getIntent().getExtras().getInt("position");

            // With one entry both arrows stay hidden. With three entries, position 0 shows only
            // the right arrow, position 2 only the left, and position 1 both.
            if (creationsList.size() > 1) {
                if (currentPosition == 0) {
                    leftButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                } else if (currentPosition == creationsList.size() - 1) {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
            // Creations live in AppConstants.FOLDER_NAME under the external storage root, and list
            // entries are names within it.
            creationsDir = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
            Glide.with(this).load(new File(creationsDir.getAbsolutePath() + "/" + creationsList.get(currentPosition))).into(previewImage);

        }

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps back and clamps at 0, hiding the left arrow on the first entry. The right
                // arrow is always shown again because a later entry now exists; from 1 the
                // position becomes 0 and left hides.
                currentPosition = currentPosition - 1;
                if (currentPosition <= 0) {
                    currentPosition = 0;
                    leftButton.setVisibility(View.INVISIBLE);
                }
                File file = new File(creationsDir.getAbsolutePath() + "/" + creationsList.get(currentPosition));
                Glide.with(ShareActivity.this).load(file).into(previewImage);
                rightButton.setVisibility(View.VISIBLE);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps forward and clamps at the last index. With three entries, moving from 1 to
                // 2 equals size - 1, so the right arrow hides.
                currentPosition = currentPosition + 1;

                if (currentPosition >= creationsList.size() - 1) {
                    currentPosition = creationsList.size() - 1;
                    rightButton.setVisibility(View.INVISIBLE);
                }

                File file = new File(creationsDir.getAbsolutePath() + "/" + creationsList.get(currentPosition));
                Glide.with(ShareActivity.this).load(file).into(previewImage);
                leftButton.setVisibility(View.VISIBLE);
            }
        });

        // Built once and reused for every delete tap; the slide animation style comes from the
        // theme resource.
        confirmDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        confirmDialog.setContentView(dialogView);
        confirmDialog.setCancelable(true);
        // getWindow can be null, so the transparent background and centring are applied only when
        // a window exists.
        if (null != confirmDialog.getWindow()) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.getWindow().setGravity(Gravity.CENTER);
        }

        Button cancelButton = (Button) dialogView.findViewById(R.id.no);
        Button yesDeleteButton = (Button) dialogView.findViewById(R.id.yes);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });

        yesDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A local with the same path as the field, recomputed here.
                File creationsDir = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);

                File file = new File(creationsDir, creationsList.get(currentPosition));

                // The file is removed before the scan so the media store drops its entry.
                deleteFile(file);

                MediaScannerConnection.scanFile(getApplicationContext(), new String[] {file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                    }
                });

                // Sends the deleted index back under "file" with RESULT_OK so the caller can
                // update its own list, then closes this screen.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("file", currentPosition);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

                confirmDialog.cancel();
            }
        });

        // SRC_ATOP tints only the icon's opaque pixels red.
        deleteImage.getDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.red), PorterDuff.Mode.SRC_ATOP);

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage.startAnimation(bounceAnimation);
                confirmDialog.show();
            }
        });

        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                facebookButton.startAnimation(buttonAnimation);
                // Only the target is recorded here; the share waits for the bounce to end, and a
                // later tap before then replaces the target.
                selectedShareTarget = 1;
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                whatsappButton.startAnimation(buttonAnimation);
                selectedShareTarget = 2;
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                twitterButton.startAnimation(buttonAnimation);
                selectedShareTarget = 3;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreButton.startAnimation(buttonAnimation);
                selectedShareTarget = 6;
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instagramButton.startAnimation(buttonAnimation);
                selectedShareTarget = 4;
            }
        });

        googlePlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                googlePlusButton.startAnimation(buttonAnimation);
                selectedShareTarget = 5;
            }
        });

        // sharePath was checked above, so this block runs whenever onCreate gets this far.
        if (sharePath != null) {

            if (saveType == 0)
                mimeType = "image/png";

            // the share action runs once the button bounce has finished
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Each case clears the target first, so an animation end with no new tap
                    // matches no case and does nothing.
                    switch (selectedShareTarget) {
                        case 1:
                            selectedShareTarget = 0;
                            // The package is checked before the intent is aimed at it; a missing
                            // app only shows a toast.
                            appInstalled = isAppInstalled("com.facebook.katana");
                            if (appInstalled) {
                                // Exceptions from building or starting the intent are printed and
                                // the screen stays open.
                                try {
                                    final Intent intent = new Intent(Intent.ACTION_SEND);
                                    // Computed at tap time, so in gallery mode it follows the
                                    // entry currently browsed to.
                                    intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                    intent.setType(mimeType);
                                    intent.setPackage("com.facebook.katana");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 2:
                            selectedShareTarget = 0;
                            appInstalled = isAppInstalled("com.whatsapp");
                            if (appInstalled) {
                                try {
                                    Uri whatsAppUri = getShareUri();

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setPackage("com.whatsapp");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, whatsAppUri);
                                    sendIntent.setType(mimeType);
                                    // Gives the receiving app read access to the content URI
                                    // produced on newer platform levels.
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(sendIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 3:
                            selectedShareTarget = 0;
                            if (isAppInstalled("com.twitter.android")) {
                                final Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                intent.setType(mimeType);
                                intent.setPackage("com.twitter.android");
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 4:
                            selectedShareTarget = 0;
                            appInstalled = isAppInstalled("com.instagram.android");
                            if (appInstalled) {
                                try {
                                    Uri instagramUri = getShareUri();

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setPackage("com.instagram.android");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, instagramUri);
                                    sendIntent.setType(mimeType);
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(sendIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 5:
                            selectedShareTarget = 0;
                            if (isAppInstalled("com.google.android.apps.plus")) {
                                Uri otherUri = getShareUri();

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, otherUri);
                                intent.setType(mimeType);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setPackage("com.google.android.apps.plus");
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Google Plus is not installed on your phone", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 6:
                            selectedShareTarget = 0;
                            Uri otherUri = getShareUri();

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, otherUri);
                            intent.setType(mimeType);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The chooser lists every app that accepts ACTION_SEND with this MIME
                            // type.
                            startActivity(Intent.createChooser(intent, "Sending email..."));
                            break;
                    }

                }
            });

            ImageButton homeButton = (ImageButton) findViewById(R.id.home);

            homeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent homeIntent = new Intent(getApplicationContext(), LauncherActivity.class);
                    // CLEAR_TOP removes activities above an existing launcher instance, and finish
                    // closes this one as well.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the static bitmap's pixels and clears the reference, so other screens must supply
        // a new one.
        if (sharedBitmap != null) {
            sharedBitmap.recycle();
            sharedBitmap = null;
        }
    }

    /**
     * Does nothing when the file is absent. Exceptions are printed rather than thrown, so the
     * caller always goes on to the media scan.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built on every call from the shown file (the browsed entry in gallery mode, else sharePath);
     * returns null once the file no longer exists.
     */
    private Uri getShareUri() {
        Uri shareUri;
        File sharedFile = creationsList != null ? new File(creationsDir, creationsList.get(currentPosition)) : new File(sharePath);
        if (sharedFile.exists()) {
            if (Build.VERSION.SDK_INT > 22)
                shareUri = FileProvider.getUriForFile(this, getString(R.string.provider), sharedFile);
            else
                shareUri = Uri.fromFile(sharedFile);
        } else {
            shareUri = null;
        }
        return shareUri;
    }

    // check if app is installed or not
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean appInstalled;
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which is
            // turned into false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
