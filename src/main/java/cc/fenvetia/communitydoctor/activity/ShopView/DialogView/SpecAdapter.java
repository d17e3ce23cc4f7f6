/*
 * Feeds the spec grid from a SpecItem list held by reference, so changes made to that list
 * elsewhere appear after notifyDataSetChanged. Each cell's background and text colour follow its
 * state string. A click on any cell, sold-out ones included, is passed with its item and position
 * to the single registered listener, which decides what to do.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.DialogView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

import java.util.List;

public class SpecAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SpecItem> items;
    private Context context;

    /**
     * Null until setListener is called; clicks before that are dropped.
     */
    public OnSpecClickListener listener;

    public SpecAdapter(List<SpecItem> items, Context context) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.items = items;
    }

    public void setListener(OnSpecClickListener listener) {
        this.listener = listener;
    }

    public interface OnSpecClickListener{
        void onItemClick(SpecItem item, int position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell keeps its holder in the tag, so the two child views are found only once
        // per cell.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.text = (TextView) convertView.findViewById(R.id.tv_standard);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SpecItem specItem = items.get(position);
        // "0" uses the shape background with white text, while "1" and "2" share shape8 and differ
        // only in grey shade; any other state keeps whatever look the recycled cell had.
        switch (specItem.getState()) {
            case "0":
                holder.layout.setBackgroundResource(R.drawable.shape);
                holder.text.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case "1":
                holder.layout.setBackgroundResource(R.drawable.shape8);
                holder.text.setTextColor(context.getResources().getColor(R.color.grey_color1));
                break;
            case "2":
                holder.layout.setBackgroundResource(R.drawable.shape8);
                holder.text.setTextColor(context.getResources().getColor(R.color.grey_color3));
                break;
        }
        holder.text.setText(specItem.getSpec());
        // Reattached on every bind so a recycled cell reports its current item and position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(specItem, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView text;
        public LinearLayout layout;
    }
}
