/*
 * Two clickable tabs over a frame that shows either a details view or a summary view. A red-text
 * tab and a sliding indicator line mark the active tab. Both content views are inflated once in
 * initView and swapped into the frame by switchTab, so the setters can fill either view even while
 * it is hidden. The indicator is half the screen wide and slides between offset 0 and that width.
 * currentOffset records where it was left.
 */
package cc.fenvetia.communitydoctor.CustomUi;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.constants.AppConstants;

public class StarDoctorViewpager extends LinearLayout implements View.OnClickListener{

    private TextView dataTab;
    private TextView summaryTab;
    private TextView indicatorLine;
    /**
     * The x offset in pixels where the indicator last ended. It is the start point of the next
     * slide.
     */
    private int currentOffset;
    private int tabWidth;
    private int currentTab;
    private FrameLayout container;
    private View dataView;
    private View summaryView;

    public StarDoctorViewpager(Context context) {
        this(context, null);
    }

    public StarDoctorViewpager(Context context, AttributeSet attrs) {
        // Only the one- and two-argument constructors reach initView. The three-argument one only
        // calls super.
        this(context, attrs, 0);
        initView(context);

    }

    public StarDoctorViewpager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.stardoctorviewpager, this);
        dataTab = (TextView) view.findViewById(R.id.tv_data);
        dataTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
        summaryTab = (TextView) view.findViewById(R.id.tv_summary);
        dataTab.setOnClickListener(this);
        summaryTab.setOnClickListener(this);

        indicatorLine = (TextView) view.findViewById(R.id.line);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorLine.getLayoutParams();
        // Each tab is half the screen wide. For example, 1080 pixels gives 540, which is both the
        // line's width and the offset of the second tab.
        tabWidth = AppConstants.screenWidth / 2;
        layoutParams.width = tabWidth;
        indicatorLine.setLayoutParams(layoutParams);

        container = (FrameLayout) view.findViewById(R.id.doctor_data);
        dataView = View.inflate(getContext(), R.layout.item_data, null);
        summaryView = View.inflate(getContext(), R.layout.item_rightdata, null);
        currentTab = 0;
        // On the first call currentOffset is 0, so the line animates from 0 to 0 and stays under
        // the first tab.
        switchTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_data:
                // A click on the tab already shown does nothing, so the indicator does not replay
                // its slide.
                if (currentTab != 0) {
                    currentTab = 0;
                    switchTab(currentTab);
                }
                break;
            case R.id.tv_summary:
                if (currentTab != 1) {
                    currentTab = 1;
                    switchTab(currentTab);
                }
                break;
        }
    }

    private void switchTab(int currentTab ){
        TranslateAnimation translateAnimation = null;
        // Both tabs are reset to grey and the frame is emptied, then the chosen branch marks one
        // tab red and adds its view.
        dataTab.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_color3));
        summaryTab.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_color3));
        container.removeAllViews();
        switch (currentTab){
            case 0:
                dataTab.setTextColor( ContextCompat.getColor(getContext(), R.color.color_red));
                translateAnimation = new TranslateAnimation(currentOffset, 0, 0, 0);
                container.addView(dataView);
                currentOffset = 0;
                break;
            case 1:
                summaryTab.setTextColor( ContextCompat.getColor(getContext(), R.color.color_red));
                // The line slides from wherever it was to tabWidth. For example, it goes from 0 to
                // 540 pixels when moving from the first tab.
                translateAnimation = new TranslateAnimation(currentOffset, tabWidth, 0, 0);
                container.addView(summaryView);
                currentOffset = tabWidth;
                break;

        }
        if (translateAnimation != null) {
            // fillAfter keeps the line drawn at the end position, because a TranslateAnimation
            // does not move the view's layout.
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(400);
            indicatorLine.startAnimation(translateAnimation);
        }
    }

    public void setSexText(String sex){
        if(dataView != null){
            ((TextView)dataView.findViewById(R.id.leftdata_sex)).setText(sex.equals("male")?"男" : "女");
        }
    }

    public void setDistrictText(String district){
        if(dataView != null){
            ((TextView)dataView.findViewById(R.id.leftdata_district)).setText(district);
        }
    }

    public void setHospitalText(String hospital){
        if(dataView != null){
            ((TextView)dataView.findViewById(R.id.leftdata_hospital)).setText(hospital);
        }
    }

    public void setOfficeText(String office){
        if(dataView != null){
            ((TextView)dataView.findViewById(R.id.leftdata_office)).setText(office);
        }
    }

    public void setTitleText(String title){
        if(dataView != null){
            ((TextView)dataView.findViewById(R.id.leftdata_title)).setText(title);
        }
    }

    public void setBriefText(String brief){
        if(summaryView != null){
            ((TextView)summaryView.findViewById(R.id.tv_brief)).setText(brief);
        }
    }

    public void setSkillText(String skill){
        if(summaryView != null){
            ((TextView)summaryView.findViewById(R.id.tv_skill)).setText(skill);
        }
    }
}
