/*
 * Holds the state and behaviour shared by the two share-list fragments, which fill its fields in
 * onCreateView before any request. refreshCallback handles replies to pull gestures by appending
 * to shareContents and notifying the adapter. deleteShare removes an item after a reply with error
 * 0, and onItemClick opens the drug result screen for a tapped row.
 */
package cc.fenvetia.communitydoctor.activity.ShareFriendView.Fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.ScanView.DrugsResultActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.adapter.ShareAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.ShareEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此fragment是shareFragment的父类
 */
public class ShareBaseFragment extends Fragment implements AdapterView.OnItemClickListener{

    protected PullToRefreshListView listView;
    protected ShareAdapter adapter;
    protected View rootView;
    protected UserEntity user;
    protected ArrayList<ShareEntity.ShareContent> shareContents;
    /**
     * Last parsed reply; pull-up reads its exhausted flag and page_separator to decide whether and
     * where to continue.
     */
    protected ShareEntity response;
    protected LinearLayout noNetLayout;

    /**
     * Unlike the first-load callbacks, it never creates the adapter and only notifies an existing
     * one, and it stops the refresh animation after every outcome.
     */
    protected DoctorApi.ResultCallback refreshCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String json, Boolean success) {
            if (success) {
                response = ShareEntity.toObject(json);
                if (response.error == 0) {
                    noNetLayout.setVisibility(View.GONE);
                    shareContents.addAll(response.shareContents);
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else if (response.error == 100) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("conflict", true);
                    startActivity(intent);
                }
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
            // Reached on every path, including failures and error 100, so the pull gesture does
            // not stay in its refreshing state.
            listView.onRefreshComplete();
        }
    };

    /**
     * Reads the item id at position before the request; on a reply with error 0 the same position
     * is removed from shareContents. A failed request or any other error code leaves the list
     * unchanged, and unparsable JSON is only printed as a stack trace.
     */
    protected void deleteShare(final int position){
        DoctorApi.getInstance().deleteShared(getActivity(), user.user.private_token, shareContents.get(position).id, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String json, Boolean success) {
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        if (obj.getInt("error") == 0){
                            shareContents.remove(position);
                            if (adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void setLoadMoreLabels(){
        // The (false, true) proxy targets the pull-up footer only, leaving the pull-down header
        // labels unchanged.
        ILoadingLayout loadMoreLabel = listView.getLoadingLayoutProxy(false, true);
        loadMoreLabel.setPullLabel("上拉加载更多数据");
        loadMoreLabel.setRefreshingLabel("正在加载...");
        loadMoreLabel.setReleaseLabel("放开以加载...");
        loadMoreLabel.setLoadingDrawable(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (shareContents != null && shareContents.size() > 0) {
            Intent intent = new Intent(getActivity(), DrugsResultActivity.class);
            // shareContents is indexed with position - 1, so a tap at list position 1 opens item
            // 0.
            intent.putExtra("drug_code", shareContents.get(position - 1).drug_code);
            intent.putExtra("fromShare", true);
            startActivity(intent);
        }
    }
}
