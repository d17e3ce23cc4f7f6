/*
 * Shows a confirmation sheet for leaving a group and reports the user's choice back to the calling
 * activity through its result. The hint text defaults to the exit-group hint unless the launching
 * intent supplies a deleteToast string, and the button is labelled with the exit-group text.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.widget;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class ExitGroupDialog extends BaseActivity {

    private TextView hintView;
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_logout_actionsheet);

        hintView = (TextView) findViewById(R.id.tv_text);
        exitButton = (Button) findViewById(R.id.btn_exit);

        hintView.setText(R.string.exit_group_hint);
        String deleteToast = getIntent().getStringExtra("deleteToast");
        if (deleteToast != null) {
            hintView.setText(deleteToast);
        }
        exitButton.setText(R.string.exit_group);
    }

    /**
     * 退群
     */
    public void logout(View view) {
        // RESULT_OK is the only sign of confirmation; cancel and outside touches finish without
        // setting a result, so the caller sees the default cancelled result.
        setResult(RESULT_OK);
        finish();
    }

    public void cancel(View view) {
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, rather than being consumed by a child view,
        // dismisses it.
        finish();
        return true;
    }

}
