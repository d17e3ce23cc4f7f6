/*
 * Lists the shares received from others, fetched with getRecipientsHistory, and follows the same
 * flow as MyShareFragment except that its adapter gets 1 as its last argument. onCreateView stores
 * the views, the user and an empty shareContents list in the inherited fields, then starts the
 * first load through shareApiCallback. Pull gestures go through the inherited refreshCallback.
 * Pull-down resets the footer labels, empties the list and reloads the first page, while pull-up
 * continues from the last response's page_separator. Deletes reported by the adapter go to
 * deleteShare.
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

public class OtherShareFragment extends ShareBaseFragment implements ShareAdapter.ShareDeleteListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other_share, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.prlv_othershare);
        // Mode BOTH enables both the pull-down header and the pull-up footer.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        // user is needed before loadShares, since each request reads user.user.private_token.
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
        // The first load uses shareApiCallback, which creates the adapter; gestures use
        // refreshCallback, which only notifies an existing one.
        loadShares();
        setupRefreshListener();
        return rootView;
    }

    /**
     * Requests the first page; the retry button in the no-network layout calls it again.
     */
    private void loadShares(){
        DoctorApi.getInstance().getRecipientsHistory(getActivity(), "", user.user.private_token, shareApiCallback);
    }

    /**
     * 设置刷新事件监听器
     */
    private void setupRefreshListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setLoadMoreLabels();
                // The new_share flag is set back to false on each pull-down.
                SharedPrefs.putBoolean(getActivity().getApplicationContext(), "new_share", false);
                // Emptied because refreshCallback only appends; otherwise the reloaded first page
                // would follow the old rows.
                if (shareContents.size() > 0){
                    shareContents.clear();
                }
                DoctorApi.getInstance().getRecipientsHistory(getActivity(), "", user.user.private_token, refreshCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // response is null until a callback has received a successful reply, so both the
                // null case and an exhausted response end the gesture without a request.
                if (response != null) {
                    if (!response.exhausted) {
                        // refreshCallback appends the result to shareContents and also stops the
                        // footer spinner.
                        DoctorApi.getInstance().getRecipientsHistory(getActivity(), response.page_separator, user.user.private_token, refreshCallback);
                    } else {
                        listView.onRefreshComplete();
                        // The footer labels switch to the end-of-list text with no drawable until
                        // setLoadMoreLabels restores them on the next pull-down.
                        ILoadingLayout refreshLabel = listView.getLoadingLayoutProxy(false, true);
                        refreshLabel.setPullLabel("没有更多数据了");
                        refreshLabel.setRefreshingLabel("没有更多数据了");
                        refreshLabel.setReleaseLabel("没有更多数据了");
                        refreshLabel.setLoadingDrawable(null);
                    }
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
     * On error 0 this hides the no-network layout, appends the page and sets a new adapter with
     * this fragment as delete listener. On error 100 it opens HomeActivity with the conflict
     * extra, and no other code changes the view. It does not call onRefreshComplete.
     */
    DoctorApi.ResultCallback shareApiCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String json, Boolean success) {
            if (success) {
                response = ShareEntity.toObject(json);
                if (response.error == 0) {
                    noNetLayout.setVisibility(View.GONE);
                    shareContents.addAll(response.shareContents);
                    adapter = new ShareAdapter(getActivity(), shareContents, 1);
                    adapter.setShareDeleteListener(OtherShareFragment.this);
                    listView.setAdapter(adapter);
                } else if (response.error == 100) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                }
            } else {
                // When success is false, the no-network layout with its retry button is shown.
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onShareDelete(int position) {
        // The adapter's position is forwarded unchanged and used as an index into shareContents.
        deleteShare(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshCallback != null){
            refreshCallback = null;
        }
        if (shareApiCallback != null){
            shareApiCallback = null;
        }
    }
}
