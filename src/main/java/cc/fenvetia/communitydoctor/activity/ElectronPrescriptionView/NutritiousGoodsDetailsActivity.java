/*
 * Shows one nutrition product's details and lets the user add a chosen spec of it to a
 * prescription cart. onCreate reads the product and spec ids from the launching intent, wires the
 * views, and asks DoctorApi for the details; detailsCallback then fills the image carousel, the
 * price and credits block, and the three tab fragments from the response. The activity itself
 * listens to the image pager to update the page counter, while a separate listener on the tab
 * pager moves the underline. The last product that was added to the cart is kept and handed back
 * to the caller as the activity result when it closes.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.ProductSpecDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.Reloadable;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.ImagePagerAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.DetailsFragment;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.DetailsPagerAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.ParameterFragment;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.RecommendFragment;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.MallParametersEntity;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.NutritiousEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.ProductPackIn;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class NutritiousGoodsDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,OnClickListener,Reloadable {

    private ViewGroup viewGroup;
    private TextView priceText;
    private TextView briefText;
    private TextView priceOriginalText;
    private TextView pageNumberText;
    private TextView titleText;
    private TextView tabLine;
    private TextView parameterTab;
    private TextView detailsTab;
    private TextView recommendTab;

    private TextView hintText ;
    private TextView healthText ;
    private TextView doughText ;

    private ViewPager indexPager ;
    private TextView buyNowButton;

    private ViewPager productPager;

    private ProductSpecDialog specDialog;
    private DetailsEntity productDetails;
    /**
     * Set once in initTabLine to a third of the tab bar width, so tab n's underline sits at x = n
     * * tabWidth.
     */
    private int tabWidth;//底部条的每个Tab的width
    /**
     * Zero-based index of the tab on show; onClick compares against it so tapping the tab already
     * shown does nothing.
     */
    private int currentTab;//当前所在页
    /**
     * X offset where the underline was left by the previous animation; each selectTab starts its
     * slide from here.
     */
    private int tabStartX;//开始移动的位置
    /**
     * Fragments backing the tab pager, rebuilt in parameter, details, recommend order on every
     * successful load.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private int productId;
    /**
     * Spec id from the intent, or -1 when the extra is absent; detailsCallback looks for the spec
     * with this id.
     */
    private int productSpecId = -1;
    /**
     * Index into specsList whose price is rendered; stays 0 unless a spec id matches
     * productSpecId.
     */
    private int selectedSpecIndex = 0;

    private LinearLayout priceLayout ;

    private String prescriptionCartId;
    private String prescriptionId;

    /**
     * Set only after a successful cart update, and returned to the caller by finishWithResult.
     */
    private MallParametersEntity.Product selectedProduct;


    private LinearLayout noNetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initViews must run first because it reads the intent ids that
        // loadProductDetail sends and finds every view that the later steps use. initTabLine must
        // run before selectTab so the underline width is known.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutritious_detail);
        initViews() ;
        loadProductDetail();
        initTabLine();
        initTitleBar();
        initClickListeners();
        initIndexPagerListener();
        selectTab(0);

    }




    /*
*
* 获取商品详情
* */
    private void loadProductDetail(){

        // userHolder comes from BaseActivity; with no user, no request is made and the page keeps
        // its empty layout.
        if(userHolder != null ) {
            DoctorApi.getInstance().showProductDetail(this, productId, productSpecId, detailsCallback);
        }
    }



    /***************************目录条转换动画部分***************************/

    private void selectTab(int position) {
        // Greys all three tabs first so that only the selected tab ends up highlighted.
        resetTabColors();
        indexPager.setCurrentItem(position);
        TranslateAnimation animation = null;
        switch (position) {
            case 0:
                parameterTab.setTextColor(Color.parseColor("#fc4349"));
                // Each case slides the underline from where it last stopped to the target tab.
                // With tabWidth 360, going from tab 0 to tab 2 animates 0 → 720 and stores 720 as
                // the next start.
                animation = new TranslateAnimation(tabStartX, 0, 0, 0);
                tabStartX = 0;
                break;
            case 1:
                detailsTab.setTextColor(Color.parseColor("#fc4349"));
                animation = new TranslateAnimation(tabStartX, tabWidth, 0, 0);
                tabStartX = tabWidth;
                break;
            case 2:
                recommendTab.setTextColor(Color.parseColor("#fc4349"));
                animation = new TranslateAnimation(tabStartX, tabWidth * 2, 0, 0);
                tabStartX = tabWidth * 2;
                break;
        }
        if (animation != null) {
            // setFillAfter keeps the underline at the end position after the 400 ms animation,
            // since the view's layout position itself is never moved.
            animation.setFillAfter(true);
            animation.setDuration(400);
            tabLine.startAnimation(animation);
        }
    }

    private void initClickListeners() {
        parameterTab.setOnClickListener(this);
        detailsTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
    }

    private void initTabLine() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((LinearLayout) this
                .findView(R.id.lin_tag)).getLayoutParams();
        RelativeLayout.LayoutParams lpTvTab = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
        // The underline is one third of the tab bar's layout width, so a 1080 px bar gives 360 px
        // per tab.
        tabWidth = lp.width / 3;
        lpTvTab.width = tabWidth;
        tabLine.setLayoutParams(lpTvTab);
    }

    private void initViews() {
        Intent intent = this.getIntent();
        doughText = (TextView) this.findViewById(R.id.tv_dough);
        hintText = (TextView) this.findViewById(R.id.tv_hint);
        healthText = (TextView) this.findViewById(R.id.tv_health);

        // The current field values serve as defaults, so a missing product_id gives 0 and a
        // missing product_spec_id gives -1.
        productId = intent.getIntExtra("product_id", productId);
        productSpecId = intent.getIntExtra("product_spec_id", productSpecId);
        prescriptionCartId = intent.getStringExtra("prescription_cart_id");
        prescriptionId = intent.getStringExtra("prescription_id");
        viewGroup = (ViewGroup) this.findViewById(R.id.viewGroup);//图片轮播
        priceText = (TextView) this.findViewById(R.id.tv_price);//当前价格
        priceLayout = (LinearLayout) this.findViewById(R.id.ll_price2);//原价
        productPager = (ViewPager) this.findViewById(R.id.viewPager);
        //将图片的高度设置为屏幕宽度
        ViewGroup.LayoutParams params = productPager.getLayoutParams();
        // Sets the image pager's height to the stored screen width so each picture area is square.
        params.height = AppConstants.screenWidth;
        productPager.setLayoutParams(params);
        priceOriginalText = (TextView) this.findViewById(R.id.tv_price2);//被除掉的价格
        // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
        // original price is drawn crossed out.
        priceOriginalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        briefText = (TextView) this.findViewById(R.id.tv_brief);//简介
        ScrollView detailsView = (ScrollView) this.findViewById(R.id.sc_scrollview);
        buyNowButton = (TextView) this.findViewById(R.id.tv_immediately_buy);//立即购买
        titleText = (TextView) this.findViewById(R.id.tv_title_name);//标题

        indexPager = (ViewPager) this.findViewById(R.id.sv_indexviewpager);//ViewPgae
        tabLine = (TextView) this.findViewById(R.id.id_tab_line_iv);//底部条
        parameterTab = (TextView) this.findViewById(R.id.tv_riding);
        detailsTab = (TextView) this.findViewById(R.id.tv_run);
        recommendTab = (TextView) this.findViewById(R.id.tv_walk);
        // Starts with the first tab highlighted before any data arrives, matching the selectTab(0)
        // call in onCreate.
        resetTabColors();
        parameterTab.setTextColor(Color.parseColor("#fc4349"));
        pageNumberText = (TextView) this.findViewById(R.id.tv_number);
        noNetLayout = (LinearLayout) findViewById(R.id.nonet);
        Button renet = (Button) findViewById(R.id.btn_renet);
        // The retry button on the no-network layout simply repeats the details request; the
        // callback hides that layout again on success.
        renet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                loadProductDetail();
            }
        });

    }

    private void initIndexPagerListener() {
        // This listener serves the tab pager only; the activity's own onPageSelected is attached
        // to the image pager instead. A swipe here keeps the underline and currentTab in step with
        // the page.
        indexPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NutritiousGoodsDetailsActivity.this.selectTab(position);
                currentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void resetTabColors() {
        parameterTab.setTextColor(Color.parseColor("#999999"));
        detailsTab.setTextColor(Color.parseColor("#999999"));
        recommendTab.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so the second of three images formats the indicator with
        // arguments 2 and 3.
        String indicatorText = getString(R.string.viewpager_indicator,position + 1, productPager.getAdapter().getCount());
        pageNumberText.setText(indicatorText);
    }







    private void initTitleBar(){
        // titleBar comes from BaseActivity and may be absent, in which case the title, the list
        // shortcut and the back handler are not set up.
        if (titleBar != null) {

            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText(R.string.shoppingdetails);
            TextView nutritions=    ((TextView) titleBar.findViewById(R.id.iv_rightitle));
            // Clears the right title's text and background, leaving an invisible tap target that
            // opens the nutrition list for this prescription.
            nutritions.setText("");
            nutritions.setBackgroundDrawable(null);
            nutritions.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NutritiousGoodsDetailsActivity.this,NtritionsListActivity.class);
                    intent.putExtra("prescription_id",prescriptionId);
                    startActivity(intent);
                }
            });
            ((RelativeLayout) titleBar.findViewById(R.id.rl_back)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow goes through finishWithResult, the same as the hardware back
                    // key, so the added product is returned either way.
                    NutritiousGoodsDetailsActivity.this.finishWithResult();

                }
            });
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key so the activity closes through finishWithResult rather than the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        // With nothing added, no result is set and the caller receives Android's default
        // RESULT_CANCELED.
        if (selectedProduct != null)
        {
            Intent data = new Intent();
            data.putExtra("product", selectedProduct);
            setResult(RESULT_OK, data);
        }
        finish();
    }








    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //目录部分
            case R.id.tv_riding:
                // Tab taps only act when they change the tab; selectTab then moves the tab pager
                // to the same page.
                if (currentTab != 0) {
                    currentTab = 0;
                    selectTab(0);
                }
                break;
            case R.id.tv_run:
                if (currentTab != 1) {
                    selectTab(1);
                    currentTab = 1;
                }
                break;
            case R.id.tv_walk:
                if (currentTab != 2) {
                    selectTab(2);
                    currentTab = 2;
                }
                break;
           //立即购买
            case R.id.tv_immediately_buy:
                // Buy now opens the spec dialog, which does nothing until the product details have
                // loaded.
                showSpecDialog();
                break;
        }
    }

    /**
     * Receives the details response. success false means the request failed, and the no-network
     * layout is shown. Otherwise the error code in the parsed entity decides whether to render the
     * product, open the sold-out screen, or go back to the home screen.
     */
    DoctorApi.ResultCallback detailsCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String response, Boolean success) {
            if(success) {
                noNetLayout.setVisibility(View.GONE);
                ArrayList<View> pagerViewList = new ArrayList<View>();
                productDetails = DetailsEntity.toObject(response);
                // Hides the counter and all price widgets first, so a reload starts from a clean
                // state and only the branches below make them visible again.
                pageNumberText.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                doughText.setVisibility(View.GONE);


                if (productDetails.error == 0) {
                    if (productDetails.product.online) {
                        // With no pictures, the carousel gets no adapter and the counter stays
                        // hidden; the caption is also written only in the branch where pictures
                        // exist.
                        if(productDetails.product.pics.size()==0) {
                            pageNumberText.setVisibility(View.GONE);
                        }else {
                            pageNumberText.setVisibility(View.VISIBLE);
                            for (String url : productDetails.product.pics) {
                                ImageView proImage = new ImageView(NutritiousGoodsDetailsActivity.this);
                                Glide.with(NutritiousGoodsDetailsActivity.this).load(url ).placeholder(R.drawable.ad_shop_details).into(proImage);
                                pagerViewList.add(proImage);
                            }
                            productPager.setAdapter(new ImagePagerAdapter(NutritiousGoodsDetailsActivity.this, pagerViewList,productDetails.product.pics));
                            // Attaches this activity as the image pager listener, so that swiping
                            // the images updates pageNumberText through onPageSelected.
                            productPager.setOnPageChangeListener(NutritiousGoodsDetailsActivity.this);
                            titleText.setText(productDetails.product.caption);
                            //设置第一页实时显示页数
                            String indicatorText = getString(R.string.viewpager_indicator, 1, productPager.getAdapter().getCount());
                            pageNumberText.setText(indicatorText);
                        }

                        if (productDetails.product.specsList.size() != 0) {
                            // An empty price on the first spec hides the whole price area; later
                            // specs are not checked in that case.
                            if (productDetails.product.specsList.get(0).price.equals("")) {
                                doughText.setVisibility(View.GONE);
                                priceLayout.setVisibility(View.GONE);
                            } else {
                                // Searches for the spec whose id equals productSpecId. On a match
                                // it renders that spec and stops. Each non-matching pass renders
                                // the spec at selectedSpecIndex instead. For example, with
                                // productSpecId -1 and three specs, nothing matches, so spec 0 is
                                // rendered three times and stays on screen.
                                for (int i = 0; i < productDetails.product.specsList.size(); i++) {
                                    if (productDetails.product.specsList.get(i).product_spec_id == productSpecId) {
                                        selectedSpecIndex = i;
                                        // A promotion shows the promotional price large and the
                                        // regular price struck through, with the promotion's
                                        // credits. Without one, only the regular price and the
                                        // spec's own credits are shown.
                                        if (productDetails.product.specsList.get(selectedSpecIndex).promotion != null) {
                                            hintText.setVisibility(View.VISIBLE);
                                            doughText.setVisibility(View.VISIBLE);
                                            priceLayout.setVisibility(View.VISIBLE);
                                            if (productDetails.product.specsList.size() != 0) {
                                                healthText.setText("" + productDetails.product.specsList.get(selectedSpecIndex).promotion.credits + "");
                                            }
                                            Spannable WordtoSpan = new SpannableString(productDetails.product.specsList.get(selectedSpecIndex).promotion.price);
                                            int wordLength = WordtoSpan.length();
                                            // The last two characters of the price are drawn at 14
                                            // sp and the rest at 24 sp. For "12.50" (length 5),
                                            // "12." is large and "50" is small; this needs a price
                                            // at least two characters long.
                                            WordtoSpan.setSpan(new AbsoluteSizeSpan(24, true), 0, wordLength - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            WordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), wordLength - 2, wordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            priceText.setText(WordtoSpan);
                                            if (!productDetails.product.specsList.get(selectedSpecIndex).price.equals("")) {
                                                priceOriginalText.setText(""+ productDetails.product.specsList.get(selectedSpecIndex).price);
                                            }
                                        } else {
                                            if (!productDetails.product.specsList.get(selectedSpecIndex).price.equals("")) {
                                                doughText.setVisibility(View.VISIBLE);
                                                Spannable WordtoSpan = new SpannableString(productDetails.product.specsList.get(selectedSpecIndex).price);
                                                int wordLength = WordtoSpan.length();
                                                WordtoSpan.setSpan(new AbsoluteSizeSpan(24, true), 0, wordLength - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                WordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), wordLength - 2, wordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                if (productDetails.product.specsList.size() != 0) {
                                                    healthText.setText("" + productDetails.product.specsList.get(selectedSpecIndex).credits + "");
                                                }
                                                priceText.setText(WordtoSpan);
                                            }
                                        }
                                        break;
                                    } else {
                                        if (productDetails.product.specsList.get(selectedSpecIndex).promotion != null) {
                                            doughText.setVisibility(View.VISIBLE);
                                            priceLayout.setVisibility(View.VISIBLE);
                                            Spannable WordtoSpan = new SpannableString(productDetails.product.specsList.get(selectedSpecIndex).promotion.price);
                                            int wordLength = WordtoSpan.length();
                                            WordtoSpan.setSpan(new AbsoluteSizeSpan(24, true), 0, wordLength - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            WordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), wordLength - 2, wordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            if (productDetails.product.specsList.size() != 0) {
                                                healthText.setText("" + productDetails.product.specsList.get(selectedSpecIndex).promotion.credits + "");
                                            }
                                            priceText.setText(WordtoSpan);
                                            hintText.setVisibility(View.VISIBLE);
                                            if (!productDetails.product.specsList.get(selectedSpecIndex).price.equals("")) {
                                                priceOriginalText.setText(""+productDetails.product.specsList.get(selectedSpecIndex).price);
                                            }
                                        } else {
                                            if (!productDetails.product.specsList.get(selectedSpecIndex).price.equals("")) {
                                                doughText.setVisibility(View.VISIBLE);
                                                Spannable WordtoSpan = new SpannableString(productDetails.product.specsList.get(selectedSpecIndex).price);
                                                int wordLength = WordtoSpan.length();
                                                WordtoSpan.setSpan(new AbsoluteSizeSpan(24, true), 0, wordLength - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                WordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), wordLength - 2, wordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                priceText.setText(WordtoSpan);
                                                if (productDetails.product.specsList.size() != 0) {
                                                    healthText.setText("" + productDetails.product.specsList.get(selectedSpecIndex).credits + "");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        ParameterFragment parameterFragment = new ParameterFragment(productDetails);
                        DetailsFragment detailsFragment = new DetailsFragment(productDetails);
                        RecommendFragment recommendFragment = new RecommendFragment(productDetails);
                        // Clearing first stops a reload from appending a second set of fragments;
                        // a fresh adapter is then built over the list.
                        fragments.clear();
                        fragments.add(parameterFragment);
                        fragments.add(detailsFragment);
                        fragments.add(recommendFragment);
                        DetailsPagerAdapter tabPageAdapter = new DetailsPagerAdapter(getSupportFragmentManager(), fragments);
                        indexPager.setAdapter(tabPageAdapter);
                    } else {
                        // An offline product opens the sold-out screen and closes this one; the
                        // brief below is still written before the activity goes away.
                        Intent soldOutIntent = new Intent(NutritiousGoodsDetailsActivity.this, SoldOut.class);
                        startActivity(soldOutIntent);
                        finish();
                    }
                    if (productDetails.product.brief != null) {
                        briefText.setText(productDetails.product.brief);
                    }
                } else if (productDetails.error == 5) {
                    Intent soldOutIntent = new Intent(NutritiousGoodsDetailsActivity.this, SoldOut.class);
                    startActivity(soldOutIntent);
                    finish();
                } else if (productDetails.error == 100) {
                    // Error 100 opens HomeActivity with a "conflict" flag and leaves this activity
                    // running.
                    Intent intent = new Intent(NutritiousGoodsDetailsActivity.this, HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                }

            }else{
                hintText.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

/*
*
* 加入购物车
* */
    public void showSpecDialog() {
        // Without loaded details there is nothing to offer, so the button is ignored until
        // detailsCallback has stored productDetails.
        if (productDetails == null) return;
        // The dialog is created once and reused; its product and name are refreshed on every
        // opening in case a reload changed them.
        if (specDialog == null) {
            specDialog = new ProductSpecDialog(this, R.style.ActionSheetDialogStyle);
        }
        specDialog.setDetailsProduct(productDetails.product);
        specDialog.setProductName(productDetails.info.name);
        specDialog.show();
        // The finish button is relabelled and rewired after show(), and each opening replaces the
        // previous click listener.
        specDialog.shopFinishView.setText(getResources().getString(R.string.add_nutritions));
        specDialog.shopFinishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selection state of "0" means no spec is chosen, so only a toast is shown and
                // nothing is sent.
                if (specDialog.selectionState.toString().equals("0")) {
                    ToastHelper.showToast(NutritiousGoodsDetailsActivity.this, "");
                } else {
                    // The quantity view must hold an integer string, or Integer.parseInt throws
                    // before any request is made.
                    int quantity = Integer.parseInt(specDialog.quantityView.getText().toString());
                    if(userHolder != null) {
                        ProductPackIn productPack = new ProductPackIn();
                        // The dialog's selectedIndex picks the spec, so the cart gets the spec the
                        // user chose in the dialog, not the one shown on the page.
                        productPack.product_spec_id = productDetails.product.specsList.get(specDialog.selectedIndex).product_spec_id;
                        productPack.quantity = quantity;
                        DoctorMappApi.getInstance().adjustNutritionInCart(NutritiousGoodsDetailsActivity.this, userHolder.user.private_token, prescriptionCartId,productPack, new DoctorApi.ResultCallback() {
                            @Override
                            public void onResult(String response, Boolean success) {
                                if (success) {
                                    NutritiousEntity entity = NutritiousEntity.toObject(response);
                                    // The dialog closes on any successful response, but
                                    // selectedProduct and the success toast only follow when the
                                    // entity reports error 0.
                                    specDialog.dismiss();
                                    if (entity.error == 0) {
                                        // Storing the product here is what makes finishWithResult
                                        // send RESULT_OK with it later.
                                        selectedProduct = entity.prodcut;
                                        CommonUtils.showToastThrottled(getApplicationContext(), getResources()
                                                .getString(R.string.add_nutritions_success));
                                    }
                                }

                            }
                        });
                    }
                }
            }
        });
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the references to the callback, the details and the dialog when the activity is
        // destroyed.
        if(detailsCallback != null) {
            detailsCallback = null;
        }
        if(productDetails != null) {
            productDetails = null;
        }
        if(specDialog != null) {
            specDialog = null;
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request code of 0 that comes back with RESULT_OK triggers a fresh details load.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            loadProductDetail();
        }
    }

    @Override
    public void reload() {
        // Reloadable entry point; it runs the same request as the initial load and the retry
        // button.
        loadProductDetail();

    }
}
