/*
 * Runs the promo fetch and the exit page against a local PromoServer, with the ExitActivity and
 * AdLoader statics pointed at a folder on test external storage. AdLoader writes the promo list to
 * a JSON cache and each icon to a PNG named from a prefix and an index. The tests wait for its
 * dataLoaded flag, then read the cache back through ExitActivity.readCachedJson and decode the
 * icons. The exit page is built from that cache, so the tests cover both what loading writes and
 * when the page shows or closes. The paths and flags are static, so setUp resets them before each
 * test.
 */
package com.velradex.girls.makeup.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.girls.makeup.editor.exitpage.AdLoader;
import com.velradex.girls.makeup.editor.exitpage.ExitActivity;
import com.velradex.girls.makeup.editor.exitpage.PromoServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitPageTest {

    /**
     * The colours the server's four icons are expected to decode to, in order.
     */
    private static final int[] ICONS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
    private PromoServer server;

    @Before
    public void setUp() throws Exception {
        String ads = Environment.getExternalStorageDirectory() + "/.Studio/ads/";
        // Statics shared by AdLoader and ExitActivity; setting them here keeps every test on the
        // same cache files.
        ExitActivity.adsJsonPath = ads + "ads.json";
        ExitActivity.closeImagePrefix = ads + "close_";
        ExitActivity.offline = false;
        // dataLoaded stays true after a load, so it must be cleared before each load for
        // awaitSaved to wait at all.
        AdLoader.dataLoaded = false;
        server = PromoServer.start(0);
        // Read only after start, so the URL always points at the running instance.
        ExitActivity.jsonUrl = server.jsonUrl();
        // Loading happens only when permitted, so storage access is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test starts its own.
        server.stop();
    }

    @Test
    public void launcherFetchesThePromosAndBackShowsThemThenExitFinishesTheLauncher() throws Exception {
        // Setting up the launcher starts the promo fetch without any further call.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        awaitSaved();
        JSONArray saved = savedAds();
        for (int i = 0; i < 4; i++) {
            assertEquals(server.names[i], saved.getJSONObject(i).getString("app_name"));
            // local_url names the saved icon file, which must hold the served colour.
            assertEquals(ICONS[i], colourOf(new File(saved.getJSONObject(i).getString("local_url"))));
        }

        // Back does not finish the launcher; it opens the exit page for result with request code
        // 40.
        launcher.onBackPressed();
        ShadowActivity.IntentForResult exitPage = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(40, exitPage.requestCode);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitPage.intent).setup().get();
        assertFalse(exit.isFinishing());
        int[] titles = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4};
        int[] images = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4};
        for (int i = 0; i < 4; i++) {
            assertEquals(server.names[i], ((TextView) exit.findViewById(titles[i])).getText().toString());
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) exit.findViewById(images[i])).getDrawable();
            // The exit page shows the saved icons, so each one shows its server colour.
            assertEquals(ICONS[i], icon.getBitmap().getPixel(10, 10));
        }

        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        // Handing the exit page's cancel result back to the launcher is what finishes the
        // launcher.
        shadowOf(launcher).receiveResult(exitPage.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void refreshFetchesIconsOfNewVersionsAndPackagesKeepsTheRestAndReadsTheCacheOffline() throws Exception {
        JSONArray cache = new JSONArray();
        for (int i = 0; i < 4; i++) {
            File icon = new File(ExitActivity.closeImagePrefix + i + ".png");
            // The black cached icons differ from all four server colours, so any refetched icon
            // can be seen.
            TestSupport.writePhoto(icon, 16, 16, Color.BLACK);
            cache.put(new JSONObject().put("app_name", server.names[i]).put("local_url", icon.getPath())
                    .put("app_link", "market://details?id=" + server.packages[i])
                    .put("app_icon", "http://cached/" + i).put("version", 1));
        }
        write(new File(ExitActivity.adsJsonPath), new JSONObject().put("data", cache).toString());
        // Only entry 1's version and entry 2's package change, so only those two icons are
        // requested, which gives the count of 2 below.
        server.versions[1] = 2;
        server.packages[2] = "com.example.promo.other";

        AdLoader.loadAdsIfPermitted(RuntimeEnvironment.getApplication());
        awaitSaved();
        assertEquals(2, server.iconRequests.get());
        // Entries 0 and 3 keep the cached black icon.
        int[] expected = {Color.BLACK, ICONS[1], ICONS[2], Color.BLACK};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], colourOf(new File(ExitActivity.closeImagePrefix + i + ".png")));
        }
        // The new package replaces the cached store link.
        assertEquals("market://details?id=com.example.promo.other", savedAds().getJSONObject(2).getString("app_link"));

        // Cleared so awaitSaved waits for this second load instead of returning at once.
        AdLoader.dataLoaded = false;
        server.names[0] = "Renamed";
        new File(ExitActivity.closeImagePrefix + "3.png").delete();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the loader sets offline and works from the cache.
        shadowOf(network).setActiveNetworkInfo(null);
        AdLoader.loadAdsIfPermitted(RuntimeEnvironment.getApplication());
        awaitSaved();
        assertTrue(ExitActivity.offline);
        // Offline, no icon is fetched, so the count stays at 2.
        assertEquals(2, server.iconRequests.get());
        // The rename on the server is not seen; the cached name stays.
        assertEquals("Promo App 1", savedAds().getJSONObject(0).getString("app_name"));
        // The deleted icon is not recreated from the cache.
        assertFalse(new File(ExitActivity.closeImagePrefix + "3.png").exists());
    }

    @Test
    public void fewerThanFourPromosAreFetchedAndThenMerged() throws Exception {
        // The server now serves only two promos.
        server.count = 2;
        AdLoader.loadAdsIfPermitted(RuntimeEnvironment.getApplication());
        awaitSaved();
        assertEquals(2, savedAds().length());
        assertEquals(ICONS[1], colourOf(new File(savedAds().getJSONObject(1).getString("local_url"))));

        AdLoader.dataLoaded = false;
        server.names[1] = "Renamed";
        // A second online load with one rename merges into the same two entries and takes the new
        // name.
        AdLoader.loadAdsIfPermitted(RuntimeEnvironment.getApplication());
        awaitSaved();
        assertEquals(2, savedAds().length());
        assertEquals("Renamed", savedAds().getJSONObject(1).getString("app_name"));
    }

    @Test
    public void exitPageClosesAtOnceWithoutACacheOrWithFewerThanFourPromos() throws Exception {
        // With no cache file, the exit page finishes during setup.
        assertTrue(Robolectric.buildActivity(ExitActivity.class).setup().get().isFinishing());

        JSONArray three = new JSONArray();
        for (int i = 0; i < 3; i++) {
            File icon = new File(ExitActivity.closeImagePrefix + i + ".png");
            TestSupport.writePhoto(icon, 16, 16, ICONS[i]);
            three.put(new JSONObject().put("app_name", "App " + i).put("local_url", icon.getPath())
                    .put("app_link", "market://details?id=app" + i).put("app_icon", "").put("version", 1));
        }
        write(new File(ExitActivity.adsJsonPath), new JSONObject().put("data", three).toString());
        // Three cached promos are too few, so the page finishes just as with no cache.
        assertTrue(Robolectric.buildActivity(ExitActivity.class).setup().get().isFinishing());
    }

    private static void awaitSaved() throws InterruptedException {
        // awaitUntil is bounded, so the assert turns a timeout into a named failure.
        TestSupport.awaitUntil(() -> AdLoader.dataLoaded);
        assertTrue("ads.json saved", AdLoader.dataLoaded);
    }

    private static JSONArray savedAds() throws Exception {
        // The cache is an object whose data array holds one object per promo.
        return new JSONObject(ExitActivity.readCachedJson()).getJSONArray("data");
    }

    private static int colourOf(File png) {
        // (10,10) lies inside the 16x16 icons, which these tests fill with one colour.
        return BitmapFactory.decodeFile(png.getPath()).getPixel(10, 10);
    }

    private static void write(File file, String text) throws Exception {
        // The ads folder may not exist yet in fresh test storage.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
