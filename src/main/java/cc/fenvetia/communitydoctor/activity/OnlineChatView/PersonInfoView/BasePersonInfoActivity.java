/*
 * Opens a person's detail page and picks which fragment fills R.id.container. onCreate reads the
 * friend record and entry flags from the intent, checks whether the friend is in the chat contact
 * list, and sets the title bar. On a fresh start it then calls showInfoFragment, which switches on
 * the "chatType" extra and, for type 0, on the entry flags. From the friend's role flags it
 * chooses a doctor, patient or promoter page as an add-friend, start-talk, accept-invite or plain
 * info variant. Every chosen fragment gets the same bundle carrying the friend under "friendInfo".
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatHelper;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;

/**
 * BasePersonInfoActivity---用户在聊天界面点击某个用户头像后，将进入此activity
 * 既可以是自己头像，也可以是对方头像。activity根据用户身份信息的不同加载不同的子fragment
 *
 */
public class BasePersonInfoActivity extends BaseActivity {

    /**
     * Friend being shown, passed in as the "friendInfo" extra; it must be non-null, because
     * onCreate reads its app_id.
     */
    private FriendsEntity.Friend friend;
    /**
     * True when the friend's app_id is a key of the chat contact list; selects the start-talk page
     * over the add-friend page.
     */
    private boolean isAlreadyContact;
    /**
     * Entry flags from the intent, each false when absent; showInfoFragment tests them in the
     * order add-contact, new-friends message, group member, so the first true one wins.
     */
    private boolean fromAddContactActivity;
    private boolean fromNewFriendsMsg;
    private boolean fromGroupMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_person_info);
        // getSerializableExtra returns null when the extra is missing, and the contact check below
        // then throws.
        friend = (FriendsEntity.Friend) getIntent().getSerializableExtra("friendInfo");

        fromAddContactActivity = getIntent().getBooleanExtra("fromAddContactActivity", false);

        //***如果是邀请好友信息被点，则加载AcceptInviteFragment

        fromNewFriendsMsg = getIntent().getBooleanExtra("fromNewFriendsMsg", false);

        //***如果是从群员列表被点，则加载相应的fragment
        fromGroupMember = getIntent().getBooleanExtra("fromGroupMember", false);

        //***判断是否已添加
        isAlreadyContact = ChatHelper.getInstance().getContactList().containsKey(friend.app_id);

        // isAlreadyContact must already be set before showInfoFragment runs, because it decides
        // between the add page and the start-talk page. A recreated screen keeps its restored
        // fragment.
        setupTitleBar();
        // On recreation the fragment manager restores the earlier fragment, and since every branch
        // uses add(), running this again would stack a second fragment in the container.
        if (savedInstanceState == null) {
            showInfoFragment();
        }
    }

    /**
     * Builds one argument bundle and adds one fragment, or none when no branch matches, for
     * example chatType 3, or type 0 with no entry flag set.
     */
    private void showInfoFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("friendInfo", friend);

        int chatType;
        // chatType is 0 when the extra is absent. With 0 the entry flags decide; 1 shows a plain
        // info page by role; 2 goes through showFragmentForUser, like a group-member tap.
        switch (chatType = getIntent().getIntExtra("chatType", 0)) {
            case 0://根据详情页是否从搜索添加页跳转
                // For a searched user the role flags are checked doctor first, then patient, then
                // promoter, so a friend with both is_doctor and is_patient at 1 gets the doctor
                // page; with no role flag at 1, nothing is added.
                if (fromAddContactActivity) {//从添加好友页
                    if (friend.is_doctor == 1) {
                        if (!isAlreadyContact) {
                            DoctorAddContactFragment doctorFragment = new DoctorAddContactFragment();
                            doctorFragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container,
                                    doctorFragment).commit();
                        } else {
                            DoctorStartTalkFragment fragment = new DoctorStartTalkFragment();
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container,
                                    fragment).commit();
                        }
                    } else if (friend.is_patient == 1) {
                        if (!isAlreadyContact) {
                            PatientAddContactFragment fragment = new PatientAddContactFragment();
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container,
                                    fragment).commit();
                        } else {
                            PatientStartTalkFragment fragment = new PatientStartTalkFragment();
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container,
                                    fragment).commit();
                        }
                    } else if (friend.is_promoter == 1) {
                        if (!isAlreadyContact) {
                            PromoterAddContactFragment fragment = new PromoterAddContactFragment();
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container,
                                    fragment).commit();
                        } else {
                            PromoterStartTalkFragment fragment = new PromoterStartTalkFragment();
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container,
                                    fragment).commit();
                        }
                    }
                } else if (fromNewFriendsMsg) {//来自新邀请好友--只有该页面出现 同意邀请按钮
                    // Accept-invite pages for each role; isAlreadyContact is not consulted on this
                    // path.
                    if (friend.is_doctor == 1) {
                        DoctorAcceptInviteFragment doctorFragment = new DoctorAcceptInviteFragment();
                        doctorFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                doctorFragment).commit();
                    } else if (friend.is_patient == 1) {
                        PatientAcceptInviteFragment patientFragment = new PatientAcceptInviteFragment();
                        patientFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                patientFragment).commit();
                    } else if (friend.is_promoter == 1) {
                        PromoterAcceptInviteFragment promoterFragment = new PromoterAcceptInviteFragment();
                        promoterFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                promoterFragment).commit();
                    }
                } else if (fromGroupMember) {//来自群聊人员
                    //***根据用户身份进入不同详情fragment
                    // 如果是自己点自己则进入自己的信息；非自己点则进入不同角色的fragment
                    //***进入不同的角色fragment之前，根据不同的用户进行排查
                    showFragmentForUser(bundle);
                }
                break;
            case 1:
                // Any friend who is neither doctor nor patient gets the promoter page here, even
                // when is_promoter is 0.
                if (friend.is_doctor == 1) {
                    DoctorInfoFragment doctorFragment = new DoctorInfoFragment();
                    doctorFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container,
                            doctorFragment).commit();
                } else if (friend.is_patient == 1) {
                    PatientInfoFragment patientFragment = new PatientInfoFragment();
                    patientFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container,
                            patientFragment).commit();
                } else {
                    PromoterInfoFragment promoterFragment = new PromoterInfoFragment();
                    promoterFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container,
                            promoterFragment).commit();
                }
                break;
            // Type 2 uses the same routing as a group-member tap under type 0.
            case 2:
                //***根据用户身份进入不同详情fragment
                // 如果是自己点自己则进入自己的信息；非自己点则进入不同身份的fragment
                //***进入不同的角色fragment之前，根据不同的用户进行排查
                showFragmentForUser(bundle);
                break;
        }
    }

    /**
     * Routes by who is looking. Viewing oneself shows a plain info page. A viewer whose own
     * is_doctor is 1 gets an add-friend or start-talk page for others, depending on contact
     * status. Any other viewer sees a plain info page chosen by the friend's role.
     */
    private void showFragmentForUser(Bundle bundle) {
        //***如果是自己点自己
        if (ChatHelper.getInstance().getCurrentUserName().equals(friend.app_id)) {
            // The self view checks doctor, then patient, and otherwise falls back to promoter, as
            // chatType 1 does.
            if (friend.is_doctor == 1) {
                DoctorInfoFragment doctorFragment = new DoctorInfoFragment();
                doctorFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container,
                        doctorFragment).commit();
            } else if (friend.is_patient == 1) {
                PatientInfoFragment patientFragment = new PatientInfoFragment();
                patientFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container,
                        patientFragment).commit();
            } else {
                PromoterInfoFragment promoterFragment = new PromoterInfoFragment();
                promoterFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container,
                        promoterFragment).commit();
            }
        }//如果非自己
        else {
            //***如果自己是医生
            if (userHolder.user.is_doctor == 1) {
                //***如果不是已添加，显示添加医生好友
                if (friend.is_doctor == 1) {
                    if (!isAlreadyContact) {
                        DoctorAddContactFragment doctorFragment = new DoctorAddContactFragment();
                        doctorFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                doctorFragment).commit();
                    } else {
                        DoctorStartTalkFragment fragment = new DoctorStartTalkFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                fragment).commit();
                    }
                } else if (friend.is_patient == 1) {
                    //***如果不是已添加，显示添加患者好友
                    if (!isAlreadyContact) {
                        PatientAddContactFragment fragment = new PatientAddContactFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                fragment).commit();
                    }//已经添加过，显示fragment
                    else {
                        PatientStartTalkFragment fragment = new PatientStartTalkFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                fragment).commit();
                    }
                } else if (friend.is_promoter == 1) {
                    //***如果不是已添加，显示添加推广员好友
                    if (!isAlreadyContact) {
                        PromoterAddContactFragment fragment = new PromoterAddContactFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                fragment).commit();
                    }//已经添加过，显示fragment
                    else {
                        PromoterStartTalkFragment fragment = new PromoterStartTalkFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container,
                                fragment).commit();
                    }
                }
            }//***如果自己不是医生，根据不同的群成员角色，进入相应的fragment
            else {
                // The viewer is not a doctor, so the friend's role alone picks the info page and
                // contact status is ignored.
                if (friend.is_doctor == 1) {
                    DoctorInfoFragment doctorFragment = new DoctorInfoFragment();
                    doctorFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container,
                            doctorFragment).commit();
                } else if (friend.is_patient == 1) {
                    PatientInfoFragment patientFragment = new PatientInfoFragment();
                    patientFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container,
                            patientFragment).commit();
                } else {
                    PromoterInfoFragment promoterFragment = new PromoterInfoFragment();
                    promoterFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container,
                            promoterFragment).commit();
                }
            }
        }
    }

    /**
     * Acts only when the base activity provides a title bar: it sets the fixed title and hides the
     * right-hand icon.
     */
    private void setupTitleBar() {
        if (titleBar != null) {
            TextView textView = (TextView) (titleBar.findViewById(R.id.tv_midtitle));
            textView.setText("详细资料");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
    }
}
