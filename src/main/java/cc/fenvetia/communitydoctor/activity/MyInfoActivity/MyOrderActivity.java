/*
 * Hosts the order-list tabs inside fl_content. The RadioGroup listener maps each button to a tab
 * index, stores it in currentTab and calls showFragment. showFragment hides every fragment created
 * so far and adds a newly constructed one for the chosen tab, all in one transaction. onResume
 * asks the current tab's fragment to reload its orders. The first press of the back key and the
 * title bar's back area both restart HomeActivity in a cleared task, and the help icon passes the
 * measured title bar height to HelpCenterActivity.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.AllOrderFragment;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.ConsigneeFragmnt;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.DropShippingFragment;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.ObligationFragment;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.Fragment.SignInFragment;

/**
 * 我的订单的界面
 */

public class MyOrderActivity extends BaseActivity {
    private RadioGroup menuGroup;//菜单栏
    private AllOrderFragment allOrderFragment;//所有订单的fragment
    private ConsigneeFragmnt consigneeFragment;//待支付fragment
    private DropShippingFragment dropShippingFragment;//待发货的fragment
    private ObligationFragment obligationFragment;//待签收的fragment
    private SignInFragment signInFragment;//待收货的fragment
    /**
     * Set by the tab listener and read by onResume to choose which fragment reloads. Values 0 to 4
     * follow the buttons in the order all, obligation, drop shipping, consignee and sign in.
     */
    private int currentTab = 0;//当前选中的tab
    /**
     * Stays 0 until the first onWindowFocusChanged measures it.
     */
    private int contentTopOffset;//标题栏的高度

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        // initViews runs before initTabListener because the listener is attached to menuGroup,
        // which initViews looks up.
        initViews();
        initTabListener();
        // Tab 0 is added directly, without checking a radio button, so allOrderFragment exists
        // before the first onResume reads it.
        showFragment(0);
        initTitleBar();
    }
    private void initTitleBar() {
        if (titleBar != null) {
            ((TextView) findViewById(R.id.tv_midtitle)).setText("");
            TextView rightView = ((TextView) findViewById(R.id.iv_rightitle));
            rightView.setBackgroundResource(R.drawable.scan_help_icon);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent help = new Intent(MyOrderActivity.this, HelpCenterActivity.class);
                    // Passed as the "Height" extra, and 0 if the window has not yet gained focus.
                    help.putExtra("Height", contentTopOffset);
                    startActivity(help);
                }
            });
            ((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyOrderActivity.this, HomeActivity.class);
                    intent.putExtra("number", 4);
                    // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so
                    // HomeActivity starts as the only screen and receives "number" 4.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first key-down of a back press acts. Repeats from holding the key, and every
        // other key, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent mainIntent = new Intent(this,HomeActivity.class);
            mainIntent.putExtra("number", 4);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // frame.top is taken as the status bar height, and subtracting it from the content view's
        // top gives contentTopOffset. For example, 72 and 240 give 168.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        contentTopOffset = titleBarHeight;
    }

    /**
     * 显示fragment
     */
    private void showFragment(int tab) {
        // A new fragment is constructed on every call and replaces the reference in its field. An
        // index outside 0 to 4 only hides the existing fragments.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (tab){
            case 0:
                    allOrderFragment = new AllOrderFragment();
                    transaction.add(R.id.fl_content,allOrderFragment);
                break;
            case 1:
                    consigneeFragment = new ConsigneeFragmnt();
                    transaction.add(R.id.fl_content,consigneeFragment);
                break;
            case 2:

                    dropShippingFragment = new DropShippingFragment();
                    transaction.add(R.id.fl_content,dropShippingFragment);
                break;
            case 3:

                    obligationFragment = new ObligationFragment();
                    transaction.add(R.id.fl_content,obligationFragment);
                break;
            case 4:
                    signInFragment = new SignInFragment();
                    transaction.add(R.id.fl_content,signInFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A null field belongs to a tab that has never been opened, and is skipped.
        if (allOrderFragment != null){
            transaction.hide(allOrderFragment);
        }
        if (consigneeFragment != null) {
            transaction.hide(consigneeFragment);
        }
        if (dropShippingFragment != null){
            transaction.hide(dropShippingFragment);
        }
        if (obligationFragment != null){
            transaction.hide(obligationFragment);
        }
        if (signInFragment != null){
            transaction.hide(signInFragment);
        }
    }

    /**
     * 监听切换
     */
    private void initTabListener() {
        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // rb_obligation selects tab 1, which creates ConsigneeFragmnt, and rb_consignee
                // selects tab 3, which creates ObligationFragment.
                switch (id){
                    case R.id.rb_all:
                        currentTab = 0;
                        showFragment(0);
                        break;
                    case R.id.rb_obligation:
                        currentTab = 1;
                        showFragment(1);
                        break;
                    case R.id.rb_drop_shipping:
                        currentTab = 2;
                        showFragment(2);
                        break;
                    case R.id.rb_consignee:
                        currentTab = 3;
                        showFragment(3);
                        break;
                    case R.id.rb_sign_in:
                        currentTab = 4;
                        showFragment(4);
                }
            }
        });
    }

    private void initViews() {

        menuGroup = (RadioGroup)findViewById(R.id.rg_menu_bar);
        RadioButton allOrderButton = (RadioButton)findViewById(R.id.rb_all);
        RadioButton obligationButton = (RadioButton)findViewById(R.id.rb_obligation);
        RadioButton dropShippingButton = (RadioButton)findViewById(R.id.rb_drop_shipping);
        RadioButton consigneeButton = (RadioButton)findViewById(R.id.rb_consignee);
        RadioButton signInButton = (RadioButton)findViewById(R.id.rb_sign_in);

        // Each button gets its own drawable so that each can be given its own bounds.
        Drawable allBottom = getResources().getDrawable(R.drawable.ledgement);
        Drawable obligationBottom = getResources().getDrawable(R.drawable.ledgement);
        Drawable shippingBottom = getResources().getDrawable(R.drawable.ledgement);
        Drawable consigneeBottom = getResources().getDrawable(R.drawable.ledgement);
        Drawable signBottom = getResources().getDrawable(R.drawable.ledgement);

        // The 76 by 4 pixel bounds are set explicitly because setCompoundDrawables draws each
        // drawable at its current bounds rather than at its intrinsic size.
        allBottom.setBounds(0, 0, 76, 4);
        obligationBottom.setBounds(0, 0, 76, 4);
        shippingBottom.setBounds(0, 0, 76, 4);
        consigneeBottom.setBounds(0, 0, 76, 4);
        signBottom.setBounds(0, 0, 76, 4);

        // Only the bottom slot is filled, which gives each tab an underline.
        allOrderButton.setCompoundDrawables(null, null, null, allBottom);
        obligationButton.setCompoundDrawables(null, null, null, obligationBottom);
        dropShippingButton.setCompoundDrawables(null, null, null, shippingBottom);
        consigneeButton.setCompoundDrawables(null, null, null, consigneeBottom);
        signInButton.setCompoundDrawables(null, null, null, signBottom);
    }

    /**
     * Runs each time the activity comes to the foreground, including right after onCreate. At that
     * point currentTab is 0 and allOrderFragment has just been added.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //刷新fragment

        if (currentTab == 0) {
            allOrderFragment.loadOrders();

        } else if (currentTab == 1) {
            consigneeFragment.loadOrders();

        } else if (currentTab == 2) {
            dropShippingFragment.loadOrders();

        } else if (currentTab == 3) {
            obligationFragment.loadOrders();

        } else if (currentTab == 4) {
            signInFragment.loadOrders();

        }
    }
}
