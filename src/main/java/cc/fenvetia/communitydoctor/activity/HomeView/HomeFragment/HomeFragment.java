/*
 * Home screen fragment that loads shopping-mall data for the stored user and shows a banner of
 * premium items, a promotion header and a product grid, or a no-network panel when loading fails.
 * onCreateView reads the user and builds the views. Loading runs again on resume, when the
 * fragment becomes visible, on pull-to-refresh and on the reload button. Each load goes through
 * DoctorApi with the user's token and ends in shoppingCallback. The callback stores the parsed
 * result in the shopping field, which banner filling, grid taps and the promotion tap later read
 * by position.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.adapter.ShoppingListAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.constants.AppConstants;
import cc.fenvetia.communitydoctor.entity.ShoppingEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener, BGABanner.Adapter {
    private RelativeLayout flashSaleLayout;
    private TextView titleText, timeText;
    private SimpleDraweeView backgroundImage;
    private GridView shoppingGrid;
    private BGABanner banner;
    /**
     * Shared by grid taps and promotion taps; each tap puts a fresh Intent here before starting
     * it.
     */
    private Intent detailIntent;
    /**
     * Latest parsed result: null until the first successful callback and again after onDestroy,
     * while clicks and banner filling index into its lists.
     */
    private ShoppingEntity shopping;
    private LinearLayout noNetLayout;
    private PullToRefreshScrollView scrollView;
    private ImageView goTopImage;
    /**
     * Read each time the view is created; while it is null, loadShopping does nothing, and the
     * error-100 path clears it so that later triggers stop loading.
     */
    private UserEntity user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is shown or hidden by a transaction gets no onResume, so this reload
        // covers its return to view.
        if (!hidden) {
            loadShopping();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the first display requests the data twice, once from
        // each.
        loadShopping();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        user = SharedPrefs.getUser(getActivity().getApplicationContext());
        initViews(view);
        loadShopping();
        return view;
    }
    /**
     * The result always comes back through shoppingCallback, which chooses between the content,
     * the no-network panel and the conflict path.
     */
    private void loadShopping(){
        if (user != null) {
            DoctorApi.getInstance().shoppingMall(getActivity(), user.user.private_token, shoppingCallback);
        }
    }

    /*
     * 控件初始化及点击事件
     */
    void initViews(View view) {
        flashSaleLayout = (RelativeLayout) view.findViewById(R.id.ll_flash_sale);
        backgroundImage = (SimpleDraweeView) view.findViewById(R.id.sd_background);
        banner = (BGABanner) view.findViewById(R.id.banner_main_default);
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // The banner is half as tall as the screen is wide; a screenWidth of 1080 gives a
        // 540-pixel banner, and a screenWidth of 0 gives it no height.
        layoutParams.height = AppConstants.screenWidth / 2;
        banner.setLayoutParams(layoutParams);
        banner.setPageChangeDuration(1000);
        banner.setAutoPlayInterval(3000);
        flashSaleLayout.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        noNetLayout = (LinearLayout) view.findViewById(R.id.nonet);
        Button renet = (Button) view.findViewById(R.id.btn_renet);
        renet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击重新加载
                loadShopping();
            }
        });
        //下拉刷新
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.pulltorfresh_scrollview);
        goTopImage = (ImageView) view.findViewById(R.id.iv_return_top);
        scrollView.setImgeViewOnClickGoToFirst(goTopImage);
        int[] size = ScreenSize.getScreenSize(getActivity().getApplicationContext());
        // The second entry of the returned array becomes the height past which the go-to-top image
        // appears.
        scrollView.setScreenHeight(size[1]);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadShopping();
                scrollView.j();
            }
        });
        shoppingGrid = (GridView) view.findViewById(R.id.gv_shoppinglist);
        shoppingGrid.setFocusable(false);
        shoppingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                detailIntent = new Intent(getActivity(), DetailsActivity.class);
                // Position indexes productsList of the current result, the same list given to
                // ShoppingListAdapter; the callback replaces both together, so rows and ids stay
                // matched.
                detailIntent.putExtra("product_id", shopping.productsList.get(position).product_id);
                detailIntent.putExtra("product_spec_id", shopping.productsList.get(position).product_spec_id);
                startActivity(detailIntent);
            }
        });
    }

    /**
     * 购物Api回调
     */
    DoctorApi.ResultCallback shoppingCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            // When success is false the request itself failed. Otherwise error 0 shows the
            // content, 100 takes the conflict path, and any other code shows the same no-network
            // panel as a failed request.
            if (success) {
                shopping = ShoppingEntity.toObject(result);
                if (shopping.error == 0) {
                    noNetLayout.setVisibility(View.GONE);
                    flashSaleLayout.setVisibility(View.VISIBLE);
                    shoppingGrid.setVisibility(View.VISIBLE);
                    // Stores false under refresh_shopping_mall after each good result.
                    SharedPrefs.putBoolean(getContext().getApplicationContext(), "refresh_shopping_mall", false);
                    // Auto-play needs at least two pages, so with 0 or 1 premium items the banner
                    // stays still.
                    if (shopping.premiumslist.size() < 2) {
                        banner.setAutoPlayAble(false);
                    } else {
                        banner.setAutoPlayAble(true);
                    }
                    // The tips argument is null; this fragment, acting as the banner adapter, then
                    // loads each page's image from the same premiumslist in fillBannerItem.
                    banner.setData(R.layout.item_image_pager, shopping.premiumslist, null);
                    banner.setAdapter(HomeFragment.this);
                    banner.setOnItemClickListener(new BGABanner.OnItemClickListener() {
                        @Override
                        public void onBannerItemClick(BGABanner banner, View view, Object model, int position) {
                            Intent intent = new Intent(getActivity(), DetailsActivity.class);
                            intent.putExtra("product_id", shopping.premiumslist.get(position).product_id);
                            getActivity().startActivity(intent);
                        }
                    });
                    ShoppingListAdapter adapter = new ShoppingListAdapter(getContext(), shopping.productsList);
                    shoppingGrid.setAdapter(adapter);
                    // Each pass overwrites both texts, so the last promotion is the one displayed;
                    // with an empty list both texts keep what they held before.
                    for (ShoppingEntity.Promotions promotions : shopping.promotionsList) {
                        // Reformats each period bound from the server's timestamp pattern with
                        // milliseconds and zone into a year-month-day pattern, and the two are
                        // joined with a dash.
                        String startTime = CommonUtils.convertDateFormat(promotions.period.start, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy年MM月dd日");
                        String endTime = CommonUtils.convertDateFormat(promotions.period.end, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy年MM月dd日");
                        timeText.setText(startTime + " - " + endTime);
                        titleText.setText(promotions.caption);
                    }
                } else if (shopping.error == 100) {
                    // the session is dead: no more loads with it (each resume after the conflict would load again)
                    user = null;
                    // Hands the session conflict to HomeActivity through the conflict extra; this
                    // fragment's views are left as they were.
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                } else {
                    noNetLayout.setVisibility(View.VISIBLE);
                    flashSaleLayout.setVisibility(View.GONE);
                    shoppingGrid.setVisibility(View.GONE);
                }
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
                flashSaleLayout.setVisibility(View.GONE);
                shoppingGrid.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_flash_sale:
                detailIntent = new Intent(getActivity(), PanicbuyingActivity.class);
                // Opens the last promotion, the one the texts show. With no promotions a
                // tap does nothing.
                if (shopping.promotionsList != null && shopping.promotionsList.size() > 0) {
                    detailIntent.putExtra("promotion_id", shopping.promotionsList.get(shopping.promotionsList.size() - 1).promotion_id);
                    startActivity(detailIntent);
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shoppingCallback != null) {
            shoppingCallback = null;
        }
        if (shopping != null) {
            shopping = null;
        }
    }

    /**
     * BGABanner适配器
     */
    @Override
    public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
        // BGABanner calls this for each page; position indexes premiumslist of the current result,
        // the list given to setData, and ad_shop is shown until the image arrives.
        Glide.with(getActivity())
                .load(shopping.premiumslist.get(position).pic)
                .placeholder(R.drawable.ad_shop)
                .into((ImageView) itemView);
    }

}
