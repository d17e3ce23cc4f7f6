/*
 * Binds shopping products to list rows, inflating each row only once and keeping its views in a
 * holder stored in the row's tag. getView loads the picture through Glide and shows the caption in
 * a box two lines high. When the product has a non-empty promotion price, that price is shown with
 * the hint visible. Otherwise the regular price is shown and the hint is hidden.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.ShoppingEntity;

import com.bumptech.glide.Glide;

import java.util.List;

public class ShoppingListAdapter extends BaseAdapter {
    private Context context;
    private List<ShoppingEntity.Products> products;

    public ShoppingListAdapter(Context context,List<ShoppingEntity.Products> products) {
        this.context = context;
        this.products=products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShoppingViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shoppinglist, null);
            holder=new ShoppingViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.sd_iamge);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_productname);
            // This runs only when a row is inflated. The name box is fixed at two line heights and
            // ends in an ellipsis after the second line, so short and long captions give rows of
            // the same height.
            int height = holder.nameText.getLineHeight() * 2;
            holder.nameText.setHeight(height);
            holder.nameText.setMaxLines(2);
            holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_productprice);
            holder.hintText = (TextView) convertView.findViewById(R.id.tv_hint);
            convertView.setTag(holder);
        } else {
            holder = (ShoppingViewHolder) convertView.getTag();
        }
        // The ad_shop_home drawable is shown until the product picture finishes loading.
        Glide.with(context).load(products.get(position).pic)
                .placeholder(R.drawable.ad_shop_home).into(holder.image);
        holder.nameText.setText(this.products.get(position).caption);

        // A null promotion and a promotion with an empty price both fall back to the regular
        // price. Only a non-empty promotion price is shown with the hint. Each branch sets the
        // hint's visibility because a recycled row keeps the state left by its last product.
        if (products.get(position).promotion == null) {
            SpannableString ss = new SpannableString("￥" + products.get(position).price);
            int len = ss.length();
            // The price is split the same way in each branch: all but the last two characters at
            // 18dp, the last two at 12dp. For example, ￥128.00 has length 7, so ￥128. is large and
            // 00 is small.
            ss.setSpan(new AbsoluteSizeSpan(18, true), 0, len - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(12, true), len - 2, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(ss);
            holder.hintText.setVisibility(View.GONE);
        } else if (products.get(position).promotion.price.equals("")) {
            SpannableString ss = new SpannableString("￥" + products.get(position).price);
            int len = ss.length();
            ss.setSpan(new AbsoluteSizeSpan(18, true), 0, len - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(12, true), len - 2, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(ss);
            holder.hintText.setVisibility(View.GONE);
        } else {
            SpannableString ss = new SpannableString("￥" + products.get(position).promotion.price);
            int len = ss.length();
            ss.setSpan(new AbsoluteSizeSpan(18, true), 0, len - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(12, true), len - 2, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(ss);
            holder.hintText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Keeps the row's views after the first lookup so recycled rows can reuse them.
     */
    class ShoppingViewHolder {
         ImageView image;
         TextView nameText,priceText,hintText;
    }

}
