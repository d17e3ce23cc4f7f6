/*
 * Lets a user view or complete their profile, and chooses the layout from the role flags on the
 * stored user. Doctors and promoters see read-only fields and no submit button. Patients get
 * editable fields, sex and birthday choosers, and a submit button that checks the input and sends
 * it with DoctorApi.updateInfo. A successful reply replaces the stored user and closes the screen.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.filter.NameInputFilter;

import cn.qqtheme.framework.a.c;

import java.util.Calendar;

public class PerfectDataActivity extends BaseActivity implements View.OnClickListener{
	private EditText nicknameEdit,realNameEdit;
	private EditText residentNumberEdit;
	private TextView sexView,birthdayView;
	private Button submitButton;
	private UserEntity.User user;

	// 医生/患者信息
	private LinearLayout doctorLayout;
	private LinearLayout patientLayout;
	private TextView doctorNameView;
	private TextView doctorSexView;
	private TextView doctorBirthdayView;
	private TextView districtView;
	private TextView hospitalView;
	private TextView departmentView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_data);
		// Keeps only the inner User; submitting reads the full entity from SharedPrefs again.
		user = SharedPrefs.getUser(getApplicationContext()).user;
		initActionBar();
		bindViews();
		// Must run after bindViews, because it writes into the views bound there.
		fillForm();
	}

	private void fillForm() {
		if (user == null) {
			return;
		}
		// Doctor or promoter takes priority over patient. If no flag equals 1, this method changes
		// the visibility of neither layout.
		if (user.is_doctor == 1 || user.is_promoter == 1) {
			doctorLayout.setVisibility(View.VISIBLE);
			patientLayout.setVisibility(View.GONE);
			doctorNameView.setText(user.real_name);
			// Any sex value other than exactly male is shown as 女.
			doctorSexView.setText(user.sex.equals("male") ? "男" : "女");
			doctorBirthdayView.setText(user.birthday);
			districtView.setText(user.district);
			hospitalView.setText(user.doctor_hospital);
			departmentView.setText(user.doctor_department);
			titleView.setText(user.doctor_title);
			submitButton.setVisibility(View.GONE);
		} else if (user.is_patient == 1) {
			doctorLayout.setVisibility(View.GONE);
			patientLayout.setVisibility(View.VISIBLE);
			realNameEdit.setText(user.real_name);
			nicknameEdit.setText(user.nickname);
			sexView.setText(user.sex.equals("male") ? "男" : "女");
			residentNumberEdit.setText(user.resident_number);
			birthdayView.setText(user.birthday);
			submitButton.setVisibility(View.VISIBLE);
		}
	}

	private void bindViews() {
		nicknameEdit = (EditText) findView(R.id.et_nickname);
		// setFilters replaces the field's whole filter array, so this name filter is the only
		// input filter left on the field.
		nicknameEdit.setFilters(new InputFilter[]{new NameInputFilter(
				PerfectDataActivity.this)});
		realNameEdit = (EditText) findView(R.id.et_realname);
		realNameEdit.setFilters(new InputFilter[]{new NameInputFilter(
				PerfectDataActivity.this)});
		birthdayView = (TextView) findView(R.id.tv_birthday);
		RelativeLayout sex = (RelativeLayout) findView(R.id.rl_sex);
		sex.setOnClickListener(this);
		findView(R.id.rl_birthday).setOnClickListener(this);
		residentNumberEdit = (EditText) findView(R.id.et_residentnum);
		sexView = (TextView) findView(R.id.et_sex);
		submitButton = (Button) findView(R.id.btn_sumbit);
		submitButton.setOnClickListener(this);

		doctorLayout = (LinearLayout) findView(R.id.lin_doctor);
		patientLayout = (LinearLayout) findView(R.id.lin_patient);
		doctorNameView = (TextView) findView(R.id.tv_name);
		doctorSexView = (TextView) findView(R.id.tv_sex_doctor);
		doctorBirthdayView = (TextView) findView(R.id.tv_age_doctor);
		districtView = (TextView) findView(R.id.doctor_district);
		hospitalView = (TextView) findView(R.id.hosptial);
		departmentView = (TextView) findView(R.id.tv_doctor_department);
		titleView = (TextView) findView(R.id.tv_title);
	}

	private void initActionBar() {
		// titleBar is inherited; without it the action bar is left as it is.
		if (titleBar != null) {
			getActionBar().show();
			TextView title = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			title.setText("完善资料");
			TextView rightTitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			rightTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_sex:
				c picker = new c(this);
				picker.d();
				// The callback sets 男 only on an exact match with the chosen option, and 女 for
				// anything else.
				picker.a(new cn.qqtheme.framework.a.b.a() {
					@Override
					public void a(String option) {
						Log.e("option", option);
						if ("男".equals(option)) {
							sexView.setText("男");
						} else
							sexView.setText("女");
					}
				});
				picker.h();
				break;
			case R.id.rl_birthday:

				cn.qqtheme.framework.a.a datePicker = new cn.qqtheme.framework.a.a(this, 0);
				Calendar calendar = Calendar.getInstance();
				datePicker.a(1900, 2100);
				// Calendar.MONTH is zero-based, so + 1 turns January from 0 into 1 before today's
				// date is passed.
				datePicker.a(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
				datePicker.a(new cn.qqtheme.framework.a.a.c() {
					@Override
					public void a(String year, String month, String day) {
						// Joins the three strings with hyphens as they arrive; for example, 1990,
						// 05 and 03 give 1990-05-03.
						birthdayView.setText(year + "-" + month + "-" + day);
					}
				});
				datePicker.h();
				break;
			case R.id.btn_sumbit:
				// The checks run in this order: real name, nickname, nickname length, sex,
				// birthday. The first failure shows a toast and returns. The resident number is
				// not checked and may be empty.
				String nickname = nicknameEdit.getText().toString().trim();
				String realname = realNameEdit.getText().toString().trim();
				String sex = sexView.getText().toString().trim();
				String residentNumber = residentNumberEdit.getText().toString().trim();
				String birthday = birthdayView.getText().toString().trim();
				if(TextUtils.isEmpty(realname)){
					CommonUtils.showToastThrottled(this,"请输入真实姓名");
					return;
				}
				if (TextUtils.isEmpty(nickname)) {
					CommonUtils.showToastThrottled(this,"您还未填写昵称，请重新输入");
					return;
				}
				// Counts UTF-16 chars after trimming, so 16 passes and 17 is rejected.
				if(nickname.length()>16){
					CommonUtils.showToastThrottled(this, "昵称应小于16个字符");
					return;
				}
				if (TextUtils.isEmpty(sex)) {
					CommonUtils.showToastThrottled(this,"请输入性别");
					return;
				}
				if (TextUtils.isEmpty(birthday)){
					CommonUtils.showToastThrottled(this,"请输入出生年月");
					return;
				}
				// The sex text is mapped back to male or female. District cannot be edited here,
				// so it is resent from the stored user.
				DoctorApi.getInstance().updateInfo(
						this,
						SharedPrefs.getUser(getApplicationContext()),
						nickname,
						realname,
						sex.equals("男") ? "male" : "female",
						user.district,
						birthday,
						residentNumber,
						new DoctorApi.ResultCallback() {

					@Override
					public void onResult(String responseString, Boolean success) {
						// Error 0 saves the new user and closes the screen, 3 shows the server's
						// debug text, and 100 opens HomeActivity with conflict set to true. Other
						// codes show a failure toast, and a failed request shows nothing.
						if(success){
							UserEntity entity=UserEntity.toObject(responseString);
							if(
									entity.error==0){
								SharedPrefs.
										saveUser(getApplicationContext(), entity);
								CommonUtils.showToastThrottled(PerfectDataActivity.this,
										getString(R.string.updateinfo_success));
								finish();
								} else if (entity.error == 3) {
										CommonUtils.showToastThrottled(PerfectDataActivity.this, entity.debug);
							}else if(entity.error==100){
								Intent intent=new Intent(PerfectDataActivity.this,
										HomeActivity.class);
								intent.putExtra("conflict",true);
								startActivity(
										intent
								);
							} else {
								CommonUtils.showToastThrottled(PerfectDataActivity.this,
										getString(R.string.updateinfo_failed));
							}
										}
									}
								});
				break;

			default:
				break;
		}
	}
}
