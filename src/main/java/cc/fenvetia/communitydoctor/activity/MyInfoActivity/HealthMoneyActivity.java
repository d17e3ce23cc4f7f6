/*
 * Shows the user's health coin total and three lists of credit history (all, income, spending) in
 * a ViewPager under a three-tab strip with a sliding indicator line. loadData fires three separate
 * requests, each with its own listener. Each successful reply stores its entity in dataMap under
 * "all", "in" or "out" and rebuilds the pager adapter from the map, so pages fill in as replies
 * arrive in any order. Tab clicks and page swipes both go through selectTab, which recolors the
 * tabs, moves the pager and animates the line, while currentTab records the page so adapter
 * rebuilds can return to it.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter.HealthPagerAdapter;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.HealthMoneyEntity;

import java.util.HashMap;
import java.util.Map;

public class HealthMoneyActivity extends BaseActivity implements View.OnClickListener {
    private TextView allTab, incomeTab, payTab, indicatorLine;
    private TextView healthSumView;
    /**
     * Current x position of the indicator line in pixels, used as the start of the next animation.
     * selectTab only ever sets it to 0, tabWidth or twice tabWidth.
     */
    private int indicatorOffset;
    /**
     * One third of the tab strip's layout width, so a 900 px strip gives 300 px tabs.
     */
    private int tabWidth;
    private ViewPager contentPager;
    /**
     * Replies keyed by "all", "in" and "out", holding only those that have succeeded so far.
     */
    Map<String, HealthMoneyEntity> dataMap;
    private LinearLayout noNetLayout;
    /**
     * Index 0 to 2 of the shown page. It is reapplied after each adapter rebuild to keep the user
     * on the same page.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_money);
        dataMap = new HashMap<>();
        initTitle();
        initViews();
        loadData();
    }

    private void loadData() {
        if (userHolder != null) {
            // The empty type feeds the all list, while "in" and "out" feed the income and spending
            // lists. Nothing is requested when userHolder is null.
            DoctorApi.getInstance().getCreditHistories(this, userHolder.user.private_token, "", allListener);
            DoctorApi.getInstance().getCreditHistories(this, userHolder.user.private_token, "in", incomeListener);
            DoctorApi.getInstance().getCreditHistories(this, userHolder.user.private_token, "out", payListener);
        }
    }

    private void initViews() {
        allTab = (TextView) findView(R.id.tv_all);
        Button btnRenet= (Button) findView(R.id.btn_renet);
        noNetLayout= (LinearLayout) findView(R.id.nonet);
        btnRenet.setOnClickListener(this);
        allTab.setTextColor(ContextCompat.getColor(this, R.color.color_red));
        healthSumView = (TextView) findView(R.id.tv_healthsum);
        incomeTab = (TextView) findView(R.id.tv_income);
        payTab = (TextView) findView(R.id.tv_pay);
        RelativeLayout helpLayout= (RelativeLayout) findViewById(R.id.rl_health_help);
        helpLayout.setOnClickListener(this);
        allTab.setOnClickListener(this);
        incomeTab.setOnClickListener(this);
        payTab.setOnClickListener(this);
        indicatorLine = (TextView) findView(R.id.line);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((LinearLayout) findView
                (R.id.lin_tag)).getLayoutParams();
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) indicatorLine.getLayoutParams();
        // The width is read from layout params, so this relies on the strip having a fixed pixel
        // width in the layout rather than a match or wrap value.
        tabWidth = layoutParams.width / 3;
        lineParams.width = tabWidth;
        indicatorLine.setLayoutParams(lineParams);
        contentPager = (ViewPager) findView(R.id.vp_health);
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes also go through selectTab, which keeps the tab colors and the line in
                // step with the pager.
                selectTab(position);
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initTitle() {
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("健康币");
            ((TextView) titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_health_help:
                startActivity(new Intent(this,PointsRuleActivity.class));
                break;
            case R.id.tv_all:
                // Clicking the tab already shown does nothing, so the line animation is not
                // replayed.
                if (currentTab != 0) {
                    currentTab = 0;
                    selectTab(0);
                }
                break;
            case R.id.tv_income:
                if (currentTab != 1) {
                    selectTab(1);
                    currentTab = 1;
                }
                break;
            case R.id.tv_pay:
                if (currentTab != 2) {
                    selectTab(2);
                    currentTab = 2;
                }
                break;
            case R.id.btn_renet:
                loadData();
                break;
            default:
                break;
        }
    }

    private void selectTab(int index) {
        allTab.setTextColor(ContextCompat.getColor(this, R.color.grey_color3));
        incomeTab.setTextColor(ContextCompat.getColor(this, R.color.grey_color3));
        payTab.setTextColor(ContextCompat.getColor(this, R.color.grey_color3));
        contentPager.setCurrentItem(index);
        TranslateAnimation animation = null;
        switch (index) {
            case 0:
                allTab.setTextColor(ContextCompat.getColor(this, R.color.color_red));
                // The animation runs from the line's last offset to the chosen tab's offset. With
                // 300 px tabs, going from tab 2 to tab 1 animates from 600 to 300.
                animation=new TranslateAnimation(indicatorOffset,0,0,0);
                indicatorOffset=0;
                break;
            case 1:
                incomeTab.setTextColor(ContextCompat.getColor(this, R.color.color_red));
                animation=new TranslateAnimation(indicatorOffset,tabWidth,0,0);
                indicatorOffset=tabWidth;
                break;
            case 2:
                payTab.setTextColor(ContextCompat.getColor(this, R.color.color_red));
                animation=new TranslateAnimation(indicatorOffset,tabWidth*2,0,0);
                indicatorOffset=tabWidth*2;
                break;
            default:
                break;
        }
        if (animation!=null) {
            // fillAfter keeps the line drawn at the end position, because the view itself is never
            // moved. indicatorOffset records where it visually sits.
            animation.setFillAfter(true);
            animation.setDuration(400);
            indicatorLine.startAnimation(animation);
        }
    }

    /**
     * Only this reply sets the total in healthSumView, taken from the entity's estimate field.
     */
    DoctorApi.ResultCallback allListener = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String json, Boolean success) {
            if (success) {
                HealthMoneyEntity entity = HealthMoneyEntity.toObject(json);
                // Error 0 hides the no-network panel and 100 opens HomeActivity with the conflict
                // flag. Any other code, or a failed request, shows the panel, whose retry button
                // reruns all three requests.
                if (entity.error==0) {
                    noNetLayout.setVisibility(View.GONE);
                    healthSumView.setText(entity.estimate + "");
                    dataMap.put("all", entity);
                    // Each reply builds a new adapter from the whole map and then restores the
                    // remembered page.
                    contentPager.setAdapter(new HealthPagerAdapter(HealthMoneyActivity.this, dataMap));
                    contentPager.setCurrentItem(currentTab);
                } else if (entity.error==100) {
                    Intent intent=new Intent(HealthMoneyActivity.this,HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                } else {
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Handles the reply the same way as allListener, but stores it under "in" and leaves the total
     * alone.
     */
    DoctorApi.ResultCallback incomeListener = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String json, Boolean success) {
            if (success) {
                HealthMoneyEntity entity = HealthMoneyEntity.toObject(json);
                if (entity.error==0) {
                    noNetLayout.setVisibility(View.GONE);
                    dataMap.put("in", entity);
                    contentPager.setAdapter(new HealthPagerAdapter(HealthMoneyActivity.this, dataMap));
                    contentPager.setCurrentItem(currentTab);
                } else if (entity.error==100) {
                    Intent intent=new Intent(HealthMoneyActivity.this,HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                } else {
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Same handling as incomeListener, for the "out" list.
     */
    DoctorApi.ResultCallback payListener = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String json, Boolean success) {
            if (success) {
                HealthMoneyEntity entity = HealthMoneyEntity.toObject(json);
                if (entity.error==0) {
                    noNetLayout.setVisibility(View.GONE);
                    dataMap.put("out", entity);
                    contentPager.setAdapter(new HealthPagerAdapter(HealthMoneyActivity.this, dataMap));
                    contentPager.setCurrentItem(currentTab);
                } else if (entity.error==100) {
                    Intent intent=new Intent(HealthMoneyActivity.this,HomeActivity.class);
                    intent.putExtra("conflict",true);
                    startActivity(intent);
                } else {
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (allListener != null) {
            allListener = null;
        }
        if (payListener != null) {
            payListener = null;
        }
        if (incomeListener != null) {
            incomeListener = null;
        }
    }
}
