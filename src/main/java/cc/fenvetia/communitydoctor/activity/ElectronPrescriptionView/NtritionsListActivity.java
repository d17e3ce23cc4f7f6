/*
 * Shows the cart of nutrition products tied to one prescription, whose id arrives as the
 * "prescription_id" intent extra, and lets the doctor change quantities, remove items and open
 * usage, product detail or shopping screens. Each onResume fetches the cart through DoctorMappApi
 * into cartLoadCallback, while quantity and delete actions go through cartUpdateCallback; both
 * replace the cart field and rebuild the list adapter from the reply. The adapter reports row
 * actions back through the CartListener methods, which look items up by index in the current cart.
 * The back arrow, the confirm title button and the back key each call checkDosageFilled and finish
 * only when it returns true.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter.PrescriptionCartAdapter;
import cc.fenvetia.communitydoctor.activity.toast.ToastHelper;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.nutritiousEntity.PrescriptionCartsEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionCartItem;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.ProductPackIn;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.widget.EaseAlertDialog;

public class NtritionsListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, PrescriptionCartAdapter.CartListener {
    private PullToRefreshListView listView;
    private ImageView toTopButton;
    private TextView totalPriceView;
    private RelativeLayout emptyLayout;
    private TextView rightTitleView;
    private LinearLayout noNetLayout;

    /**
     * Read once in onCreate, then sent with every cart request and handed on to the screens opened
     * from here.
     */
    private String prescriptionId;
    /**
     * Last reply with error 0; null until the first load succeeds, and every index-based handler
     * reads its item from this object.
     */
    private PrescriptionCartsEntity cart;

    /**
     * Handles the initial load and the retry button: a failed request shows the no-network layout,
     * and a successful one hides it again.
     */
    DoctorApi.ResultCallback cartLoadCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String response, Boolean success) {
            if (success) {
                noNetLayout.setVisibility(View.GONE);
                PrescriptionCartsEntity reply = PrescriptionCartsEntity.toObject(response);
                // On a non-zero error code both cart and the screen keep the previous cart.
                if(reply.error == 0){
                    cart = reply;
                    // An empty cart hides the list and the confirm title button and shows the
                    // empty layout with its go-shopping link.
                    if(cart.prescription_cart.list.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        rightTitleView.setVisibility(View.GONE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                        rightTitleView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter is built from the reply's list on each reply, and this
                    // activity is registered as its CartListener so row buttons reach the handlers
                    // below.
                    PrescriptionCartAdapter adapter = new PrescriptionCartAdapter(NtritionsListActivity.this,cart.prescription_cart.list,false);
                    listView.setAdapter(adapter);
                    adapter.setListener(NtritionsListActivity.this);
                    totalPriceView.setText(cart.prescription_cart.payment.products);
                }

            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles replies to quantity changes and deletions; unlike the load callback it leaves the
     * no-network layout and the title button's visibility alone, and a failed request changes
     * nothing on screen.
     */
    DoctorApi.ResultCallback cartUpdateCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String response, Boolean success) {
            if (success) {
                PrescriptionCartsEntity reply = PrescriptionCartsEntity.toObject(response);
                if(reply.error == 0){
                    cart = reply;
                    if(cart.prescription_cart.list.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    PrescriptionCartAdapter adapter = new PrescriptionCartAdapter(NtritionsListActivity.this,cart.prescription_cart.list,false);
                    listView.setAdapter(adapter);
                    adapter.setListener(NtritionsListActivity.this);
                    totalPriceView.setText(cart.prescription_cart.payment.products);
                }

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntritions_list);
        prescriptionId = getIntent().getStringExtra("prescription_id");
        // Both run before onResume issues the first load, so the views the callbacks touch are
        // bound by then.
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes the list show the server's cart again whenever the user
        // comes back from a screen opened here.
        loadCart();
    }

    private void initViews(){
        listView = (PullToRefreshListView)findViewById(R.id.pull_to_listview);
        toTopButton = (ImageView)findViewById(R.id.iv_to_top);
        totalPriceView = (TextView)findViewById(R.id.tv_cart_Allprice);
        emptyLayout = (RelativeLayout) findViewById(R.id.tis);

        TextView goShopText  = (TextView)findViewById(R.id.tv_go_shop);
        goShopText.setOnClickListener(this);

        toTopButton.setOnClickListener(this);
        listView.setOnScrollListener(this);

        // The product and pack ids are read from the loaded cart, so a tap needs cart to be set.
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(NtritionsListActivity.this,NutritiousGoodsDetailsActivity.class);
                // The pull-to-refresh list puts a header row at position 0 of its inner ListView,
                // so row position shows cart item position - 1.
                intent.putExtra("product_id",cart.prescription_cart.list.get(position - 1).product.product_id);
                intent.putExtra("product_spec_id",cart.prescription_cart.list.get(position - 1).pack.product_pack_id);
                intent.putExtra("prescription_id",prescriptionId);
                intent.putExtra("prescription_cart_id",cart.prescription_cart.prescription_cart_id);
                startActivity(intent);
            }

        });

        // The retry button repeats the same request as onResume, with the same callback.
        noNetLayout = (LinearLayout) findView(R.id.nonet);
        Button reNetButton = (Button) findView(R.id.btn_renet);
        reNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCart();
            }
        });

    }
    private void loadCart(){
        // The reply lands in cartLoadCallback, not cartUpdateCallback, so a load also decides the
        // no-network and title-button visibility.
        DoctorMappApi.getInstance().getPrescriptionCarts(this, userHolder.user.private_token, prescriptionId, cartLoadCallback);
    }

    private void initTitleBar(){
        if(titleBar != null){
            TextView midTiv = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            midTiv.setText("营养单");
            rightTitleView = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            rightTitleView.setOnClickListener(this);
            rightTitleView.setText("确定");
            // Clearing the background leaves the title view showing just its text.
            rightTitleView.setBackgroundDrawable(null);

            RelativeLayout backLayout = (RelativeLayout) titleBar.findViewById(R.id.rl_back);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkDosageFilled()){
                        // 回到打开营养单的那个营养建议界面（它带着 prescription）
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_to_top :
                listView.getRefreshableView().smoothScrollToPosition(0);
                break;
            case R.id.tv_go_shop:
                Intent intentShop = new Intent(this,NutritiousShoppingListActivity.class);
                intentShop.putExtra("prescription_id",prescriptionId);
                // The cart id comes from the last loaded cart, so this link expects a load to have
                // succeeded.
                intentShop.putExtra("prescription_cart_id",cart.prescription_cart.prescription_cart_id);
                startActivity(intentShop);
                break;
            case R.id.iv_rightitle :
                if(checkDosageFilled()){
                    finish();
                }
                break;
        }
    }
    /**
     * Scans the items in list order and stops at the first one with an empty
     * dosage_and_administration, showing a dialog that names its product and pack; later gaps are
     * reported one at a time on later attempts.
     */
    private boolean checkDosageFilled(){
        if(cart != null && cart.prescription_cart != null && cart.prescription_cart.list != null) {
            for (PrescriptionCartItem item : cart.prescription_cart.list) {
                if (TextUtils.isEmpty(item.dosage_and_administration)) {
                    EaseAlertDialog dialog = new EaseAlertDialog(this, item.product.brief.name + "," + item.pack.sale.pack + " 未添加用法用量，没有填写无法保存哦");
                    dialog.show();
                    // The height is set after show(), overriding the dialog window's layout to 250
                    // dp converted to pixels.
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.height = CommonUtils.dp2px(getApplicationContext(), 250.0F);
                    dialog.getWindow().setAttributes(params);
                    return false;
                }
            }
        }
        // Reached when every item has a dosage, and also when no cart has loaded yet or its list
        // is empty, so those cases never block leaving.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the activity's own references to the callbacks and the cart; requests already
        // handed a callback still hold it.
        if(cartLoadCallback != null){
            cartLoadCallback = null;
        }
        if(cartUpdateCallback != null){
            cartUpdateCallback = null;
        }
        if(cart != null){
            cart = null;
        }
    }
    //ListView滑动时,设置到顶按钮的显示隐藏
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button appears once a full screen has scrolled past: with 8 rows on screen it shows
        // from first visible row 8 onward. It stays hidden when the list is empty.
        if(firstVisibleItem >= visibleItemCount && totalItemCount > 0) {
            toTopButton.setVisibility(View.VISIBLE);
        }else{
            toTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUsageClick(int index) {
        // Passes the item id and its nutrition_d_and_a value; the edited usage shows here after
        // the onResume reload.
        Intent usageIntent = new Intent(this,UsageAndSumActivity.class);
        usageIntent.putExtra("prescription_cart_item_id",cart.prescription_cart.list.get(index).prescription_cart_item_id);
        usageIntent.putExtra("nutrition_d_and_a",cart.prescription_cart.list.get(index).nutrition_d_and_a);
        startActivity(usageIntent);
    }

    @Override
    public void onAddClick(int index) {
        changeQuantity(index, 0);
    }

    // opt: 0 increases the quantity by one, 2 decreases it by one
    private void changeQuantity(int index,int opt){
        // Sends the absolute new quantity, not a change: an item with quantity 3 sends 4 for opt 0
        // and 2 for opt 2, while quantity 1 with opt 2 only shows a toast and sends nothing.
        ProductPackIn packIn = new ProductPackIn();
        packIn.product_spec_id = cart.prescription_cart.list.get(index).pack.product_pack_id;
        if(opt == 0){
            packIn.quantity = cart.prescription_cart.list.get(index).quantity + 1;
        }
        if(opt == 2){
            if(cart.prescription_cart.list.get(index).quantity <= 1){
                ToastHelper.showToast(getApplicationContext(),"不能再少了哦！");
                return;
            }
            packIn.quantity = cart.prescription_cart.list.get(index).quantity - 1;
        }
        // The reply goes to cartUpdateCallback, which replaces the whole cart and list.
        DoctorMappApi.getInstance().adjustPrescriptionCartItem(this,userHolder.user.private_token,prescriptionId,cart.prescription_cart.list.get(index).prescription_cart_item_id,packIn,cartUpdateCallback);
    }

    @Override
    public void onCancelClick(final int index) {
        // Index is final because the dialog callback uses it; the item id is read from cart when
        // OK is pressed, not when the dialog opens.
        new EaseAlertDialog(this, R.string.prompt, R.string.delete_tip, null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean isOkBtnClick, Bundle bundle) {
                if (isOkBtnClick) {
                    DoctorMappApi.getInstance().erasePrescriptionCartItem(NtritionsListActivity.this, userHolder.user.private_token,prescriptionId,cart.prescription_cart.list.get(index).prescription_cart_item_id,cartUpdateCallback);
                }
            }
        }, true).show();
    }

    @Override
    public void onReduceClick(int index) {
        changeQuantity(index, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true after finishing; when a dosage is missing it returns false and does not
        // finish, leaving the dialog from checkDosageFilled on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(checkDosageFilled()){
                finish();
                return true;
            }else{
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
