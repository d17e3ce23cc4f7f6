/*
 * Hosts the main tabbed screen: a ViewIndicator switches among five fragments in the mainconter
 * container, each created on first use and then kept, with tabs changed by hiding and showing
 * instead of replacing. Startup also clears parts of the title bar, asks the server for the latest
 * app version and requests storage write permission. Chat session events arrive as "conflict" or
 * "account_removed" extras, through onCreate or onNewIntent. Each logs out of chat and shows a
 * PromptDialog whose callback, execute(), clears the stored user and restarts at LoginActivity.
 * The saved isConflict and accountRemoved flags make a recreated instance go straight to login.
 */
package cc.fenvetia.communitydoctor.activity.HomeView;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.CheckUpdateDialog;
import cc.fenvetia.communitydoctor.CustomUi.PromptDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.HomeFragment;
import cc.fenvetia.communitydoctor.activity.HomeView.MainFragment.MainFragment;
import cc.fenvetia.communitydoctor.activity.HomeView.MyInfoFragment.MyInfoFragment;
import cc.fenvetia.communitydoctor.activity.HomeView.OnlineFragment.OnlineFragment;
import cc.fenvetia.communitydoctor.activity.HomeView.ScanFragment.ScanCenterFragment;
import cc.fenvetia.communitydoctor.activity.LoginView.LoginActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;
import cc.fenvetia.communitydoctor.activity.ShopView.ShoppingCarActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.callback.SimpleCallback;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.util.AppInfoHelper;
import cc.fenvetia.communitydoctor.entity.AppVersionInfoEntity;

