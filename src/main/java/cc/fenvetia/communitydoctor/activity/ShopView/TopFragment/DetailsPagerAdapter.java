/*
 * Fragment pager whose item ids are unique per adapter instance.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.TopFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given tab fragments, in list order. It keeps its fragments (a page two away is
 * detached, not destroyed), and each adapter has its own item ids, so a new adapter set after a
 * reload shows its own fragments instead of reattaching the earlier ones.
 */
public class DetailsPagerAdapter extends FragmentPagerAdapter {
    private static long adapters;
    /**
     * Each adapter takes the next multiple of 256 as its base id: the first gets 256 and the
     * second 512, so positions 0 to 255 never clash with another adapter's ids.
     */
    private final long firstItemId = ++adapters << 8;
    /**
     * Kept by reference, not copied.
     */
    private List<Fragment> fragments;

    public DetailsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return firstItemId + position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
