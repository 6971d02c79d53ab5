/*
 * Checks the launcher screen: that the app's launch intent resolves to it, which permissions it
 * asks for at first start, and that its start button and a promo tile act only after their
 * animations, which TestSupport.finishAnimation runs to the end.
 */
package com.velradex.girls.makeup.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherIntentStartsLauncherThatAsksForCameraAndStorageAtFirstStart() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent comes from the manifest, so this fails if another activity is declared
        // as the launcher.
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first setup asks for exactly these two permissions, in this order, under this
        // request code.
        assertEquals(0x22, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void startOpensThePickerDialogOnceTheBounceEnds() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.findViewById(R.id.opengallery_btn).performClick();
        // The click only starts a bounce, so no dialog exists yet.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Ending the animation runs its end handling, which opens the picker.
        TestSupport.finishAnimation(activity.findViewById(R.id.opengallery_btn));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertTrue(picker.findViewById(R.id.camera) != null && picker.findViewById(R.id.gallery) != null);
    }

    @Test
    public void promoTileTouchOpensItsStoreLink() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough; no ACTION_UP is sent.
        activity.findViewById(R.id.ad2).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The store link opens only when the tile frame's animation ends.
        TestSupport.finishAnimation(activity.findViewById(R.id.ad_frameL2));

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected store page is the one tied to this tile.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.video.editor.maker.all",
                store.getDataString());
    }
}
