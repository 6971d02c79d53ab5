/*
 * Shows the saved files from the app's folder on external storage in a grid and opens
 * ShareActivity for the tapped one. The folder is read once in onCreate into creationsList, which
 * is handed to CreationsAdapter. When ShareActivity returns an index under "file", that entry is
 * removed and the grid refreshes. If there is at least one file, a banner loads and the launcher's
 * shared interstitial may be shown.
 */
package com.velradex.girls.makeup.editor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationsActivity extends AppCompatActivity {

    GridView creationsGrid;
    private ArrayList<String> creationsList = new ArrayList<String>();
    private CreationsAdapter creationsAdapter;
    private File creationsDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        setContentView(R.layout.activity_my_creations);
        if (getSupportActionBar() != null) getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF4081")));
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        creationsGrid = (GridView) findViewById(R.id.creations_gridview);

        creationsDir = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
        // Created if absent, so a first visit lists an empty folder.
        creationsDir.mkdirs();

        // list() gives null when the folder cannot be read; the list then stays empty.
        String[] names = creationsDir.list();
        // Only names are stored, in whatever order File.list gives them; full paths are rebuilt
        // from creationsDir when needed.
        if (names != null) Collections.addAll(creationsList, names);

        if (creationsList.size() == 0)
            Toast.makeText(getApplicationContext(), "You don't have any Creations", Toast.LENGTH_SHORT).show();

        else {
            final AdView adView = (AdView) findViewById(R.id.adView);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("CCCFFF8D69DD3B6BDBC7FB0AF4C8BE96")
                    .build();
            // A failed banner load hides the view so it takes no space.
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    adView.setVisibility(View.GONE);
                }
            });
            adView.loadAd(adRequest);

            // Shows the interstitial on a first visit before any ad has closed, or after at least
            // one close once the cooldown has ended. Example: on the first open the count is 0 and
            // the flag false, so it shows. After it closes, the count is 1 and the flag stays
            // false for 60 s, so it is skipped. After that minute the flag is true, and it shows
            // again.
            if (((!LauncherActivity.adTimerFinished && LauncherActivity.adClosedCount == 0) ||
                    (LauncherActivity.adTimerFinished && LauncherActivity.adClosedCount > 0))
                    && LauncherActivity.interstitialAd != null
                    && LauncherActivity.interstitialAd.isLoaded())
                LauncherActivity.interstitialAd.show();
        }

        creationsAdapter = new CreationsAdapter(this, creationsList, creationsDir.getAbsolutePath(), metrics);
        creationsGrid.setAdapter(creationsAdapter);

        creationsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(MyCreationsActivity.this, ShareActivity.class);
                mIntent.putExtra("isFrom", true);
                // The whole name list and the position are passed along, and the result comes back
                // under request code 561.
                mIntent.putExtra("creations_list", creationsList);
                mIntent.putExtra("position", position);
                mIntent.putExtra("share_path", new File(creationsDir, creationsList.get(position)).getAbsolutePath());
                startActivityForResult(mIntent, 561);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 561:
                Bundle getBundle = data.getExtras();
                // -1 means nothing was deleted. Otherwise that index is removed from the list
                // given to the adapter, and the grid is redrawn.
                int delPosition = getBundle.getInt("file", -1);
                if (delPosition != -1)
                    creationsList.remove(delPosition);
                creationsAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen that holds it.
        ((AdView) findViewById(R.id.adView)).destroy();
        super.onDestroy();
    }
}
