package com.velradex.girls.makeup.editor.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velradex.girls.makeup.editor.exitpage.AdLoader;

import java.util.ArrayList;

/**
 * Checks for permission and shows prompts if not enabled
 */
public class PermissionHelper {

    public enum PermissionType {
        READ, WRITE, CAMERA
    }

    private static boolean runtimePermissions;
    private static ArrayList<PermissionType> pendingPermissions;

    /**
     * The name of the app for which permissions are being checked
     */
    private static String appName = "Funny Photo Editor";

    /**
     * Replaced by updateMessages() during initialize(), so this text is seen only if initialize()
     * never ran.
     */
    private static String storageMessage = "To Use Your Photos in this App, allow " + appName + " to Access Storage";
    private static String cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    /**
     * Type of the pending single permission request: 0 write storage, 1 read storage, 2 camera
     */
    private static int requestType;

    /**
     * Opens Application Settings Page where the user can manually modify permissions
     *
     * @param activity The activity from which this method is called
     */

    private static void openAppSettings(Activity activity) {
        // A null activity leaves the settings page unopened and skips the toast as well.
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // NO_HISTORY keeps the settings screen off the back stack, so returning lands back in this
        // app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }


    /**
     * Shows settings dialog to the user to update permission status in ApplicationSettings
     *
     * @param activity The activity from which the method is called
     */

    private static void showSettingsDialog(final Activity activity, String message) {
        // Cancel has no listener, so dismissing leaves the permission state unchanged with no
        // callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(appName);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openAppSettings(activity);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Shows rationale using a dialog to let users know what's going to happen if permission is granted
     *
     * @param context        The context from which the method is called
     * @param requestType    The type of permission to show rationale for
     * @param rationaleTitle The rationale message to show the user
     */
    private static void showPermissionRationale(final Context context, final int requestType,
                                                final String rationaleTitle) {
        // The cast fails unless an Activity is passed; every caller in this class passes one.
        final Activity activity = (Activity) context;
        final String rationale;
        final String permission;
        if (requestType == 1) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            rationale = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
        } else if (requestType == 0) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            rationale = "Sorry.. images can not be stored, please allow storage permission in app settings";
        } else if (requestType == 2) {
            permission = Manifest.permission.CAMERA;
            rationale = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
        } else {
            // Any requestType other than 0, 1 or 2 falls back to read storage with an empty toast
            // message.
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            rationale = "";
        }

        // The rationale dialog only shows after an earlier denial without "don't ask again";
        // otherwise the system prompt is requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            LinearLayout parentLayout = new LinearLayout(activity);
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.setBackgroundColor(Color.WHITE);

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setPadding(20, 20, 20, 20);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding are raw pixels, so their visual size varies with screen density.
            layoutParams.setMargins(0, 20, 0, 10);

            final TextView textView = new TextView(activity);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            layout.addView(textView);

            LinearLayout layout1 = new LinearLayout(activity);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.setBackgroundColor(Color.WHITE);
            // Weight sum 2 with each button at weight 1 splits the row into equal halves.
            layout1.setWeightSum(2);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0,30,0,30);
            layout1.setLayoutParams(layoutParams1);

            final TextView NotNow = new TextView(activity);
            NotNow.setText("Not Now");
            NotNow.setTextSize(20);
            NotNow.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
            NotNow.setTextColor(Color.parseColor("#009688"));
            NotNow.setGravity(Gravity.CENTER);
            NotNow.setTypeface(Typeface.DEFAULT_BOLD);
            layout1.addView(NotNow);

            TextView Continue = new TextView(activity);
            Continue.setText("Continue");
            Continue.setTextSize(20);
            Continue.setTypeface(Typeface.DEFAULT_BOLD);
            Continue.setGravity(Gravity.CENTER);
            Continue.setTextColor(Color.parseColor("#009688"));
            Continue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
            layout1.addView(Continue);

            layout.addView(layout1);

            // Only the inner layout is used as content; parentLayout is never attached.
            dialog.setContentView(layout);
            textView.setText(rationaleTitle);

