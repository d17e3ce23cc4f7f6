package cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView;

/**
 * PromoterStartTalkFragment--查看已添加的推广员时进入：推广员详情页与患者相同，显示开始聊天按钮
 */
public class PromoterStartTalkFragment extends PatientStartTalkFragment {
}
