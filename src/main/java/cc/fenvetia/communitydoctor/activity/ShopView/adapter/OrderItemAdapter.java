/*
 * Shows the products of one order, one row per ShopList entry, and reuses rows through a view
 * holder kept in the tag. Each row shows the image, name, spec, unit price, quantity and a line
 * total. The total is quantity times the promotion price when a promotion exists, otherwise times
 * the regular price. A promotion also shows a hint, and unavailable products get an invalid badge.
 * The list is kept by reference.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private Context context;
    private List<MyOrderEntity.Order.ShopList> shops;
    /**
     * Always two decimals and at least one integer digit, with DecimalFormat's default half-even
     * rounding: 3 × 12.5 becomes "37.50" and 0.5 becomes "0.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");
    /**
     * Written just before it is read in getView, so it carries nothing from one row to the next.
     */
    private String totalPrice;

    public OrderItemAdapter(Context context, List<MyOrderEntity.Order.ShopList> shops) {
        this.context = context;
        this.shops = shops;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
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
            convertView = View.inflate(context, R.layout.myorder_child_list,null);
            holder.totalPriceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_total_price);
            holder.divider = convertView.findViewById(R.id.view_divider);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_adapter_list_pic);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_source_name);
            holder.specText = (TextView) convertView.findViewById(R.id.tv_standard);
            holder.unitPriceText = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.quantityText = (TextView) convertView.findViewById(R.id.tv_shop_number);
            holder.allPriceText = (TextView) convertView.findViewById(R.id.tv_all_price);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_total_price);//合计
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.hintText = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.invalidImage = (ImageView) convertView.findViewById(R.id.iv_invalid_pic);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
//判断能否可用显示

        holder.image.setImageURI(Uri.parse(shops.get(position).pic));
        // Both branches set the badge visibility, so a recycled row never keeps the badge of a
        // previous row.
        if (!shops.get(position).available){
            holder.invalidImage.setVisibility(View.VISIBLE);
        }else {
            holder.invalidImage.setVisibility(View.GONE);
        }
        // Price strings go through Double.parseDouble, so a null or non-numeric price throws. The
        // unit price is shown exactly as given, while the total is formatted: quantity 2 at "9.9"
        // shows "￥9.9" and "￥19.80".
        if (shops.get(position).selected_spec.promotion==null){
            holder.hintText.setVisibility(View.GONE);
            totalPrice = priceFormat.format(shops.get(position).getQuantity() * Double.parseDouble(shops.get(position).selected_spec.price));
            holder.unitPriceText.setText("￥" + shops.get(position).selected_spec.price);
        }else {
            totalPrice = priceFormat.format(shops.get(position).getQuantity() * Double.parseDouble(shops.get(position).selected_spec.promotion.price));
            holder.unitPriceText.setText("￥"+shops.get(position).selected_spec.promotion.price);
            holder.hintText.setVisibility(View.VISIBLE);
        }
        // When caption or spec is null the text is left unset, so the view keeps whatever it
        // already showed.
        if (shops.get(position).caption!=null){
            holder.nameText.setText(shops.get(position).caption);
        }
        if (shops.get(position).selected_spec.spec!=null) {
            holder.specText.setText(shops.get(position).selected_spec.spec);
        }
        holder.quantityText.setText("x"+ shops.get(position).quantity);
        holder.allPriceText.setText("￥"+ totalPrice);
        return convertView;
    }

    private class ViewHolder{
        RelativeLayout totalPriceLayout;
        View divider;
        SimpleDraweeView image;
        TextView nameText;
        TextView specText;
        TextView unitPriceText;
        TextView quantityText;
        TextView allPriceText;
        TextView totalPriceText;
        TextView amountText;
        TextView hintText;
        ImageView invalidImage;
    }
}
