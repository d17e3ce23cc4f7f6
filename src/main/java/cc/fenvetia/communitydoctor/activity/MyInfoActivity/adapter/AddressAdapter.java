/*
 * Feeds a list of delivery addresses into a ListView, one row per DeliveryEntity.Delivery showing
 * name, phone and a composed address line. Rows are recycled through an AddressHolder stored as
 * the view tag, so getView inflates item_address only when no old row is offered. A tap on a row's
 * clear icon is passed by position to the OnClearListener given to setListener. The adapter then
 * refreshes, so a removal made by the listener shows at once.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.DeliveryEntity;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes the caller makes to this same list appear after
	 * notifyDataSetChanged.
	 */
	private List<DeliveryEntity.Delivery> addresses;
	private OnClearListener listener;
	public AddressAdapter(Context context, List<DeliveryEntity.Delivery> addresses) {
		this.context = context;
		this.addresses = addresses;
	}
	public void setListener(OnClearListener listener) {
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddressHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent,false);
			holder = new AddressHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_address_phone);
			holder.streetView = (TextView) convertView.findViewById(R.id.tv_street);
			holder.clearView = (ImageView) convertView.findViewById(R.id.iv_address_clear);
			convertView.setTag(holder);
		} else {
			holder = (AddressHolder) convertView.getTag();
		}
		holder.nameView.setText(addresses.get(position).name);
		holder.phoneView.setText(addresses.get(position).phone);
		// A new click listener is set on every bind so the captured position matches the row's
		// current item, even when the row view was recycled from another position.
		holder.clearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing and no refresh happens.
				if (listener!=null) {
					listener.onClear(position);
					notifyDataSetChanged();
				}
			}
		});
		// The address line is province, then city, then district if set, then street. The city is
		// left out when it equals either of the two literal values tested below. For example, with
		// district set and city equal to the first literal, the text is province+district+street.
		// Whenever district is set, city must be non-null because equals is called on it.
		if (addresses.get(position).district!= null) {
			if (addresses.get(position).city.equals("市辖区")) {
				holder.streetView.setText(addresses.get(position).province+addresses.get(position).district+addresses.get(position).street);
			}else if (addresses.get(position).city.equals("县")){
				holder.streetView.setText(addresses.get(position).province+addresses.get(position).district+addresses.get(position).street);
			} else {
				holder.streetView.setText(addresses.get(position).province+addresses.get(position).city+addresses.get(position).district+addresses.get(position).street);
			}
		} else if (addresses.get(position).city!=null) {
			if (addresses.get(position).city.equals("市辖区")) {
				holder.streetView.setText(addresses.get(position).province+addresses.get(position).street);
			}else if (addresses.get(position).city.equals("县")){
				holder.streetView.setText(addresses.get(position).province+addresses.get(position).street);
			} else {
				holder.streetView.setText(addresses.get(position).province+ addresses.get(position).city+addresses.get(position).street);
			}
		} else {
			holder.streetView.setText(addresses.get(position).province+ addresses.get(position).street);
		}
		return convertView;
	}
	class AddressHolder {
		TextView nameView;
		TextView phoneView;
		TextView streetView;
		ImageView clearView;
	}
	public interface OnClearListener{
		public void onClear(int position);
	}

}
