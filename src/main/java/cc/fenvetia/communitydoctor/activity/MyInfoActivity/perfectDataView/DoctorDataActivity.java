/*
 * Fills the shared profile layout for a doctor as a display-only page. Saving and the nickname row
 * are hidden, while the hospital, department and title rows are shown and filled from the stored
 * user. Tapping the introduction row is the one action added here; it opens BriefAndSkillActivity.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.BriefAndSkillActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.PerfectDataBaseActivity;

import java.util.Calendar;

public class DoctorDataActivity extends PerfectDataBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        saveView.setVisibility(View.GONE);
        nicknameLayout.setVisibility(View.GONE);
        introductionLayout.setOnClickListener(this);
        hospitalLayout.setVisibility(View.VISIBLE);
        officeLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        if(userHolder!=null){
            realnameView.setText(userHolder.user.real_name);
            // Any sex value other than "male" is shown as female.
            if(!TextUtils.isEmpty(userHolder.user.sex)){
                sexView.setText(userHolder.user.sex.equals("male")?"男":"女");
            }
            if(!TextUtils.isEmpty(userHolder.user.birthday)){
                // The birthday must begin with a four-digit year, which is the only part used. Age
                // is the current calendar year minus that year, so month and day are ignored and
                // the age shown can be one above the exact age until the birthday comes.
                String year = userHolder.user.birthday.substring(0,4);
                Calendar calendar = Calendar.getInstance();
                int yearNow = calendar.get(Calendar.YEAR);
                int birthYear = Integer.parseInt(year);
                int age = yearNow - birthYear;
                birthdayView.setText(age+"岁");
            }
            if(!TextUtils.isEmpty(userHolder.user.district)){
                districtView.setText(userHolder.user.district);
            }
            hospitalView.setText(userHolder.user.doctor_hospital);
            officeView.setText(userHolder.user.doctor_department);
            titleView.setText(userHolder.user.doctor_title);
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first.
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_introduction:
                startActivity(new Intent(this,BriefAndSkillActivity.class));
                break;
        }
    }
}