import com.hyphenate.util.EMLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeActivity extends BaseActivity implements SimpleCallback {

    /**
     * Tab fragments by indicator index: 0 main, 1 home, 2 online, 3 scan, 4 my-info; each is null
     * until first needed and is then reused.
     */
    private MainFragment mainFragment;
    private HomeFragment homeFragment;
    private MyInfoFragment myInfoFragment;
    /**
     * Holds only the most recently begun transaction; each show method starts a new one.
     */
    private FragmentTransaction fragmentTransaction;
    public ViewIndicator indicator;
    private ScanCenterFragment scanFragment;
    private OnlineFragment onlineFragment;

    private TextView rightIcon;
    private TextView midTitle;
    /**
     * Set once the conflict dialog is shown; onSaveInstanceState stores it so that recreation
     * sends the user to login.
     */
    public boolean isConflict = false;
    private PromptDialog conflictDialog;
    private PromptDialog removedDialog;
    /**
     * Keeps a repeated conflict or removal signal from logging out and showing the dialog again;
     * only execute() clears these.
     */
    private boolean conflictShowing;
    private boolean removedShowing;
    private boolean accountRemoved = false;

    /**
     * Example: "number" 4 opens my-info and 1 opens home; any other value shows main, with the
     * online fragment added but hidden.
     */
    private int initialTab = 0;   //初始Tab

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复系统保存的Fragment：下面总是新建并添加，否则重建后会叠加两份
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        initTitleBar();
        checkAppVersion();
        requestStoragePermission();

        initialTab = getIntent().getIntExtra("number", initialTab);
        // A saved removal or conflict flag means the chat session was already ended, so this
        // instance closes and opens login without building tabs; indicator stays unassigned on
        // this path.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // When both extras are true, only the conflict dialog is shown.
            if (getIntent().getBooleanExtra("conflict", false) && !conflictShowing) {
                showConflictDialog();
            } else if (getIntent().getBooleanExtra("account_removed", false) && !removedShowing) {
                showRemovedDialog();
            }

            indicator = (ViewIndicator) findViewById(R.id.viewindicator);

            if (initialTab == 4) {
                showMyInfoFragment();
            } else if (initialTab == 1) {
                showHomeFragment();
            } else {
                // onlineFragment is already added here, so a later tap on tab 2 skips its add and
                // only shows it.
                mainFragment = new MainFragment();
                onlineFragment = new OnlineFragment();

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.mainconter, mainFragment);
                fragmentTransaction.add(R.id.mainconter, onlineFragment);
                fragmentTransaction.show(mainFragment).hide(onlineFragment);
                fragmentTransaction.commit();
            }

            // The initial tab chosen above bypasses this listener, so it is shown without the
            // listener's stored-user check.
            indicator.setOnIndicateListener(new TabSelectListener());
        }

    }

    /**
     * Adds the home fragment on first use and shows it in one transaction, moving the indicator
     * and title bar to index 1. It hides no other fragment and is called only from onCreate, after
     * indicator is assigned.
     */
    private void showHomeFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            fragmentTransaction.add(R.id.mainconter, homeFragment);
        }
        fragmentTransaction.show(homeFragment);
        indicator.setIndicator(1);
        updateTitleBar(1);
        fragmentTransaction.commit();
    }

    /**
     * Same pattern as showHomeFragment for the my-info tab, index 4.
     */
    private void showMyInfoFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (myInfoFragment == null) {
            myInfoFragment = new MyInfoFragment();
            fragmentTransaction.add(R.id.mainconter, myInfoFragment);
        }
        fragmentTransaction.show(myInfoFragment);
        indicator.setIndicator(4);
        updateTitleBar(4);
        fragmentTransaction.commit();
    }

    /**
     * Caches rightIcon and midTitle for updateTitleBar and hides the rl_back view.
     */
    private void initTitleBar() {
        if (titleBar != null) {
            rightIcon = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            rightIcon.setVisibility(View.GONE);
            midTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
            midTitle.setText("");
            titleBar.findViewById(R.id.rl_back).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads these two keys back to decide whether a recreated instance goes to login.
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", accountRemoved);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles signals for an instance that is already running, with the same conflict-first
        // order and showing guards as onCreate.
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("conflict", false) && !conflictShowing) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false) && !removedShowing) {
            showRemovedDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the conflict dialog so that it does not outlive the activity's window.
        if (conflictDialog != null) {
            conflictDialog.dismiss();
            conflictDialog = null;
        }

        if (versionCallback != null) {
            versionCallback = null;
        }
    }

    /**
     * Only index 1 shows the right icon, whose click opens ShoppingCarActivity; a new listener is
     * set each time tab 1 is chosen. Indexes outside 0 to 4 change nothing.
     */
    private void updateTitleBar(int index) {
        switch (index) {
            case 0:
                rightIcon.setVisibility(View.GONE);
                midTitle.setText("");
                break;
            case 1:
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setBackgroundResource(R.drawable.descriptioncar);
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeActivity.this, ShoppingCarActivity.class);
                        startActivity(intent);
                    }
                });
                midTitle.setText("");
                break;
            case 2:
                midTitle.setText("");
                rightIcon.setVisibility(View.GONE);
                break;
            case 3:
                midTitle.setText("");
                rightIcon.setVisibility(View.GONE);
                break;
            case 4:
                rightIcon.setVisibility(View.GONE);
                midTitle.setText("");
                break;
        }
    }

    private void showConflictDialog() {
        // Logs out of chat before the finishing check, so the session ends even when no dialog
        // appears.
        conflictShowing = true;
        ChatHelper.getInstance().logout(true, null);
        String title = getResources().getString(R.string.Logoff_notification);
        String message = getResources().getString(R.string.connect_conflict);
        if (!HomeActivity.this.isFinishing()) {
            try {
                // The dialog is built once and reused on later signals.
                if (conflictDialog == null) {
                    conflictDialog = new PromptDialog(HomeActivity.this, title, message, 2);
                }
                conflictDialog.setListener(this);
                conflictDialog.show();
                // Set only after show() returns; an exception is logged and swallowed, leaving the
                // flag unchanged.
                isConflict = true;
            } catch (Exception e) {
                EMLog.e("HomeActivity", "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    /**
     * 当被从服务器端移除后，弹出dialog
     */
    private void showRemovedDialog() {
        // Mirrors showConflictDialog with the removal strings, and sets accountRemoved instead of
        // isConflict.
        removedShowing = true;
        ChatHelper.getInstance().logout(true, null);
        String title = getResources().getString(R.string.Remove_the_notification);
        String message = getResources().getString(R.string.em_user_remove);
        if (!HomeActivity.this.isFinishing()) {
            try {
                if (removedDialog == null) {
                    removedDialog = new PromptDialog(HomeActivity.this, title, message, 2);
                }
                removedDialog.setListener(this);
                removedDialog.show();
                accountRemoved = true;
            } catch (Exception e) {
                EMLog.e("HomeActivity", "---------color userRemovedBuilder error" + e.getMessage());
            }
        }
    }

    @Override
    public void execute() {
        if (removedDialog != null) removedDialog.dismiss();
        if (conflictDialog != null) conflictDialog.dismiss();

        conflictShowing = false;
        removedShowing = false;
        conflictDialog = null;
        removedDialog = null;

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        ChatHelper.getInstance().logout(true, null);
        SharedPrefs.clearUser(getApplicationContext());
        ChatHelper.getInstance().reset();
        startActivity(intent);
    }

    /**
     * Without a stored user, a tap opens LoginActivity and leaves the displayed fragment as it
     * was. Otherwise it hides all fragments, updates the title and shows the tapped fragment.
     * Example: the first tap on 3 adds ScanCenterFragment, then shows it in a second commit.
     */
    public class TabSelectListener implements ViewIndicator.IndicatorListener {
        @Override
        public void onIndicate(View v, int which) {

            if (SharedPrefs.getUser(getApplicationContext()) == null) {
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                hideAllFragments();
                updateTitleBar(which);
                switch (which) {
                    case 0:
                        if (mainFragment == null) {
                            mainFragment = new MainFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.mainconter, mainFragment).commit();
                        }
                        // Separate commits run in the order they were made, so the hides queued by
                        // hideAllFragments take effect before this show.
                        getSupportFragmentManager().beginTransaction().show(mainFragment).commit();
                        break;
                    case 1:
                        if (homeFragment == null) {
                            homeFragment = new HomeFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.mainconter, homeFragment).commit();
                        }
                        getSupportFragmentManager().beginTransaction().show(homeFragment).commit();
                        break;
                    case 2:
                        if (onlineFragment == null) {
                            onlineFragment = new OnlineFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.mainconter, onlineFragment).commit();
                        }
                        getSupportFragmentManager().beginTransaction().show(onlineFragment).commit();
                        break;

                    case 3:
                        if (scanFragment == null) {
                            scanFragment = new ScanCenterFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.mainconter, scanFragment).commit();
                        }
                        getSupportFragmentManager().beginTransaction().show(scanFragment).commit();

                        break;
                    case 4:
                        if (myInfoFragment == null) {
                            myInfoFragment = new MyInfoFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.mainconter, myInfoFragment).commit();
                        }
                        getSupportFragmentManager().beginTransaction().show(myInfoFragment).commit();

                        break;
                }

            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, which expects each onResume call to be paired with the onPause
        // call below.
        MobclickAgent.onResume(this);
    }

    private void hideAllFragments() {
        // Null-checked because getFragments can return null. Each fragment gets its own hide
        // commit, including the one about to be shown.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fm : list) {
                getSupportFragmentManager().beginTransaction().hide(fm).commit();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void checkAppVersion() {
        // Runs only with a userHolder, since its private token goes with the request. The reply
        // arrives in versionCallback.
        if (userHolder != null)
            DoctorMappApi.getInstance().getLatestAppVersion(this, userHolder.user.private_token, "android", versionCallback);
    }

    //检查更新
    DoctorApi.ResultCallback versionCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String result, Boolean success) {
            // The update dialog appears only on success, with error 0 and a server version code
            // strictly greater than the installed one. Example: server 12 against installed 11
            // prompts, while 11 against 11 does not.
            if (success) {
                AppVersionInfoEntity versionInfoEntity = AppVersionInfoEntity.toObject(result);
                if (versionInfoEntity.error == 0 &&
                        versionInfoEntity.appVersion.number.code > AppInfoHelper.instance(getApplicationContext())
                                .getVersionCode()) {
                    CheckUpdateDialog checkUpdateDialog = new CheckUpdateDialog(HomeActivity.this, versionInfoEntity.appVersion);
                    checkUpdateDialog.show();
                }
            }
        }
    };

    //请求读写内存权限
    private void requestStoragePermission() {
        // Storage write is a runtime permission only from Android 6.0 (M); below that, nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

    }
}
