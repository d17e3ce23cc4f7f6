/*
 * Shows the orders requested with the "paid" status filter, one order per group of an expandable
 * list that stays fully expanded and supports pull-to-refresh. After onCreateView inflates the
 * shared order layout, initViews reads the saved user and wires the buttons, the pull-down and
 * child taps. Only then does loadOrders send the request, since it needs the user's token. The
 * reply lands in listCallback. It stores the reply, rebuilds the adapter and picks which of the
 * list, empty and no-network panels to show. All refresh paths end in loadOrders.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.MyOrderEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

/**
 * 待送货
 */
public class DropShippingFragment extends Fragment implements Reloadable{
    private View rootView;
    private PullToRefreshExpandableListView orderList;
    UserEntity user;
    private OrderAdapter adapter;
    /**
     * Replaced by each reply whose error is 0; the child-click handler indexes into its orders
     * list by group position.
     */
    private MyOrderEntity orderEntity;
    /**
     * Visibility of these two panels and of the list view is set by listCallback, except on error
     * 3 and error 100.
     */
    private LinearLayout noNetLayout,emptyLayout;


    public DropShippingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the same layout as the other order fragments, so the ids looked up in initViews are
        // shared.
        rootView = inflater.inflate(R.layout.activity_all_order, container, false);
        initViews();
        loadOrders();
        return rootView;
    }

    public void loadOrders() {
        // The "paid" argument is the only thing separating this request from the other order
        // fragments' requests.
        DoctorMappApi.getInstance().listOrders(getActivity(), user.user.private_token, "paid", listCallback);
    }

    private void expandGroups() {
        // Runs after each setAdapter, because a freshly set adapter starts with all groups
        // collapsed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            orderList.getRefreshableView().expandGroup(i);

        }

        /** 屏蔽group点击事件 **/
        orderList.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true swallows group taps so no order can be collapsed.
                return true;
            }
        });
        // The indicator arrow is hidden since groups never change state.
        orderList.getRefreshableView().setGroupIndicator(null);
    }

    private void initViews() {
        // Loaded before loadOrders runs, as loadOrders reads user.user.private_token.
        user = SharedPrefs.getUser(getActivity());
        noNetLayout = (LinearLayout) rootView.findViewById(R.id.nonet);
        orderList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.pulltorfresh_order);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
        Button goShopButton = (Button) rootView.findViewById(R.id.btn_go_shop);
        Button reload = (Button) rootView.findViewById(R.id.btn_renet);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrders();
            }
        });

         /*下拉刷新监听器*/
        orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Only starts the request; j() follows at once without waiting for the reply.
                loadOrders();
                orderList.j();
            }
        });

        orderList.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), ParticularsActivity.class);
                // Any child row of group 3 opens orderEntity.orders.get(3); childPosition plays no
                // part.
                intent.putExtra("order_no", orderEntity.orders.get(groupPosition).info.order_no);
                startActivity(intent);
                return true;
            }
        });
        /**
         * 重新加载数据
         */
        noNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrders();
            }
        });

        goShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),HomeActivity.class);
                intent.putExtra("number",1);
                // Clears the task so HomeActivity starts fresh and Back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * ok false means the request failed; otherwise the parsed error code selects the panel shown.
     */
    ResultCallback listCallback = new ResultCallback() {

        @Override
        public void onResult(String result, Boolean ok) {
            if (ok) {
                MyOrderEntity reply = MyOrderEntity.toObject(result);
                if (reply.error==0){
                    orderEntity = reply;
                    orderList.getRefreshableView().setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    // Here the adapter is built straight from orderEntity.orders, with no separate
                    // empty-list branch.
                    adapter = new OrderAdapter(getContext(),orderEntity.orders,DropShippingFragment.this);
                    orderList.getRefreshableView().setAdapter(adapter);
                    expandGroups();
                }else if (reply.error==100){
                    // Error 100 starts HomeActivity with the conflict extra and leaves this view's
                    // panels as they were.
                    Intent intent=new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);

                } else if (reply.error==5){
                    // Error 5 shows only the empty panel.
                    orderList.getRefreshableView().setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);
                }else if (reply.error==3){
                    // Error 3 shows a toast and changes no panel.
                    Toast.makeText(getContext(),"您的订单状态出错,请稍后查看",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Other error codes show the no-network panel.
                    orderList.getRefreshableView().setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }

            } else {
                // A failed request shows the no-network panel, which retries on tap.
                noNetLayout.setVisibility(View.VISIBLE);
                orderList.getRefreshableView().setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }


    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listCallback!=null){
            listCallback=null;
        }
        if (orderEntity!=null){
            orderEntity=null;
        }
    }

    @Override
    public void reload() {
        // Reloadable entry point; repeats the "paid" request.
        loadOrders();
    }
}
