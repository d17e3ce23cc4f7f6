/*
 * Binds flash-sale products to list rows, one row per product, and keeps each row's views in a
 * holder stored in the row's tag so recycled rows skip the lookups. getView fills in the image,
 * name and spec. It splits the promotion price into a large part and a small part and strikes
 * through the original price. It then chooses the buy button's label and background from the stock
 * count and the online flag.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.PanicbuyEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FlashSaleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<PanicbuyEntity.Product> products;

    public FlashSaleAdapter(Context context, List<PanicbuyEntity.Product> products) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FlashSaleViewHolder holder;
        // A row is inflated and its views looked up only when there is no row to recycle. A
        // recycled row keeps whatever the last product set, so every field below has to be set on
        // every call.
        if (convertView == null) {
            holder = new FlashSaleViewHolder();
            convertView = inflater.inflate(R.layout.item_flashsale, null);
            holder.tvOriginal = (TextView) convertView.findViewById(R.id.tv_original);
            holder.tvActual = (TextView) convertView.findViewById(R.id.tv_actual);
            holder.buyButton = (TextView) convertView.findViewById(R.id.bt_go_shopping);
            holder.specText = (TextView) convertView.findViewById(R.id.tv_specification);
            holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.product_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (FlashSaleViewHolder) convertView.getTag();
        }

        holder.productImage.setImageURI(products.get(position).product_image_url);
        holder.specText.setText(products.get(position).product_spec);
        holder.nameText.setText(products.get(position).product_name);

        SpannableString ss = new SpannableString("￥" + products.get(position).promotion_price);
        int len = ss.length();
        // All of the text except its last two characters is drawn at 18dp, and the last two at
        // 12dp. For example, a price printed as 29.90 gives ￥29.90, length 6, so ￥29. is large and
        // 90 is small. The text must be at least two characters long for len - 2 to be a valid
        // index.
        ss.setSpan(new AbsoluteSizeSpan(18, true), 0, len - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(12, true), len - 2, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvActual.setText(ss);

        holder.tvOriginal.setText("￥" + products.get(position).original_price);
        TextPaint tp = holder.tvOriginal.getPaint();
        // setFlags replaces the paint's flags instead of adding to them, so this call sets exactly
        // these two flags.
        tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置中划线并加清晰

        if (products.get(position).stocks != 0) {
            holder.buyButton.setText("去抢购");
            holder.buyButton.setBackgroundResource(R.drawable.shape);
        } else {
            holder.buyButton.setText("已抢光");
            holder.buyButton.setBackgroundResource(R.drawable.shape2);
        }

        // This runs after the stock check, so an offline product shows 已抢光 on shape2 even when it
        // still has stock.
        if (!products.get(position).online) {
            holder.buyButton.setText("已抢光");
            holder.buyButton.setBackgroundResource(R.drawable.shape2);
        }
        return convertView;
    }

    /**
     * Holds the row's views once they are found, so a recycled row reuses them from its tag.
     */
    class FlashSaleViewHolder {
        TextView tvOriginal, tvActual, buyButton, specText, nameText;
        SimpleDraweeView productImage;
    }

}
