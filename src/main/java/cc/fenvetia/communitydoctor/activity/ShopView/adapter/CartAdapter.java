/*
 * Binds a list of cart items to shopping-cart rows and reuses inflated rows through a view holder
 * kept in each row's tag. How a row looks depends on three things: whether its item is online, its
 * stock count, and whether the adapter is in edit mode. In normal mode the checkbox mirrors
 * item.picked; in edit mode it mirrors checkedStates, keyed by spec id. Checkbox, plus, minus and
 * alternatives taps are handed to OnCheckListener, QuantityListener and OnItemClickListener. The
 * adapter itself never changes an item's quantity or picked flag.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.MessageDialog;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.entity.CartEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keyed by selected_spec.product_spec_id, not by position, so rows sharing a spec id share one
     * state. It stays empty until initCheckedStates runs, and getView reads it in edit mode.
     */
    public Map<Integer,Boolean> checkedStates = new HashMap<Integer,Boolean>();
    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<CartEntity.CartItem> items;
    /**
     * None of the three listeners is null-checked before use, so a tap on a checkbox or
     * alternatives text before its setter runs throws NullPointerException.
     */
    private OnCheckListener checkListener;
    private OnItemClickListener itemClickListener;
    private QuantityListener quantityListener;
    /**
     * getView requests focus on the quantity field of the row whose position equals this value,
     * and -1 turns that off; starting at 1 targets the second row each time it is bound.
     */
    private int focusPosition = 1;
    private float discountRate = 0;
    /**
     * Starts true, so rows use the edit layout and the checkedStates map until setEditMode(false)
     * is called.
     */
    private boolean editMode = true;

    public CartAdapter(Context context, List<CartEntity.CartItem> items, QuantityListener listener) {
        this.context = context;
        this.items = items;
        this.quantityListener = listener;
    }

    /**
     * Replaces the map rather than clearing it, mapping every current spec id to false; two items
     * with the same spec id collapse into one entry.
     */
    public void initCheckedStates(){//初始化
        checkedStates = new HashMap<Integer,Boolean>();
        for(int x = 0;x<items.size();x++){
            checkedStates.put(items.get(x).selected_spec.product_spec_id,false);
        }
    }

    /**
     * Only adds false entries for spec ids not yet in the map, so existing selections survive;
     * entries whose items were removed stay in the map.
     */
    public void syncCheckedStates(){
        for(int i = 0;i<items.size();i++){
            if(!checkedStates.containsKey(items.get(i).selected_spec.product_spec_id)){
                checkedStates.put(items.get(i).selected_spec.product_spec_id,false);
            }
        }
    }

    /**
     * 判断是不是所有商品都被选中
     */
    public boolean isAllPicked() {
        boolean bAll = true;
        for (CartEntity.CartItem item: items) {
            // Only online items with stock above zero count, so offline or sold-out items never
            // block the result; an empty cart, or one holding only such items, returns true.
            if (item.online && (item.selected_spec.stocks > 0) && !item.picked) {
                bAll = false;
                break;
            }
        }
        return bAll;
    }

    /*判断是否全选了*/
    public boolean isAllSelected(){
        boolean bAll = true;
        for(int i = 0;i<items.size();i++){
            // Unboxing the map value throws NullPointerException for a spec id with no entry, so
            // initCheckedStates or syncCheckedStates must run after items change; an empty list
            // returns true.
            if(!checkedStates.get(items.get(i).selected_spec.product_spec_id)){
                bAll = false;
                break;
            }
        }
        return bAll;
    }

    public void setCheckListener(OnCheckListener checkListener){
        this.checkListener = checkListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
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
        return position;
    }

    public interface OnCheckListener{
        /**
         * getView passes the tapped item's cart_item_id as shopId, together with the checkbox
         * state after the click.
         */
        public void onCheckedChanged(int position, boolean checked, int shopId);
    }

    public interface OnItemClickListener {
        public void onAlternativesClick(int position);
    }

    public void setEditMode(boolean editMode) {
        // All rows are redrawn, because both the row layout and the source of each checkbox's
        // state depend on the mode.
        this.editMode = editMode;

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag, and every style set below must be reset on each bind.
        if (view==null){
            holder = new ViewHolder();
            //inflate item of ListView
            view = View.inflate(context, R.layout.activity_shopping_car_item,null);
            holder.activityText = (TextView) view.findViewById(R.id.tv_activity);
            holder.backgroundLayout = (LinearLayout)view.findViewById(R.id.ll_background);
            holder.contentLayout = (LinearLayout)view.findViewById(R.id.linearLayout4);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            holder.sourceName = (TextView)view.findViewById(R.id.tv_source_name);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.iv_adapter_list_pic);
            holder.quantityText = (TextView) view.findViewById(R.id.tv_num);
            holder.priceText = (TextView)view.findViewById(R.id.tv_price);
            holder.addButton = (LinearLayout) view.findViewById(R.id.ll_add);
            holder.reduceButton = (LinearLayout) view.findViewById(R.id.ll_reduce);
            // Uses the same id as contentLayout, so the click handler on bottomLayout and the
            // visibility changes on contentLayout act on one view.
            holder.bottomLayout = (LinearLayout) view.findViewById(R.id.linearLayout4);
            holder.checkBoxLayout = (LinearLayout)view.findViewById(R.id.ll_checkbox);

            holder.quantityText.setInputType(InputType.TYPE_CLASS_NUMBER);//只能输入数字
            holder.stockText = (TextView) view.findViewById(R.id.tv_repertory);
            holder.specText = (TextView) view.findViewById(R.id.tv_standard);
            holder.failureImage = (SimpleDraweeView) view.findViewById(R.id.iv_failure);//下架
            holder.finishLayout = (LinearLayout) view.findViewById(R.id.ll_finish);
            holder.finishText = (TextView) view.findViewById(R.id.tv_finsh);//完成时的规格
            holder.buttonText = (TextView) view.findViewById(R.id.tv_button);
            // Runs only when the row is created; later binds overwrite the state in normal mode,
            // and in edit mode only when the map has an entry for the spec id.
            holder.checkBox.toggle();
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        final CartEntity.CartItem item = items.get(position);

        // Each style the offline branch sets is set back by the online branch, so a recycled row
        // never keeps a previous row's greyed look.
        if (!item.online) {//已下架则显示为失效样式
            holder.stockText.setVisibility(View.GONE);
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color));//显示背景颜色
            holder.sourceName.setTextColor(context.getResources().getColor(R.color.grey_color3));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.grey_color3));
            holder.activityText.setBackgroundResource(R.drawable.shape8);
            holder.failureImage.setVisibility(View.VISIBLE);//显示下架图片
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.stockText.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.failureImage.setVisibility(View.GONE);
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.white));//显示背景颜色
            holder.sourceName.setTextColor(context.getResources().getColor(R.color.grey_color2));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.color_red));
            holder.activityText.setBackgroundResource(R.drawable.shape5);
        }
        holder.sourceName.setText(item.caption);
        holder.image.setImageURI(Uri.parse(item.pic));//获取图片
        holder.specText.setText(item.selected_spec.spec);//规格
        holder.finishText.setText(item.selected_spec.spec);

        if ((item.selected_spec.promotion != null) && !editMode) {
            holder.activityText.setVisibility(View.VISIBLE);
        } else {
            holder.activityText.setVisibility(View.GONE);
        }
        // The promotion price replaces the regular price whenever a promotion exists. The last two
        // characters get 12dp and the rest 16dp: for "￥12.50" (length 6), "￥12." is 16dp and "50"
        // is 12dp.
        if (item.selected_spec.promotion == null) {//价格有正常和促销两种情况
            Spannable words = new SpannableString("￥"+item.selected_spec.getPrice().toString());//获取价格
            int count = words.length();
            words.setSpan(new AbsoluteSizeSpan(16,true), 0, count-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            words.setSpan(new AbsoluteSizeSpan(12,true), count-2, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(words);
        } else {
            Spannable words = new SpannableString("￥"+item.selected_spec.promotion.price.toString());//获取促销价格
            int count = words.length();
            words.setSpan(new AbsoluteSizeSpan(16,true), 0, count-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            words.setSpan(new AbsoluteSizeSpan(12,true), count-2, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(words);
        }

        // Stock bands: 11 to 99 shows a grey count, 1 to 10 a red "only N left" text, and 0 the
        // same invalid styling as an offline item; above 99 or negative hides the text. For
        // example, stocks 5 gives "*只剩5件" in red.
        if ((item.selected_spec.stocks <= 99) && (item.selected_spec.stocks > 10)) {//库存大于10
            holder.stockText.setVisibility(View.VISIBLE);
            holder.stockText.setText("库存" + item.selected_spec.stocks + "件");
            holder.stockText.setTextColor(context.getResources().getColor(R.color.grey_color3));
        } else if ((item.selected_spec.stocks <= 10) && (item.selected_spec.stocks > 0)) {//库存剩余1-10件
            holder.stockText.setText("*只剩" + item.selected_spec.stocks + "件");
            holder.stockText.setTextColor(context.getResources().getColor(R.color.color_red));
        } else if (item.selected_spec.stocks == 0) {
            holder.stockText.setVisibility(View.GONE);
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color));//显示背景颜色
            holder.sourceName.setTextColor(context.getResources().getColor(R.color.grey_color3));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.grey_color3));
            holder.activityText.setBackgroundResource(R.drawable.shape8);
            holder.failureImage.setVisibility(View.VISIBLE);//显示下架图片
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.stockText.setVisibility(View.GONE);
        }

        //编辑状态下切换显示
        if (!editMode) {
            // Normal mode: the checkbox shows item.picked, the alternatives text is hidden, and
            // offline or sold-out items also lose the stock text.
            holder.finishLayout.setVisibility(View.VISIBLE);
            if (!item.online || (item.selected_spec.stocks == 0)) {
                holder.stockText.setVisibility(View.GONE);
            }
            holder.finishText.setVisibility(View.GONE);
            holder.checkBox.setChecked(item.picked);
        } else {
            //恢复保存的选中状态
            if(checkedStates.containsKey(item.selected_spec.product_spec_id)){
                // Edit mode restores the checkbox from the map by spec id, so rows sharing a spec
                // id always show the same state.
                holder.checkBox.setChecked(checkedStates.get(item.selected_spec.product_spec_id));
            }else{
                // An unseen spec id is registered as false, but the checkbox is not set here, so
                // it keeps whatever state the view already had.
                checkedStates.put(item.selected_spec.product_spec_id,false);
            }
            holder.stockText.setVisibility(View.GONE);
            // The tappable alternatives text replaces finishLayout only for items that have
            // alternatives and are online and in stock.
            if (item.has_alternatives && item.online && (item.selected_spec.stocks > 0)) {
                holder.finishText.setVisibility(View.VISIBLE);
                holder.finishLayout.setVisibility(View.GONE);
            } else {
                holder.finishLayout.setVisibility(View.VISIBLE);
                holder.finishText.setVisibility(View.GONE);
            }
        }
        /*设置数量*/
        holder.quantityText.setText(item.getQuantity() + "");

        /*设置check选中方式*/
        holder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Valid items always report the click. Invalid items report it only in edit mode;
                // otherwise the box is forced back to unchecked and a message dialog is set up
                // with one confirm button that dismisses it. The listener captures position and
                // item as final, so each bind installs a new listener tied to the current row.
                if (item.online&&(item.selected_spec.stocks != 0)) {
                    checkListener.onCheckedChanged(position, ((CheckBox) v).isChecked(), items.get(position).cart_item_id);
                } else {
                    if (editMode) {
                        checkListener.onCheckedChanged(position, ((CheckBox) v).isChecked(), items.get(position).cart_item_id);
                    } else {
                        final MessageDialog dialog = new MessageDialog(context);
                        ((CheckBox) v).setChecked(false);
                        dialog.setTitle("提示");
                        dialog.setMessage("抱歉，您选中的商品已失效");
                        dialog.setOkVisibility(View.GONE);
                        dialog.setCancelVisibility(View.GONE);
                        dialog.setStateVisibility(View.VISIBLE);
                        dialog.setStateButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

        /**
         * add数量逐渐加1
         */
        holder.addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An increase is refused at 99 or when stock is no higher than the quantity. With
                // stocks 5, quantity 5 shows the toast; quantity 4 calls onIncrease(position, 5).
                if (items.get(position).getQuantity()>=99){
                    ToastHelper.showToast(context,"超出库存啦！");
                }
                else if(item.selected_spec.stocks <= items.get(position).getQuantity()){
                    ToastHelper.showToast(context,"超出库存啦！");
                }
                else {
                    int quantity = items.get(position).quantity+1;
                    quantityListener.onIncrease(position, quantity);
                }
            }
        });

        /**
         * 数量逐渐减1
         */
        holder.reduceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A decrease is refused at 1; quantity 3 calls onDecrease(position, 2).
                if (items.get(position).getQuantity()-1<1){
                    ToastHelper.showToast(context,"不能再少了哦！");
                }
                else {
                    quantityListener.onDecrease(position, items.get(position).getQuantity()-1);
                }
            }
        });

        holder.bottomLayout.setOnClickListener(new OnClickListener() {//这里没有实现点击效果
            @Override
            public void onClick(View v) {

            }
        });

        /**
         * 替代品跳转
         */
        holder.finishText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alternatives text is only visible in edit mode for in-stock, online items
                // that have alternatives.
                itemClickListener.onAlternativesClick(position);
            }
        });


        /**
         * 超过10个时最后一项显示按钮
         */
        if ((items.size() > 10) && ((position == items.size()-1))) {
            holder.buttonText.setVisibility(View.VISIBLE);
        } else {
            holder.buttonText.setVisibility(View.GONE);
        }

        // Focus is requested again every time the matching row is bound, not only once.
        if (focusPosition != -1) {
            if (focusPosition == position) {
                holder.quantityText.requestFocus();
            }
        }

        return view;
    }


    /**
     * Holds the child views of one row so that rebinding skips findViewById.
     */
    private class ViewHolder{
        CheckBox checkBox;
        SimpleDraweeView image;
        TextView sourceName;
        TextView quantityText;
        TextView priceText;
        LinearLayout addButton;
        LinearLayout reduceButton;
        LinearLayout checkBoxLayout;
        LinearLayout bottomLayout;
        TextView stockText;
        LinearLayout backgroundLayout;
        LinearLayout contentLayout;
        TextView activityText;
        TextView specText;
        SimpleDraweeView failureImage;
        LinearLayout finishLayout;
        TextView finishText;
        TextView buttonText;
    }
}
