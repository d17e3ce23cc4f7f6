/*
 * Renders a card-style chat row for an in-app share and routes a tap to a product or promotion
 * screen. EaseChatRow inflates the send or receive share layout and binds the title, content and
 * icon views. The views are then filled from string attributes on the message, and the delivery or
 * read state is refreshed. A tap reads the product and promotion ids from the same message
 * attributes and starts the matching activity with integer extras.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.PanicbuyingActivity;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 卡片分享Row
 */
public class ChatRowShareInApp extends EaseChatRow {

    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView contentView;

    public ChatRowShareInApp(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // The layout is picked by message direction, and nothing is inflated unless the
        // is_share_in_app attribute is true; it reads as false when absent.
        if (message.getBooleanAttribute("is_share_in_app", false))
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_share
                    : R.layout.ease_row_sent_share, this);
    }

    @Override
    protected void onFindViewById() {

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        // The icon is a Fresco SimpleDraweeView, so handing it a URI string is enough for it to
        // fetch and show the image.
        iconView = (SimpleDraweeView) findViewById(R.id.sdv_icon);
    }

    @Override
    protected void onSetUpView() {
        // All three lookups share one try block, so a missing attribute stops the rest: a message
        // with no title leaves both the content and the icon unset.
        try {
            titleView.setText(message.getStringAttribute("title"));
            contentView.setText(message.getStringAttribute("content"));

            iconView.setImageURI(message.getStringAttribute("icon"));
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

        updateSendStatus();
    }

    protected void updateSendStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            // set message sending callback
            setMessageSendCallback();
            // CREATE and FAIL show only the status icon, SUCCESS hides both views, and INPROGRESS
            // shows only the progress bar; other statuses change nothing.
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
            // Only unacknowledged messages in one-to-one chats get a read receipt; group chats are
            // skipped and a failed receipt is only logged.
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
        // Refreshes the whole list through the shared adapter rather than this single row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // The product and promotion checks sit in separate try blocks, so a lookup failure in the
        // first still lets the promotion check run, and a message carrying both ids starts both
        // activities.
        try {
            if (!TextUtils.isEmpty(message.getStringAttribute("product_id"))) {
                Intent intent = new Intent(getContext(), DetailsActivity.class);
                // Ids stored as strings are parsed to ints before being passed on; for example
                // product_id "12" and product_spec_id "3" reach DetailsActivity as 12 and 3.
                intent.putExtra("product_id", Integer.parseInt(message.getStringAttribute("product_id")));
                intent.putExtra("product_spec_id", Integer.parseInt(message.getStringAttribute("product_spec_id")));

                getContext().startActivity(intent);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

        try {
            // The promotion screen opens only when promotion_id is present and not empty.
            if (!TextUtils.isEmpty(message.getStringAttribute("promotion_id"))) {
                Intent intent = new Intent(getContext(), PanicbuyingActivity.class);
                intent.putExtra("promotion_id", Integer.parseInt(message.getStringAttribute("promotion_id")));

                getContext().startActivity(intent);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }

    }

}
