/*
 * Hosts the sticker picker: a scrollable tab strip with one tab per category title, kept in step
 * with a ViewPager, above a banner ad. The pager's adapter is created only after the middle
 * container's first global layout, because it needs that container's measured width and height.
 * The static contentHeight is set to the container's height at that point. When the ad loads, its
 * height is subtracted once and the adapter is asked to refresh its fragments.
 */
package com.velradex.girls.makeup.editor;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.girls.makeup.editor.sticker.StickerPagerAdapter;

public class StickersActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;

    /**
     * One tab per title; their count, read back through getTabCount, is what the adapter receives.
     */
    private String[] tabTitles = {"Hair styles", "Eye brows", "Eye lashes", "Lips", "Eye lenses", "Specs",
            "Flower crowns", "crowns", "necklaces", "Bindis", "Earrings",
            "Nose rings", "Tattoos"};

    /**
     * Ensures the ad height is subtracted only once, even if onAdLoaded fires again for a
     * refreshed ad.
     */
    private boolean adLoaded = false;
    /**
     * Public static so other classes can read it. It holds 800 until the layout pass replaces it
     * with the container's measured height.
     */
    public static int contentHeight = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers);

        final AdView adView = (AdView) findViewById(R.id.adView);
        // Requests from the listed test device receive test ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("CCCFFF8D69DD3B6BDBC7FB0AF4C8BE96").build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // On failure the banner is removed, and contentHeight is left unchanged.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                if (!adLoaded) {
                    adLoaded = true;
                    // A 1200 px container with a 150 px banner gives 1050. If the ad loads before
                    // layout, the subtraction is applied to the default 800 and then overwritten
                    // by the layout height.
                    contentHeight = contentHeight - adView.getHeight();

                    // The adapter may not exist yet, because it is created only after layout.
                    if (pagerAdapter != null)
                        pagerAdapter.refreshFragments();
                }
            }
        });

        adView.loadAd(adRequest);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_stickers);
        viewPager = (ViewPager) findViewById(R.id.pager1);

        for (String eachTitle : tabTitles)
            tabLayout.addTab(tabLayout.newTab().setText(eachTitle));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 makes the tab indicator jump to the page index instead of sliding
                // with the finger.
                tabLayout.setScrollPosition(position, 0f, true);
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.mid);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the adapter is built once.
                // removeOnGlobalLayoutListener exists only from API 16, so older levels use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                contentHeight = layout.getHeight();
                // The measured width and height are handed to the adapter so pages can size their
                // sticker grids.
                pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), layout.getWidth(), layout.getHeight());
                viewPager.setAdapter(pagerAdapter);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen that holds it.
        ((AdView) findViewById(R.id.adView)).destroy();
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab tap moves the pager to the page at the same index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
