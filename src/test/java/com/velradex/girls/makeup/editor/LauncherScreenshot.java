/*
 * Renders the app's first launcher activity off screen and saves it as a PNG, leaving the checking
 * to whoever views the image. The activity is found by querying the package manager rather than by
 * naming a class, so the image follows whatever the manifest declares. The config qualifiers fix
 * the screen size and density.
 */
package com.velradex.girls.makeup.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: `mvn -B test -Dtest=LauncherScreenshot` starts the manifest's MAIN/LAUNCHER activity
 * at phone size and writes what its screen shows to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LauncherScreenshot {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws when the manifest declares no launcher activity, so the run fails in that
        // case.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // The class name arrives as a string, hence the unchecked cast covered by the suppression
        // above.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // visible() attaches the window, so the decor view gets a real width and height;
        // createBitmap rejects a zero size.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
