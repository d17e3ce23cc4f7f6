/*
 * Provides three fixed ViewPager pages, each a ListView backed by a HealthMoneyAdapter for one
 * entry of the supplied map. Each page view is inflated fresh in instantiateItem and removed again
 * in destroyItem.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.HealthMoneyEntity;

import java.util.Map;

public class HealthPagerAdapter extends PagerAdapter {
	private Context context;
	private Map<String, HealthMoneyEntity> entities;
	public HealthPagerAdapter(Context context,
			Map<String, HealthMoneyEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}

	/**
	 * 选择ViewPager要显示的条目 type:0全部，1收入，2支出
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.item_health_pager, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_health);
		switch (position) {
		case 0:
			// Keys are looked up literally. A missing key passes null, which HealthMoneyAdapter
			// shows as an empty list.
			listView.setAdapter(new HealthMoneyAdapter(context, entities.get("all")));
			break;
		case 1:
			listView.setAdapter(new HealthMoneyAdapter(context, entities.get("in")));
			break;
		case 2:
			listView.setAdapter(new HealthMoneyAdapter(context, entities.get("out")));
			break;
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
