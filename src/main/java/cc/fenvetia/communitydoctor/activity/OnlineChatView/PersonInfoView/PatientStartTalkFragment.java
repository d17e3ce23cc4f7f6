/*
 * Patient detail page for an existing contact: the action button becomes start-chat and opens
 * ChatActivity with this patient.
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
 * PatientStartTalkFragment
 * 同医生详情页，用户查看已添加好友时进入
 *
 */
public class PatientStartTalkFragment extends PatientInfoFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getString(R.string.startchat));
        actionButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_ok is the only view this fragment listens to.
            case R.id.btn_ok:
                //跳转到聊天页面
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // Passes the patient's app id as "userId" and sets "fromGroupMember" to true,
                // whichever way this page was reached.
                intent.putExtra("userId", friend.app_id);
                intent.putExtra("fromGroupMember", true);
                startActivity(intent);
                break;
        }
    }
}
