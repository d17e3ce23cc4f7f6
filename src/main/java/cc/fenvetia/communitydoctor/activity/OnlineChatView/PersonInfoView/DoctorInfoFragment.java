/*
 * Doctor detail page. After the base class reads the arguments, it inflates the star-doctor
 * layout, looks up its views and fills them from the friend record. Subclasses reuse the exposed
 * button and root view to add their own action.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.StarDoctorViewpager;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * DoctorInfoFragment--医生详情页
 */
public class DoctorInfoFragment extends BaseInfoFragment {
    /**
     * Shared with subclasses, which make it visible, relabel it and attach their click handler;
     * this class leaves it as the layout defines it.
     */
    protected Button startTalkButton;
    //头像：
    protected SimpleDraweeView avatarView;
    //姓名：
    protected TextView nameView;
    //性别、地区、医院等信息所在viewPager
    protected StarDoctorViewpager viewPager;
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_star_doctor, container, false);
        // initViews must run before bindData, because bindData writes into the views it finds.
        initViews();
        bindData();
        return rootView;
    }

    private void bindData() {
        // Reads the friend again from the same "friendInfo" argument; when that is null, the views
        // keep their layout defaults.
        friend = (FriendsEntity.Friend) getArguments().getSerializable("friendInfo");
        if (friend != null) {
            avatarView.setImageURI(Uri.parse(friend.avatar_url));
            nameView.setText(friend.nickname);
            viewPager.setSexText(friend.sex);
            viewPager.setDistrictText(friend.district);
            viewPager.setHospitalText(friend.doctor_hospital);
            viewPager.setOfficeText(friend.doctor_department);
            viewPager.setTitleText(friend.doctor_title);
        }
    }

    private void initViews() {
        startTalkButton = (Button) rootView.findViewById(R.id.btn_starttalk);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.sdv_avatar);
        nameView = (TextView) rootView.findViewById(R.id.doctor_name);
        viewPager = (StarDoctorViewpager) rootView.findViewById(R.id.viewpager);
    }
}
