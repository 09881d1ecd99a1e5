/*
 * Feeds a ViewPager one page per fragment of the given list, in list order; the adapter keeps the
 * caller's list object itself rather than a copy.
 */
package adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器: one page per fragment of the list, in the list's order.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of a NullPointerException; getItem has no such
        // check of its own.
        return fragments == null ? 0 : fragments.size();
    }
}
