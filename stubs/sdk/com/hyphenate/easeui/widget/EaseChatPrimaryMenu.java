// Stand-in for EaseUI's EaseChatPrimaryMenu: the text input, the "+" (more) button and the send button.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.fenvetia.communitydoctor.R;

public class EaseChatPrimaryMenu extends LinearLayout {
    final EditText editText;
    final Button more, send;

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setId(R.id.et_sendmessage);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        more = new Button(context);
        more.setId(R.id.btn_more);
        more.setText("+");
        addView(more);
        send = new Button(context);
        send.setId(R.id.btn_send);
        send.setText("发送");
        addView(send);
    }

    public EditText getEditText() {
        return editText;
    }

    /** Puts emoji text in at the cursor. */
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), emojiContent);
    }
}
