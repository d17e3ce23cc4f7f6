/*
 * Doctor detail page whose button accepts a pending friend invitation. It relabels the inherited
 * start-talk button; on tap, it looks up the stored invite by the friend's app id and hands it to
 * acceptInvite.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;

/**
 * DoctorAcceptInviteFragment--仅在来自新邀请好友后点击头像进入 才显示同意邀请按钮
 *
 */
public class DoctorAcceptInviteFragment extends DoctorInfoFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The button exists only after super.onCreateView has inflated the layout and found its
        // views.
        startTalkButton.setVisibility(View.VISIBLE);
        startTalkButton.setText(getString(R.string.appect_invite));
        startTalkButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_starttalk:
                //同意好友请求
                InviteMessage inviteMessage = inviteDao.getMessage(friend.app_id);
                acceptInvite(inviteMessage);
                break;
        }
    }
}
