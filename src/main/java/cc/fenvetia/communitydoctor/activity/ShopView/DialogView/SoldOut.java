/*
 * Shows a sold-out page under a "详情" title bar whose back area finishes the activity and whose
 * right title view is hidden. Its one button restarts HomeActivity with the extra number set to 1.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.DialogView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;

public class SoldOut extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sold_out);
        initTitleBar();
        bindGoShopButton();

    }
    /**
     * 前往商城按钮
     */
    private void bindGoShopButton() {
        TextView goShop = (TextView) findViewById(R.id.tv_go_shop);
        goShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SoldOut.this, HomeActivity.class);
                //转跳到商城页面
                intent.putExtra("number",1);
                // CLEAR_TASK with NEW_TASK removes every activity in the current task before
                // HomeActivity starts, so pressing back from home does not return to this page.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }
    /**
     * 初始化顶部标题栏
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.tv_midtitle);
        title.setText("详情");
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hidden because this page has no right-hand action.
        TextView rightButton = (TextView) findViewById(R.id.iv_rightitle);
        rightButton.setVisibility(View.GONE);

    }
}
