package cc.fenvetia.communitydoctor.activity.ShopView.TopFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over the given tab fragments, in list order. A state adapter, so a new adapter set after a
 * reload shows its own fragments instead of reattaching the earlier ones.
 */
public class DetailsPagerAdapter extends FragmentStatePagerAdapter {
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
    public int getCount() {
        return fragments.size();
    }
}
