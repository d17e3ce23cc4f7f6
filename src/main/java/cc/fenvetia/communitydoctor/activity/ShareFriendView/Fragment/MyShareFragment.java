/*
 * Lists the user's own share history, fetched with getGivesHistory, in a pull-to-refresh list that
 * pages both ways. onCreateView fills the fields inherited from ShareBaseFragment and starts the
 * first load. That load's callback appends the results to shareContents and attaches a new
 * ShareAdapter, passing 0 as its last argument and this fragment as delete listener. Pull-down
 * clears the list and reloads through the base refreshCallback. Pull-up fetches the next page from
 * the last response's page_separator until that response is marked exhausted.
 */
package cc.fenvetia.communitydoctor.activity.ShareFriendView.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.adapter.ShareAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.ShareEntity;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MyShareFragment extends ShareBaseFragment implements ShareAdapter.ShareDeleteListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_share, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.prlv_myshare);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        // Every request below reads user.user.private_token, so user must be set before the first
        // loadShares call.
        user = SharedPrefs.getUser(getActivity().getApplicationContext());
        shareContents = new ArrayList<>();
        noNetLayout = (LinearLayout) rootView.findViewById(R.id.nonet);
        Button reNetBtn = (Button) rootView.findViewById(R.id.btn_renet);
        reNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShares();
            }
        });
        setLoadMoreLabels();
        // The first load goes through shareApiCallback, which builds the adapter; refresh gestures
        // use refreshCallback instead.
        loadShares();
        setupRefreshListener();
        return rootView;
    }

    /**
     * Also called by the retry button after a failed load.
     */
    private void loadShares() {
        DoctorApi.getInstance().getGivesHistory(getActivity(), "", user.user.private_token, shareApiCallback);
    }

    /**
     * 设置刷新事件监听器
     */
    private void setupRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Puts back the load-more footer labels, which a pull-up past the last page
                // replaced with the end-of-list text.
                setLoadMoreLabels();
                SharedPrefs.putBoolean(getActivity().getApplicationContext(), "new_share", false);
                if (shareContents.size() > 0) {
                    // refreshCallback only appends, so without clearing, the fresh first page
                    // would land after the old rows.
                    shareContents.clear();
                }
                DoctorApi.getInstance().getGivesHistory(getActivity(), "", user.user.private_token, refreshCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // response stays null until a callback first receives a successful reply; with no
                // response, or one marked exhausted, nothing is requested and the footer spinner
                // is just stopped.
                if (response != null && !response.exhausted) {
                    DoctorApi.getInstance().getGivesHistory(getActivity(), response.page_separator, user.user.private_token, refreshCallback);
                } else {
                    listView.onRefreshComplete();
                    ILoadingLayout refreshLabel = listView.getLoadingLayoutProxy(false, true);
                    refreshLabel.setPullLabel("没有更多数据了");
                    refreshLabel.setRefreshingLabel("没有更多数据了");
                    refreshLabel.setReleaseLabel("没有更多数据了");
                    refreshLabel.setLoadingDrawable(null);
                }
            }
        });
    }

    /**
     * Used for the first load and for retries: error 0 hides the no-network layout, appends the
     * page and builds a fresh adapter; error 100 opens HomeActivity with the conflict extra; any
     * other code leaves the view as it is.
     */
    DoctorApi.ResultCallback shareApiCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String json, Boolean success) {
            if (success) {
                response = ShareEntity.toObject(json);
                if (response.error == 0) {
                    noNetLayout.setVisibility(View.GONE);
                    shareContents.addAll(response.shareContents);
                    adapter = new ShareAdapter(getActivity(), shareContents, 0);
                    adapter.setShareDeleteListener(MyShareFragment.this);
                    listView.setAdapter(adapter);
                } else if (response.error == 100) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                }
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onShareDelete(int position) {
        // position comes from the adapter, and deleteShare uses it directly as an index into
        // shareContents.
        deleteShare(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both callback fields are cleared once the fragment is destroyed.
        if (refreshCallback != null){
            refreshCallback = null;
        }
        if (shareApiCallback != null){
            shareApiCallback = null;
        }
    }
}
