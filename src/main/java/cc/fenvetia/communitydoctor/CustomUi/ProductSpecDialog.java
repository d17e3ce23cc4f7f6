/*
 * Bottom sheet for choosing a product variant and a quantity. onCreate sizes the window, then
 * binds one of two sources: a MallParametersEntity.Product given to the constructor, or a
 * DetailsEntity.Product given through setDetailsProduct. loadPacks or loadSpecs turns the source
 * into two lists with matching indices: packItems holds price text, promotion flag and title, and
 * specItems holds the variant name and its state for the SpecAdapter grid. Grid clicks update the
 * selection fields, the stock hint, the formatted price and the chosen id. The minus and plus
 * buttons then change quantityView within limits set by the selected variant's stock.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SpecAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SpecHelper;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SpecItem;
import cc.fenvetia.communitydoctor.activity.ShopView.ShopItem;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.MallParametersEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductSpecDialog extends Dialog {
    /**
     * Variant name from the last grid click, used to look up the price; cleared to "" when a
     * selected cell is clicked again.
     */
    String selectedSpecName;
    /**
     * Price text that SpecHelper.findPrice returns for the selected name; an empty result leaves
     * the price, image and title views as they were.
     */
    String priceText;
    public TextView shopFinishView;
    public RelativeLayout contentLayout;
    /**
     * Quantity shown to the user; the buttons and grid clicks parse its text as an int and write
     * the new count back as text.
     */
    public TextView quantityView;
    /**
     * Dialog-level flag: "1" once a variant is chosen, "0" when none is, and the quantity buttons
     * only change the count while it is "1". Per-cell states differ: there "0" means selected, "1"
     * selectable and "2" out of stock.
     */
    public String selectionState = "0";
    /**
     * Shared index into packItems, specItems and the source list (sales or specsList), which line
     * up because loadPacks and loadSpecs append in source order.
     */
    public int selectedIndex;
    /**
     * Pack id that loadPacks marks as already selected, so it must be set before the dialog is
     * first shown. With -1, no pack is marked unless a pack's id is -1.
     */
    public int defaultPackId = -1;
    private TextView nameView;
    private SimpleDraweeView imageView;
    private TextView priceView;
    private TextView standardView;
    private TextView stockHintView;
    private TextView hintView;
    private LinearLayout closeLayout;
    private LinearLayout footerLayout;
    private TextView reduceView;
    private TextView addView;
    private UserEntity user;
    private MyGridView specGrid;
    private SpecAdapter specAdapter;
    private Context context;
    private MallParametersEntity.Product mallProduct;
    private DetailsEntity.Product detailsProduct;
    private ArrayList<ShopItem> packItems;
    private ArrayList<SpecItem> specItems;
    private String productName;
    /**
     * Set to 1 when the bound source had at least one variant, and left at 0 otherwise.
     */
    private int hasSpecs;
    /**
     * product_pack_id or product_spec_id of the current choice; it starts at the first entry of
     * the list and follows each successful selection.
     */
    private int selectedPackId;

    /**
     * Builds a dialog with no mall product, so only what setDetailsProduct supplies gets bound.
     */
    public ProductSpecDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ProductSpecDialog(Context context, int theme, MallParametersEntity.Product mallProduct){
        super(context,theme);
        this.mallProduct = mallProduct;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        setupWindow();

        user = SharedPrefs.getUser(getContext().getApplicationContext());

        nameView = (TextView) findViewById(R.id.tv_name);
        imageView = (SimpleDraweeView) findViewById(R.id.iv_image);
        standardView = (TextView) findViewById(R.id.tv_standard);
        stockHintView = (TextView) findViewById(R.id.hint_number);
        hintView = (TextView) findViewById(R.id.tv_hint);
        specGrid = (MyGridView) findViewById(R.id.gv_size);
        shopFinishView = (TextView) findViewById(R.id.tv_finsh_shop);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        priceView = (TextView) findViewById(R.id.tv_price);
        quantityView = (TextView) findViewById(R.id.tv_num);
        footerLayout = (LinearLayout) findViewById(R.id.linearLayout4);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The two checks are independent. If both products are set, bindDetails runs second, and
        // its adapter and button listeners replace those set by bindMallProduct.
        if (mallProduct != null){
            bindMallProduct();
        }
        if (detailsProduct != null){
            bindDetails();
        }
    }

    /**
     * Fills the dialog from detailsProduct: the first picture, productName, the spec grid and the
     * quantity buttons. With an empty specsList both lists are empty, so the grid has no cells and
     * selectionState cannot leave "0".
     */
    private void bindDetails() {
        imageView.setImageURI(detailsProduct.pics.get(0));
        nameView.setText(productName);
        if (detailsProduct.specsList.size() != 0) {
            hasSpecs = 1;
            selectedPackId = detailsProduct.specsList.get(0).product_spec_id;
            loadSpecs(detailsProduct.specsList);
        } else {
            packItems = new ArrayList<ShopItem>();
            specItems = new ArrayList<SpecItem>();
        }

        specAdapter= new SpecAdapter(specItems, context);
        specGrid.setAdapter(specAdapter);
        specAdapter.setListener(new SpecAdapter.OnSpecClickListener() {
            @Override
            public void onItemClick(SpecItem specItem, int position) {
                selectedSpecName = specItem.getSpec();
                // A cell in state "1" (in stock, not chosen) becomes the selection, and a cell in
                // state "0" (already chosen) clears it. State "2" (no stock) matches no case, so
                // clicking it only overwrites selectedSpecName.
                switch (specItem.getState()) {
                    case "1":
                        selectionState = "1";
                        selectedIndex = position;
                        // Lowers the quantity to the new variant's stock when it is now too high,
                        // e.g. a quantity of 8 with stocks 3 becomes 3.
                        if (Integer.parseInt(quantityView.getText().toString()) > detailsProduct.specsList.get(position).stocks) {
                            quantityView.setText("" + detailsProduct.specsList.get(position).stocks);
                        }
                        // Stock hint rules: 11 to 99 shows a grey "库存N件", 1 to 10 shows a red
                        // "*只剩N件", and 0 or more than 99 hides the hint. So stocks 5 gives a red
                        // "*只剩5件" and stocks 150 hides it.
                        if (detailsProduct.specsList.get(position).stocks <= 99 && detailsProduct.specsList.get(position).stocks > 10) {
                            stockHintView.setVisibility(View.VISIBLE);
                            stockHintView.setText("库存" + detailsProduct.specsList.get(position).stocks + "件");
                            stockHintView.setTextColor(context.getResources().getColor(R.color.grey_color3));
                        } else if (detailsProduct.specsList.get(position).stocks <= 10 && detailsProduct.specsList.get(position).stocks > 0) {
                            stockHintView.setVisibility(View.VISIBLE);
                            stockHintView.setText("*只剩" + detailsProduct.specsList.get(position).stocks + "件");
                            stockHintView.setTextColor(context.getResources().getColor(R.color.color_red));
                        } else {
                            stockHintView.setVisibility(View.GONE);
                        }
                        // Passes state "0" and the clicked position to SpecHelper.selectState; the
                        // returned list replaces specItems before the grid is told to redraw.
                        specItems = (ArrayList<SpecItem>) SpecHelper.selectState(specItems, "0", position);
                        specAdapter.notifyDataSetChanged();
                        priceText = SpecHelper.findPrice(packItems, selectedSpecName);
                        if (!priceText.isEmpty()) {
                            SpannableString spannableString = new SpannableString("￥"+priceText);
                            // The two spans assume the text ends in two decimals, as the "#0.00"
                            // descriptions do. For "￥12.50" the length is 6, so "￥12." gets 16dip
                            // and "50" gets 11dip.
                            int length = spannableString.length();

                            //"￥"符号和整数部分用大号字，末两位小数用小号字
                            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, length-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(11, true),length-2,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            priceView.setText(spannableString);

                            imageView.setImageURI(Uri.parse(detailsProduct.pics.get(0)));
                            selectedPackId = detailsProduct.specsList.get(position).product_spec_id;

                            // Here the title is shown bare, while the mall-product paths prefix it
                            // with "已选".
                            standardView.setText(packItems.get(position).getTitle());
                        }

                        // A number of 1 marks a variant whose price came from a promotion (set in
                        // loadPacks and loadSpecs), and only then is hintView shown.
                        if (packItems.get(position).getNumber() == 0) {
                            hintView.setVisibility(View.GONE);
                        } else {
                            hintView.setVisibility(View.VISIBLE);
                        }

                        break;

                    // Clicking the chosen cell clears the price and title and resets every cell
                    // through SpecHelper.resetStates. It also returns the flag to "0", so the
                    // quantity buttons only toast until a new choice is made.
                    case "0":
                        priceView.setText("");
                        standardView.setText(null);
                        specItems = (ArrayList<SpecItem>) SpecHelper.resetStates(specItems);
                        specAdapter.notifyDataSetChanged();
                        selectedSpecName = "";
                        selectionState = "0";
                        hintView.setVisibility(View.GONE);
                        break;
                }

            }
        });

        reduceView = (TextView) findViewById(R.id.tv_reduce);
        addView = (TextView) findViewById(R.id.tv_add);

        //减
        reduceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty quantity becomes "1". Otherwise the count never drops below 1: at 1 a
                // toast appears and 1 is written back.
                if (selectionState.equals("1")) {
                    if (quantityView.getText().toString().equals("")) {
                        quantityView.setText("1");
                    } else {
                        int num = Integer.parseInt(quantityView.getText().toString());
                        if (num > 1) {
                            num--;
                        } else {
                            ToastHelper.showToast(context, "不能再少了哦！");
                        }
                        quantityView.setText(num + "");
                    }
                } else {
                    ToastHelper.showToast(context, "请选择规格");
                }
            }
        });

        //加
        addView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectionState.equals("1")) {
                    if (quantityView.getText().toString().equals("")) {
                        quantityView.setText("1");
                    } else {
                        int num = Integer.parseInt(quantityView.getText().toString());
                        // A stock of 1 to 98 caps the count at that stock; any other stock,
                        // including 0 and 99 or more, caps it at 99. With stocks 5 and a count of
                        // 5 a toast appears and the count stays 5; with stocks 200 the count stops
                        // at 99.
                        if (detailsProduct.specsList.get(selectedIndex).stocks < 99 && detailsProduct.specsList.get(selectedIndex).stocks > 0) {
                            if (num < detailsProduct.specsList.get(selectedIndex).stocks) {
                                num++;
                            } else {
                                ToastHelper.showToast(context, "超出库存啦！");
                            }
                            quantityView.setText(num + "");
                        } else {
                            if (num < 99) {
                                num++;
                            } else {
                                ToastHelper.showToast(context, "超出库存啦！");
                            }
                            quantityView.setText(num + "");
                        }

                    }
                } else {
                    ToastHelper.showToast(context, "请选择规格");
                }

            }
        });

    }


    //选定以后刷新界面
    public void refreshSelection() {
        // Applies the selection held in selectedIndex, which the caller sets beforehand. It reads
        // mallProduct.sales and the lists built in onCreate, so it fits the mall-product binding
        // after the dialog has been shown. It repeats the steps of a state-"1" grid click, except
        // that it does not clamp the quantity to the stock.
        selectedSpecName = specItems.get(selectedIndex).getSpec();
        selectionState = "1";

        // Same thresholds as the grid click: 11 to 99 grey, 1 to 10 red, otherwise hidden.
        if (mallProduct.sales.get(selectedIndex).sale.stocks <= 99 && mallProduct.sales.get(selectedIndex).sale.stocks > 10) {
            stockHintView.setVisibility(View.VISIBLE);
            stockHintView.setText("库存" + mallProduct.sales.get(selectedIndex).sale.stocks + "件");
            stockHintView.setTextColor(context.getResources().getColor(R.color.grey_color3));
        } else if (mallProduct.sales.get(selectedIndex).sale.stocks <= 10 && mallProduct.sales.get(selectedIndex).sale.stocks > 0) {
            stockHintView.setVisibility(View.VISIBLE);
            stockHintView.setText("*只剩" + mallProduct.sales.get(selectedIndex).sale.stocks + "件");
            stockHintView.setTextColor(context.getResources().getColor(R.color.color_red));
        } else {
            stockHintView.setVisibility(View.GONE);
        }
        specItems = (ArrayList<SpecItem>) SpecHelper.selectState(specItems, "0", selectedIndex);
        specAdapter.notifyDataSetChanged();
        priceText = SpecHelper.findPrice(packItems, selectedSpecName);
        if (!priceText.isEmpty()) {
            SpannableString spannableString = new SpannableString("￥"+priceText);
            int length = spannableString.length();

            //"￥"符号和整数部分用大号字，末两位小数用小号字
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, length-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(11, true),length-2,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceView.setText(spannableString);

            if (mallProduct.pic_show_urls.thumbnail.size() > 0){
                imageView.setImageURI(Uri.parse(mallProduct.pic_show_urls.thumbnail.get(0)));
            }
            selectedPackId = mallProduct.sales.get(selectedIndex).product_pack_id;
            // This path prefixes the title with "已选 " and a space, while the grid click uses
            // "已选:".
            standardView.setText("已选 \"" + packItems.get(selectedIndex).getTitle() + "\"");
        }

        if (packItems.get(selectedIndex).getNumber() == 0) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Mall-product counterpart of bindDetails. The thumbnail is skipped when none exists, variants
     * come from sales through loadPacks, and each stock value is read from the entry's sale.
     */
    private void bindMallProduct(){
        if (mallProduct.pic_show_urls.thumbnail.size() > 0) {
            imageView.setImageURI(mallProduct.pic_show_urls.thumbnail.get(0));
        }
        nameView.setText(mallProduct.brief.name);

        // loadPacks may already mark the defaultPackId cell as "0" and point selectedIndex at it.
        // selectionState still stays "0" until refreshSelection or a click, so the quantity
        // buttons stay locked until then.
        if (mallProduct.sales.size() != 0) {
            hasSpecs = 1;
            selectedPackId = mallProduct.sales.get(0).product_pack_id;
            loadPacks(mallProduct.sales);
        } else {
            packItems = new ArrayList<ShopItem>();
            specItems = new ArrayList<SpecItem>();
        }

        specAdapter= new SpecAdapter(specItems, context);
        specGrid.setAdapter(specAdapter);
        specAdapter.setListener(new SpecAdapter.OnSpecClickListener() {
            @Override
            public void onItemClick(SpecItem specItem, int position) {
                selectedSpecName = specItem.getSpec();
                // Cell states follow the same rules as in bindDetails: "1" selects, "0" clears,
                // and "2" does nothing.
                switch (specItem.getState()) {
                    case "1":
                        selectionState = "1";
                        selectedIndex = position;
                        // Clamps the quantity to the sale's stock, e.g. 8 with stocks 3 becomes 3.
                        if (Integer.parseInt(quantityView.getText().toString()) > mallProduct.sales.get(position).sale.stocks) {
                            quantityView.setText("" + mallProduct.sales.get(position).sale.stocks);
                        }
                        if (mallProduct.sales.get(position).sale.stocks <= 99 && mallProduct.sales.get(position).sale.stocks > 10) {
                            stockHintView.setVisibility(View.VISIBLE);
                            stockHintView.setText("库存" + mallProduct.sales.get(position).sale.stocks + "件");
                            stockHintView.setTextColor(context.getResources().getColor(R.color.grey_color3));
                        } else if (mallProduct.sales.get(position).sale.stocks <= 10 && mallProduct.sales.get(position).sale.stocks > 0) {
                            stockHintView.setVisibility(View.VISIBLE);
                            stockHintView.setText("*只剩" + mallProduct.sales.get(position).sale.stocks + "件");
                            stockHintView.setTextColor(context.getResources().getColor(R.color.color_red));
                        } else {
                            stockHintView.setVisibility(View.GONE);
                        }
                        specItems = (ArrayList<SpecItem>) SpecHelper.selectState(specItems, "0", position);
                        specAdapter.notifyDataSetChanged();
                        priceText = SpecHelper.findPrice(packItems, selectedSpecName);
                        if (!priceText.isEmpty()) {
                            SpannableString spannableString = new SpannableString("￥"+priceText);
                            int length = spannableString.length();

                            //"￥"符号和整数部分用大号字，末两位小数用小号字
                            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, length-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(11, true),length-2,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            priceView.setText(spannableString);

                            if (mallProduct.pic_show_urls.thumbnail.size() > 0){
                                imageView.setImageURI(Uri.parse(mallProduct.pic_show_urls.thumbnail.get(0)));
                            }
                            selectedPackId = mallProduct.sales.get(position).product_pack_id;
                            // The grid click prefixes the title with "已选:".
                            standardView.setText("已选:\"" + packItems.get(position).getTitle() + "\"");
                        }

                        if (packItems.get(position).getNumber() == 0) {
                            hintView.setVisibility(View.GONE);
                        } else {
                            hintView.setVisibility(View.VISIBLE);
                        }

                        break;

                    case "0":
                        priceView.setText("");
                        standardView.setText(null);
                        specItems = (ArrayList<SpecItem>) SpecHelper.resetStates(specItems);
                        specAdapter.notifyDataSetChanged();
                        selectedSpecName = "";
                        selectionState = "0";
                        hintView.setVisibility(View.GONE);
                        break;
                }

            }
        });

        reduceView = (TextView) findViewById(R.id.tv_reduce);
        addView = (TextView) findViewById(R.id.tv_add);

        //减
        reduceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Minimum of 1, with empty text reset to "1", the same as in bindDetails.
                if (selectionState.equals("1")) {
                    if (quantityView.getText().toString().equals("")) {
                        quantityView.setText("1");
                    } else {
                        int num = Integer.parseInt(quantityView.getText().toString());
                        if (num > 1) {
                            num--;
                        } else {
                            ToastHelper.showToast(context, "不能再少了哦！");
                        }
                        quantityView.setText(num + "");
                    }
                } else {
                    ToastHelper.showToast(context, "请选择规格");
                }
            }
        });

        //加
        addView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectionState.equals("1")) {
                    if (quantityView.getText().toString().equals("")) {
                        quantityView.setText("1");
                    } else {
                        int num = Integer.parseInt(quantityView.getText().toString());
                        // Caps at the stock when it lies between 1 and 98, and at 99 otherwise,
                        // with the stock read from mallProduct.sales at selectedIndex.
                        if (mallProduct.sales.get(selectedIndex).sale.stocks < 99 && mallProduct.sales.get(selectedIndex).sale.stocks > 0) {
                            if (num < mallProduct.sales.get(selectedIndex).sale.stocks) {
                                num++;
                            } else {
                                ToastHelper.showToast(context, "超出库存啦！");
                            }
                            quantityView.setText(num + "");
                        } else {
                            if (num < 99) {
                                num++;
                            } else {
                                ToastHelper.showToast(context, "超出库存啦！");
                            }
                            quantityView.setText(num + "");
                        }

                    }
                } else {
                    ToastHelper.showToast(context, "请选择规格");
                }

            }
        });
    }


    //规格状态："1"可选，"2"无库存，"0"已选中
    private void loadPacks(List<MallParametersEntity.ProductPack> packs) {
        // Each pack yields one ShopItem and one SpecItem at the same index. A cell is "1" when
        // stocks is non-zero and "2" when it is zero. The price is the promotion price when a
        // promotion exists (number 1) and the sale price otherwise (number 0). It is formatted to
        // two decimals, so "3" becomes "3.00" and "12.5" becomes "12.50"; a price that does not
        // parse as a double throws.
        packItems = new ArrayList<ShopItem>();
        specItems = new ArrayList<SpecItem>();
        int packsSize = packs.size();
        for (int i = 0; i < packsSize; i++) {
            ShopItem packItem = new ShopItem();
            SpecItem specItem = new SpecItem();
            specItem.setSpec(packs.get(i).sale.pack);
            if (packs.get(i).sale.stocks != 0) {
                specItem.setState("1");
            } else {
                specItem.setState("2");
            }

            DecimalFormat df = new DecimalFormat("#0.00");
            if (packs.get(i).sale.promotion != null) {
                packItem.setDescription(df.format(Double.parseDouble(packs.get(i).sale.promotion.price)));
                packItem.setNumber(1);
            } else {
                packItem.setDescription(df.format(Double.parseDouble(packs.get(i).sale.price)));
                packItem.setNumber(0);
            }

            packItem.setTitle(packs.get(i).sale.pack);

            // The default pack is marked "0" even when its stock is 0. If several ids match, the
            // last match sets selectedIndex.
            if (packs.get(i).product_pack_id == defaultPackId) {
                specItem.setState("0");
                selectedIndex = i;
            }

            packItems.add(packItem);
            specItems.add(specItem);
        }

    }

    /**
     * Builds the same paired lists as loadPacks from specsList, using spec as both name and title.
     * It applies no default, so every cell starts as "1" or "2".
     */
    private void loadSpecs(List<DetailsEntity.Product.Specs> specs) {
        packItems = new ArrayList<ShopItem>();
        specItems = new ArrayList<SpecItem>();
        int specsSize = specs.size();
        for (int i = 0; i < specsSize; i++) {
            ShopItem packItem = new ShopItem();
            SpecItem specItem = new SpecItem();
            specItem.setSpec(specs.get(i).spec);
            if (specs.get(i).stocks != 0) {
                specItem.setState("1");
            } else {
                specItem.setState("2");
            }

            DecimalFormat df = new DecimalFormat("#0.00");
            if (specs.get(i).promotion != null) {
                packItem.setDescription(df.format(Double.parseDouble(specs.get(i).promotion.price)));
                packItem.setNumber(1);
            } else {
                packItem.setDescription(df.format(Double.parseDouble(specs.get(i).price)));
                packItem.setNumber(0);
            }

            packItem.setTitle(specs.get(i).spec);
            packItems.add(packItem);
            specItems.add(specItem);
        }

    }

    /**
     * The window height is 4/7 of the screen height, with the division done first: 1920 / 7 = 274,
     * times 4 = 1096 pixels.
     */
    private void setupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int dialogHeight = height / 7 * 4;
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.height = dialogHeight;
        getWindow().setAttributes(wmlp);

        // The window is anchored to the bottom, has its decor padding removed and uses
        // MATCH_PARENT width, so the sheet spans the full screen width.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
    }

    /**
     * Must be called before the dialog is first shown, because onCreate checks this field to
     * decide whether to run bindDetails.
     */
    public void setDetailsProduct(DetailsEntity.Product detailsProduct) {
        this.detailsProduct = detailsProduct;
    }

    /**
     * Name shown by bindDetails; the mall-product path shows brief.name instead.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }
}
