/*
 * Shows a paged list of nutrition products for the prescription cart passed in the intent, and
 * lets the user search, open a product's details, or add a product to the cart with a chosen spec
 * and quantity. loadFirstPage sends its reply to loadCallback, which replaces the list. Pull-down
 * clears products and reloads page one through loadMoreCallback, and pull-up passes the last
 * reply's pageSlice to loadMoreCallback, which appends. The products list is shared by the
 * adapter, both callbacks, the add dialog and onActivityResult, which swaps in updated products
 * returned from search (request 1) and detail (request 2). Leaving by the back key or the title
 * back button sets RESULT_OK.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.ProductSpecDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter.ProductAdapter;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.MallParametersEntity;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.NutritiousEntity;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.PageSlice;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.ProductPackIn;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NutritiousShoppingListActivity
 * @Description: 营养品列表
 */
public class NutritiousShoppingListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ProductAdapter.AddListener {
    private PullToRefreshListView listView; // 列表组件
    private LinearLayout noNetLayout;
    private ImageButton goTopButton; // 返回顶部
    private String prescriptionId,prescriptionCartId; // 单据id
    private List<MallParametersEntity.Product> products; // 营养品列表数据
    private ProductAdapter adapter; // 营养品列表适配器
    /**
     * Latest list reply from either load callback. Its pageSlice is the cursor that the pull-up
     * handler sends back to fetch the next page, and an empty separator there ends paging.
     */
    private NutritiousEntity response;

    /**
     * @Title: onCreate
     * @Description: 页面创建完毕回调
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutritious_shopping_list);
        prescriptionId = getIntent().getStringExtra("prescription_id");
        prescriptionCartId = getIntent().getStringExtra("prescription_cart_id");
        // Must exist before initViews and loadFirstPage, because the adapter and both load
        // callbacks read and fill this same list object.
        products = new ArrayList<>();
        initTitleBar();
        initViews();
        loadFirstPage();
        // Must follow initViews, which assigns listView.
        setupPullRefresh();
    }

    /**
     * @Title: onNewIntent
     * @Description: 返回当前activity时，更新列表
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads page one through loadCallback, which clears and refills products, so changes
        // made on other screens show up here.
        loadFirstPage(); // 更新列表中的数据
    }

    /**
    * @Title: loadFirstPage
    * @Description: 加载数据
    *
    **/
    private void loadFirstPage(){
        // Each call builds a new PageSlice asking for 10 items. The reply goes to loadCallback,
        // which replaces the list instead of appending to it.
        PageSlice pageSlice = new PageSlice();
        pageSlice.separator = "";
        pageSlice.count = 10;
        DoctorMappApi.getInstance().getNutritions(this,userHolder.user.private_token,pageSlice,prescriptionCartId,loadCallback);
    }

