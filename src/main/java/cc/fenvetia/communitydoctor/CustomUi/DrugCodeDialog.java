/*
 * Shows a one-button dialog whose text either opens DrugCodeActivity or, in friend mode, only
 * tells the user where to find the card to scan. The mode is fixed at construction. onCreate
 * builds the views, and initViews branches on friendMode to swap the title and text and to make a
 * tap on the text do nothing. The button reports to an optional ActionListener and then closes the
 * dialog.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ScanView.DrugCodeActivity;

/**
 * description:处方码展示对话框
 */

public class DrugCodeDialog extends Dialog {
    private Button drugCodeButton;
    private Context context;
    private TextView drugCodeText;
    private ActionListener listener;
    /**
     * Set once by the constructor and read both by initViews and by the text's click handler.
     */
    private boolean friendMode;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onAction();
    }

    public DrugCodeDialog(Context context, int themeResId, boolean friendMode) {
        super(context, themeResId);
        this.context = context;
        this.friendMode = friendMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drugcode_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    void initViews() {
        drugCodeButton = (Button) findViewById(R.id.drugcode_btn);
        drugCodeText = (TextView) findViewById(R.id.tv_drugcode);
        TextView title = (TextView) findViewById(R.id.title);
        drugCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In friend mode the text is only a hint, so tapping it neither navigates nor
                // closes the dialog.
                if (!friendMode) {
                    Intent intent = new Intent(context, DrugCodeActivity.class);
                    context.startActivity(intent);
                    dismiss();
                }
            }
        });
        if (friendMode) {
            title.setText("添加好友请扫描对方名片");
            drugCodeText.setText("位置“个人设置－我的名片”");
            // These padding values are raw pixels, as setPadding takes them.
            drugCodeText.setPadding(150, 0, 150, 0);
            drugCodeText.setTextColor(ContextCompat.getColor(context,android.R.color.black));
        }
        drugCodeButton.setOnClickListener(new ButtonClickListener());
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is optional; the dialog closes whether or not one is set.
            if (listener != null) {
                listener.onAction();
            }
            DrugCodeDialog.this.dismiss();
        }
    }
}
