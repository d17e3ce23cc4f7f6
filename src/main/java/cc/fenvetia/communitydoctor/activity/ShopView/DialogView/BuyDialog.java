/*
 * Drives a product's buy sheet. showDialog binds a view inflated by the caller, builds aligned
 * price and grid lists from the product's specs, and wires spec selection, the quantity stepper
 * and the finish button. Picking a spec updates the price, image, stock hint and the spec id to
 * send. Finishing reads the quantity text and, depending on buyType, requests checkout or
 * add-to-cart. Both requests share orderCallback, which on success opens order confirmation or
 * confirms the cart add, and maps the other error codes to toasts, a reload or a return home.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.DialogView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.Reloadable;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.ConfirmAnOrder;
import cc.fenvetia.communitydoctor.activity.ShopView.ShopItem;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BuyDialog {
    private Context context;
    private SimpleDraweeView imageView;
    private LinearLayout closeLayout;//关闭
    private TextView nameText;//商品名称
    private GridView specGrid;//规格gridview
    private TextView priceText;//价格
    private TextView numberText;//数量
    private TextView reduceButton;//减
    private TextView addButton;//加
    private TextView stockText;//库存
    private TextView finishButton;//完成
    private TextView standardText;//已选规格
    private TextView hintText;//提示（所选规格有促销时显示）
    /**
     * Must be set by the caller before finish is pressed; orderCallback reads it again to choose
     * between opening order confirmation and a cart toast, and any other value makes finish do
     * nothing.
     */
    public int buyType; //1.直接购买 2.加入购物车
    private DetailsEntity details;
    private UserEntity user;
    private MyOrderEntity orderResult;
    private Dialog dialog;
    private LinearLayout standardLayout;
    private SpecAdapter specAdapter;
    /**
     * Reassigned from the quantity text on each finish press, so the stepper text is what actually
     * gets sent.
     */
    private int quantity;       //数量
    /**
     * Starts as the first spec's id; picking a spec in the grid replaces it with that spec's id.
     */
    private int selectedSpecId; //规格
    /**
     * Finish and the +/- buttons only toast while this is "0".
     */
    private String selectionState="0";//是否选已选择规格　0未选　1已选择
    /**
     * Index shared by specsList, priceItems and specItems, which loadSpecs keeps in the same
     * order; the + button reads this spec's stock.
     */
    private int selectedIndex =0;
    private List<ShopItem> priceItems;//规格信息（规格名称、价格、是否促销）
    String selectedSpec;
    String selectedSpecName;//点击选择的规格名称
    List<SpecItem> specItems;
    String selectedPrice;//选择的当前价格
    /**
     * Sent to ConfirmAnOrder under the key "comfrom".
     */
    private int comeFrom= 1;//来源标记，传给确认订单页
    private Reloadable refreshListener;
    /**
     * The view must already contain every id looked up below; the dialog is closed by the close
     * area and by orderCallback, and reloadable is called when the server reports a spec error.
     */
    public void showDialog(final Dialog dialog, DetailsEntity details, View view, Context context, Reloadable reloadable) {
        this.context = context;
        this.details=details;
        this.dialog = dialog;
        refreshListener = reloadable;
        closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        nameText.setText(details.product.caption);//名称
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imageView = (SimpleDraweeView) view.findViewById(R.id.iv_image);
        stockText = (TextView) view.findViewById(R.id.hint_number);
        finishButton = (TextView) view.findViewById(R.id.tv_finsh_shop);
        specGrid = (GridView) view.findViewById(R.id.gv_size);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        numberText = (TextView) view.findViewById(R.id.tv_num);
        standardLayout = (LinearLayout) view.findViewById(R.id.linearLayout4);
        standardText = (TextView) view.findViewById(R.id.tv_standard);
        hintText = (TextView) view.findViewById(R.id.tv_hint);

        // With no specs the image keeps its layout default.
        if (details.product.specsList.size() != 0) {
            imageView.setImageURI(Uri.parse(details.product.specsList.get(0).pic));
        }

        // Quantity starts at 1 and the first spec's id is preselected for sending, yet no grid
        // cell is marked selected, so a spec must still be clicked before finish works.
        if (details.product.specsList.size() != 0) {
            quantity=1;
            selectedSpecId = this.details.product.specsList.get(0).product_spec_id;
            loadSpecs(details.product.specsList);

        } else {
            // Without specs both lists are empty, the grid shows nothing and the spec row is
            // hidden, so selectionState can never become "1" and finish always toasts.
            priceItems = new ArrayList<>();
            standardLayout.setVisibility(View.GONE);
            specItems = new ArrayList<>();
        }
        specAdapter = new SpecAdapter(specItems, context);
        specGrid.setAdapter(specAdapter);
        // Only state "1" (selectable) and "0" (currently selected) react; clicks on sold-out "2"
        // cells are ignored.
        specAdapter.setListener(new SpecAdapter.OnSpecClickListener() {
            @Override
            public void onItemClick(SpecItem item, int position) {
                selectedSpecName = item.getSpec();
                switch (item.getState()) {
                    // Clicking the selected spec again deselects it and blocks finish and +/-
                    // again, while selectedSpecId and the quantity text keep their last values.
                    case "0":
                        priceText.setText("");
                        standardText.setText(null);
                        // resetStates edits the same list object the adapter holds, so
                        // notifyDataSetChanged is enough to redraw.
                        specItems = SpecHelper.resetStates(specItems);
                        specAdapter.notifyDataSetChanged();
                        selectedSpecName = "";
                        selectionState = "0";
                        hintText.setVisibility(View.GONE);
                        break;
                    case "1":
                        selectionState = "1";
                        selectedIndex = position;
                        // Clamps the shown quantity to this spec's stock, e.g. text "8" with stock
                        // 5 becomes "5".
                        if (Integer.parseInt(numberText.getText().toString())>details.product.specsList.get(position).stocks){
                            numberText.setText(""+details.product.specsList.get(position).stocks);
                        }
                        // Stock hint bands: 11 to 99 shows a grey count, 1 to 10 a red warning,
                        // and anything else hides the hint.
                        if(details.product.specsList.get(position).stocks<=99&&details.product.specsList.get(position).stocks>10){
                            stockText.setVisibility(View.VISIBLE);
                            stockText.setText("库存"+details.product.specsList.get(position).stocks+"件");
                            stockText.setTextColor(context.getResources().getColor(R.color.grey_color3));
                        }else if(details.product.specsList.get(position).stocks<=10&&details.product.specsList.get(position).stocks>0){
                            stockText.setVisibility(View.VISIBLE);
                            stockText.setText("*只剩"+details.product.specsList.get(position).stocks+"件");
                            stockText.setTextColor(context.getResources().getColor(R.color.color_red));
                        }else {
                            stockText.setVisibility(View.GONE);
                        }
                        // Marks the clicked cell "0" and every other non-sold-out cell "1", so at
                        // most one spec shows as selected.
                        specItems = SpecHelper.selectState(specItems, "0", position);
                        specAdapter.notifyDataSetChanged();
                        if (TextUtils.isEmpty(selectedSpec)==false) {
                            if (selectedPrice.isEmpty()==false){
                                priceText.setText("￥ " + selectedPrice);
                            }
                        }else {
                            // findPrice matches by spec title, so specs sharing a name resolve to
                            // the last one's price.
                            selectedPrice = SpecHelper.findPrice(priceItems, selectedSpecName);
                            if (selectedPrice.isEmpty()==false) {
                                // loadSpecs formats prices with "#0.00", so the last two
                                // characters are the decimals; for "￥12.50" (length 6), "￥12." is
                                // drawn at 16dip and "50" at 11dip.
                                SpannableString spanString = new SpannableString("￥" + selectedPrice);
                                int length = spanString.length();
                                AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(16, true);
                                spanString.setSpan(largeSpan, 0, length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
                                AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(11, true);
                                spanString.setSpan(smallSpan, length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
                                priceText.setText(spanString);
                                // Image, spec id and label are read by position, relying on the
                                // grid, priceItems and specsList sharing one order.
                                imageView.setImageURI(Uri.parse(BuyDialog.this.details.product.specsList.get(position).pic));
                                selectedSpecId = BuyDialog.this.details.product.specsList.get(position).product_spec_id;
                                standardText.setText("已选 \"" + priceItems.get(position).getTitle() + "\"");
                            }
                        }
                        // getNumber is 1 only when loadSpecs used a promotion price, so the hint
                        // appears just for promoted specs.
                        if (priceItems.get(position).getNumber() == 0) {
                            hintText.setVisibility(View.GONE);
                        } else {
                            hintText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "2":
                        break;
                }
            }
        });
        //点击完成,判断是直接购买还是加入购物车
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches read the quantity from the text rather than from the quantity
                // field; only the request sent differs.
                if(buyType==1){
                    if (selectionState.equals("0")) {
                        ToastHelper.showToast(context, "请选择规格");
                    } else {
                        quantity = Integer.parseInt(numberText.getText().toString());
                        buyNow();
                    }
                }else if (buyType == 2) {
                    if (selectionState.equals("0")) {
                        ToastHelper.showToast(context, "请选择规格");
                    } else {
                        quantity = Integer.parseInt(numberText.getText().toString());
                        addToCart();
                    }
                }
            }
        });
        // Read once per showDialog; if no user is stored, finish sends nothing and gives no
        // feedback.
        user = SharedPrefs.getUser(context.getApplicationContext());

        reduceButton = (TextView) view.findViewById(R.id.tv_reduce);
        addButton = (TextView) view.findViewById(R.id.tv_add);
        // Decrementing stops at 1 with a toast; empty text is reset to "1" instead of being
        // decremented.
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionState.equals("1")){
                    if (numberText.getText().toString().equals("")) {
                        numberText.setText("1");
                    } else {
                        int number = Integer.parseInt(numberText.getText().toString());
                        if(number >1){
                            if (number >1){
                                number = number -1;
                            }
                        }else {
                            ToastHelper.showToast(context, "不能再少了哦！");
                        }
                        numberText.setText(""+ number);

                    }
                }else {
                    ToastHelper.showToast(context, "请选择规格");
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionState.equals("1")){

                    if (numberText.getText().toString().equals("")) {
                        numberText.setText("1");
                    } else {
                        int number = Integer.parseInt(numberText.getText().toString());
                        // The cap is the spec's stock when it lies between 1 and 98, otherwise 99;
                        // e.g. stock 5 lets the count reach 5, and stock 150 caps it at 99.
                        if(details.product.specsList.get(selectedIndex).stocks<99&&details.product.specsList.get(selectedIndex).stocks>0){
                            if (number < details.product.specsList.get(selectedIndex).stocks){
                                number = number +1;
                            }else {
                                ToastHelper.showToast(context, "超出库存啦！");
                            }
                            numberText.setText(""+ number);
                        }else {
                            if (number < 99){
                                number = number +1;
                            }else {
                                ToastHelper.showToast(context, "超出库存啦！");
                            }
                            numberText.setText(""+ number);
                        }

                    }
                }else {
                    ToastHelper.showToast(context, "请选择规格");
                }
            }
        });

    }

    /**
     * Shared by buyNow and addToCart; when success is false nothing happens and the dialog stays
     * open.
     */
    DoctorApi.ResultCallback orderCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            if (success) {
                orderResult = MyOrderEntity.toObject(result);
                if (orderResult.error == 0) {
                    if (buyType==1){
                        // startActivityForResult needs the context given to showDialog to be an
                        // Activity, or the cast below fails.
                        Intent intentBuyNow = new Intent(context, ConfirmAnOrder.class);
                        intentBuyNow.putExtra("product_spec_id", selectedSpecId);
                        intentBuyNow.putExtra("quantity", quantity);
                        intentBuyNow.putExtra("comfrom",comeFrom);
                        ((Activity) context).startActivityForResult(intentBuyNow,0);
                        dialog.dismiss();
                    }else if (buyType==2){
                        ToastHelper.showToast(context, "加入购物车成功");
                        dialog.dismiss();
                    }
                } else if (orderResult.error == 3) {
                    ToastHelper.showToast(context, "缺少参数");

                } else if (orderResult.error == 5) {
                    //说明规格出现异常，需要重新尝试
                    refreshListener.reload();
                    numberText.setText("1");
                    ToastHelper.showToast(context, "当前商品规格出现异常，请重新选购");
                    dialog.dismiss();
                }else if (orderResult.error == 8) {
                    //单笔订单不能超过700元
                    ToastHelper.showToast(context, "单笔订单不能超过700元");
                }else if (orderResult.error == 100){
                    // Error 100 opens HomeActivity with a "conflict" flag and leaves this dialog
                    // open.
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.putExtra("conflict", true);
                    context.startActivity(intent);
                }else {
                    // Any other error code shows the server's debug text through a throttled
                    // toast.
                    CommonUtils.showToastThrottled(context.getApplicationContext(), orderResult.debug);
                }
            }

        }
    };
    /**
     * 直接购买--创建并直接购买
     */
