/*
 * Promoter detail page for a user who is not yet a contact: the ok button is labelled add-friend
 * and opens VerifyFriendActivity with the promoter's app id under "appid".
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.VerifyFriendActivity;

/**
 * PromoterAddContactFragmet--用户搜索到推广员，点击进入详情，
 * 若为新好友，则显示 添加好友按钮
 *
 */
public class PromoterAddContactFragment extends PromoterInfoFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(getString(R.string.add_friend));
        okButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only btn_ok is handled, the one view this fragment registers on.
            case R.id.btn_ok:
                //跳转到添加页面，填写验证信息
                Intent intent = new Intent(getActivity(), VerifyFriendActivity.class);
                // Uses the same "appid" key as the doctor and patient add-friend pages.
                intent.putExtra("appid", friend.app_id);
                startActivity(intent);
                break;
        }
    }
}
