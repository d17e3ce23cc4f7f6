/*
 * Reuses the contact picker to choose who receives a forwarded message, whose id arrives as
 * "forward_msg_id". Tapping a contact asks for confirmation. On confirm, it closes the open
 * ChatActivity, starts a fresh ChatActivity for that contact carrying the message id, and finishes
 * itself.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Intent;
import android.os.Bundle;

import cc.fenvetia.communitydoctor.R;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.umeng.analytics.MobclickAgent;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity{
    private EaseUser selectedUser;
    private String forwardMsgId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        forwardMsgId = getIntent().getStringExtra("forward_msg_id");
    }
    
    @Override
    protected void onListItemClick(int position) {
        // contactAdapter comes from the picker base class. The chosen user is kept in a field so
        // the dialog callback can read it.
        selectedUser = contactAdapter.getItem(position);
            new EaseAlertDialog(this, "提示", getString(R.string.confirm_forward_to, selectedUser.getNickname()), null, new EaseAlertDialog.AlertDialogUser() {
                
                @Override
                public void onResult(boolean confirmed, Bundle bundle) {
                    if(confirmed && selectedUser != null){
                        try {
                            // Any exception here is ignored, including the one thrown when the
                            // static instance is null, so forwarding goes on even with no chat
                            // open.
                            ChatActivity.instance.finish();
                        } catch (Exception e) {
                        }
                        // The new chat screen receives the target user's app id and the id of the
                        // message to forward.
                        Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
                        intent.putExtra("userId", selectedUser.app_id);
                        intent.putExtra("forward_msg_id", forwardMsgId);
                        startActivity(intent);
                        finish();
                    }
                }
            }, true).show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
