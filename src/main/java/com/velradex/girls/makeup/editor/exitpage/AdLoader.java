/*
 * Refreshes an on-disk cache of up to four promoted apps in the background. fetchAds parses the
 * cached JSON as the base list, and loadRemoteAds fetches the remote JSON or falls back to the
 * cache. mergeAds then reconciles the two by position and downloads icons through downloadBitmap
 * and saveBitmap. When the merge changes anything, the result goes to ExitActivity.saveAds, which
 * rewrites the cache that ExitActivity displays. fetchAds sets the static offline flag on
 * ExitActivity before the download and fetch steps read it.
 */
package com.velradex.girls.makeup.editor.exitpage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    /**
     * Set to true by ExitActivity.saveAds once the cache file has been written.
     */
    public static boolean dataLoaded = false;

    /**
     * Starts a refresh only when either storage permission is granted, because the cache and the
     * icons live on external storage; with neither granted, nothing happens. The work runs on a
     * new thread so the network and file I/O stay off the caller's thread.
     */
    public static void loadAdsIfPermitted(final Context context) {

        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchAds(context);
                }
            }).start();
        }
    }

    private static void fetchAds(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The offline flag is set before anything reads it; having no active network counts as
        // offline.
        ExitActivity.offline = activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
        ArrayList<AdItem> initialAds = new ArrayList<AdItem>();
        String cached = ExitActivity.readCachedJson();
        // An empty or unreadable cache leaves the base list empty, which makes mergeAds rebuild it
        // entirely from the remote list.
        if (cached.length() > 0) {
            initialAds = parseAds(cached, false);
        }
        // When offline, loadRemoteAds returns the same cache again, so the merge compares the
        // cache with itself and only touches items whose icon file is missing.
        ArrayList<AdItem> items = loadRemoteAds();
        mergeAds(initialAds, items);
    }

    /**
     * Reconciles the cached list in place with the remote list and saves it if anything changed.
     * When both lists are non-empty, entries are matched by index; when either is empty, the
     * cached list is replaced by copies of the remote entries.
     */
    private static void mergeAds(ArrayList<AdItem> ads, ArrayList<AdItem> remoteAds) {
        boolean changedData = false;
        if (ads.size() > 0 && remoteAds.size() > 0) {
            // Non-empty lists of different lengths are left as they are, and nothing is saved.
            if (ads.size() != remoteAds.size())
                return;
            for (int i = 0; i < ads.size(); i++) {
                AdItem remoteItem = remoteAds.get(i);
                AdItem item = ads.get(i);
                // The icon URL is always taken from the remote entry, but copying it alone does
                // not mark the data as changed.
                item.iconUrl = remoteItem.iconUrl;
                String packageName = remoteItem.link.substring("market://details?id=".length());
                if (!item.appName.equals(remoteItem.appName)) {
                    item.appName = remoteItem.appName;
                    changedData = true;
                }
                // A different package at this slot means a different app, so the icon is
                // downloaded again and the link, package and version are replaced, with the
                // version reset to 0.
                if (!packageName.equals(item.packageName)) {
                    try {
                        item.localPath = saveBitmap(downloadBitmap(remoteItem.iconUrl), i);
                        item.link = remoteItem.link;
                        item.version = 0;
                        item.packageName = packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    changedData = true;
                } else if (remoteItem.version > item.version) {
                    try {
                        item.localPath = saveBitmap(downloadBitmap(remoteItem.iconUrl), i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    changedData = true;
                } else if (item.localPath != null && item.localPath.length() > 0 && new File(item.localPath).exists()) {
                    continue;
                } else {
                    try {
                        item.localPath = saveBitmap(downloadBitmap(remoteItem.iconUrl), i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    changedData = true;
                }
            }
        } else {
            // Either list is empty, so the cache is cleared and rebuilt. Because changedData is
            // set even when the remote list is empty, an empty list is then saved.
            ads.clear();
            if (remoteAds.size() > 0) {
                for (int i = 0; i < remoteAds.size(); i++) {
                    AdItem remoteItem = remoteAds.get(i);
                    AdItem item = new AdItem();
                    try {
                        item.link = remoteItem.link;
                        item.appName = remoteItem.appName;
                        item.iconUrl = remoteItem.iconUrl;
                        item.packageName = remoteItem.link.substring("market://details?id=".length());
                        item.version = remoteItem.version;
                        // The item is added before its icon is saved, so a failed download still
                        // keeps the entry, with an empty localPath. An exception from the
                        // substring above, such as a link shorter than the prefix, skips the entry
                        // entirely.
                        ads.add(item);
                        item.localPath = saveBitmap(downloadBitmap(remoteItem.iconUrl), i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            changedData = true;
        }
        if (changedData) {
            // The save runs on its own thread, so this method returns before the file is written.
            ExitActivity.saveAds(ads);
        }
    }

    /**
     * Returns the decoded icon, or null when offline, on an I/O error, or when BitmapFactory
     * cannot decode the stream.
     */
    private static Bitmap downloadBitmap(String url) throws ExecutionException, InterruptedException {
		if (ExitActivity.offline)
			return null;
        Bitmap bitmap = null;
        HttpURLConnection con = null;
        InputStream inputStream = null;
        try {
            URL imageUrl = new URL(url);
            con = (HttpURLConnection) imageUrl.openConnection();
            inputStream = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Writes the icon as a PNG named by slot index, e.g. id 2 gives closeImagePrefix + "2.png", so
     * each position reuses one file. Returns "" for a null bitmap, the absolute path on success,
     * and null if writing fails.
     */
    private static String saveBitmap(Bitmap bitmap, int id) {
        if (bitmap == null)
            return "";
        FileOutputStream out = null;
        try {
            File imagePath = new File(ExitActivity.closeImagePrefix + id + ".png");
            // Creates the ads directory on first use; any existing file for the slot is deleted
            // before writing.
            imagePath.getParentFile().mkdirs();
            if (imagePath.exists())
                imagePath.delete();
            out = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return imagePath.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the remote entries, or the cached entries when offline or when the request yields no
     * body. fromJson only decides whether parseAds logs a missing local_url.
     */
    private static ArrayList<AdItem> loadRemoteAds() {
        boolean fromJson = false;
		if (ExitActivity.offline) {
            String contents = ExitActivity.readCachedJson();
            ArrayList<AdItem> items = new ArrayList<AdItem>();
            return contents.length() > 0 ? parseAds(contents, true) : items;
		}
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(ExitActivity.jsonUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both connecting and reading are capped at 10 seconds, so a stalled server cannot
            // hold the refresh thread indefinitely.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            in = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(in));
            String line;

            // Lines are joined without separators, which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read discards any partial body so that a truncated document is not parsed;
            // the empty buffer then triggers the cache fallback below.
            if (stringBuilder.length() > 0)
                stringBuilder.delete(0, stringBuilder.length());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        String contents = stringBuilder.toString();

        if (contents.length() > 0) {
            fromJson = true;
        } else {
            contents = ExitActivity.readCachedJson();
        }
        ArrayList<AdItem> items = new ArrayList<AdItem>();
        return contents.length() > 0 ? parseAds(contents, fromJson) : items;
    }

    /**
     * Builds at most four items from the "data" array and skips entries at index 4 and beyond. A
     * missing required key throws JSONException and ends parsing, returning the items built so
     * far; e.g. a bad third entry leaves two items.
     */
    private static ArrayList<AdItem> parseAds(String contents, boolean fromJson) {
        ArrayList<AdItem> adItems = new ArrayList<AdItem>();
        try {
            JSONObject object = new JSONObject(contents);
            if (object == JSONObject.NULL)
                return adItems;
            JSONArray array = object.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item == JSONObject.NULL || i > 3)
                        continue;
                    AdItem adItem = new AdItem();
                    adItem.appName = item.getString("app_name");
                    adItem.iconUrl = item.getString("app_icon");
                    // local_url appears only in the cache written by saveAds, so a missing key is
                    // tolerated here and localPath stays null.
                    try {
                        adItem.localPath = item.getString("local_url");
                    } catch (Exception e) {
                        if (fromJson)
                            e.printStackTrace();
                    }
                    adItem.link = item.getString("app_link");
                    adItem.version = item.getInt("version");
                    adItem.packageName = adItem.link.substring("market://details?id=".length());
                    adItems.add(adItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adItems;
    }
}
