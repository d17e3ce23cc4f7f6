/*
 * Two-tab screen that switches one container between MyShareFragment and OtherShareFragment using
 * show and hide; neither fragment is ever replaced. currentTab records the visible tab (0 or 1),
 * and switchTab ignores a tap on the tab already shown. Tab text colours and an indicator image
 * half the screen wide mark the active tab, and the indicator slides by half the screen width on
 * each switch.
 */
package cc.fenvetia.communitydoctor.activity.ShareFriendView;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.Fragment.MyShareFragment;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.Fragment.OtherShareFragment;

public class MyShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index of the visible tab: 0 for my shares, 1 for other shares. It starts at 0 to match the
     * fragment shown in onCreate.
     */
    private int currentTab = 0;
    private FragmentManager fragmentManager;
    private ImageView indicator;
    /**
     * Horizontal distance in pixels between the two indicator positions, equal to half the screen
     * width.
     */
    private int indicatorOffset;
    private TextView myShareTab;
    private MyShareFragment myShareFragment;
    private TextView otherShareTab;
    private OtherShareFragment otherShareFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshare);
        initTitleBar();
        // Must run after setContentView, since it looks the tab views up in the new layout.
        initTabs();
        // Must be set before the transaction below and before any switchTab call uses it.
        this.fragmentManager = getSupportFragmentManager();
        // Both fragments are created and passed to one transaction here, so switchTab works on
        // these same instances. A recreated screen takes its restored fragments by tag instead.
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        this.myShareFragment = (MyShareFragment) this.fragmentManager.findFragmentByTag("myShare");
        this.otherShareFragment = (OtherShareFragment) this.fragmentManager.findFragmentByTag("otherShare");
        if (this.myShareFragment == null || this.otherShareFragment == null) {
            this.myShareFragment = new MyShareFragment();
            this.otherShareFragment = new OtherShareFragment();
            transaction.add(R.id.container, this.myShareFragment, "myShare");
            transaction.add(R.id.container, this.otherShareFragment, "otherShare");
        }
        // Every start shows the first tab and hides the second, matching currentTab 0 and the
        // colours set in initIndicator.
        transaction.show(this.myShareFragment).hide(this.otherShareFragment);
        transaction.commit();
    }

    private void initTabs() {
        this.myShareTab = (TextView) findView(R.id.tab_myshare);
        this.otherShareTab = (TextView) findView(R.id.tab_othershare);
        this.myShareTab.setOnClickListener(this);
        this.otherShareTab.setOnClickListener(this);
        initIndicator();
    }

    private void initTitleBar() {
        if (this.titleBar != null) {
            ((TextView) this.titleBar.findViewById(R.id.tv_midtitle)).setText("我的分享");
            ((TextView) this.titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.GONE);
        }
    }

    private void initIndicator() {
        this.indicator = (ImageView) findView(R.id.iv_tag);
        // At start the first tab is red and the second grey.
        this.myShareTab.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        this.otherShareTab.setTextColor(ContextCompat.getColor(this, R.color.grey_color3));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.indicator.getLayoutParams();
        // The indicator width and the slide distance are both half the screen. On a screen 1080
        // pixels wide, the indicator is 540 wide and moves between x offsets 0 and 540.
        params.width = displayMetrics.widthPixels / 2;
        this.indicator.setLayoutParams(params);
        this.indicatorOffset = displayMetrics.widthPixels / 2;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_myshare:
                switchTab(0);
                return;
            case R.id.tab_othershare:
                switchTab(1);
                return;
            default:
                return;
        }
    }

    private void switchTab(int index) {
        TranslateAnimation animation;
        FragmentTransaction transaction;
        switch (index) {
            case 0:
                // Only a real change of tab does any work; tapping the current tab returns at
                // once.
                if (this.currentTab != 0) {
                    if (this.myShareFragment == null) {
                        this.myShareFragment = new MyShareFragment();
                    }
                    transaction = this.fragmentManager.beginTransaction();
                    transaction.show(this.myShareFragment).hide(this.otherShareFragment);
                    transaction.commit();
                    this.myShareTab.setTextColor(ContextCompat.getColor(this, R.color.color_red));
                    this.otherShareTab.setTextColor(ContextCompat.getColor(this, R.color.grey_color3));
                    // Slides from indicatorOffset back to 0. setFillAfter keeps the image at the
                    // end position, because the animation moves only what is drawn, not the
                    // layout.
                    animation = new TranslateAnimation(this.indicatorOffset, 0.0f, 0.0f, 0.0f);
                    animation.setFillAfter(true);
                    animation.setDuration(400);
                    this.indicator.startAnimation(animation);
                    // currentTab is updated last, so a later tap on the same tab is ignored.
                    this.currentTab = 0;
                    return;
                }
                return;
            case 1:
                if (this.currentTab != 1) {
                    if (this.otherShareFragment == null) {
                        this.otherShareFragment = new OtherShareFragment();
                    }
                    transaction = this.fragmentManager.beginTransaction();
                    transaction.show(this.otherShareFragment).hide(this.myShareFragment);
                    transaction.commit();
                    this.myShareTab.setTextColor(ContextCompat.getColor(this, R.color.grey_color3));
                    this.otherShareTab.setTextColor(ContextCompat.getColor(this, R.color.color_red));
                    // Mirrors tab 0: slides from 0 to indicatorOffset over 400 ms and colours the
                    // second tab red.
                    animation = new TranslateAnimation(0.0f, this.indicatorOffset, 0.0f, 0.0f);
                    animation.setFillAfter(true);
                    animation.setDuration(400);
                    this.indicator.startAnimation(animation);
                    this.currentTab = 1;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