    /**
     * @Title: setupPullRefresh
     * @Description:设置下拉刷新和上拉加载
     */
    private void setupPullRefresh() {
        // Proxy for the end (footer) loading view only, with start false and end true, so these
        // labels affect the pull-up footer and not the pull-down header.
        final ILoadingLayout loadingLayout = listView.getLoadingLayoutProxy(false,true);
        setRefreshLabels(loadingLayout);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first lets loadMoreCallback, which appends, rebuild the list from page
                // one. Notifying at once empties the visible rows while the request runs.
                if (products.size() > 0) {
                    products.clear();
                }
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                // Restores the footer labels in case an earlier pull-up replaced them with the
                // no-more-data text.
                setRefreshLabels(loadingLayout);
                PageSlice pageSlice = new PageSlice();
                pageSlice.separator = "";
                pageSlice.count = 10;
                DoctorMappApi.getInstance().getNutritions(NutritiousShoppingListActivity.this,userHolder.user.private_token,pageSlice,prescriptionCartId,loadMoreCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 列表拉动到底部的操作
                if (response != null && response.pageSlice != null && !TextUtils.isEmpty(response.pageSlice.separator)){
                    DoctorMappApi.getInstance().getNutritions(NutritiousShoppingListActivity.this,userHolder.user.private_token,response.pageSlice,prescriptionCartId,loadMoreCallback);
                }else {
                    // With no further page, no callback will end the refresh, so it is completed
                    // here at once and the footer switches to the end-of-list labels.
                    listView.onRefreshComplete();
                    loadingLayout.setPullLabel("没有更多数据了");
                    loadingLayout.setRefreshingLabel("没有更多数据了");
                    loadingLayout.setReleaseLabel("没有更多数据了");
                    loadingLayout.setLoadingDrawable(null);
                }
            }
        });
    }

    /**
    * @Title: setRefreshLabels
    * @Description: 设置刷新的label以及样式
    * @param loadingLayout  加载布局
    *
    **/
    private void setRefreshLabels( ILoadingLayout loadingLayout) {
        // The pull and release labels are blank, only the refreshing state shows text, and no
        // loading drawable is shown.
        loadingLayout.setPullLabel("");
        loadingLayout.setRefreshingLabel("加载更多数据...");
        loadingLayout.setReleaseLabel("");
        loadingLayout.setLoadingDrawable(null);
    }

    /**
     * @Title: initViews
     * @Description: 初始化界面组件
     */
    private void initViews() {

        // 网络错误
        noNetLayout = (LinearLayout) findView(R.id.nonet);
        // 重新链接
        Button again = (Button) findView(R.id.btn_renet);
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the first-page load. On success, loadCallback hides this error
                // layout again.
                loadFirstPage();
            }
        });

        // 初始化列表框
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nutritiouslist);
        // BOTH enables pull-down, which reloads from page one, and pull-up, which loads the next
        // page.
        listView.setMode((PullToRefreshBase.Mode.BOTH));

        // 返回顶部按钮
        goTopButton = (ImageButton) findViewById(R.id.iv_gotoTop);
        goTopButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        RelativeLayout query = (RelativeLayout)findViewById(R.id.rl_query);
        query.setOnClickListener(this);
    }

    /**
     * @Title: initTitleBar
     * @Description: 初始化标题栏
     */
    private void initTitleBar() {
        // When titleBar is null, the title, the list button and the back handler are all left
        // unset.
        if(titleBar != null){

            TextView titleView = (TextView)titleBar.findViewById(R.id.tv_midtitle);
            titleView.setText("");
            TextView listButton = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            listButton.setBackgroundDrawable(null);
            listButton.setText("");
            // The right title view is routed to onClick, which opens the nutrition list screen.
            listButton.setOnClickListener(this);

            RelativeLayout backLayout = (RelativeLayout)titleBar.findViewById(R.id.rl_back);
            backLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Returns RESULT_OK to the caller, the same way as the back key in onKeyDown.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * 控件事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 搜索营养品
            case R.id.rl_query:
                Intent intent = new Intent(NutritiousShoppingListActivity.this, SearchNutritiousShoppingActivity.class);
                intent.putExtra("prescription_id", prescriptionId);
                intent.putExtra("prescription_cart_id",prescriptionCartId);
                // Request code 1: the search screen returns the products it changed as
                // productList, and onActivityResult merges them.
                startActivityForResult(intent, 1);
                break;
            // 返回最顶部
            case R.id.iv_gotoTop:
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            case R.id.iv_rightitle: // 营养品清单
                Intent listIntent = new Intent(NutritiousShoppingListActivity.this, NtritionsListActivity.class);
                listIntent.putExtra("prescription_id",prescriptionId);
                // Started without a result request, so nothing comes back from it to
                // onActivityResult.
                startActivity(listIntent);
                break;
            default:
                break;
        }

    }

    /**
     * @Title: onItemClick
     * @Description: 营养品点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(NutritiousShoppingListActivity.this, NutritiousGoodsDetailsActivity.class);
        intent.putExtra("prescription_cart_id",prescriptionCartId);
        // position - 1 skips the header row that the pull-to-refresh list places at position 0, so
        // row 1 maps to products.get(0).
        intent.putExtra("product_id", products.get(position - 1).product_id);
        intent.putExtra("prescription_id", prescriptionId);
        // Request code 2: the detail screen returns a single product, and onActivityResult merges
        // it.
        startActivityForResult(intent, 2);
    }

    /**
     * @Title: onAddClick
     * @Description: listview 中添加营养品按钮点击事件
     */
    @Override
    public void onAddClick(final int position) {
        // 显示产品规格的dialog
        final ProductSpecDialog dialog = new ProductSpecDialog(this, R.style.ActionSheetDialogStyle, products.get(position));
        // The dialog uses position directly as the products index, unlike onItemClick, which
        // subtracts one.
        dialog.show();
        dialog.shopFinishView.setText(getResources().getString(R.string.add_nutritions));
        dialog.shopFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the selection state reads "0", only a toast is shown and no cart request is
                // sent.
                if (dialog.selectionState.toString().equals("0")) {
                    ToastHelper.showToast(NutritiousShoppingListActivity.this, "");
                } else {
                    // The quantity is parsed from the dialog's text, and the sales entry at
                    // selectedIndex supplies the pack id sent to the cart.
                    int number = Integer.parseInt(dialog.quantityView.getText().toString());
                    if (null != userHolder) {
                        ProductPackIn productPackIn = new ProductPackIn();
                        productPackIn.product_spec_id = products.get(position).sales.get(dialog.selectedIndex).product_pack_id;
                        productPackIn.quantity = number;
                        DoctorMappApi.getInstance().adjustNutritionInCart(NutritiousShoppingListActivity.this, userHolder.user.private_token, prescriptionCartId, productPackIn, new DoctorApi.ResultCallback() {
                            @Override
                            public void onResult(String data, Boolean success) {
                                if (success) {
                                    // This local response shadows the field, so a cart reply does
                                    // not replace the paging cursor used by pull-up.
                                    NutritiousEntity response = NutritiousEntity.toObject(data);
                                    // The dialog closes on every successful reply, including one
                                    // whose error code is not 0.
                                    dialog.dismiss();
                                    if (response.error == 0) {
                                        if (response.prodcut != null) {
                                            // Swapping in the returned product at the same index
                                            // lets the row show its updated cart state.
                                            products.set(position, response.prodcut);
                                        }
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        CommonUtils.showToastThrottled(getApplicationContext(), getResources().getString(R.string.add_nutritions_success));
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
    * @Title: onActivityResult
    * @Description: 获取返回的数据，并且更具id更新列表
    * @param requestCode   请求码
    * @param resultCode     接受码
    * @param data  返回的数据
    *
    **/
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (adapter != null) {
                // The search screen puts its selectedProducts list in this extra.
                ArrayList<MallParametersEntity.Product> products_new = (ArrayList<MallParametersEntity.Product>) data.getSerializableExtra("productList");
                // 用返回的营养品更新列表中对应的数据
                for (MallParametersEntity.Product product_new : products_new) {
                    // Matching uses Product equals, so returned products not in the loaded rows
                    // are ignored. If the same product appears twice in the returned list, the
                    // later entry is the one left in place.
                    if (products.contains(product_new)) {
                        int index = products.indexOf(product_new);
                        products.set(index, product_new);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (adapter != null) {
                // A single product from the detail screen, matched against the loaded rows the
                // same way, with equals.
                MallParametersEntity.Product new_product = (MallParametersEntity.Product) data.getSerializableExtra("product");
                if (products.contains(new_product)) {
                    int index = products.indexOf(new_product);
                    products.set(index, new_product);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * @Title: onScrollStateChanged
     * @Description: 列表滚动状态监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * @Title: onScroll
     * @Description: 列表滚动事件
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shows the button once the first visible index reaches the number of visible rows,
        // roughly one screen down. With 8 rows visible, a first visible index of 8 shows it and 3
        // hides it.
        if (firstVisibleItem >= visibleItemCount && totalItemCount > 0) {
            goTopButton.setVisibility(View.VISIBLE);
        } else {
            goTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * @Title: onDestroy
     * @Description: 界面销毁触发
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This only clears the fields in this activity. Requests already started keep the callback
        // object they were given.
        if (loadCallback != null){
            loadCallback = null;
        }
        if (response != null){
            response = null;
        }
        if (loadMoreCallback != null){
            loadMoreCallback = null;
        }
    }

    /**
     * @Title: onKeyDown
     * @Description: 点击返回键回调
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK and consumes the key. Other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
 * 加载数据回调
 */
    DoctorApi.ResultCallback loadCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String data, Boolean success) {
            if (success) {
                // Stored in the shared field so onPullUpToRefresh can read its pageSlice cursor.
                response = NutritiousEntity.toObject(data);
                if (response.error == 0){
                    noNetLayout.setVisibility(View.GONE);
                    // Replaces the whole list with the returned page, so repeated first-page loads
                    // never duplicate rows.
                    if (products.size() > 0) {
                        products.clear();
                    }
                    products.addAll(response.nutritions);
                    // The adapter is created on the first successful load and reused after that.
                    // It holds this same products list, so notifying it is enough.
                    if (adapter == null) {
                        adapter = new ProductAdapter(NutritiousShoppingListActivity.this, products);
                        listView.getRefreshableView().setAdapter(adapter);
                        adapter.setListener(NutritiousShoppingListActivity.this);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }else if (response.error == 100){
                    Intent intent = new Intent(NutritiousShoppingListActivity.this, HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                }
            }else {
                // A failed request shows the no-network layout with its retry button.
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Used by both pull-down and pull-up. It appends, which is why pull-down clears products
     * before calling it.
     */
    protected DoctorApi.ResultCallback loadMoreCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String data, Boolean success) {
            if (success) {
                response = NutritiousEntity.toObject(data);
                if (response.error == 0){
                    noNetLayout.setVisibility(View.GONE);
                    // Appends, so a pull-up with 10 rows already loaded and a reply of 10 leaves
                    // 20 rows.
                    products.addAll(response.nutritions);
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // 首次加载失败后下拉刷新成功时，在这里创建适配器
                        adapter = new ProductAdapter(NutritiousShoppingListActivity.this, products);
                        listView.getRefreshableView().setAdapter(adapter);
                        adapter.setListener(NutritiousShoppingListActivity.this);
                    }
                }else if (response.error == 100){
                    Intent intent = new Intent(NutritiousShoppingListActivity.this, HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                }
            }else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
            // Ends the refresh indicator on every outcome: success, a server error code or a
            // failed request.
            listView.onRefreshComplete();
        }
    };
}
