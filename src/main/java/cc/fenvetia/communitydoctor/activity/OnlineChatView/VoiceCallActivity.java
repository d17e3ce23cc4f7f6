/*
 * A call screen that only tracks timing and sends a call record. onCreate picks either the
 * incoming state, which waits for answer, or starts timing at once for outgoing calls. connect()
 * marks the call connected and starts the chronometer. hangUp() stops it and sends one text
 * message whose wording depends on whether connect ran, then finishes.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.widget.MyChronometer;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * 语音通话界面（username：对方，isComingCall：是否来电）。音视频流属于设备和网络，这里只有界面：
 * 呼出即开始计时，来电在接听后计时；挂断（或返回）后把通话记录作为带is_voice_call属性的消息发到会话中。
 */
public class VoiceCallActivity extends Activity implements View.OnClickListener {
    /**
     * Subclasses replace these two in their constructor, before onCreate reads them.
     */
    protected String callAttribute = "is_voice_call";
    protected String callName = "语音通话";
    private String username;
    private TextView stateView;
    private MyChronometer chronometer;
    private View answerButton;
    /**
     * Decides the record text: a duration when true, "cancelled" when still false.
     */
    private boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        username = getIntent().getStringExtra("username");
        // Falls back to the raw username when the contact is not in the local cache.
        EaseUser user = new ContactDao(this).getUser(username);
        ((TextView) findViewById(R.id.tv_nick)).setText(user != null ? user.getNickname() : username);
        stateView = (TextView) findViewById(R.id.tv_call_state);
        chronometer = (MyChronometer) findViewById(R.id.chronometer);
        answerButton = findViewById(R.id.btn_answer_call);
        answerButton.setOnClickListener(this);
        findViewById(R.id.btn_hangup_call).setOnClickListener(this);
        if (getIntent().getBooleanExtra("isComingCall", false)) {
            stateView.setText(callName + "来电");
            answerButton.setVisibility(View.VISIBLE);
        } else {
            connect();
        }
    }

    private void connect() {
        connected = true;
        answerButton.setVisibility(View.GONE);
        stateView.setText(callName + "中");
        // The base is reset to now, so timing counts from the moment of connecting, not from
        // screen open.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_answer_call) {
            connect();
        } else {
            // Any click other than answer, which here means the hang-up button, ends the call.
            hangUp();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back cannot close the screen without sending a call record.
        hangUp();
    }

    /** 结束通话，发送通话记录（通话时长或“已取消”） */
    private void hangUp() {
        chronometer.stop();
        EMMessage message = EMMessage.createTxtSendMessage(
                callName + (connected ? " 通话时长 " + chronometer.getText() : " 已取消"), username);
        message.setAttribute(callAttribute, true);
        EMClient.getInstance().chatManager().sendMessage(message);
        finish();
    }
}