private void buyNow() {
    // The request is keyed by the stored user's private token.
    if (user != null) {
        DoctorMappApi.getInstance().checkoutProduct(context,user.user.private_token, selectedSpecId,quantity , orderCallback);
    }
}
    /**
     * 加入购物车
     */
    private void addToCart() {
        // As in buyNow, no request is sent when no user is stored.
        if (user != null) {
            DoctorMappApi.getInstance().addCartProduct(context,user.user.private_token, selectedSpecId, quantity, orderCallback);
        }
    }

    /**
     * Builds priceItems and specItems in specsList order so one position indexes all three; a spec
     * with zero stock starts as "2" and can never be selected.
     */
    private void loadSpecs(List<DetailsEntity.Product.Specs> specsList) {
        priceItems = new ArrayList<>();
        specItems = new ArrayList<>();
        int size = specsList.size();
        for (int i = 0; i < size; i++) {
            ShopItem item = new ShopItem();
            SpecItem specItem = new SpecItem();
            specItem.setSpec(specsList.get(i).spec);
            if (details.product.specsList.get(i).stocks != 0) {
                   specItem.setState("1");
            } else {
                specItem.setState("2");
            }
            // Each price string is reformatted to two decimals, e.g. "12.5" becomes "12.50"; a
            // non-numeric price makes Double.parseDouble throw NumberFormatException.
            DecimalFormat df = new DecimalFormat("#0.00");
            // A present promotion's price replaces the list price, and number 1 flags the
            // promotion for the hint.
            if (specsList.get(i).promotion != null) {
                item.setDescription(df.format(Double.parseDouble(specsList.get(i).promotion.price)));
                item.setNumber(1);
            } else {
                item.setDescription(df.format(Double.parseDouble(specsList.get(i).price)));
                item.setNumber(0);
            }
            item.setTitle(specsList.get(i).spec);
            priceItems.add(item);
            specItems.add(specItem);
        }
    }
}
