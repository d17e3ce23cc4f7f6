/*
 * Lists health-money history entries from one HealthMoneyEntity, one row per element of its
 * histories list, with the usage text, a reformatted date and a signed, colored amount. Rows reuse
 * a HealthHolder kept as the view tag.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.HealthMoneyEntity;

public class HealthMoneyAdapter extends BaseAdapter{

	private Context context;
	private HealthMoneyEntity entity;
	public HealthMoneyAdapter(Context context, HealthMoneyEntity entity) {
		this.context=context;
		this.entity=entity;
	}
	@Override
	public int getCount() {
		// A null entity yields zero rows, so getView, which reads entity without a check, is never
		// reached for it. HealthPagerAdapter passes null here when its map has no matching key.
		return entity!=null?entity.histories.size():0;
	}

	@Override
	public Object getItem(int position) {
		return entity!=null?entity.histories.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthHolder holder;
		if (convertView==null) {
			holder = new HealthHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_money_title);
			holder.sumView = (TextView) convertView.findViewById(R.id.tv_money_sum);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_money_time);
			convertView.setTag(holder);
		}else {
			holder = (HealthHolder) convertView.getTag();
		}
		holder.titleView.setText(entity.histories.get(position).credit_use);
		// The stored date pattern, with dashes, is converted to the slash-separated form for
		// display.
		holder.timeView.setText(CommonUtils.convertDateFormat(entity.histories.get(position).date,"yyyy-MM-dd", "yyyy/MM/dd"));
		String category = entity.histories.get(position).payment_category;
		// Category "in" shows the quantity with a plus sign in base_red, and "out" shows it with a
		// minus sign in grey_color1, so quantity 20 in an "in" entry reads +20. The category must
		// be non-null because equals is called on it.
		if (category.equals("in")) {
			holder.sumView.setText("+" + entity.histories.get(position).quantity);
			holder.sumView.setTextColor(ContextCompat.getColor(context,R.color.base_red));
		}else if (category.equals("out")) {
            holder.sumView.setTextColor(ContextCompat.getColor(context,R.color.grey_color1));
			holder.sumView.setText("-" + entity.histories.get(position).quantity);
		}
		return convertView;
	}
	
	class HealthHolder {
		TextView titleView;
		TextView timeView;
		TextView sumView;
	}

}
