/*
 * Shows one shop product. onCreate takes the product and spec ids from the intent extras, or the
 * product id from a product_id query parameter in the data uri, and asks DoctorApi for the
 * product. detailsCallback then fills the square picture pager, the price block, the three content
 * tabs and the bottom-sheet buy dialog from the returned DetailsEntity. The tab row and the
 * content pager stay in step through selectTab, which the tab clicks and the pager's own listener
 * both call, while currentTab and indicatorOffset record where the indicator line sits. Buy and
 * cart buttons act only after a response has built the dialog in initBuyDialog. Both
 * outside-platform and in-app sharing end in shareForCredits, whose answer shareCallback turns
 * into a credits dialog or a toast.
 */
package cc.fenvetia.communitydoctor.activity.ShopView;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.Reloadable;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HealthMoneyActivity;
import cc.fenvetia.communitydoctor.activity.ShareInAppView.MyFriendsListActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.BuyDialog;
import cc.fenvetia.communitydoctor.activity.ShopView.DialogView.SoldOut;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.DetailsFragment;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.DetailsPagerAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.ParameterFragment;
import cc.fenvetia.communitydoctor.activity.ShopView.TopFragment.RecommendFragment;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.callback.ShareCallback;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.SharedProductIn;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.SharingInterface;
import cn.sharesdk.onekeyshare.SharingInterface.DialogOnClickListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页
 */
