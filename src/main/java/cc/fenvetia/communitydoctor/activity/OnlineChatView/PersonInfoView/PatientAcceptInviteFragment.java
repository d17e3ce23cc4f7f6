/*
 * Patient detail page whose action button accepts a pending friend invitation. It loads the stored
 * invite for the friend's app id and passes it to acceptInvite, which then closes this screen.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;

/**
 * PatientAcceptInviteFragmet--仅在来自新好友邀请点击后进入详情后才显示同意邀请按钮
 *
 */
public class PatientAcceptInviteFragment extends PatientInfoFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // actionButton exists only after super.onCreateView has inflated fragment_patient_info.
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);
        actionButton.setText(getString(R.string.appect_invite));
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                //同意邀请
                InviteMessage inviteMessage = inviteDao.getMessage(friend.app_id);
                acceptInvite(inviteMessage);
                break;
        }
    }
}
