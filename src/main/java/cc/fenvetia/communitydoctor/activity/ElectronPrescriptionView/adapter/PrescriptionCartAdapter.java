/*
 * Renders a cart of PrescriptionCartItem entries as list rows. Each row shows the product name,
 * the first thumbnail, the pack text, the price, the quantity and the dosage text. The readOnly
 * flag, set at construction, chooses between two row types. A summary row has no add, reduce or
 * cancel controls. An editable row passes add, reduce, cancel and usage taps by position to an
 * optional CartListener. setHideUsageWhenEmpty matters only for editable rows whose dosage text is
 * empty. Rows are recycled through a ViewHolder held in the view tag, so each bind rewrites texts
 * instead of trusting the recycled view.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionCartItem;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PrescriptionCartAdapter extends BaseAdapter {
    private Context context;
    private List<PrescriptionCartItem> cartItems;
    /**
     * Optional. Every click handler checks it for null, so taps are ignored until a listener is
     * set.
     */
    private CartListener listener;
    /**
     * Has no setter, so one adapter shows either summary rows only or editable rows only.
     */
    private boolean readOnly;
    /**
     * Defaults to false, so empty dosage text shows the add-usage prompt unless
     * setHideUsageWhenEmpty(true) was called.
     */
    private boolean hideUsageWhenEmpty;

    public void setListener(CartListener listener) {
        this.listener = listener;
    }

    public PrescriptionCartAdapter(Context context, List<PrescriptionCartItem> cartItems, boolean readOnly) {
        this.context = context;
        this.cartItems = cartItems;
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cartItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_nutritions, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_source_name);
            viewHolder.thumbnailView = (SimpleDraweeView) convertView.findViewById(R.id.iv_adapter_list_pic);
            viewHolder.usageView = (TextView) convertView.findViewById(R.id.tv_show_usage_sum);
            viewHolder.standardView = (TextView) convertView.findViewById(R.id.tv_standard);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
            viewHolder.reduceLayout = (LinearLayout) convertView.findViewById(R.id.ll_reduce);
            viewHolder.addButton = (Button) convertView.findViewById(R.id.btn_add);
            viewHolder.reduceButton = (Button) convertView.findViewById(R.id.btn_reduce);
            viewHolder.quantityView = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.cancelView = (TextView) convertView.findViewById(R.id.tv_cancel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(cartItems.get(position).product.brief.name);

        // The promotion price wins whenever a promotion object exists. The prefix is the fullwidth
        // yen sign, so a promotion price of 12.5 displays as ￥12.5.
        if (cartItems.get(position).pack.sale.promotion != null) {
            viewHolder.priceView.setText("\uffe5"+cartItems.get(position).pack.sale.promotion.price);
        } else {

            viewHolder.priceView.setText("\uffe5"+cartItems.get(position).pack.sale.price);
        }

        viewHolder.standardView.setText(cartItems.get(position).pack.sale.pack);

        // The first thumbnail URL is used when the list is non-empty. Otherwise an empty URI is
        // set, so a recycled row does not keep the previous item's image.
        if (cartItems.get(position).product.pic_show_urls.thumbnail.size() > 0) {
            viewHolder.thumbnailView.setImageURI(cartItems.get(position).product.pic_show_urls.thumbnail.get(0));
        } else {
            viewHolder.thumbnailView.setImageURI("");
        }

        // This listener is attached in both modes. In read-only mode the cancel view is hidden
        // just below, so it cannot be tapped.
        viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancelClick(position);
                }
            }
        });

        // Read-only rows show the quantity as x plus the count, so quantity 3 shows as x3. The
        // dosage text is shown in grey as it is. No add, reduce or usage listener is attached in
        // this branch.
        if (readOnly) {
            viewHolder.reduceLayout.setVisibility(View.GONE);
            viewHolder.quantityView.setText("x" + cartItems.get(position).quantity);
            viewHolder.addLayout.setVisibility(View.GONE);
            viewHolder.cancelView.setVisibility(View.GONE);
            viewHolder.usageView.setTextColor(context.getResources().getColor(R.color.grey_color1));
            viewHolder.usageView.setText(cartItems.get(position).dosage_and_administration);
        } else {
            // Editable rows show the bare count, so quantity 3 shows as 3. The reduce, add and
            // cancel controls are made visible explicitly.
            viewHolder.quantityView.setText(cartItems.get(position).quantity + "");
            viewHolder.reduceLayout.setVisibility(View.VISIBLE);
            viewHolder.addLayout.setVisibility(View.VISIBLE);
            viewHolder.cancelView.setVisibility(View.VISIBLE);

            // TextUtils.isEmpty treats both null and "" as empty. Empty text gives either a
            // sky-blue add-usage prompt or, with hideUsageWhenEmpty set, a hidden usage view.
            // Non-empty text is shown in grey.
            if (TextUtils.isEmpty(cartItems.get(position).dosage_and_administration)) {
                if (!hideUsageWhenEmpty) {
                    viewHolder.usageView.setVisibility(View.VISIBLE);
                    viewHolder.usageView.setText(context.getResources().getString(R.string.add_usage_sum));
                    viewHolder.usageView.setTextColor(context.getResources().getColor(R.color.sky_blue));
                } else {
                    viewHolder.usageView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.usageView.setVisibility(View.VISIBLE);
                viewHolder.usageView.setText(cartItems.get(position).dosage_and_administration);
                viewHolder.usageView.setTextColor(context.getResources().getColor(R.color.grey_color1));
            }

            // Reduce and add only report the position. This adapter never changes cartItems, so
            // updating the quantity and refreshing the list are the listener's job.
            viewHolder.reduceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onReduceClick(position);
                    }
                }
            });

            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick(position);
                    }
                }
            });

            // The usage view can be tapped whether it shows the prompt or existing dosage text.
            // When it is hidden, it gets no taps.
            viewHolder.usageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUsageClick(position);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView thumbnailView;
        TextView nameView;
        TextView usageView;
        TextView standardView;
        TextView priceView;
        LinearLayout addLayout;
        LinearLayout reduceLayout;
        Button addButton;
        Button reduceButton;
        TextView quantityView;
        TextView cancelView;
    }

    /**
     * Every callback gets the row's index in cartItems. Through the visible controls, only
     * editable rows reach these callbacks.
     */
    public interface CartListener {
        void onUsageClick(int position);

        void onAddClick(int position);

        void onCancelClick(int position);

        void onReduceClick(int position);
    }

    public void setHideUsageWhenEmpty(boolean hideUsageWhenEmpty) {
        this.hideUsageWhenEmpty = hideUsageWhenEmpty;
    }
}
