/*
 * Fills a list of recommended products using the item_flashsale row layout. It hides the parts of
 * that layout not used here and shows the name, the image, and either the regular or the promotion
 * price. Rows are recycled through a view holder kept in the tag, and the list is kept by
 * reference.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RecommendationAdapter extends BaseAdapter {
    private Context context;
    private List<MyOrderEntity.Order.Recommendations> recommendations;

    public RecommendationAdapter(Context context, List<MyOrderEntity.Order.Recommendations> recommendations) {
        this.context = context;
        this.recommendations=recommendations;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView, which index the list directly, are
        // not reached for it by a ListView.
        return (recommendations != null) ? recommendations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_flashsale,null);
            holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.product_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
            holder.shopButton = (TextView) convertView.findViewById(R.id.bt_go_shopping);
            holder.actualPrice = (TextView) convertView.findViewById(R.id.tv_actual);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_original);
            holder.hintText = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.detailsPrice = (TextView) convertView.findViewById(R.id.tv_details_prive);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibilities are reset on every bind, so a recycled row that showed a promotion hint is
        // cleared before the promotion check may show it again.
        holder.container.setVisibility(View.GONE);
        holder.shopButton.setVisibility(View.GONE);
        holder.originalPrice.setVisibility(View.GONE);
        holder.actualPrice.setVisibility(View.VISIBLE);
        holder.detailsPrice.setVisibility(View.VISIBLE);
        holder.hintText.setVisibility(View.GONE);
        holder.nameText.setMaxLines(2);
        holder.nameText.setText(recommendations.get(position).caption);
        holder.productImage.setImageURI(recommendations.get(position).pic);
        // A promotion price replaces the regular price and turns the hint on; both prices are
        // printed after "￥ " as given, unformatted.
        if (recommendations.get(position).promotion==null){
            holder.actualPrice.setText("￥ "+recommendations.get(position).price);
        }else {
            holder.hintText.setVisibility(View.VISIBLE);
            holder.actualPrice.setText("￥ "+recommendations.get(position).promotion.price);
        }
        return convertView;
    }

    class ViewHolder{//内部类
        SimpleDraweeView productImage;
        TextView nameText;
        RelativeLayout container;
        TextView shopButton;
        TextView actualPrice;
        TextView originalPrice;
        TextView detailsPrice;
        TextView hintText;
    }
}