            NotNow.setOnClickListener(new View.OnClickListener()
{
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Declining shows the denial text as a toast and requests nothing.
        Toast.makeText(activity, rationale, Toast.LENGTH_SHORT).show();
    }
});
            Continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    }
                    finally {
                        // The request is posted 100 ms later so the dialog can finish dismissing
                        // before the system prompt appears; finally makes it run even if dismiss
                        // throws.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Code 0x21 sends the result to the single-request branch of
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(activity, new String[]{permission}, 0x21);
                            }
                        },100);
                    }
                }
            });
            dialog.show();

        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0x21);
        }
    }

    /**
     * Requests multiple permissions at a time
     *
     * @param activity        The activity from which the method is called
     * @param pendingRequests The permissions to be requested
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionType> pendingRequests) {
        // An empty list sends no request, so no 0x22 result will arrive.
        if (pendingRequests.size() > 0) {
            String[] permissions = new String[pendingRequests.size()];
            // Indices in the array match pendingRequests, which onRequestPermissionsResult relies
            // on when it looks up pendingPermissions.get(i).
            for (int i = 0; i < permissions.length; i++) {
                PermissionType requestType = pendingRequests.get(i);
                if (requestType == PermissionType.READ) {
                    permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                } else if (requestType == PermissionType.WRITE) {
                    permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                } else if (requestType == PermissionType.CAMERA) {
                    permissions[i] = Manifest.permission.CAMERA;
                }
            }
            // Code 0x22 marks the batch request made from initialize().
            ActivityCompat.requestPermissions(activity, permissions, 0x22);
        }
    }

    /**
     * Initializes the static members of this class for further use
     *
     * @param activity The activity from which this method is called
     * @param appName  The name of the app for which permissions are being checked.
     */
    public static void initialize(Activity activity, String appName) {
        PermissionHelper.appName = appName;
        updateMessages();
        // Below API 23 permissions are granted at install, so ads load at once and nothing is
        // requested.
        runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // A fresh list per call; results for 0x22 are read against this list, so it must not
        // change before they arrive.
        pendingPermissions = new ArrayList<>();

        if (!runtimePermissions) {
            AdLoader.loadAdsIfPermitted(activity);
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // On first launch a permission is asked even though no rationale flag is set yet; later
        // launches ask only if the user denied without "don't ask again".
        boolean firstTime = preferences.getBoolean("first_time", true);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                && (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))) {
            pendingPermissions.add(PermissionType.CAMERA);
        }


        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only READ is queued, yet a write grant is also checked; a missing write grant
            // therefore triggers a read request.
            if (firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pendingPermissions.add(PermissionType.READ);
            }
        }
        else AdLoader.loadAdsIfPermitted(activity);

        if (pendingPermissions.size() > 0) requestPermissions(activity, pendingPermissions);
        // Cleared after the request so later launches respect "don't ask again".
        if (firstTime) preferences.edit().putBoolean("first_time", false).apply();
    }

    /**
     * Updates messages which will be shown as rationale, if user denies permission once
     */
    private static void updateMessages() {
        storageMessage = "To Store/Get Photos from your device, allow " + appName + " to Access photos";
        cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    }

    /**
     * Requests storage access to the user if it is not granted yet
     *
     * @param activity The activity from which the method is called
     * @param callback The callback that is called when storage access is already granted
     */
    public static void requestStorageAccess(Activity activity, GrantCallback callback) {
        // Recomputed here so this works even if initialize() was never called.
        runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (runtimePermissions && (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Stored statically because the 0x21 result carries no type; a later call overwrites
            // it. Write is asked while it is missing, since it implies read; else read.
            requestType = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ? 0 : 1;
            showPermissionRationale(activity, requestType, storageMessage);
        } else callback.onAllowed();
    }

    /**
     * Handles the result of a permission request made by this class.
     *
     * @param activity     The activity from which the method is called
     * @param requestCode  The request code received by the onRequestPermissionsResult method
     * @param permissions  The permissions received in the form of parameter by onRequestPermissionsResult
     * @param grantResults The grant results sent by the onRequestPermissionsResult method
     * @param callback     The callback notified when a single permission request is granted
     * @return Whether the request code belongs to a request made by this class
     */

    public static boolean onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults, final PermissionCallback callback) {
        // An empty result means the request was interrupted; it is reported as not handled.
        if (grantResults.length == 0) return false;
        if (requestCode == 0x22) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Assumes the results come back in the order requested; throws if
                // pendingPermissions is null or shorter than the results.
                PermissionType requestType = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A silent denial, with the rationale flag false, gets no message here.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        if (requestType == PermissionType.READ) {
                            Toast.makeText(activity, "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();
                        } else if (requestType == PermissionType.WRITE) {
                            Toast.makeText(activity, "Sorry.. images can not be stored, please allow storage permission in app settings", Toast.LENGTH_LONG).show();
                        } else if (requestType == PermissionType.CAMERA) {
                            Toast.makeText(activity, "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (requestType == PermissionType.READ || requestType == PermissionType.WRITE) {
                        // Checks the flag so ads are not loaded twice once storage is granted.
                        if(!AdLoader.dataLoaded)
                            AdLoader.loadAdsIfPermitted(activity);
                    }
                }
            }
            return true;
        }
        if (requestCode == 0x21) {
            // Only the first result is read, since 0x21 always requests one permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Types 0 and 1 are storage; type 2 calls onDenied even though the grant
                // succeeded.
                if (requestType == 0 || requestType == 1) {
                    callback.onGranted();
                    if(!AdLoader.dataLoaded)
                        AdLoader.loadAdsIfPermitted(activity);
                } else if (requestType == 2) {
                    callback.onDenied();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The rationale flag false after a denial means "don't ask again" was chosen, so
                // only the settings page can grant it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    String message = null;
                    switch (requestType) {
                        case 0:
                            message = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 1:
                            message = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                            break;
                        case 2:
                            message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                        default:
                            break;
                    }
                    if (message != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    switch (requestType) {
                        case 0:
                            showSettingsDialog(activity, "You need to allow Access to Storage for Store images");
                            break;
                        case 1:
                            showSettingsDialog(activity, "You need to allow Access to Storage to use your images in this App");
                            break;
                        case 2:
                            showSettingsDialog(activity, "You need to allow Access to Camera to capture images in this App ");
                            break;
                        default:
                            break;
                    }
                }
            }
            return true;
        }
        return false;
    }


    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

   public interface GrantCallback {
        void onAllowed();
    }
}
