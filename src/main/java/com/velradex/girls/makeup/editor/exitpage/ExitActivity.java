/*
 * Exit screen that shows up to four promoted apps from the JSON cache that AdLoader refreshes,
 * plus rate and exit buttons. onCreate reads the cache with readCachedJson, parses it into
 * adItems, and binds each slot whose icon file exists through bindAdView; tapping an icon opens
 * its store link. The static paths, the remote URL and the offline flag are shared with AdLoader,
 * and saveAds writes the file that readCachedJson reads.
 */
package com.velradex.girls.makeup.editor.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velradex.girls.makeup.editor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {
    /**
     * Remote JSON source fetched by AdLoader.loadRemoteAds.
     */
    public static String jsonUrl = "http://www.promos.example/promos/4ads/4ads.json";
    /**
     * Cache file read by readCachedJson and written by saveAds, kept in a dot-prefixed directory
     * on external storage.
     */
    public static String adsJsonPath = Environment.getExternalStorageDirectory() + "/.Studio/ads/ads.json";
    /**
     * The icon for slot i is saved as this prefix + i + ".png"; the prefix's parent directory is
     * also the base that isCachedImage checks paths against.
     */
    public static String closeImagePrefix =  Environment.getExternalStorageDirectory() + "/.Studio/ads/close_";
    // true when no network connection was available at the last refresh
    public static boolean offline = false;
    private RelativeLayout progressLayout;
    /**
     * A single animation instance shared by all four icon views.
     */
    private Animation slideAnimation;

    private void hideProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Filled by parseAds; it holds at most four items.
     */
    ArrayList<AdItem> adItems = new ArrayList<AdItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must come before setContentView, because Android rejects window feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);

        progressLayout = (RelativeLayout) findViewById(R.id.mainadprogress);
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        // Overrides the duration from the animation resource with 1.7 seconds.
        slideAnimation.setDuration(1700);

        String contents = readCachedJson();
        if (contents.length() > 0) {
            parseAds(contents);
        } else {
            finish();
        }

        // The layout has exactly four slots and the loop below reads indices 0 to 3, so fewer than
        // four items ends the screen here.
        if (adItems.size() < 4) {
            finish();
            return;
        }

        Button btn_rate = (Button) findViewById(R.id.rateus);
        Button btn_exit = (Button) findViewById(R.id.exit);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate button opens the app_url string resource with a view intent.
                Uri uri = Uri.parse(getString(R.string.app_url));
                Intent mintent = new Intent(Intent.ACTION_VIEW);
                mintent.setData(uri);
                startActivity(mintent);
            }

        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int[] imageIds = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4};
        int[] nameIds = { R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4};
        showProgress();
        // If no item has an icon file on disk, the screen is finished.
        boolean imagesExist = false;
        for (AdItem item : adItems) {
            File imageFile = new File(item.localPath);
            if (imageFile.exists()) {
                imagesExist = true;
            }
        }
        if (!imagesExist) {
            finish();
        }
        // Slots whose icon file is missing keep their layout defaults.
        for (int i = 0; i < 4; i++) {
             AdViews views = new AdViews();
            views.image = (ImageView) findViewById(imageIds[i]);
            views.title = (TextView) findViewById(nameIds[i]);
            AdItem item = adItems.get(i);
            File imageFile = new File(item.localPath);
            if (imageFile.exists()) {
                bindAdView(views, item);
            }
        }
        hideProgress();
    }

    /**
     * Parses the same way as AdLoader.parseAds, except that local_url is required here. A missing
     * key throws and stops parsing, which can leave fewer than four items and so finish onCreate.
     */
    private void parseAds(String contents) {
        try {
            JSONObject object = new JSONObject(contents);
            if (object == JSONObject.NULL)
                return;
            JSONArray array = object.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item == JSONObject.NULL || i > 3)
                        continue;
                    AdItem adItem = new AdItem();
                    adItem.link = item.getString("app_link");
                    adItem.appName = item.getString("app_name");
                    adItem.localPath = item.getString("local_url");
                    adItem.iconUrl = item.getString("app_icon");
                    adItem.packageName = adItem.link.substring("market://details?id=".length());
                    adItem.version = item.getInt("version");
                    adItems.add(adItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cache file's contents as one string with lines joined, or "" when the file does
     * not exist or reading fails; partial content from a failed read is discarded.
     */
    public static String readCachedJson() {
        StringBuilder jsonContents = new StringBuilder();
        File file = new File(adsJsonPath);
        if (file.exists()) {
            BufferedReader r = null;
            try {
                r = new BufferedReader(new FileReader(file));
                String line;
                while ((line = r.readLine()) != null) {
                    jsonContents.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (jsonContents.length() > 0)
                    jsonContents.delete(0, jsonContents.length());
            } finally {
                if (r != null)
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return jsonContents.toString();
    }

    /**
     * Serializes the items to the cache file on a new thread, using the same keys parseAds reads.
     * packageName is not stored because it is derived again from app_link. The list is read later
     * on that thread, so the caller must not change it afterwards.
     */
    public static void saveAds(final ArrayList<AdItem> items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                String contents;
                try {
                    for (int i = 0; i < items.size(); i++) {
                        AdItem ai = items.get(i);
                        JSONObject item = new JSONObject();
                        item.put("app_name", ai.appName);
                        // A null localPath is stored as "" so that the key is always present for
                        // ExitActivity.parseAds.
                        item.put("local_url", ai.localPath == null ? "" : ai.localPath);
                        item.put("app_link", ai.link);
                        item.put("app_icon", ai.iconUrl);
                        item.put("version", ai.version);
                        array.put(i, item);
                    }
                    object.put("data", array);
                    contents = object.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    contents = null;
                }
                if (contents != null) {
                    FileOutputStream fos = null;
                    try {
                        File adsJson = new File(adsJsonPath);
                        adsJson.getParentFile().mkdirs();
                        // The old file is removed and recreated so that the new contents replace
                        // it completely.
                        if (adsJson.exists())
                            adsJson.delete();
                        adsJson.createNewFile();
                        fos = new FileOutputStream(adsJson);
                        fos.write(contents.getBytes());
                        // Set only after a successful write.
                        AdLoader.dataLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the title and a loading placeholder, then picks the image source: the cached file when
     * localPath is non-empty and inside the ads directory, otherwise the remote icon URL.
     */
    private void bindAdView(AdViews views, final AdItem item) {
        views.title.setText(item.appName);
        views.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));
        String iconUrl = null;
        if (item.localPath == null || item.localPath.length() == 0 || !isCachedImage(item.localPath)) {
            iconUrl = item.iconUrl;
        } else {
            iconUrl = item.localPath;
        }
        // A URL containing "http" while offline gets the exit_progress drawable instead of an
        // image load.
        if (iconUrl.contains("http") && offline) {
            views.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_progress));
        } else {
            views.image.setImageURI(Uri.parse(iconUrl));
        }
        // A tap opens the item's link only when it starts with the store prefix; any other link
        // makes the tap do nothing.
        views.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //url action
                if (item.link != null && item.link.startsWith("market://details?id=")) {
                    Uri uri = Uri.parse(item.link);
                    Intent mintent = new Intent(Intent.ACTION_VIEW);
                    mintent.setData(uri);
                    startActivity(mintent);
                }
            }

        });

        // Starts the shared slide animation on this slot's icon.
        views.image.startAnimation(slideAnimation);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so ".../ads/../x.png" resolves outside the
     * directory and returns false. The trailing separator keeps a sibling such as ".../ads2/" from
     * matching ".../ads". Any IOException counts as not cached.
     */
    private static boolean isCachedImage(String path) {
        try {
            String base = new File(closeImagePrefix).getParentFile().getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Holds the image and title views of one of the four slots, filled in onCreate.
     */
    class AdViews {
            ImageView image;
            TextView title;
    }
}
