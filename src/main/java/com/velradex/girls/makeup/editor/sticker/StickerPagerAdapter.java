/*
 * Builds one StickerFragment for each sticker set index from 0 to 12 for which StickerData returns
 * ids, and passes it that index plus the given width and height in its arguments. The pager
 * reports pageCount pages and serves fragments by list position, and refreshFragments asks every
 * built fragment to resize its grid items.
 */
package com.velradex.girls.makeup.editor.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velradex.girls.makeup.editor.StickerData;

import java.util.ArrayList;

public class StickerPagerAdapter extends FragmentPagerAdapter
{
    /**
     * The page count is given separately from the fragment list; a count above the list size makes
     * getItem(position) throw.
     */
    private int pageCount;
    private ArrayList<StickerFragment> fragments= new ArrayList<>();

    /**
     * Constructor
     *
     * @param fm The FragmentManager
     */
    public StickerPagerAdapter(FragmentManager fm, int pageCount, int width, int height) {
        super(fm);
        this.pageCount = pageCount;
        for(int i = 0; i < 13; i++) {
            // Null sets are skipped, so a list position can differ from its set index. For
            // example, if set 2 is null, position 2 holds set 3.
            if (StickerData.getStickerIds(i) == null) continue;

            StickerFragment fragment = new StickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("array", i);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Fragments whose grid or adapter do not exist yet ignore the call.
     */
    public void refreshFragments() {
        for (StickerFragment fragment:fragments) {
            fragment.refreshStickers();
        }
    }
}
