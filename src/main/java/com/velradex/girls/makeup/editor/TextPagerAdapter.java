/*
 * Serves a fixed number of pages from fragments added in order by addFragment, with page titles
 * taken from a parallel array.
 */
package com.velradex.girls.makeup.editor;

import java.util.ArrayList;

public class TextPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private int count;
    private final String[] titles;
    private ArrayList<android.support.v4.app.Fragment> fragments = new ArrayList<>();

    public TextPagerAdapter(android.support.v4.app.FragmentManager fm, int count, String[] strings) {
        super(fm);
        this.count = count;
        this.titles = strings;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // getCount uses the count given to the constructor, so a page whose fragment has not been
        // added yet returns null.
        if (position<fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Appends in call order, so the nth fragment added backs page n.
     */
    public void addFragment(android.support.v4.app.Fragment fragment) {
        fragments.add(fragment);
    }
}
