/*
 * Feeds a list view from a list of DetailsEntity recommendations, one item_flashsale row per
 * element. getView inflates a row only when no recycled view is given and caches its child views
 * in a ViewHolder stored as the view's tag. On every bind it then resets the row's visibilities
 * and fills in the caption, the image and either the list price or the promotion price for that
 * position.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Binds DetailsEntity recommendations into the shared item_flashsale layout. Unlike
 * RecommendationAdapter, items must not be null.
 */
public class FlashSaleAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference. Changes to the list reach the screen once the owner calls
     * notifyDataSetChanged.
     */
    private List<DetailsEntity.Recommendations> items;

    public FlashSaleAdapter(Context context, List<DetailsEntity.Recommendations> items) {
        this.context = context;
        this.items=items;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id moves with its row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder = new ViewHolder();
            // Inflated with no parent, so layout params declared on the row's root are not
            // resolved against the list.
            convertView = View.inflate(context, R.layout.item_flashsale,null);
            holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.product_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
            holder.shopButton = (TextView) convertView.findViewById(R.id.bt_go_shopping);
            holder.actualPrice = (TextView) convertView.findViewById(R.id.tv_actual);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_original);
            holder.detailsPrice = (TextView) convertView.findViewById(R.id.tv_details_prive);
            holder.hintPrice = (TextView) convertView.findViewById(R.id.tv_hint_price);
            holder.hintText = (TextView) convertView.findViewById(R.id.tv_hint);
            // Storing the holder as the tag lets a recycled row skip these findViewById lookups.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The same layout is reset on every bind, so recycled rows start from a known visibility
        // state.
        holder.container.setVisibility(View.GONE);
        holder.shopButton.setVisibility(View.GONE);
        holder.originalPrice.setVisibility(View.GONE);
        holder.actualPrice.setVisibility(View.VISIBLE);
        holder.detailsPrice.setVisibility(View.VISIBLE);
        holder.hintText.setVisibility(View.GONE);
        // Captions are cut to two lines.
        holder.nameText.setMaxLines(2);
        holder.nameText.setText(items.get(position).caption);
        // The URL goes in as a string, using SimpleDraweeView's String overload.
        holder.productImage.setImageURI(items.get(position).pic);
        // When a promotion exists, its price replaces the list price and the hint is shown. The
        // price prefix here has no space after ￥.
        if (items.get(position).promotion==null){
            // The value is concatenated as it is, with no decimal formatting. For example, a price
            // printing as 12.5 shows as "￥12.5".
            holder.actualPrice.setText("￥"+items.get(position).price);
        }else {
            holder.actualPrice.setText("￥"+items.get(position).promotion.price);
            holder.hintText.setVisibility(View.VISIBLE);
        }

        // The same view object comes back whether it was newly inflated or recycled.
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
        TextView hintPrice;
        TextView hintText;
    }
}
