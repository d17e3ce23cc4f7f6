/*
 * Shows the user's orders with status "shipped" in a pull-to-refresh expandable list, one group
 * per order. onCreateView wires the views and listeners in initViews, then calls loadOrders. The
 * shared responseCallback parses the reply and switches between the list, the empty layout and the
 * no-network layout. On success it replaces both the order field and the adapter, and child clicks
 * read order to find an order number, so the two have to stay in step. The retry button, the
 * no-network layout, pull-to-refresh and reload all go back through loadOrders.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter.OrderAdapter;
import cc.fenvetia.communitydoctor.activity.ShopView.PayActivity.ParticularsActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class ObligationFragment extends Fragment implements Reloadable {
    private View rootView;
    private LinearLayout noNetLayout;//没网
    /**
     * Wrapper around an ExpandableListView; the adapter, visibility and click listeners are all
     * set on getRefreshableView(), not on this wrapper.
     */
    private PullToRefreshExpandableListView orderList;
    UserEntity user;
    private OrderAdapter adapter;
    /**
     * Last successful reply; a group position in the list is used as an index into its orders
     * list.
     */
    private MyOrderEntity order;
    private LinearLayout emptyLayout;//无订单

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_all_order, container, false);
        // initViews must run before loadOrders, because loadOrders reads user and the callback
        // touches the views assigned there.
        initViews();
        loadOrders();
        return rootView;
    }

    /**
     * 按状态加载订单
     */
    public void loadOrders() {
        // Asks only for orders with status "shipped", authenticated with the cached user's private
        // token; the reply is handled by responseCallback.
        DoctorMappApi.getInstance().listOrders(getActivity(), user.user.private_token, "shipped", responseCallback);
    }

    /**
     * Routes each reply first by transport success, then by the error code in the parsed body: 0
     * fills the list, 100 opens HomeActivity with the conflict extra, 5 shows the empty layout, 3
     * shows a toast, and any other code shows the no-network layout.
     */
    DoctorApi.ResultCallback responseCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String responseString, Boolean success) {
            if (success) {
                MyOrderEntity reply = MyOrderEntity.toObject(responseString);
                if (reply.error == 0) {
                    order = reply;
                    orderList.getRefreshableView().setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    // A fresh adapter is built on every success, so initList has to follow to
                    // expand the new groups and reapply the group settings.
                    adapter = new OrderAdapter(getContext(), order.orders, ObligationFragment.this);
                    orderList.getRefreshableView().setAdapter(adapter);
                    initList();
                } else if (reply.error == 100) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                } else if (reply.error == 5) {
                    orderList.getRefreshableView().setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);
                } else if (reply.error == 3) {
                    // Only a toast here: whichever of the three layouts was visible before stays
                    // as it was.
                    Toast.makeText(getContext(), "您的订单状态出错,请稍后查看", Toast.LENGTH_SHORT).show();
                } else {
                    orderList.getRefreshableView().setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Transport failure, as distinct from an error code in the body, also shows the
                // no-network layout.
                noNetLayout.setVisibility(View.VISIBLE);
                orderList.getRefreshableView().setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    };

    //展开列表
    private void initList() {
        // Expands every group so each order's items show without a tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            orderList.getRefreshableView().expandGroup(i);
        }
        orderList.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the group click, so the user cannot collapse an order.
                return true;
            }
        });
        // Removes the expand arrow, since groups never toggle.
        orderList.getRefreshableView().setGroupIndicator(null);
    }

    private void initViews() {

        // The user is read once here; every later request reuses its token.
        user = SharedPrefs.getUser(getActivity());
        noNetLayout = (LinearLayout) rootView.findViewById(R.id.nonet);
        orderList = (PullToRefreshExpandableListView) rootView
                .findViewById(R.id.pulltorfresh_order);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
        Button gotoShop = (Button) rootView.findViewById(R.id.btn_go_shop);
        Button renetBtn = (Button) rootView.findViewById(R.id.btn_renet);

        renetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });

        orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull re-sends the request; the list itself changes only when responseCallback
                // gets the reply.
                loadOrders();
                orderList.j();
            }
        });


        orderList.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Intent intent = new Intent(getActivity(), ParticularsActivity.class);
                // groupPosition indexes order.orders directly, which matches the groups because
                // the adapter was built from that same list.
                intent.putExtra("order_no", order.orders.get(groupPosition).info.order_no);
                startActivity(intent);
                return true;
            }
        });

        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });
        gotoShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("number", 1);
                // NEW_TASK together with CLEAR_TASK clears the current task, so HomeActivity
                // starts as its new root, carrying 1 under "number".
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the callback and the last reply when the fragment is destroyed.
        if (responseCallback != null) {
            responseCallback = null;
        }
        if (order != null) {
            order = null;
        }

    }

    @Override
    public void reload() {
        // Reloadable entry point; it re-runs the same "shipped" query.
        loadOrders();
    }
}
