/*
 * Doctor detail page for someone who is not yet a contact: the inherited button is relabelled as
 * add-friend and opens VerifyFriendActivity with the doctor's app id under "appid".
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
 * DoctorAddContactFragmet--用户搜索到医生，点击进入详情，
 * 若为新好友，则显示 添加好友按钮
 *
 */
public class DoctorAddContactFragment extends DoctorInfoFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        startTalkButton.setVisibility(View.VISIBLE);
        startTalkButton.setText(getString(R.string.add_friend));
        startTalkButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This fragment is set as listener only on this button, so no other id reaches the
            // switch.
            case R.id.btn_starttalk:
                //***跳转到添加页面，填写验证信息
                Intent intent = new Intent(getActivity(), VerifyFriendActivity.class);
                intent.putExtra("appid", friend.app_id);
                // This page stays open behind the verification screen; nothing here finishes it.
                startActivity(intent);
                break;
        }
    }
}
