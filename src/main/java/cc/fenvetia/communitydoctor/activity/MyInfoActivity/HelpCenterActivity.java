/*
 * Shows a help screen whose title bar is restyled into a transparent bar with only a right-side
 * help icon. Tapping the help area, the phone text or the title bar closes the activity.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class HelpCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initTitle();
        initClickListeners();
    }

    private void initClickListeners() {
        RelativeLayout helpCenterLayout = (RelativeLayout) findViewById(R.id.rl_help_center);
        TextView phoneText= (TextView) findViewById(R.id.tv_tel_phone);
        helpCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
        // The phone text also just closes the screen; no dialing happens here.
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
    }

    private void initTitle() {
        if (titleBar != null) {
            // The whole title root becomes clickable, so a tap anywhere on the bar finishes the
            // activity.
            RelativeLayout rootLayout = (RelativeLayout) titleBar.findViewById(R.id.rl_title);
            rootLayout.setBackgroundResource(R.drawable.title_transparent);
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setVisibility(View.GONE);
            TextView rightTitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
            // The right item's text is set and then cleared, leaving only the icon background.
            rightTitle.setText(R.string.menu_edit);
            rightTitle.setBackgroundResource(R.drawable.scan_help_icon);
            rightTitle.setText("");
            RelativeLayout backButton = (RelativeLayout) titleBar.findViewById(R.id.rl_back);
            backButton.setVisibility(View.GONE);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  finish();
                }
            });

        }
    }

}
