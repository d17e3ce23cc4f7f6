/*
 * Doctor detail page for an existing contact: the inherited button becomes start-talk and opens
 * ChatActivity for that doctor.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatActivity;

/**
 * DoctorStartTalkFragmet--用户 点击已添加医生头像进入详情后，将显示开始聊天按钮
 *
 */
public class DoctorStartTalkFragment extends DoctorInfoFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        startTalkButton.setVisibility(View.VISIBLE);
        startTalkButton.setText(getString(R.string.starttalk));
        startTalkButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_starttalk is the only view this fragment listens to.
            case R.id.btn_starttalk:
                //跳转到聊天页面
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // ChatActivity gets the doctor's app id as "userId" and the "fromGroupMember" flag
                // set to true, whichever way this page was reached.
                intent.putExtra("userId", friend.app_id);
                intent.putExtra("fromGroupMember", true);
                startActivity(intent);
                break;
        }
    }
}