public class DetailsActivity extends BaseActivity implements OnPageChangeListener,
        OnClickListener, Reloadable, DialogOnClickListener {
    private ViewGroup imageContainer;
    private ViewPager imageViewPager;
    private TextView briefText;
    private ScrollView scrollView;
    private TextView oldPriceText;
    private TextView buyNowButton;
    private TextView addCartButton;
    private TextView priceText;

    private LinearLayout bottomBtnLayout;
    private LinearLayout priceLayout;
    private TextView shareButton;
    private TextView titleName;
    private LinearLayout noNetLayout;
    private TextView hintText;
    private TextView healthText;
    private TextView doughText;


    private ViewPager contentPager;
    private DetailsPagerAdapter pagerAdapter;
    private List<String> picUrls = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Last parsed product response, null until the first answer arrives. The buy dialog, the share
     * dialog and the in-app share intent all read it.
     */
    private DetailsEntity details;
    /**
     * Bottom-sheet dialog built by initBuyDialog. It is replaced on every error-0 response and
     * shown by the buy and cart buttons in onClick.
     */
    public Dialog dialog;
    private BuyDialog buyDialog;
    private TextView finishButton;
    private LinearLayout closeLayout;
    private TextView dialogPriceText;
    private TextView reduceText;
    private TextView numText;
    /**
     * 头部3个tab
     **/
    private TextView parameterTab;
    private TextView detailsTab;
    private TextView recommendTab;

    /**
     * tab下方的指示线
     **/
    private TextView tabLine;
    /**
     * 单个tab的宽度
     **/
    private int tabWidth;
    /**
     * tab当前位置
     **/
    private int currentTab;
    /**
     * 页卡内容
     **/
    private ParameterFragment parameterFragment;
    private DetailsFragment detailsFragment;
    private RecommendFragment recommendFragment;
    /**
     * tab动画到达的位置
     **/
    private int indicatorOffset;
    /**
     * Index into specsList of the spec being priced. It starts at 0 and is set when a spec's id
     * matches productSpecId. Because it is a field, a later load starts from the index an earlier
     * load chose.
     */
    private int specIndex = 0;
    private int screenWidth;
    /**
     * -1 when no product_id extra was given. It stays -1 if the data uri carries no parseable
     * product_id either.
     */
    private int productId = -1;
    /**
     * -1 when the caller named no spec. The spec loop then prices the spec at specIndex unless
     * some spec's id equals this value.
     */
    private int productSpecId = -1;
    private CharSequence indicatorText;
    /**
     * Picture views for the image pager, rebuilt from an empty list on each successful answer.
     */
    private ArrayList<View> imageViews;
    private TextView pageIndicator;// 页面下标标示
    private TextView addShopcartButton;
    /**
     * Set from the fromNutritiousDetails extra. In initViews it swaps the buy-now/add-to-cart row
     * for the single add_shopcart button.
     */
    private boolean fromNutrition = false;
    private View dialogView;
    private TextView dialogNameText;
    /**
     * Renders a product detail response. Each call first hides the picture indicator, price block,
     * hint and discount label, so a reload shows only what the new response turns back on. Error 0
     * with an online product fills the page. Error 0 with an offline product, or error 5, opens
     * SoldOut and finishes. Error 100 opens HomeActivity with "conflict" set. A failed request
     * shows the no-network layout, whose retry button calls loadDetails again; an answer hides it.
     */
    ResultCallback detailsCallback = new ResultCallback() {
        @Override
        public void onResult(String json, Boolean ok) {
            if (ok) {
                noNetLayout.setVisibility(View.GONE);
                // Reset before parsing so the indicator text, picture views and visible price
                // parts of a previous load do not carry over into this one.
                indicatorText = null;
                imageViews = new ArrayList<View>();
                details = DetailsEntity.toObject(json);
                pageIndicator.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);

                hintText.setVisibility(View.GONE);
                doughText.setVisibility(View.GONE);
                if (details.error == 0) {
                    if (details.product.online) {
                        // With no pictures, the image pager keeps whatever adapter it already had,
                        // and titleName stays unset because it is filled only in the branch below.
                        if (details.product.pics.size() == 0) {
                            pageIndicator.setVisibility(View.GONE);// 图片不存在，不显示长度
                        } else {
                            pageIndicator.setVisibility(View.VISIBLE);
                            // Each URL gets its own ImageView, which Glide loads with a
                            // placeholder until the picture arrives. List order is page order.
                            for (String url : details.product.pics) {
                                ImageView iv = new ImageView(DetailsActivity.this);
                                Glide.with(DetailsActivity.this)
                                        .load(url)
                                        .placeholder(R.drawable.ad_shop_details).into(iv);
                                imageViews.add(iv);
                            }
                            imageViewPager.setAdapter(new ImagePagerAdapter(
                                    DetailsActivity.this, imageViews,
                                    details.product.pics));
                            // The activity itself listens to the picture pager, so its
                            // onPageSelected keeps the page indicator current. The content pager
                            // has a separate anonymous listener.
                            imageViewPager.setOnPageChangeListener(DetailsActivity.this);
                            titleName.setText(details.product.caption);
                            // The indicator starts at page 1. For example, three pictures give the
                            // format arguments 1 and 3.
                            indicatorText = getString(
                                    R.string.viewpager_indicator, 1,
                                    imageViewPager.getAdapter().getCount());
                            pageIndicator.setText(indicatorText);// 设置长度
                        }
                        // No specs: the price block, hint and discount label stay hidden from the
                        // reset above, and priceText and healthText are not touched.
                        if (details.product.specsList.size() == 0) {// 规格为空

                        } else if (details.product.specsList.get(0).price
                                .equals("")) {
                            // An empty price on the first spec hides the whole price block,
                            // whichever spec the caller asked for.
                            doughText.setVisibility(View.GONE);
                            priceLayout.setVisibility(View.GONE);
                        } else {// 有规格
                            // Scans for the spec the caller asked for. A matching spec is rendered
                            // and ends the loop. Each non-matching spec re-renders the spec at
                            // specIndex, so with no match the result is the spec at specIndex.
                            // Example: spec ids 7, 8, 9 with productSpecId 8. Pass one draws spec
                            // 0; pass two matches, sets specIndex to 1, draws it and breaks.
                            for (int i = 0; i < details.product.specsList.size(); i++) {
                                if (details.product.specsList.get(i).product_spec_id == productSpecId) {// 匹配到传入的规格
                                    specIndex = i;
                                    // Promotion case: the promotion price becomes the large price,
                                    // the promotion's credits fill the health-coin line, and the
                                    // hint, discount label and price block are made visible.
                                    if (details.product.specsList.get(specIndex).promotion != null) {
                                        hintText.setVisibility(View.VISIBLE);
                                        doughText
                                                .setVisibility(View.VISIBLE);
                                        priceLayout.setVisibility(View.VISIBLE);
                                        if (details.product.specsList.size() != 0) {
                                            healthText.setText("购买可获得"
                                                    + details.product.specsList
                                                    .get(specIndex).promotion.credits
                                                    + "健康币");
                                        }
                                        Spannable spanText = new SpannableString(
                                                details.product.specsList
                                                        .get(specIndex).promotion.price);
                                        // The last two characters are drawn at 14dp and the rest
                                        // at 24dp; the true flag makes the sizes dip. Example:
                                        // "128.00" has length 6, so "128." (0 to 4) gets 24dp and
                                        // "00" (4 to 6) gets 14dp.
                                        int length = spanText.length();
                                        AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(
                                                24, true);
                                        spanText.setSpan(largeSpan, 0,
                                                length - 2,
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(
                                                14, true);
                                        spanText.setSpan(smallSpan, length - 2,
                                                length,
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        priceText.setText(spanText);
                                        // The regular price goes into the struck-through text,
                                        // prefixed with ￥, only when it is non-empty.
                                        if (!details.product.specsList.get(
                                                specIndex).price.equals("")) {

                                            oldPriceText
                                                    .setText("￥"
                                                            + details.product.specsList
                                                            .get(specIndex).price);
                                        }
                                    } else {
                                        // No promotion: the spec's regular price and its own
                                        // credits are shown, with only the discount label made
                                        // visible. priceLayout and the hint stay hidden from the
                                        // reset.
                                        if (!details.product.specsList.get(
                                                specIndex).price.equals("")) {
                                            doughText.setVisibility(View.VISIBLE);
                                            Spannable spanText = new SpannableString(
                                                    details.product.specsList
                                                            .get(specIndex).price);
                                            int length = spanText.length();
                                            AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(
                                                    24, true);
                                            spanText.setSpan(largeSpan, 0,
                                                    length - 2,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(
                                                    14, true);
                                            spanText.setSpan(smallSpan,
                                                    length - 2, length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            if (details.product.specsList.size() != 0) {
                                                healthText.setText("购买可获得"
                                                        + details.product.specsList
                                                        .get(specIndex).credits
                                                        + "健康币");
                                            }
                                            priceText.setText(spanText);
                                        }
                                    }
                                    // Stops at the first matching spec so later specs cannot
                                    // overwrite the price just drawn.
                                    break;
                                } else {// 直接获取第一个值
                                    // Fallback for a non-matching spec. It renders the same way as
                                    // the matched case, but uses the spec at specIndex rather than
                                    // spec i.
                                    if (details.product.specsList.get(specIndex).promotion != null) {
                                        doughText.setVisibility(View.VISIBLE);
                                        priceLayout.setVisibility(View.VISIBLE);
                                        Spannable spanText = new SpannableString(
                                                details.product.specsList
                                                        .get(specIndex).promotion.price);
                                        int length = spanText.length();
                                        AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(
                                                24, true);
                                        spanText.setSpan(largeSpan, 0,
                                                length - 2,
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(
                                                14, true);
                                        spanText.setSpan(smallSpan, length - 2,
                                                length,
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        if (details.product.specsList.size() != 0) {
                                            healthText.setText("购买可获得"
                                                    + details.product.specsList
                                                    .get(specIndex).promotion.credits
                                                    + "健康币");
                                        }
                                        priceText.setText(spanText);
                                        hintText.setVisibility(View.VISIBLE);
                                        if (!details.product.specsList.get(
                                                specIndex).price.equals("")) {

                                            oldPriceText
                                                    .setText("￥"
                                                            + details.product.specsList
                                                            .get(specIndex).price);
                                        }
                                    } else {
                                        if (!details.product.specsList.get(
                                                specIndex).price.equals("")) {
                                            doughText.setVisibility(View.VISIBLE);
                                            Spannable spanText = new SpannableString(
                                                    details.product.specsList
                                                            .get(specIndex).price);
                                            int length = spanText.length();
                                            AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(
                                                    24, true);
                                            spanText.setSpan(largeSpan, 0,
                                                    length - 2,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(
                                                    14, true);
                                            spanText.setSpan(smallSpan,
                                                    length - 2, length,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            priceText.setText(spanText);
                                            if (details.product.specsList.size() != 0) {
                                                healthText.setText("购买可获得"
                                                        + details.product.specsList
                                                        .get(specIndex).credits
                                                        + "健康币");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Three new fragments per successful load, in tab order: parameters,
                        // details, recommendations, matching tab indices 0, 1 and 2. fragments is
                        // cleared first, so a reload keeps three pages.
                        parameterFragment = new ParameterFragment(
                                details);
                        detailsFragment = new DetailsFragment(
                                details);
                        recommendFragment = new RecommendFragment(
                                details);
                        fragments.clear();
                        fragments.add(parameterFragment);
                        fragments.add(detailsFragment);
                        fragments.add(recommendFragment);
                        // A fresh adapter over the refilled list replaces the old one on each
                        // load, so the pages are built from the new entity.
                        pagerAdapter = new DetailsPagerAdapter(
                                getSupportFragmentManager(), fragments);
                        contentPager.setAdapter(pagerAdapter);
                    } else {
                        // Offline product: opens the sold-out screen and closes this one.
                        // Execution continues below, so the brief and initBuyDialog still run for
                        // this response.
                        Intent intent = new Intent(DetailsActivity.this,
                                SoldOut.class);
                        startActivity(intent);
                        finish();
                    }
                    if (details.product.brief != null) {
                        briefText.setText(details.product.brief);
                    }
                    // Runs on every error-0 response after details is set, because initBuyDialog
                    // reads details.product.caption and hands details to BuyDialog.
                    initBuyDialog();
                } else if (details.error == 5) {
                    // Error 5 is handled the same way as an offline product.
                    Intent intent = new Intent(DetailsActivity.this,
                            SoldOut.class);
                    startActivity(intent);
                    finish();
                } else if (details.error == 100) {
                    //登录冲突，跳转到主界面
                    Intent intent = new Intent(DetailsActivity.this, HomeActivity.class);
                    // Unlike the sold-out cases, finish() is not called here, so this screen stays
                    // below HomeActivity.
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                }
            } else {
                // Only a failed request reaches this branch. A successful answer with an error
                // other than 0, 5 or 100 leaves everything as the reset above set it.
                hintText.setVisibility(View.GONE);// 特惠 不显示
                noNetLayout.setVisibility(View.VISIBLE);// 显示没网络
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // ShareSDK is initialised here, before the title bar's share button can be tapped.
        ShareSDK.initSDK(this);
        Intent intent = getIntent();
        // Extras are read first. The current field values (-1) are the defaults when an extra is
        // absent.
        productId = intent.getIntExtra("product_id", productId);
        productSpecId = intent.getIntExtra("product_spec_id", productSpecId);
        // Read before initViews, which uses it to choose which bottom buttons to show.
        fromNutrition = intent.getBooleanExtra("fromNutritiousDetails", false);

        // A data uri overrides the product_id extra, but only when its query parameter parses as
        // an int.
        Uri url = intent.getData();
        if (url != null) {//opened with a uri
            //not logged in: go to the login page
            if (userHolder == null) {
                // finish() does not return from onCreate, so the steps below still run.
                // loadDetails then sends no request because userHolder is null.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
            // A missing or non-numeric product_id leaves productId as it is (the extra, or -1);
            // the server's answer for an unknown id then opens SoldOut.
            try {
                productId = Integer.parseInt(url.getQueryParameter("product_id"));
            } catch (NumberFormatException e) {
            }
        }

        // Order matters: initViews finds the views that every later step and the callback use.
        // initMetrics sets tabWidth before selectTab(0) sizes and moves the line. The request goes
        // out as soon as the views exist.
        initViews();
        loadDetails();
        initMetrics();
        initTitleBar();
        bindTabClicks();
        initPagerListener();
        selectTab(0);
    }

    private void loadDetails() {
        // With no logged-in user, no request is sent and the retry layout is not shown. onCreate,
        // the retry button, reload() and request-code-0 results all call this.
        if (userHolder != null) {
            DoctorApi.getInstance().showProductDetail(this, productId,
                    productSpecId, detailsCallback);
        }
    }

    /**
     * Greys all tabs, colours the chosen one, and slides tabLine from where it last stopped
     * (indicatorOffset) to index times tabWidth. Example: with tabWidth 300, going from tab 0 to
     * tab 2 animates 0 to 600 over 400 ms and stores 600. Any index outside 0 to 2 only greys the
     * tabs and moves the pager.
     */
    private void selectTab(int i) {
        resetTabColors();
        // Moving the content pager can fire its listener, which calls selectTab again with the
        // same index. That inner call finds the page already current, so it goes no deeper.
        contentPager.setCurrentItem(i);
        TranslateAnimation animation = null;
        switch (i) {
            case 0:
                parameterTab.setTextColor(Color.parseColor("#fc4349"));
                animation = new TranslateAnimation(indicatorOffset, 0, 0, 0);
                indicatorOffset = 0;
                break;
            case 1:
                detailsTab.setTextColor(Color.parseColor("#fc4349"));
                animation = new TranslateAnimation(indicatorOffset, tabWidth, 0, 0);
                indicatorOffset = tabWidth;
                break;
            case 2:
                recommendTab.setTextColor(Color.parseColor("#fc4349"));
                animation = new TranslateAnimation(indicatorOffset, tabWidth * 2, 0, 0);
                indicatorOffset = tabWidth * 2;
                break;
        }
        if (animation != null) {
            animation.setFillAfter(true);// True:停在动画结束位置
            animation.setDuration(400);
            tabLine.startAnimation(animation);
        }
    }

    /**
     * 绑定tab点击事件
     */
    private void bindTabClicks() {
        // The tabs and the three purchase buttons all route to onClick, which tells them apart by
        // view id.
        parameterTab.setOnClickListener(this);
        detailsTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        addCartButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        addShopcartButton.setOnClickListener(this);

    }

    /**
     * 初始化屏幕大小，tab宽度
     */
    private void initMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        RelativeLayout.LayoutParams tabRowParams = (RelativeLayout.LayoutParams) ((LinearLayout) findView(R.id.lin_tag))
                .getLayoutParams();
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
        // Each tab takes a third of the tab row's layout width, and the indicator line is sized to
        // match. For example, a 900px row gives 300px tabs and a 300px line.
        tabWidth = tabRowParams.width / 3;
        lineParams.width = tabWidth;
        tabLine.setLayoutParams(lineParams);
    }

    // 初始化
    private void initViews() {
        doughText = (TextView) findViewById(R.id.tv_dough);// 折
        hintText = (TextView) findViewById(R.id.tv_hint);//特惠
        healthText = (TextView) findViewById(R.id.tv_health);//送健康币
        imageContainer = (ViewGroup) findViewById(R.id.viewGroup);
        priceText = (TextView) findViewById(R.id.tv_price);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price2);
        imageViewPager = (ViewPager) findViewById(R.id.viewPager);
        ViewGroup.LayoutParams layoutParams = imageViewPager.getLayoutParams();
        layoutParams.height = AppConstants.screenWidth;//设置viewpager为宽度一样的高度
        imageViewPager.setLayoutParams(layoutParams);

        oldPriceText = (TextView) findViewById(R.id.tv_price2);
        // setFlags replaces the paint's flags, so anti-aliasing is set here together with the
        // strike-through.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);// 给原价中间加横线
        briefText = (TextView) findViewById(R.id.tv_brief);
        scrollView = (ScrollView) findViewById(R.id.sc_scrollview);
        buyNowButton = (TextView) findViewById(R.id.tv_immediately_buy);
        addCartButton = (TextView) findViewById(R.id.tv_add_car);
        bottomBtnLayout = (LinearLayout) findViewById(R.id.lin_bottom_btn);


        addShopcartButton = (TextView) findViewById(R.id.add_shopcart);
        // Nutrition callers see one add-to-cart button; all other callers see the buy-now and
        // add-to-cart row.
        if (fromNutrition) {
            addShopcartButton.setVisibility(View.VISIBLE);
            bottomBtnLayout.setVisibility(View.GONE);
        } else {
            addShopcartButton.setVisibility(View.GONE);
            bottomBtnLayout.setVisibility(View.VISIBLE);
        }

        titleName = (TextView) findViewById(R.id.tv_title_name);
        contentPager = (ViewPager) findViewById(R.id.sv_indexviewpager);
        tabLine = (TextView) findViewById(R.id.id_tab_line_iv);
        parameterTab = (TextView) findViewById(R.id.tv_riding);
        detailsTab = (TextView) findViewById(R.id.tv_run);
        recommendTab = (TextView) findViewById(R.id.tv_walk);
        // The initial colours match tab 0, the tab onCreate selects.
        resetTabColors();
        parameterTab.setTextColor(Color.parseColor("#fc4349"));
        pageIndicator = (TextView) findViewById(R.id.tv_number);
        noNetLayout = (LinearLayout) findViewById(R.id.nonet);
        Button noNetButton = (Button) findViewById(R.id.btn_renet);
        // The retry button only re-sends the request. The no-network layout hides again once a
        // response arrives.
        noNetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDetails();
            }
        });

    }

    /**
     * viewPager滑动监听
     */
    private void initPagerListener() {
        contentPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep the tab colours, the indicator line and currentTab in step with the
                // content pager.
                selectTab(position);
                currentTab = position;
            }
        });

    }

    /**
     * 重置tab颜色
     */

    private void resetTabColors() {
        parameterTab.setTextColor(Color.parseColor("#999999"));
        detailsTab.setTextColor(Color.parseColor("#999999"));
        recommendTab.setTextColor(Color.parseColor("#999999"));
    }

    // viewpager
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Serves the picture pager only, registered in detailsCallback. It shows the 1-based page and
     * the page count; for example, position 0 of 3 pictures gives the arguments 1 and 3.
     */
    @Override
    public void onPageSelected(int position) {
        String indicatorText = getString(R.string.viewpager_indicator,
                position + 1, imageViewPager.getAdapter().getCount());

        pageIndicator.setText(indicatorText);
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // titleBar comes from BaseActivity. When it is null, none of the cart, back or share
        // buttons are wired.
        if (titleBar != null) {
            TextView title = (TextView) titleBar
                    .findViewById(R.id.tv_midtitle);
            title.setText(R.string.shoppingdetails);
            TextView rightBar = (TextView) titleBar
                    .findViewById(R.id.iv_rightitle);
            rightBar.setBackgroundResource(R.drawable.descriptioncar);
            shareButton = (TextView) titleBar
                    .findViewById(R.id.iv_first_right);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setBackgroundResource(R.drawable.share);

            rightBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DetailsActivity.this,
                            ShoppingCarActivity.class);
                    startActivity(intent);
                }
            });

            RelativeLayout back = (RelativeLayout) titleBar
                    .findViewById(R.id.rl_back);
            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            shareButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap builds a new share dialog. Its in-app option comes back through
                    // shareDialogOnClick, because the activity is the dialog's click listener.
                    SharingInterface oks = new SharingInterface(DetailsActivity.this, R.style.sharetyle);

                    oks.setDialogOnClickListener(DetailsActivity.this);
                    oks.setShareCompleteCallBack(new ShareCallback() {
                        @Override
                        public void onError(int action, Throwable throwable) {

                        }

                        @Override
                        public void onComplete(Platform platform, int action) {
                            //分享获得健康币
                            SharedProductIn sp = new SharedProductIn();
                            // Maps the finished platform to the channel name sent with the credit
                            // request. Any other platform leaves channel unassigned here.
                            sp.product_id = String.valueOf(productId);

                            if (platform.getName().equals(Wechat.NAME)) {//微信
                                sp.channel = "wechat_session";
                            } else if (platform.getName().equals(WechatMoments.NAME)) {
                                sp.channel = "wechat_timeline";
                            } else if (platform.getName().equals(QQ.NAME)) {
                                sp.channel = "qq_friend";
                            } else if (platform.getName().equals(QZone.NAME)) {
                                sp.channel = "qzone";
                            }

                            // Claims credits with the user's private token; the answer goes to
                            // shareCallback.
                            DoctorMappApi.getInstance().shareForCredits(DetailsActivity.this,
                                    userHolder.user.private_token, sp, null, shareCallback);
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {

                        }
                    });
                    oks.show();
                    // Passes the entity loaded at tap time, which is null if no answer has arrived
                    // yet.
                    oks.setProductDetails(details);
                }
            });

        }
    }


    /**
     * Tab clicks do nothing when that tab is already current. The cart and buy cases do nothing
     * until initBuyDialog has run. buyType 1 is buy now and 2 is add to cart; the two add-to-cart
     * buttons differ only in the finish button's background.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_riding: {
                if (currentTab != 0) {
                    currentTab = 0;
                    selectTab(0);
                }
            }
            break;
            case R.id.tv_run: {
                if (currentTab != 1) {
                    selectTab(1);
                    currentTab = 1;
                }
            }
            break;
            case R.id.tv_walk: {
                if (currentTab != 2) {
                    selectTab(2);
                    currentTab = 2;
                }
            }
            break;
            case R.id.add_shopcart:
                // buyDialog is assigned after dialog and finishButton in initBuyDialog, so a
                // non-null buyDialog means both are ready to use.
                if (buyDialog == null) break;// 商品详情未加载
                finishButton.setText("加入购物车");
                finishButton.setBackgroundResource(R.drawable.shape);
                buyDialog.buyType = 2;// 加入购物车的类型
                dialog.show();
                break;
            case R.id.tv_add_car:// 加入购物车
                if (buyDialog == null) break;// 商品详情未加载
                //点击加入购物车按钮弹出dialog
                finishButton.setText("加入购物车");
                finishButton.setBackgroundResource(R.drawable.shape3);
                buyDialog.buyType = 2;// 加入购物车的类型
                dialog.show();
                break;
            case R.id.tv_immediately_buy:// 立即购买
                if (buyDialog == null) break;// 商品详情未加载
                //点击立即购买按钮，弹出dialog
                finishButton.setText("立即购买");
                finishButton.setBackgroundResource(R.drawable.shape);
                buyDialog.buyType = 1;// 立即购买的类型
                dialog.show();
                break;
        }
    }


    /**
     * Builds the purchase bottom sheet and must run only once details is set. Each call makes a
     * new Dialog, view and BuyDialog, replacing those of an earlier load. BuyDialog.showDialog
     * fills the sheet's views; the window is then anchored to the bottom at full width.
     */
    public void initBuyDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.activity_dialog, null);
        dialogNameText = (TextView) dialogView.findViewById(R.id.tv_name);
        dialogNameText.setText(details.product.caption);

        finishButton = (TextView) dialogView.findViewById(R.id.tv_finsh_shop);
        closeLayout = (LinearLayout) dialogView.findViewById(R.id.ll_close);
        dialogPriceText = (TextView) dialogView.findViewById(R.id.tv_price);
        closeLayout.setOnClickListener(new OnClickListener() {// 关闭dialog

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        // 初始化dialog数据
        buyDialog = new BuyDialog();
        buyDialog.showDialog(dialog, details, dialogView, this,DetailsActivity.this);// 为dialog的view填充数据

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Height is four sevenths of the screen, divided first. For example, 1920px gives 1920/7 =
        // 274, then times 4 = 1096px.
        int height = (dm.heightPixels / 7) * 4;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = height;
        dialog.getWindow().setAttributes(layoutParams);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        reduceText = (TextView) dialogView.findViewById(R.id.tv_reduce);
        numText = (TextView) dialogView.findViewById(R.id.tv_num);
    }


    @Override
    public void onDestroy() {
        // Drops the activity's references to both callbacks and the loaded entity.
        super.onDestroy();
        if (detailsCallback != null) {
            detailsCallback = null;
        }
        if (details != null) {
            details = null;
        }

        if (shareCallback != null) {
            shareCallback = null;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 reloads the product on RESULT_OK. Code 1 is the friend list started by
        // shareDialogOnClick; RESULT_OK there claims share credits with channel in_app.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    //重新加载商品详情
                    loadDetails();
                }
                break;
            case 1://分享
                if (resultCode == RESULT_OK) {
                    //分享获得健康币
                    SharedProductIn sp = new SharedProductIn();
                    sp.product_id = String.valueOf(productId);
                    sp.channel = "in_app";
                    DoctorMappApi.getInstance().shareForCredits(DetailsActivity.this, userHolder.user.private_token, sp, null, shareCallback);
                }
                break;
        }

    }

    /**
     * Reloadable entry point. It fetches the product again through loadDetails, with the same
     * login check.
     */
    @Override
    public void reload() {
        loadDetails();
    }

    /**
     * Sends the loaded entity and the product id, as a String, to the friend list. Request code 1
     * lets onActivityResult claim in-app share credits when that screen returns RESULT_OK.
     */
    @Override
    public void shareDialogOnClick() {
        Intent intent = new Intent(this, MyFriendsListActivity.class);
        intent.putExtra("detailsEntity", details);
        intent.putExtra("product_id", String.valueOf(productId));
        startActivityForResult(intent, 1);
    }

    /**
     * Handles every shareForCredits answer. Only ok with error 0 shows anything: a credits string
     * other than "0" opens a dialog with the credits as its message and a button to
     * HealthMoneyActivity, while "0" gives a throttled toast. A body without error or credits
     * falls into the JSONException catch and is only logged.
     */
    ResultCallback shareCallback = new ResultCallback() {
        @Override
        public void onResult(String result, Boolean ok) {
            if (ok) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        String credits = jsonObject.getString("credits");
                        if (!credits.equals("0")) {
                            EaseAlertDialog alertDialog = new EaseAlertDialog(DetailsActivity.this,
                                    "分享成功", credits, null, new EaseAlertDialog.AlertDialogUser() {
                                @Override
                                public void onResult(boolean confirmed, Bundle bundle) {
                                    if (confirmed) {
                                        Intent intent = new Intent(DetailsActivity.this, HealthMoneyActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }, true, R.layout.dialog_share_success);
                            // Touching outside does not dismiss the dialog, so the user must
                            // answer it.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            alertDialog.getOk().setText("去看看");
                        } else {
                            CommonUtils.showToastThrottled(getApplicationContext(), "分享成功");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
