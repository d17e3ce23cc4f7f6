/*
 * Form for sharing a drug with one chosen contact: the user enters a score of 1 to 700 points and
 * a message of up to 50 characters, and the share is sent through DoctorApi. The target contact,
 * drug name and drug code come from the launching intent. When the request finishes, the screen
 * returns RESULT_OK with either a score or an error code, which MyFriendsActivity turns into its
 * result dialog, then closes with a slide-down animation.
 */
package cc.fenvetia.communitydoctor.activity.ShareFriendView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.callback.SimpleTextWatcher;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.hyphenate.easeui.domain.EaseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriendActivity extends Activity implements View.OnClickListener {
    private TextView nameView;
    private EditText messageInput;
    private EditText pointsInput;
    private TextView toastView;
    /**
     * Stored login whose private_token goes with the share request; when it is null, the share
     * button does nothing.
     */
    private UserEntity currentUser;
    /**
     * Time in ms of the last share tap made with no points entered, used to limit how often the
     * prompt is set.
     */
    private double lastClickTime;
    public InputFilter[] messageFilters = new InputFilter[]{new InputFilter.LengthFilter(50)};
    private EaseUser user;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        this.currentUser = SharedPrefs.getUser(getApplicationContext());
        initViews();
        loadShareTarget();
    }

    private void loadShareTarget() {
        // The contact picked in MyFriendsActivity; its app_id is the share target.
        this.user = (EaseUser) getIntent().getParcelableExtra("user");
        this.nameView.setText(getIntent().getStringExtra("drugname"));
    }

    private void initViews() {
        this.nameView = (TextView) findViewById(R.id.tv_name);
        ((ImageView) findViewById(R.id.iv_finish)).setOnClickListener(this);
        this.toastView = (TextView) findViewById(R.id.tv_toast);
        this.pointsInput = (EditText) findViewById(R.id.et_points);
        this.pointsInput.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (!TextUtils.isEmpty(s.toString())) {
                    int points = Integer.parseInt(s.toString());
                    // The hint is hidden first, so a valid value removes an earlier warning.
                    ShareFriendActivity.this.toastView.setVisibility(View.GONE);
                    // Values below 1, above 700 or typed with two leading zeros clear the field
                    // and show the range hint. Example: 701 and 0 are cleared, while 05 parses to
                    // 5 and is kept. Clearing the field runs this watcher again with empty text,
                    // which the isEmpty check skips.
                    if (points <= 0 || points > 700 || s.toString().startsWith("00")) {
                        s.clear();
                        ShareFriendActivity.this.toastView.setVisibility(View.VISIBLE);
                        ShareFriendActivity.this.toastView.setText(ShareFriendActivity.this.getString(R.string.share_range));
                    }
                }
            }
        });
        this.messageInput = (EditText) findViewById(R.id.et_message);
        this.messageInput.setFilters(this.messageFilters);
        ((Button) findViewById(R.id.btn_share)).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
                return;
            case R.id.btn_share:
                if (TextUtils.isEmpty(this.pointsInput.getText().toString().trim())) {
                    // With no points entered, the prompt is set only if more than 2000 ms have
                    // passed since the previous such tap; the time is recorded on every empty tap.
                    if (System.currentTimeMillis() - this.lastClickTime > 2000.0d) {
                        this.toastView.setVisibility(View.VISIBLE);
                        this.toastView.setText("先打分才能分享哦");
                    }
                    this.lastClickTime = System.currentTimeMillis();
                    return;
                } else if (this.currentUser != null) {
                    submitShare();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void submitShare() {
        String message = this.messageInput.getText().toString().trim();
        String points = this.pointsInput.getText().toString().trim();
        String drugcode = getIntent().getStringExtra("drugcode");
        // Sends the token, the target's app_id, the points, the message and the drug code; the
        // callback below ends the activity.
        DoctorApi.getInstance().shareScore(this, this.currentUser.user.private_token, this.user.app_id, points, message, drugcode, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String result, Boolean isSuccess) {
                Intent intent = new Intent();
                if (isSuccess) {
                    try {
                        // If the reply cannot be parsed, the result carries neither extra, which
                        // MyFriendsActivity reads as error 404 and shows as share result 104.
                        JSONObject jo = new JSONObject(result);
                        int error = jo.getInt("error");
                        // Error 0 returns the server's credits as score; any other code is
                        // returned as error.
                        if (error == 0) {
                            intent.putExtra("score", jo.getString("credits"));
                        } else {
                            intent.putExtra("error", error);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A failed request is reported as error 404.
                    intent.putExtra("error", 404);
                }
                // The result code is RESULT_OK in every case, so MyFriendsActivity tells the
                // outcomes apart only by the extras.
                ShareFriendActivity.this.setResult(RESULT_OK, intent);
                ShareFriendActivity.this.finish();
                ShareFriendActivity.this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A reply with request code 1 replaces the share target with the user it carries.
            this.user = (EaseUser) intent.getParcelableExtra("user");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes with the slide-down animation, and
        // super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
        }
        return super.onKeyDown(keyCode, event);
    }
}
