/*
 * Shows the signed-in user's orders, with no status filter, in a pull-to-refresh expandable list
 * where each group is one order and every group stays expanded. onCreateView inflates the layout.
 * initViews then reads the stored user and wires the listeners, and loadOrders sends the request
 * through DoctorMappApi. The reply arrives in listCallback. It parses the reply, keeps it in
 * orderEntity, builds a fresh OrderAdapter and switches between three panels: the list, an empty
 * view and a no-network view. The reload button, the no-network panel, pull-down and reload() all
 * call loadOrders, so each refresh replaces the adapter.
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

public class AllOrderFragment extends Fragment implements Reloadable{
    private View rootView;
    private PullToRefreshExpandableListView orderList;
    UserEntity user;
    private OrderAdapter adapter;
    /**
     * Holds the last reply whose error was 0; the child-click handler reads order numbers from it,
     * and listCallback sets it together with the adapter so both hold the same list.
     */
    private MyOrderEntity orderEntity;
    /**
     * Fallback panels shown instead of the list; listCallback toggles them against the list view,
     * leaving them untouched for error 3 and error 100.
     */
    private LinearLayout noNetLayout,emptyLayout;

    public AllOrderFragment()
    {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView=inflater.inflate(R.layout.activity_all_order,container,false);
        // initViews must run before loadOrders, since it loads user and loadOrders dereferences
        // user.user.private_token.
        initViews();
        loadOrders();

        return rootView;
    }

    public void loadOrders() {
        // The null filter sets this fragment apart from its siblings, which pass a status string;
        // the reply comes back asynchronously in listCallback.
        DoctorMappApi.getInstance().listOrders(getActivity(), user.user.private_token, null, listCallback);
    }

    private void expandGroups()
    {
        // A newly set adapter starts with its groups collapsed, so this loop runs after every
        // setAdapter call.
        for(int i=0; i<adapter.getGroupCount(); i++)
        {
            orderList.getRefreshableView().expandGroup(i);

        }

        /** 屏蔽group点击事件 **/
        orderList.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so an expanded group can never be collapsed by
                // the user.
                return true;
            }
        });
        // A null indicator hides the expand arrow, which would mean nothing while groups stay
        // open.
        orderList.getRefreshableView().setGroupIndicator(null);
    }

    private void initViews() {
        // The user is read once per view creation, so every request made by this view uses the
        // same token.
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
                // This only starts the request; j() runs straight away instead of waiting for
                // listCallback.
                loadOrders();
                orderList.j();
            }
        });

        orderList.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), ParticularsActivity.class);
                // Only groupPosition is used, so tapping any child row of group 2 opens the
                // details of orderEntity.orders.get(2) by its order_no.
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
                // NEW_TASK with CLEAR_TASK empties the current task, so Back from HomeActivity
                // cannot return to this list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });



    }

    /**
     * The callback shared by every load path: ok false means the request itself failed, otherwise
     * the parsed error code picks which panel to show.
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
                        adapter = new OrderAdapter(getContext(),orderEntity.orders,AllOrderFragment.this);
                        orderList.getRefreshableView().setAdapter(adapter);
                        expandGroups();
                    } else {
                        // A reply with error 0 but a null orders list is shown as empty, not as an
                        // error.
                        orderList.getRefreshableView().setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }else if (reply.error==100){
                    // For error 100, HomeActivity is started with the conflict extra set and this
                    // fragment's panels are left as they were.
                    Intent intent=new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                }
                 else if (reply.error==5){
                            // Error 5 gives the same screen as a null orders list: only the empty
                            // panel is visible.
                            orderList.getRefreshableView().setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            noNetLayout.setVisibility(View.GONE);
                }else if (reply.error==3){

                    // Error 3 only shows a toast, so whatever was on screen before stays visible.
                    Toast.makeText(getActivity(),"您的订单状态出错",Toast.LENGTH_SHORT).show();
                }else {
                    // Any other error code shows the no-network panel, whose tap or button retries
                    // the load.
                    orderList.getRefreshableView().setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }

            } else {
                noNetLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                orderList.getRefreshableView().setVisibility(View.GONE);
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
        // Reloadable entry point; repeats the same unfiltered request.
        loadOrders();
    }
}
