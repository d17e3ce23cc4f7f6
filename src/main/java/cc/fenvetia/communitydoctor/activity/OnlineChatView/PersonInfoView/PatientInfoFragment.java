/*
 * Patient detail page. After the base class reads the arguments, it inflates
 * fragment_patient_info, finds its views and fills them from the friend record. Sex is shown as 男
 * or 女, and age is worked out from the birth year. Subclasses use the action button and root view
 * to add their own action.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;

/**
 * PatientInfoFragment--患者详情页
 */
public class PatientInfoFragment extends BaseInfoFragment {
    protected View rootView;
    protected SimpleDraweeView avatarView;
    protected TextView nameView;
    protected TextView sexView;
    protected TextView birthdayView;
    protected TextView districtView;
    /**
     * Left as the layout defines it here; subclasses show, label and wire it.
     */
    protected Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_patient_info, container, false);
        initViews();
        bindData();
        return rootView;
    }

    private void bindData() {
        friend = (FriendsEntity.Friend) getArguments().getSerializable("friendInfo");
        if (friend != null) {
            avatarView.setImageURI(Uri.parse(friend.avatar_url));
            nameView.setText(friend.nickname);
            districtView.setText(friend.district);
            // Only the exact string "male" gives 男; any other value, including null, shows 女.
            sexView.setText("male".equals(friend.sex)? "男":"女");
            if( ! TextUtils.isEmpty(friend.birthday)){
                // The first four characters are taken as the year, so the birthday string must
                // begin with a four-digit year.
                String birthYear = friend.birthday.substring(0, 4);
                // Age is the difference of calendar years only, so the day within the year is
                // ignored. A birth year later than the current year gives a negative age, which
                // leaves the field as laid out.
                int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthYear);
                if(age >= 0) birthdayView.setText(age + "岁");
            }
        }
    }

    private void initViews() {
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.sdv_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_username);
        birthdayView = (TextView) rootView.findViewById(R.id.tv_birthday);
        districtView = (TextView) rootView.findViewById(R.id.tv_district);
        sexView = (TextView) rootView.findViewById(R.id.tv_sex);
        actionButton = (Button) rootView.findViewById(R.id.btn_ok);
    }
}
