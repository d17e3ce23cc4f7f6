/*
 * Same screen with the realname key and its own title, both set before onCreate reads them.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

/**
 * 修改真实姓名：同修改昵称，extra 键为 "realname"。
 */
public class UpdateRealnameActivity extends UpdateNicknameActivity {
    public UpdateRealnameActivity() {
        key = "realname";
        title = "修改真实姓名";
    }
}
