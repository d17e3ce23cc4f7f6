/*
 * Builds one of four dialog layouts, chosen by an integer mode that onCreate applies through
 * showMode. Modes 1 and 2 show a title and message and run a SimpleCallback on confirm. Mode 3
 * shows the same sign-out layout but hands the set EaseUser to a UserConfirmListener. Mode 4 shows
 * a share result whose look and button actions depend on shareResult and content. Setters for
 * user, content, shareResult and the listeners must be called before the dialog is shown, because
 * onCreate reads them once. The texts come from the four-argument constructor and the Activity
 * context from the two-argument one.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.HealthMoneyActivity;
import cc.fenvetia.communitydoctor.callback.SimpleCallback;

import com.hyphenate.easeui.domain.EaseUser;

public class PromptDialog extends AlertDialog {
    /**
     * Title and message are set only by the four-argument constructor; with the other constructor
     * they stay null for modes 1 to 3.
     */
    private String title;
    private String message;
    private SimpleCallback listener;
    private EaseUser user;
    private UserConfirmListener userListener;
    /**
     * Each of 1, 2, 3 and 4 picks a layout in showMode; any other value sets no content view.
     */
    private int mode;
    private String content;
    /**
     * Read in mode 4 to pick the layout changes and the confirm action; only 100 to 104 alter the
     * layout.
     */
    private int shareResult;
    /**
     * Set only by the two-argument constructor. Mode 4 casts it to Activity to finish it, and
     * dismissIfShowing acts only while it is non-null.
     */
    private Context context;

    public void setShareResult(int shareResult) {
        this.shareResult = shareResult;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUser(EaseUser user) {
        this.user = user;
    }

    public void setListener(UserConfirmListener listener) {
        this.userListener = listener;
    }

    public interface UserConfirmListener {
        void onUserConfirm(EaseUser user);
    }

    public PromptDialog(Context context, String title, String message, int mode) {
        super(context);
        this.title = title;
        this.message = message;
        this.mode = mode;
    }

    public PromptDialog(Context context, int mode) {
        super(context);
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the caller's setters, so the values set before show() are the ones the layout
        // uses.
        showMode(mode);
    }
    public void showMode(int mode) {
        switch (mode) {
            case 1:  //退出登录
                setContentView(R.layout.dialog_signout);
                Button signout = (Button) findViewById(R.id.signout_ok);
                Button signout_cancel = (Button) findViewById(R.id.signout_cancel);
                TextView tv_message = (TextView) findViewById(R.id.tv_message);
                TextView tv_title = (TextView) findViewById(R.id.tv_title);
                tv_title.setText(title);
                tv_message.setText(message);
                this.setCanceledOnTouchOutside(false);
                signout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs.
                        dismiss();
                        if (listener != null) {
                            listener.execute();
                        }
                    }
                });
                signout_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            case 2:   //返回首页
                setContentView(R.layout.dialog_backmain);
                Button backmain = (Button) findViewById(R.id.backmain_ok);
                TextView title = (TextView) findViewById(R.id.title);
                TextView message_backmain = (TextView) findViewById(R.id.message);
                title.setText(this.title);
                message_backmain.setText(this.message);
                this.setCanceledOnTouchOutside(false);
                backmain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.execute();
                        }
                    }
                });
                break;
            case 3:
                setContentView(R.layout.dialog_signout);
                Button ok = (Button) findViewById(R.id.signout_ok);
                Button cancel = (Button) findViewById(R.id.signout_cancel);
                TextView dialog_title = (TextView) findViewById(R.id.tv_title);
                TextView dialog_message = (TextView) findViewById(R.id.tv_message);
                dialog_title.setText(this.title);
                dialog_message.setText(message);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Both the listener and the user must be set; if either is missing, the
                        // confirm button only closes the dialog.
                        if (userListener != null && user != null) {
                            userListener.onUserConfirm(user);
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            case 4: //分享模式
                setContentView(R.layout.share_success);
                TextView score = (TextView) findViewById(R.id.tv_score);
                TextView firsttitle = (TextView) findViewById(R.id.tv_firsttitle);
                TextView dialogtitle = (TextView) findViewById(R.id.tv_dialogtitle);
                LinearLayout dialogcontent = (LinearLayout) findViewById(R.id.lin_dialogcontent);
                TextView dialogsubtitle = (TextView) findViewById(R.id.dialogsubtitle);
                LinearLayout lin_dialogsubtitle = (LinearLayout) findViewById(R.id.lin_dialogsubtitle);
                Button share_ok = (Button) findViewById(R.id.share_ok);
                Button share_cancel = (Button) findViewById(R.id.share_cancel);
                // Worked case: shareResult 100 with content "20" shows 20 in the score field and
                // keeps both buttons. 101 and 103 hide lin_dialogcontent and leave a single
                // widened confirm button. 104 does the same as 103 but with a different heading.
                // 102 only fills the score.
                if (shareResult == 100) {
                    score.setText(content);
                    firsttitle.setText("首次扫码获得");
                    dialogtitle.setText("扫码成功");
                } else if (shareResult == 101) {
                    dialogtitle.setText("扫码成功");
                    dialogcontent.setVisibility(View.GONE);
                    share_ok.setText("确定");
                    applyButtonMargins(share_ok);
                    share_cancel.setVisibility(View.GONE);
                    lin_dialogsubtitle.setVisibility(View.VISIBLE);
                } else if (shareResult == 102) {
                    score.setText(content);
                } else if (shareResult == 103) {
                    dialogcontent.setVisibility(View.GONE);
                    dialogsubtitle.setVisibility(View.VISIBLE);
                    share_ok.setText("确定");
                    applyButtonMargins(share_ok);
                    share_cancel.setVisibility(View.GONE);
                } else if (shareResult == 104) {
                    dialogtitle.setText("分享失败");
                    dialogcontent.setVisibility(View.GONE);
                    dialogsubtitle.setVisibility(View.VISIBLE);
                    share_ok.setText("确定");
                    applyButtonMargins(share_ok);
                    share_cancel.setVisibility(View.GONE);
                }
                // Unlike modes 1 and 2, this mode can be closed by a tap outside.
                this.setCanceledOnTouchOutside(true);
                share_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // For 103 the confirm button only finishes the host Activity. For 100 and
                        // 102 it finishes it and opens HealthMoneyActivity from the same context.
                        // For 101, 104 and any other value it only closes the dialog.
                        if (shareResult == 103) {
                            ((Activity) context).finish();
                        }
                        if (shareResult == 100 || shareResult == 102) {
                            ((Activity) context).finish();
                            Intent intent = new Intent(context, HealthMoneyActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
                share_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel always finishes the host Activity, whatever shareResult is.
                        dismiss();
                        ((Activity) context).finish();
                    }
                });
                break;
        }
    }

    private void applyButtonMargins(Button button) {
        // The cast requires the button's parent to be a LinearLayout, and the margins are raw
        // pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.leftMargin = 48;
        params.rightMargin = 48;
        button.setLayoutParams(params);
    }

    public void dismissIfShowing() {
        // Clearing context makes a second call do nothing. With the four-argument constructor
        // context is never set, so this never dismisses.
        if (context != null) {
            dismiss();
            context = null;
        }
    }

    /**
     * This overload of setListener feeds modes 1 and 2; the UserConfirmListener overload feeds
     * mode 3.
     */
    public void setListener(SimpleCallback listener) {
        this.listener = listener;
    }
}
