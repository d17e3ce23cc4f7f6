/*
 * Base for the profile screens. onCreate binds the title bar, every profile row and its value
 * view, copies the user's birthday into birthdate and then calls initData, so subclasses fill and
 * configure rows with all views already bound. onClick edits two fields in place: the sex row
 * writes the chosen option into sexView, and the birthday row updates birthdate and shows the age
 * in birthdayView. Nothing is saved here; the edited values stay in these fields and views for the
 * subclass.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

import cn.qqtheme.framework.a.c;

import java.util.Calendar;

/**
 * 个人资料的基类：绑定资料的各行，性别和出生日期在这里用选择器修改。子类在 initData 中决定
 * 显示哪些行、哪些行可点（点击交给 onClick，子类先调 super）。
 */
public abstract class PerfectDataBaseActivity extends BaseActivity implements View.OnClickListener {
    /** 标题栏右侧的“保存” */
    protected View saveView;
    protected View nicknameLayout, introductionLayout, hospitalLayout, officeLayout, titleLayout,
            birthdayLayout, districtLayout, realnameLayout, sexLayout;
    protected TextView realnameView, nicknameView, sexView, birthdayView, districtView,
            hospitalView, officeView, titleView;
    /** 新选的地区 id，未选时为 null */
    protected String districtId;
    /** 出生日期 yyyy-MM-dd，开始时为用户的生日 */
    protected String birthdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_data);
        ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("个人资料");
        TextView save = (TextView) titleBar.findViewById(R.id.iv_rightitle);
        save.setText("保存");
        saveView = save;
        realnameLayout = findView(R.id.rl_realname);
        nicknameLayout = findView(R.id.rl_nickname);
        sexLayout = findView(R.id.rl_sex);
        birthdayLayout = findView(R.id.rl_birthday);
        districtLayout = findView(R.id.rl_district);
        hospitalLayout = findView(R.id.rl_hospital);
        officeLayout = findView(R.id.rl_office);
        titleLayout = findView(R.id.rl_doctor_title);
        introductionLayout = findView(R.id.rl_introduction);
        realnameView = findView(R.id.tv_realname);
        nicknameView = findView(R.id.tv_nickname);
        sexView = findView(R.id.tv_sex);
        birthdayView = findView(R.id.tv_age);
        districtView = findView(R.id.tv_district);
        hospitalView = findView(R.id.tv_hospital);
        officeView = findView(R.id.tv_office);
        titleView = findView(R.id.tv_doctor_title);
        if (userHolder != null) {
            // Set only when a user is loaded; otherwise birthdate stays null and the date picker
            // starts from today.
            birthdate = userHolder.user.birthday;
        }
        initData();
    }

    /** 填充各行并设置可见性和点击 */
    public abstract void initData();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sex:
                c picker = new c(this);
                picker.d();
                picker.a(new cn.qqtheme.framework.a.b.a() {
                    @Override
                    public void a(String option) {
                        // Only the shown text changes; no field stores the choice.
                        sexView.setText(option);
                    }
                });
                picker.h();
                break;
            case R.id.rl_birthday:
                cn.qqtheme.framework.a.a datePicker = new cn.qqtheme.framework.a.a(this, 0);
                final Calendar calendar = Calendar.getInstance();
                // The arguments are 1900 and the current year.
                datePicker.a(1900, calendar.get(Calendar.YEAR));
                // 从当前的出生日期开始选，没有时从今天开始
                if (birthdate != null && birthdate.length() >= 10) {
                    // Expects the yyyy-MM-dd layout: characters 0–4 give the year, 5–7 the month
                    // and 8–10 the day, so a month of "03" parses to 3. A shorter string takes the
                    // today branch.
                    datePicker.a(Integer.parseInt(birthdate.substring(0, 4)),
                            Integer.parseInt(birthdate.substring(5, 7)), Integer.parseInt(birthdate.substring(8, 10)));
                } else {
                    // Calendar.MONTH is zero-based, hence the +1.
                    datePicker.a(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                }
                datePicker.a(new cn.qqtheme.framework.a.a.c() {
                    @Override
                    public void a(String year, String month, String day) {
                        // Replaces birthdate, so reopening the picker starts from this choice. The
                        // age shown is the current year minus the picked year, month and day not
                        // counted; a year 30 before now shows 30岁.
                        birthdate = year + "-" + month + "-" + day;
                        // 和 initData 一样显示年龄
                        birthdayView.setText(calendar.get(Calendar.YEAR) - Integer.parseInt(year) + "岁");
                    }
                });
                datePicker.h();
                break;
            default:
                break;
        }
    }
}
