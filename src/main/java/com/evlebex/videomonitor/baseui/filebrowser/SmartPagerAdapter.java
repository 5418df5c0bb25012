/*
 * Base pager adapter that tracks which page fragments are attached, so a caller can reach a live
 * fragment by position through getFragment. instantiateItem records each fragment the superclass
 * creates or restores, and destroyItem removes it, so the map holds only the pages the pager
 * currently keeps. saveState returns null and restoreState ignores its input, so pages are rebuilt
 * through getItem after recreation.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class SmartPagerAdapter extends FragmentStatePagerAdapter
{
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public SmartPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment is recorded after the superclass call, which may hand back an existing
        // fragment rather than a new one.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass detaches the fragment, so getFragment never
        // returns a destroyed page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // State is not restored.
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public Fragment getFragment(int position) {
        // Returns null for any position not currently instantiated, such as pages beyond the
        // pager's offscreen limit.
        return fragments.get(position);
    }
}
