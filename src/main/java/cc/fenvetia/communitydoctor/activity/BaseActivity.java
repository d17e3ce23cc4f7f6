/*
 * Common setup for the app's screens. onCreate fetches the input method service, loads the saved
 * user and, when the window has an ActionBar, installs the title_bar layout whose back area
 * finishes the activity. Subclasses call super.onCreate first and then use titleBar, userHolder
 * and findView. The user is read again in every onResume, so a login or profile change saved by
 * another screen is visible on return.
 */
package cc.fenvetia.communitydoctor.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

/**
 * 所有界面的基类：标题栏（ActionBar 自定义视图）、登录用户、错误视图、软键盘
 */
public class BaseActivity extends FragmentActivity {
    /** 标题栏，无 ActionBar 时为 null */
    protected View titleBar;
    /** 当前登录用户，未登录时为 null */
    protected UserEntity userHolder;
    protected View errorView;
    protected InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userHolder = SharedPrefs.getUser(getApplicationContext());
        // getActionBar returns null when the theme has no action bar. titleBar then stays null, so
        // subclasses need to check it before use.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.title_bar);
            titleBar = actionBar.getCustomView();
            titleBar.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        userHolder = SharedPrefs.getUser(getApplicationContext());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The unchecked cast lets callers assign the result to any View subtype. A wrong type
        // fails with ClassCastException at the caller's assignment, and a missing id gives null.
        return (T) findViewById(id);
    }

    /** 绑定无网络视图 nonet，重试按钮 btn_renet 调用 onRetry() */
    protected void initErrorView() {
        // Uses findViewById, so call this after setContentView. If the layout has no nonet,
        // errorView is null; if it has no btn_renet, no retry listener is set.
        errorView = findViewById(R.id.nonet);
        View retry = findViewById(R.id.btn_renet);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
    }

    /** 错误视图的重试，子类重写 */
    public void onRetry() {
    }

    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        // Does nothing when no view has focus, since there is then no window token to hide the
        // keyboard from.
        if (focus != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
