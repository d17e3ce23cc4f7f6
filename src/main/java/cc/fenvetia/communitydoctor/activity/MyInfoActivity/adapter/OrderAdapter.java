/*
 * Drives an expandable list of shop orders. Each group row shows an order's state and a delete or
 * cancel action, and its child rows show the order's items, with the order total added under the
 * last item. A tapped action label is stored in the action and position fields and passed to
 * confirmAction, whose dialog sends a delete or cancel request. responseCallback reads those same
 * fields when the reply arrives to decide whether to drop the row and ask the Reloadable to
 * reload. The button on child rows opens OrderPaymentActivity or LogisticsMessage depending on its
 * current text.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.Reloadable;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.LogisticsMessage;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.OrderPaymentActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.List;

public class OrderAdapter extends BaseExpandableListAdapter {

    private List<MyOrderEntity.Order> orders;
    private Context context;
    private UserEntity user;
    /**
     * Always two decimal places with at least one integer digit: 37.5 formats as 37.50 and 0.4 as
     * 0.40.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");
    /**
     * Written in getChildView for the row being bound and read within the same call; it carries
     * nothing between rows.
     */
    private String totalText;
    /**
     * The last parsed reply from a delete or cancel request; only responseCallback uses it.
     */
    private MyOrderEntity response;
    /**
     * Group index and label of the last tapped action. The group row's click handler sets them and
     * responseCallback reads them later, because the callback itself receives no row information.
     */
    private int position;
    private String action;
    private Reloadable refreshListener;
    public OrderAdapter(Context context, List<MyOrderEntity.Order> orders, Reloadable refreshListener) {
        super();
        this.context = context;
        this.orders = orders;
        // The stored user is read once here. Its private_token is sent with delete and cancel
        // requests and passed to the logistics screen.
        user = SharedPrefs.getUser(context);
        this.refreshListener = refreshListener;

    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Orders without an item list get no child rows instead of failing.
        return orders.get(groupPosition).list != null ? orders.get(groupPosition).list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Called only for indexes below getChildrenCount, which is zero when list is null.
        return orders.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and orders can be removed after a delete, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        OrderGroupHolder holder;
        if (convertView == null) {
            holder = new OrderGroupHolder();
            convertView = View.inflate(context, R.layout.myorder_listview, null);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            holder.deselectView = (TextView) convertView.findViewById(R.id.tv_deselect);
            convertView.setTag(holder);
        } else {
            holder = (OrderGroupHolder) convertView.getTag();
        }
        // Each known state sets the state text and color. Cancelled and verified orders offer the
        // delete label, pending ones the cancel label, and paid or shipped orders hide the action.
        // info.state must be non-null because equals is called on it.
        if (orders.get(groupPosition).info.state.equals("cancelled")) {
            holder.stateView.setText("已取消");
            holder.stateView.setTextColor(Color.parseColor("#666666"));
            holder.deselectView.setVisibility(View.VISIBLE);
            holder.deselectView.setText("删除订单");
            holder.deselectView.setTextColor(Color.parseColor("#666666"));
        } else if (orders.get(groupPosition).info.state.equals("pending")) {
            holder.stateView.setText("待付款");
            holder.stateView.setTextColor(Color.parseColor("#fc4349"));
            holder.deselectView.setVisibility(View.VISIBLE);
            holder.deselectView.setText("取消订单");
            holder.deselectView.setTextColor(Color.parseColor("#666666"));
        } else if (orders.get(groupPosition).info.state.equals("paid")) {
            holder.stateView.setTextColor(Color.parseColor("#fc4349"));
            holder.stateView.setText("待发货");
            holder.deselectView.setVisibility(View.GONE);
        } else if (orders.get(groupPosition).info.state.equals("shipped")) {
            holder.stateView.setTextColor(Color.parseColor("#fc4349"));
            holder.stateView.setText("待收货");
            holder.deselectView.setVisibility(View.GONE);
        } else if (orders.get(groupPosition).info.state.equals("verified")) {
            holder.stateView.setTextColor(Color.parseColor("#666666"));
            holder.stateView.setText("已签收");
            holder.deselectView.setVisibility(View.VISIBLE);
            holder.deselectView.setText("删除订单");
            holder.deselectView.setTextColor(Color.parseColor("#666666"));
        }
        final OrderGroupHolder groupHolder = holder;
        holder.deselectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The visible label becomes the action, so the two literal labels set above must
                // match the ones checked in confirmAction and responseCallback character for
                // character.
                action = groupHolder.deselectView.getText().toString();
                position = groupPosition;
                confirmAction(position, action);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        OrderChildHolder holder;
        if (convertView == null) {
            holder = new OrderChildHolder();
            convertView = View.inflate(context, R.layout.myorder_child_list, null);
            holder.totalPriceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_total_price);
            holder.divider = convertView.findViewById(R.id.view_divider);
            holder.picView = (SimpleDraweeView) convertView.findViewById(R.id.iv_adapter_list_pic);
            holder.sourceNameView = (TextView) convertView.findViewById(R.id.tv_source_name);
            holder.standardView = (TextView) convertView.findViewById(R.id.tv_standard);
            holder.unitPriceView = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.shopNumberView = (TextView) convertView.findViewById(R.id.tv_shop_number);
            holder.allPriceView = (TextView) convertView.findViewById(R.id.tv_all_price);
            holder.totalPriceView = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.goPayButton = (TextView) convertView.findViewById(R.id.tv_go_pay);
            convertView.setTag(holder);
        } else {
            holder = (OrderChildHolder) convertView.getTag();
        }

        holder.picView.setImageURI(Uri.parse(orders.get(groupPosition).list.get(childPosition).pic));
        // The line total uses the promotion price when a promotion exists, otherwise the spec
        // price. Both are decimal strings: quantity 3 at price 12.5 gives 37.50. A non-numeric
        // price throws NumberFormatException.
        if (orders.get(groupPosition).list.get(childPosition).selected_spec.promotion == null) {
            totalText = priceFormat.format(orders.get(groupPosition).list.get(childPosition).getQuantity() *
                    Double.parseDouble(orders.get(groupPosition).list.get(childPosition).selected_spec.price));
            holder.unitPriceView.setText("￥" + orders.get(groupPosition).list.get(childPosition).selected_spec.price);
        } else {
            totalText = priceFormat.format(orders.get(groupPosition).list.get(childPosition).getQuantity() *
                    Double.parseDouble(orders.get(groupPosition).list.get(childPosition).selected_spec.promotion.price));
            holder.unitPriceView.setText("￥" + orders.get(groupPosition).list.get(childPosition).selected_spec.promotion.price);
        }
        holder.sourceNameView.setText(orders.get(groupPosition).list.get(childPosition).caption);
        holder.standardView.setText(orders.get(groupPosition).list.get(childPosition).selected_spec.spec);
        holder.shopNumberView.setText("x" + orders.get(groupPosition).list.get(childPosition).quantity);

        holder.allPriceView.setText("￥" + totalText);
        final OrderChildHolder childHolder = holder;
        // The button's text, set below from this order's state, decides at tap time whether
        // payment or logistics opens; a hidden button receives no taps.
        holder.goPayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (childHolder.goPayButton.getText().toString().equals("去付款")) {

                    Intent intent = new Intent(context, OrderPaymentActivity.class);
                    intent.putExtra("order_no", orders.get(groupPosition).info.order_no);
                    // The payment screen gets the order number and the order's total amount
                    // string, not the line total computed above.
                    intent.putExtra("mAllPrice", orders.get(groupPosition).payment.total_amounts);
                    context.startActivity(intent);

                } else if (childHolder.goPayButton.getText().toString().equals("查物流")) {
                    Intent intent = new Intent(context, LogisticsMessage.class);
                    intent.putExtra("order_no", orders.get(groupPosition).info.order_no);
                    intent.putExtra("private_token", user.user.private_token);
                    context.startActivity(intent);
                }
            }
        });

        // Pending orders get the pay label on the shape background. Shipped and verified orders
        // get the logistics label on shape3. Every other state hides the button.
        if (orders.get(groupPosition).info.state.equals("pending")) {
            holder.goPayButton.setVisibility(View.VISIBLE);
            holder.goPayButton.setBackgroundResource(R.drawable.shape);
            holder.goPayButton.setText("去付款");

        } else if (orders.get(groupPosition).info.state.equals("shipped")) {
            holder.goPayButton.setBackgroundResource(R.drawable.shape3);
            holder.goPayButton.setVisibility(View.VISIBLE);
            holder.goPayButton.setText("查物流");

        } else if (orders.get(groupPosition).info.state.equals("verified")) {
            holder.goPayButton.setBackgroundResource(R.drawable.shape3);
            holder.goPayButton.setVisibility(View.VISIBLE);
            holder.goPayButton.setText("查物流");
        } else {
            holder.goPayButton.setVisibility(View.GONE);
        }

        // Only the last child of a group carries the order total, item count and divider, so each
        // order's summary appears once below its items.
        if (orders.get(groupPosition).list.size() == childPosition + 1) {

            holder.totalPriceLayout.setVisibility(View.VISIBLE);
            //价格个性化
            Spannable prices = new SpannableString(orders.get(groupPosition).payment.total_amounts);
            int priceSize = prices.length();
            // All but the last two characters are drawn at 19 dp and the last two at 12 dp. A
            // total_amounts of "128.50" has length 6, so "128." is large and "50" small. The
            // string needs at least two characters, or setSpan throws.
            prices.setSpan(new AbsoluteSizeSpan(19, true), 0, priceSize - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            prices.setSpan(new AbsoluteSizeSpan(12, true), priceSize - 2, priceSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.totalPriceView.setText(prices);
            holder.amountView.setText("(共" + orders.get(groupPosition).info.total_quantity + "件商品)");
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.totalPriceLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class OrderGroupHolder {
        TextView stateView;
        TextView deselectView;
    }

    private class OrderChildHolder {
        RelativeLayout totalPriceLayout;
        View divider;
        SimpleDraweeView picView;
        TextView sourceNameView;
        TextView standardView;
        TextView unitPriceView;
        TextView shopNumberView;
        TextView allPriceView;
        TextView totalPriceView;
        TextView amountView;
        TextView goPayButton;
    }

    /**
     * Handles the reply to a delete or cancel request. Error 0 after a delete removes the order
     * locally at the stored position, refreshes, and asks the Reloadable to reload; after a
     * cancel, only the reload happens. Errors 5 and 10 show a toast whose text depends on the
     * stored action. Failed requests and other codes show nothing.
     */
    DoctorApi.ResultCallback responseCallback = new DoctorApi.ResultCallback() {

        @Override
        public void onResult(String data, Boolean isSuccess) {
            if (isSuccess) {
                response = MyOrderEntity.toObject(data);
                if (response.error == 0) {
                    if (action.equals("删除订单")) {
                        orders.remove(position);
                        notifyDataSetChanged();
                        refreshListener.reload();
                    } else if (action.equals("取消订单")) {
                        refreshListener.reload();
                    }

                } else if (response.error == 5) {
                    Toast.makeText(context, "订单不存在，无法删除!", Toast.LENGTH_LONG).show();
                } else if (response.error == 10) {
                    if (action.equals("删除订单")) {
                        Toast.makeText(context, "订单不是已完成，无法取消", Toast.LENGTH_LONG).show();
                    } else if (action.equals("取消订单")) {
                        Toast.makeText(context, "订单不是未付款，无法取消!", Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    };

    /**
     * Builds a confirmation dialog whose title and message are worded from the action label. Its
     * OK button sends deleteOrder or cancelOrder for the given order with the user's token, routes
     * the reply to responseCallback, then dismisses. A label matching neither literal only
     * dismisses, and Cancel only dismisses.
     */
    protected void confirmAction(final int position, final String action) {

        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle("确定" + action);
        dialog.setMessage("您确认要" + action + "?");
        dialog.setOkButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (action.equals("删除订单")) {
                    DoctorMappApi.getInstance().deleteOrder(context, user.user.private_token,
                            orders.get(position).info.order_no, responseCallback);
                } else if (action.equals("取消订单")) {
                    DoctorMappApi.getInstance().cancelOrder(context, user.user.private_token,
                            orders.get(position).info.order_no, responseCallback);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
