/*
 * Searches nutrition products for a prescription cart by keyword, and lets the user add one to the
 * cart or open its details. A search action sends the input text to the server, and searchCallback
 * fills searchResults and installs a new adapter. Each product added through the spec dialog, or
 * returned from the detail screen, replaces its row in searchResults when it matches and is
 * appended to selectedProducts. Both exits, the back key and the title back button, return
 * selectedProducts as the productList extra with RESULT_OK.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.entity.MallParametersEntity;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.NutritiousEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.ProductPackIn;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * @ClassName: SearchNutritiousShoppingActivity
 * @Description: 搜索营养品
 */
public class SearchNutritiousShoppingActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ProductAdapter.AddListener {
    private EditText searchInput; // 搜索营养品框
    private PullToRefreshListView listView; // 列表组件
    private ImageButton goTopButton; // 返回顶部
    /**
     * searchResults backs the adapter. selectedProducts collects every product added here or
     * returned from the detail screen, and is sent back to the caller as productList.
     */
    private ArrayList<MallParametersEntity.Product> searchResults,selectedProducts; // 搜索结果列表
    private ProductAdapter adapter; // 营养品列表适配器
    private String prescriptionCartId,prescriptionId; // 药车id

    /**
     * @Title: onCreate
     * @Description: 创建界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_nutritious_shopping);
        prescriptionCartId = getIntent().getStringExtra("prescription_cart_id");
        prescriptionId = getIntent().getStringExtra("prescription_id");
        searchResults = new ArrayList<>();
        // Both lists must exist before any search reply or dialog callback reads them.
        selectedProducts = new ArrayList<>();
        initTitleBar();
        initViews();
    }

    /**
    * @Title: initViews
    * @Description: 初始化界面
    *
    **/
    private void initViews(){
        // 初始化列表
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nutritiouslist);
        // Pull refresh is off, because each search reply replaces the whole result set.
        listView.setMode((PullToRefreshBase.Mode.DISABLED));
        // 返回顶部按钮
        goTopButton = (ImageButton) findViewById(R.id.iv_gotoTop);
        goTopButton.setOnClickListener(this);
        // 列表点击事件
        listView.setOnItemClickListener(this);
        //列表滚动事件
        listView.setOnScrollListener(this);
        // 搜索框
        final ImageButton clearButton = (ImageButton) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.query);
        searchInput.setHint("");
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH); // 设置键盘输入法样式
        // 设置监听着
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard search action and a plain Enter key. The event
                // argument is null when the call comes from an editor action, hence the null
                // check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The current text is sent as the keyword, and the results arrive in
                    // searchCallback.
                    DoctorMappApi.getInstance().searchNutritions(SearchNutritiousShoppingActivity.this,userHolder.user.private_token,v.getText().toString(),prescriptionCartId,searchCallback);
                    return true;
                }
                return false;
            }
        });
        // 输入框中的内容发生变化回调
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // 显示叉叉按钮
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * @Title: onDestroy
     * @Description: 销毁界面时回调
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This only clears the fields in this activity. A search already started keeps the
        // callback object it was given.
        if (searchCallback != null){
            searchCallback = null;
        }
        if (adapter != null){
            adapter = null;
        }
    }

    /**
    * @Title: initTitleBar
    * @Description: 初始化标题
    *
    **/
    private void initTitleBar() {
        if(titleBar != null){

            TextView titleView = (TextView)titleBar.findViewById(R.id.tv_midtitle);
            titleView.setText("");
            View rightTitleView = titleBar.findViewById(R.id.iv_rightitle);
            rightTitleView.setVisibility(View.GONE);
            RelativeLayout backLayout = (RelativeLayout)titleBar.findViewById(R.id.rl_back);
            backLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Returns selectedProducts as productList with RESULT_OK, even when nothing
                    // was added and the list is empty.
                    setResult(RESULT_OK,new Intent().putExtra("productList",selectedProducts));
                    finish();
                }
            });
        }
    }

    /**
     * @Title: onClick
     * @Description: 控件点击回调
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gotoTop: // 返回顶部
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            case R.id.search_clear: // 清空搜索框中内容
                // Setting empty text triggers the watcher, which hides this clear button.
                searchInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * @Title: onItemClick
     * @Description: 搜索结果列表点击回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SearchNutritiousShoppingActivity.this, NutritiousGoodsDetailsActivity.class);
        intent.putExtra("prescription_cart_id",prescriptionCartId);
        intent.putExtra("prescription_id",prescriptionId);
        // position - 1 skips the list's header row, so row 1 maps to searchResults.get(0).
        intent.putExtra("product_id",searchResults.get(position - 1).product_id);
        // Request code 1: the detail screen returns the product as the "product" extra, handled in
        // onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * @Title: onActivityResult
     * @Description: 获取返回的数据并更新列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Intents with no data and results that carry no product are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null){
            MallParametersEntity.Product product = (MallParametersEntity.Product) data.getSerializableExtra("product");
            if (product != null){
                // Added whether or not it matches a current row, so the caller can update its own
                // list. Adding the same product twice keeps both entries.
                selectedProducts.add(product);
                // Matching uses Product equals. The list is refreshed only when a current row
                // matches.
                if (searchResults.contains(product)){
                    int index = searchResults.indexOf(product);
                    searchResults.set(index,product);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * @Title: onScrollStateChanged
     * @Description: 列表滚动状态改变时回调
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * @Title: onScroll
     * @Description: 列表滚动回调
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem >= visibleItemCount && totalItemCount > 0) {
            goTopButton.setVisibility(View.VISIBLE);
        } else {
            goTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * @Title: onAddClick
     * @Description: 添加营养品回调
     */
    @Override
    public void onAddClick(final int position) {
        // The dialog uses position directly as the searchResults index, unlike onItemClick, which
        // subtracts one.
        final ProductSpecDialog dialog = new ProductSpecDialog(this, R.style.ActionSheetDialogStyle, searchResults.get(position));
        dialog.show();
        dialog.shopFinishView.setText(getResources().getString(R.string.add_nutritions));
        dialog.shopFinishView.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                // When the selection state reads "0", only a toast is shown and no cart request is
                // sent.
                if (dialog.selectionState.toString().equals("0")) {
                    ToastHelper.showToast(SearchNutritiousShoppingActivity.this, "");
                } else {
                    int number = Integer.parseInt(dialog.quantityView.getText().toString());
                    if (userHolder != null) {
                        ProductPackIn productPackIn = new ProductPackIn();
                        // The sales entry at the dialog's selectedIndex supplies the pack id, and
                        // the parsed quantity text supplies the amount.
                        productPackIn.product_spec_id = searchResults.get(position).sales.get(dialog.selectedIndex).product_pack_id;
                        productPackIn.quantity = number;
                        DoctorMappApi.getInstance().adjustNutritionInCart(SearchNutritiousShoppingActivity.this, userHolder.user.private_token, prescriptionCartId, productPackIn, new DoctorApi.ResultCallback() {
                            @Override
                            public void onResult(String data, Boolean success) {
                                if (success) {
                                    NutritiousEntity response = NutritiousEntity.toObject(data);
                                    if (response.error == 0) {
                                        // Replaces the row with the returned product and records
                                        // it for the caller. The dialog closes only when the error
                                        // code is 0.
                                        searchResults.set(position, response.prodcut);
                                        selectedProducts.add(response.prodcut);
                                        if (null != adapter) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        dialog.dismiss();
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
     * @Title: onKeyDown
     * @Description: 点击返回键时带回已添加的营养品
     * @param keyCode   点击按钮code值
     * @param event  点击事件
     *
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same result as the title back button: RESULT_OK with selectedProducts as
            // productList, and the key is consumed.
            setResult(RESULT_OK,new Intent().putExtra("productList",selectedProducts));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 搜索关键字回调
    DoctorApi.ResultCallback searchCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String data, Boolean success) {
            if (success) {
                NutritiousEntity response = NutritiousEntity.toObject(data);
                if (response.error == 0){
                    // Each reply replaces the previous results instead of adding to them.
                    if (searchResults.size() != 0) {
                        searchResults.clear();
                    }
                    searchResults.addAll(response.nutritions);
                    if (searchResults.size() == 0){
                        searchResults.addAll(response.nutritions);
                    }

                    // A new adapter is created and set for every search reply, replacing the old
                    // one, so the AddListener is attached again each time.
                    adapter = new ProductAdapter(SearchNutritiousShoppingActivity.this, searchResults);
                    listView.setAdapter(adapter);
                    adapter.setListener(SearchNutritiousShoppingActivity.this);
                }else if (response.error == 100){
                    Intent intent = new Intent(SearchNutritiousShoppingActivity.this, HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                }
            }
        }
    };
}
