/*
 * Shows a share-in-app card with an image, a title, a name field and a message box, and passes the
 * trimmed message to a ShareListener when the share button is tapped. The title comes from details
 * unless customTitle is non-empty, in which case the separate title argument is shown. The close
 * icon dismisses the dialog, but the share button does not, leaving that to the listener.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.DetailsEntity;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * desc:分享至当前app的弹窗
 */

public class ShareDialog extends AlertDialog implements View.OnClickListener {
    private DetailsEntity details;
    /**
     * Used only as a switch: when non-empty, title replaces the name from details.
     */
    private String customTitle;
    private ShareListener listener;
    private TextView nameView;
    private EditText messageInput;
    private String title;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        void onShare(String message);
    }

    public ShareDialog(Context context, DetailsEntity details, String customTitle, String title) {
        super(context);
        this.details = details;
        this.customTitle = customTitle;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_in_app);
        // Clearing this flag lets the soft keyboard appear for the message field inside the custom
        // layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initViews();
    }

    /**
     * Gives callers the name view, which is null until onCreate has run.
     */
    public TextView getNameView() {
        return nameView;
    }

    private void initViews() {
        ImageView finish = (ImageView) findViewById(R.id.iv_finish);
        finish.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);
        SimpleDraweeView iconView = (SimpleDraweeView) findViewById(R.id.sdv_share_icon);
        TextView titleView = (TextView) findViewById(R.id.tv_share_title);
        if (details != null) {
            // Needs details.product.pics to hold at least one entry.
            iconView.setImageURI(details.product.pics.get(0));
            titleView.setText(details.info.name);
        }
        if (!TextUtils.isEmpty(customTitle)) {
            titleView.setText(title);
        }
        messageInput = (EditText) findViewById(R.id.et_message);
        Button share = (Button) findViewById(R.id.btn_share);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                dismiss();
                break;
            case R.id.btn_share:
                if (listener != null) {
                    // The message is trimmed, so input of only spaces sends an empty string; the
                    // dialog stays open after sharing.
                    listener.onShare(messageInput.getText().toString().trim());
                }
                break;
        }
    }
}
