/*
 * Shows only the orders requested with the "pending" status filter, in the same expandable,
 * always-expanded list layout as the unfiltered order screen. onCreateView inflates the view, then
 * initViews loads the stored user and attaches the listeners, and only then does loadOrders start
 * the request, because it needs the user's token. listCallback receives the reply and chooses
 * between the list, the empty panel and the no-network panel. On success it swaps in a new
 * OrderAdapter built from the returned orders. Every refresh path, whether reload button,
 * no-network panel, pull-down or reload(), goes through loadOrders.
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

import java.util.List;

/**
 * 待收货
 */
public class ConsigneeFragmnt extends Fragment implements Reloadable{
    private View rootView;
    private PullToRefreshExpandableListView orderList;
    UserEntity user;
    private OrderAdapter adapter;
    /**
     * Set only in listCallback on error 0; the child-click handler looks up order numbers here by
     * group index.
     */
    private MyOrderEntity orderEntity;
    private LinearLayout noNetLayout,emptyLayout;
    /**
     * Keeps the same list object as orderEntity.orders after a load whose error was 0 and whose
     * orders were not null; it is the list handed to the adapter.
     */
    private List<MyOrderEntity.Order> orders;

    public ConsigneeFragmnt()
    {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The layout is shared with the other order fragments, so the view ids found in initViews
        // must exist in it.
        rootView=inflater.inflate(R.layout.activity_all_order,container,false);
        initViews();
        // The request goes out on each view creation, so returning to this fragment reloads from
        // the server.
        loadOrders();
        return rootView;
    }

    public void loadOrders() {
        // The "pending" string is the only difference from the unfiltered request.
        DoctorMappApi.getInstance().listOrders(getActivity(), user.user.private_token, "pending", listCallback);
    }

    private void expandGroups()
    {
        // Each group is expanded after the adapter is set, since a new adapter begins with every
        // group collapsed.
        for(int i=0; i<adapter.getGroupCount(); i++)
        {
            orderList.getRefreshableView().expandGroup(i);

        }

        /** 屏蔽group点击事件 **/
        orderList.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the tap keeps groups open; with it removed, a tap would collapse an
                // order.
                return true;
            }
        });
        // Hides the expand arrow, which has no use when groups cannot collapse.
        orderList.getRefreshableView().setGroupIndicator(null);
    }

    private void initViews() {
        // Must run before loadOrders, which reads user.user.private_token without a null check.
        user = SharedPrefs.getUser(getActivity());
        noNetLayout = (LinearLayout) rootView.findViewById(R.id.nonet);
        emptyLayout= (LinearLayout) rootView.findViewById(R.id.empty);
        Button goShopButton = (Button) rootView.findViewById(R.id.btn_go_shop);
        orderList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.pulltorfresh_order);
        Button reLoad = (Button) rootView.findViewById(R.id.btn_renet);
        reLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrders();
            }
        });


         /*下拉刷新监听器*/
        orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Starts the request and calls j() immediately, before any reply arrives.
                loadOrders();
                orderList.j();
            }
        });

        orderList.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), ParticularsActivity.class);
                // The child position is ignored: every row under group 1 opens
                // orderEntity.orders.get(1) by its order_no.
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
                // NEW_TASK plus CLEAR_TASK removes the existing task, leaving HomeActivity alone
                // on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });



    }

    /**
     * Branches first on ok, which is false when the request failed, then on the error field of the
     * parsed reply.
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
                    if (orderEntity.orders!=null){
                        // Only a reply with error 0 and non-null orders replaces the adapter, so
                        // earlier data stays bound otherwise.
                        orders=orderEntity.orders;
                        adapter = new OrderAdapter(getContext(),orders,ConsigneeFragmnt.this);
                        adapter.notifyDataSetChanged();
                        orderList.getRefreshableView().setAdapter(adapter);
                        expandGroups();
                    } else {
                        // A null orders list leaves only the empty panel visible.
                        orderList.getRefreshableView().setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }else if (reply.error==100){
                    // Error 100 starts HomeActivity with the conflict extra; nothing in this
                    // fragment's layout changes.
                    Intent intent=new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                }
                else if (reply.error==5){
                            // Error 5 is shown as the empty panel, like a null orders list.
                            orderList.getRefreshableView().setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            noNetLayout.setVisibility(View.GONE);
                }else if (reply.error==3){

                    // Error 3 shows a toast only; panels keep their previous visibility.
                    Toast.makeText(getActivity(),"您的订单状态出错",Toast.LENGTH_SHORT).show();
                }else {
                    // Unlisted error codes fall through to the no-network panel.
                    orderList.getRefreshableView().setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }

            } else {
                // A failed request shows the no-network panel, which retries when tapped.
                noNetLayout.setVisibility(View.VISIBLE);
                orderList.getRefreshableView().setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        }


    };

    @Override
    public void onDestroy() {
        // Drops the callback and the cached reply when the fragment is destroyed.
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
        // Reloadable entry point; repeats the "pending" request.
        loadOrders();
    }
}
