/*
 * Promoter detail page whose ok button accepts a pending friend invitation. It loads the stored
 * invite for the friend's app id and passes it to acceptInvite.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;

/**
 * PromoterInviteAcceptFragmet--仅在来自好友邀请后点击才显示同意邀请按钮
 *
 */
public class PromoterAcceptInviteFragment extends PromoterInfoFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the inherited okButton and rootView, and touches them only after super.onCreateView
        // has run.
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(getString(R.string.appect_invite));
        okButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        //***同意好友邀请
        switch (v.getId()) {
            case R.id.btn_ok:
                // The invite is looked up at tap time, not when the page opens.
                InviteMessage inviteMessage = inviteDao.getMessage(friend.app_id);
                acceptInvite(inviteMessage);
                break;
        }
    }
}
