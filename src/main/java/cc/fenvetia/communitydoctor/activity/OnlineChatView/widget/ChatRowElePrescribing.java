/*
 * Renders a chat row for an electronic-prescription message and opens the prescription detail
 * screen when its bubble is tapped. EaseChatRow drives the hooks in turn: the layout is inflated
 * for the message direction, the underlined text view is bound, then the message body is shown and
 * the send or read state is refreshed. Sent messages get a progress or status icon from their
 * delivery status, while unread received one-to-one messages are acknowledged as read. The
 * prescription ids travel as string attributes on the message and are handed to the detail
 * activity as extras.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.HistoryNutritiousDetailActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 创建电子处方Row
 */
public class ChatRowElePrescribing extends EaseChatRow {

    private TextView contentView;

    public ChatRowElePrescribing(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // The receive or send layout is chosen by message direction, and the row is inflated only
        // when the message carries the electronic-prescribing flag, which reads as false when
        // absent.
        if (message.getBooleanAttribute("is_electronic_prescribing", false))
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_elec
                    : R.layout.ease_row_sent_elec, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        // setFlags replaces the whole paint flag set with underline alone, so anti-aliasing has to
        // be switched back on in the next step or the text would draw jagged.
        contentView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contentView.getPaint().setAntiAlias(true);
    }

    @Override
    protected void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // The text body is parsed as HTML, so markup inside the message is rendered instead of
        // shown literally.
        contentView.setText(Html.fromHtml(txtBody.getMessage()));
        updateSendStatus();
    }

    protected void updateSendStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            // set message sending callback
            setMessageSendCallback();
            // CREATE and FAIL show only the status icon, SUCCESS hides both views, and INPROGRESS
            // shows only the progress bar; any other status leaves both views as they were.
            switch (message.status()) {
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS: // 发送成功
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // A read receipt is sent only for one-to-one chats not yet acknowledged; group
            // messages are skipped, and a failed receipt is only logged.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onUpdateView() {
        // Refreshes the entire list through the shared adapter, not just this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        //查看处方详情
        Intent intent = new Intent(getContext(), HistoryNutritiousDetailActivity.class);
        // If either attribute lookup throws, the remaining extra is skipped but the activity is
        // still started, so the detail screen can receive one id without the other.
        try {
            intent.putExtra("prescription_id", message.getStringAttribute("prescription_id"));
            intent.putExtra("prescription_history_id", message.getStringAttribute("prescription_history_id"));
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

        getContext().startActivity(intent);
    }

}
