/*
 * Patient detail page for a user who is not yet a contact: the action button reads add-friend and
 * opens VerifyFriendActivity with the patient's app id under "appid".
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
 * PatientAddContactFragment--患者详情页，显示添加好友按钮
 */
public class PatientAddContactFragment extends PatientInfoFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getString(R.string.add_friend));
        actionButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_ok is the only view this fragment listens to, so other ids never arrive here.
            case R.id.btn_ok:
                //跳转至添加好友文字填写页面 VerifyFriendActivity
                Intent intent = new Intent(getActivity(), VerifyFriendActivity.class);
                intent.putExtra("appid", friend.app_id);
                // This page stays open behind the verification screen; nothing here finishes it.
                startActivity(intent);
                break;
        }
    }
}
