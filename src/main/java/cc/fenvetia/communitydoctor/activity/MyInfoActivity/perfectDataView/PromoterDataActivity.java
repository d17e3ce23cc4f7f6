/*
 * Fills the shared profile layout for a promoter as a display-only page. Only real name, nickname
 * and sex are shown, taken from the stored user when there is one. Saving, the district and
 * birthday rows and the doctor rows are hidden. Any sex other than "male" appears as female.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cc.fenvetia.communitydoctor.activity.MyInfoActivity.PerfectDataBaseActivity;

public class PromoterDataActivity extends PerfectDataBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        saveView.setVisibility(View.GONE);
        nicknameLayout.setVisibility(View.VISIBLE);
        districtLayout.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);
        hospitalLayout.setVisibility(View.GONE);
        officeLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        introductionLayout.setVisibility(View.GONE);
        if(userHolder!=null){
            realnameView.setText(userHolder.user.real_name);
            nicknameView.setText(userHolder.user.nickname);
            if(!TextUtils.isEmpty(userHolder.user.sex)){
                sexView.setText(userHolder.user.sex.equals("male")?"男":"女");
            }
        }
    }
}
