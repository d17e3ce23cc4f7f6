package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatActivity;

/**
 * PromoterStartTalkFragment--查看已添加的推广员时进入，显示开始聊天按钮
 */
public class PromoterStartTalkFragment extends PromoterInfoFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(getString(R.string.startchat));
        okButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                //跳转到聊天页面
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", friend.app_id);
                intent.putExtra("fromGroupMember", true);
                startActivity(intent);
                break;
        }
    }
}
