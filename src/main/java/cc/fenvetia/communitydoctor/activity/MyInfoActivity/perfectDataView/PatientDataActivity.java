/*
 * Lets a patient edit the shared profile layout and save it to the server. Each editable row opens
 * its own screen with a request code (0 district, 1 nickname, 3 real name), and onActivityResult
 * writes the returned value into the matching view. The district id is kept in the inherited
 * districtId field. The save button checks the text currently shown and may ask for confirmation
 * before a one-time real-name change. saveProfile then sends everything through
 * DoctorApi.updateInfo and stores the returned user on success.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.PerfectDataBaseActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.UpdateNicknameActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.UpdateRealnameActivity;
import cc.fenvetia.communitydoctor.activity.RegisterView.ProvinceSelectActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;

import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.util.Calendar;

public class PatientDataActivity extends PerfectDataBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // Here the save control is active and every personal row is clickable, while the
        // doctor-only rows are hidden.
        saveView.setOnClickListener(this);
        nicknameLayout.setVisibility(View.VISIBLE);
        nicknameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        realnameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        hospitalLayout.setVisibility(View.GONE);
        officeLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        introductionLayout.setVisibility(View.GONE);
        if (userHolder != null) {
            nicknameView.setText(userHolder.user.nickname);
            realnameView.setText(userHolder.user.real_name);
            if (!TextUtils.isEmpty(userHolder.user.sex)) {
                sexView.setText(userHolder.user.sex.equals("male") ? "男" : "女");
            }
            if (!TextUtils.isEmpty(userHolder.user.birthday)) {
                // Only the first four characters of birthday are parsed as the year, so it must
                // start with a four-digit year, and the age shown is the difference between
                // calendar years.
                String year = userHolder.user.birthday.substring(0, 4);
                Calendar calendar = Calendar.getInstance();
                int yearNow = calendar.get(Calendar.YEAR);
                int birthYear = Integer.parseInt(year);
                int age = yearNow - birthYear;
                birthdayView.setText(age + "岁");
            }
            if (!TextUtils.isEmpty(userHolder.user.district)) {
                districtView.setText(userHolder.user.district);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or without RESULT_OK, are ignored and leave the
        // views unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {//修改所在地
            if (data != null) {
                String districtName = data.getStringExtra("name");
                // The district id is kept in districtId and sent with the next save; the name is
                // only displayed.
                districtId = data.getStringExtra("district_id");
                districtView.setText(districtName);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {//修改昵称
            if (data != null) {
                String nickname = data.getStringExtra("nickname");
                nicknameView.setText(nickname);
            }
        }else if(requestCode == 3 && resultCode == RESULT_OK){
            if (data != null) {
                String realname = data.getStringExtra("realname");
                realnameView.setText(realname);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_realname:
                // A count of 2 or more blocks the edit screen entirely; at 1 the edit is allowed,
                // but the save step asks for confirmation.
                if(userHolder.user.real_name_change_times>=2){
                    new EaseAlertDialog(this,"真实姓名只能修改1次哦").show();
                    return;
                }
                Intent realnameIntent = new Intent(this, UpdateRealnameActivity.class);
                // The current name is passed only when it is not blank, so the edit screen gets no
                // extra for an empty field.
                if(!TextUtils.isEmpty(realnameView.getText().toString().trim())){
                    realnameIntent.putExtra("realname",realnameView.getText().toString().trim());
                }
                startActivityForResult(realnameIntent,3);
                break;
            case R.id.rl_nickname:
                Intent intent = new Intent(this, UpdateNicknameActivity.class);
                if(!TextUtils.isEmpty(nicknameView.getText().toString().trim())){
                    intent.putExtra("nickname",nicknameView.getText().toString().trim());
                }
                startActivityForResult(intent,1);
                break;
            case R.id.rl_district:
                // District selection starts at ProvinceSelectActivity under request code 0 and
                // expects "name" and "district_id" extras back.
                startActivityForResult(new Intent(this,ProvinceSelectActivity.class),0);
                break;
            case R.id.iv_rightitle:
                // The checks run on the trimmed values as shown, in this order: real name,
                // nickname, nickname length, sex, birthday. The first failure shows a throttled
                // toast and stops. A nickname of exactly 16 characters passes; 17 is rejected.
                final String nickName = nicknameView.getText().toString().trim();
                final String realName = realnameView.getText().toString().trim();
                final String sex = sexView.getText().toString().trim();
                // Birthday is only checked for being non-empty; the value sent is the inherited
                // birthdate field, not this text.
                String birthday = birthdayView.getText().toString().trim();
                if(TextUtils.isEmpty(realName)){
                    CommonUtils.showToastThrottled(this,"请输入真实姓名");
                    return;
                }
                if(TextUtils.isEmpty(nickName)){
                    CommonUtils.showToastThrottled(this,"您还未填写昵称，请重新输入");
                    return;
                }
                if(nickName.length()> 16){
                    CommonUtils.showToastThrottled(this,"昵称应小于16个字符");
                    return;
                }
                if(TextUtils.isEmpty(sex)){
                    CommonUtils.showToastThrottled(this,"请输入性别");
                    return;
                }
                if(TextUtils.isEmpty(birthday)){
                    CommonUtils.showToastThrottled(this,"请输入出生年月");
                    return;
                }
                //修改成不同的真实姓名时提醒
                if(userHolder.user.real_name_change_times == 1 && !realName.equals(userHolder.user.real_name)){
                    new EaseAlertDialog(this, "提示", "真实姓名只能修改1次，请再次确认", null, new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if(confirmed){
                                saveProfile(nickName,realName,sex);
                            }
                        }
                    },true).show();
                    return;
                }

                saveProfile(nickName,realName,sex);
                break;
        }
    }

    private void saveProfile(final String nickName, final String realName, String sex) {
        // The sex shown is mapped back to the server value: "男" becomes "male" and any other text
        // becomes "female".
        DoctorApi.getInstance().updateInfo(this, userHolder, nickName, realName, sex.equals("男") ? "male" : "female", districtId, birthdate, new DoctorApi.ResultCallback() {
            @Override
            public void onResult(String result, Boolean isSucceed) {
                // A failed request shows nothing; only the parsed error code selects the response
                // below.
                if (isSucceed) {
                    UserEntity user = UserEntity.toObject(result);
                    // Error 0 stores the new user in SharedPrefs before closing, so later screens
                    // read the updated profile.
                    if (user.error == 0) {//更新用户信息成功
                        SharedPrefs.saveUser(getApplicationContext(), user);
                        CommonUtils.showToastThrottled(PatientDataActivity.this, getString(R.string.updateinfo_success));
                        finish();
                    } else if(user.error == 3){
                        CommonUtils.showToastThrottled(PatientDataActivity.this, user.debug);
                    }else if(user.error == 100){
                        Intent intent = new Intent(PatientDataActivity.this, HomeActivity.class);
                        intent.putExtra("conflict", true);
                        startActivity(intent);
                    }else if(user.error == 10){
                        CommonUtils.showToastThrottled(PatientDataActivity.this,getString(R.string.realname_tip));
                    }else {
                        CommonUtils.showToastThrottled(PatientDataActivity.this, getString(R.string.updateinfo_failed));
                    }
                }
            }
        });
    }
}
