/*
 * Exercises the chat features end to end through Phone, with EMStandIn acting as the other
 * account: it sends invitations, acceptances, messages and groups, and the logged-in user then
 * sees and answers them on screen. The helpers set up a friendship, open a conversation from the
 * chat tab, and read back the newest message stored for a conversation. Tests can therefore check
 * both the visible screen text and what EMClient recorded. Every test starts from a reset backend
 * and chat state. Almost all tests log in first, as the patient account or the doctor account,
 * because the chat screens act for the stored user.
 */
package cc.fenvetia.communitydoctor;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMStandIn;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.HistoryNutritiousDetailActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.HistoryNutritiousSuggestionActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NewNutritiousSuggestionActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment.PanicbuyingActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView.PatientDataActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ChatActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.CheckAllGroupMembersActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ContactResultActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.FriendInfoActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.GroupDescriptionActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.GroupDetailsActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.GroupsActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ImageGridActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView.BasePersonInfoActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.TalkPrivateSettingActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.VerifyFriendActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.InviteMessageDao;
import cc.fenvetia.communitydoctor.activity.ShopView.DetailsActivity;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import standin.host.Phone;
import standin.host.PhoneRunner;
import standin.server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(PhoneRunner.class)
public class ChatJobsTest {
    private final Phone phone = new Phone();

    @Before
    public void setUp() {
        BackendServer.shared().reset();
        EMStandIn.reset();
    }

    /**
     * Makes other a contact of the logged-in user in two steps. EMStandIn first sends the
     * invitation as other, then the local contact manager accepts it. Call it only after a login.
     */
    static void befriend(String other) throws Exception {
        EMStandIn.inviteAs(other);
        EMClient.getInstance().contactManager().acceptInvitation(other);
    }

    /** Logs in, other sends "你好", and the chat is opened from the chat tab. */
    private void chatWith(String phoneNo, String other) throws Exception {
        // The message is received before the chat tab opens, so the conversation list has a row at
        // index 0 to tap.
        phone.login(phoneNo, "123456");
        befriend(other);
        EMStandIn.receiveTextMessage(other, "你好", null);
        phone.click("\"在线\"");
        phone.item("@lv_conversation", 0);
    }

    /**
     * Reads only the one-to-one (Chat type) conversation with this id, so it can't see group
     * chats. Callers use it after a message has been sent or received.
     */
    private static EMMessage last(String id) {
        return EMClient.getInstance().chatManager().getConversation(id, EMConversation.EMConversationType.Chat).getLastMessage();
    }

    private static String text(EMMessage m) {
        // The cast is unchecked, so this throws ClassCastException for a non-text message such as
        // the VIDEO or FILE messages in sendVideoAndFile.
        return ((EMTextMessageBody) m.getBody()).getMessage();
    }

    /**
     * Builds message attributes from alternating key and value arguments. For example, attrs("a",
     * true, "b", "7") gives {a=true, b="7"}. An odd count of arguments throws
     * ArrayIndexOutOfBoundsException at kv[i + 1], and a repeated key keeps its last value.
     */
    private static Map<String, Object> attrs(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void conversationsAndChat() throws Exception {
        phone.login("13800000000", "123456");
        befriend("doctor1");
        EMStandIn.receiveTextMessage("doctor1", "你好", null);
        phone.click("\"在线\"");
        // A message received before the chat tab opens shows up as a count of one unread on its
        // row.
        assertTrue(phone.screen().contains("1条未读"));
        phone.item("@lv_conversation", 0);
        assertTrue(phone.top() instanceof ChatActivity);
        assertTrue(phone.screen().contains("\"你好\""));
        phone.type("@et_sendmessage", "请问");
        phone.click("@btn_send");
        EMMessage m = last("doctor1");
        assertEquals("请问", text(m));
        // Outgoing messages carry the sender's nickname and an isDoctor flag as string attributes;
        // the patient account sends "0".
        assertEquals("小明", m.getStringAttribute("nickName"));
        assertEquals("0", m.getStringAttribute("isDoctor"));
        EMStandIn.receiveTextMessage("doctor1", "稍等", null);
        // settle lets the incoming delivery reach the open ChatActivity before the screen is read.
        phone.settle();
        assertTrue(phone.screen().contains("\"稍等\""));
        phone.back();
        String s = phone.screen();
        // Back on the list, the row shows the doctor's display name and the latest text. The
        // unread marker is gone because the chat was opened.
        assertTrue(s.contains("李医生") && s.contains("稍等") && !s.contains("未读"));
    }

    @Test
    public void contactAddedWhileLoggedOutShowsByNameAndNewMessagesShowAtOnce() throws Exception {
        phone.login("13800000000", "123456");
        EMClient.getInstance().contactManager().addContact("doctor1", "");
        EMStandIn.acceptInvitationAs("doctor1");
        // The acceptance arrived while this second account was logged out. Its conversation list
        // must still name the new contact and show an incoming message with its unread count
        // without a reload.
        phone.login("13900000000", "123456");
        phone.click("\"在线\"");
        EMStandIn.receiveTextMessage("patient1", "你好", null);
        phone.settle();
        assertTrue(phone.screen().contains("\"小明（1条未读）\""));
    }

    @Test
    public void customRows() throws Exception {
        chatWith("13800000000", "doctor1");
        // A text message flagged is_electronic_prescribing is drawn as a custom row. Tapping it
        // opens the history detail, and prescription_history_id ("8") is passed on instead of
        // prescription_id.
        EMStandIn.receiveTextMessage("doctor1", "营养建议单",
                attrs("is_electronic_prescribing", true, "prescription_id", "7", "prescription_history_id", "8"));
        phone.settle();
        phone.click("\"营养建议单\"");
        assertTrue(phone.top() instanceof HistoryNutritiousDetailActivity);
        assertEquals("8", phone.top().getIntent().getStringExtra("prescription_history_id"));
        phone.back();
        // Share rows are told apart by their content text. The row with product ids opens
        // DetailsActivity, and the row with promotion_id opens the flash sale.
        EMStandIn.receiveTextMessage("doctor1", "shareInApp",
                attrs("is_share_in_app", true, "title", "维生素C", "content", "推荐给你", "product_id", "1", "product_spec_id", "11"));
        EMStandIn.receiveTextMessage("doctor1", "shareInApp", attrs("is_share_in_app", true, "title", "限时抢购", "content", "快来抢", "promotion_id", "1"));
        phone.settle();
        phone.click("\"快来抢\"");
        assertTrue(phone.top() instanceof PanicbuyingActivity);
        phone.back();
        phone.click("\"推荐给你\"");
        assertTrue(phone.top() instanceof DetailsActivity);
        // The spec id is sent as the string "11" but must arrive as the int extra 11.
        assertEquals(11, phone.top().getIntent().getIntExtra("product_spec_id", 0));
    }

    @Test
    public void patientWithoutRealNameIsSentToFillItIn() throws Exception {
        phone.login("13800000000", "123456");
        UserEntity me = SharedPrefs.getUser(phone.app());
        // Only the stored copy of the user is changed, not the server. The chat screen must still
        // hide the message input and offer clickgo, which leads to the patient data form.
        me.user.real_name = "";
        SharedPrefs.saveUser(phone.app(), me);
        befriend("doctor1");
        EMStandIn.receiveTextMessage("doctor1", "你好", null);
        phone.click("\"在线\"");
        phone.item("@lv_conversation", 0);
        assertFalse(phone.screen().contains("@et_sendmessage"));
        phone.click("@clickgo");
        assertTrue(phone.top() instanceof PatientDataActivity);
    }

    @Test
    public void doctorWritesSuggestionAndSeesHistory() throws Exception {
        // Logged in as the doctor. The first tap on the suggestion action opens a blank form.
        // After backing out, the second tap asks about an unsent suggestion, and cancelling that
        // prompt still opens the form. right_layout opens the history for this patient's app id.
        chatWith("13900000000", "patient1");
        phone.click("@btn_more");
        phone.click("\"营养建议\"");
        phone.click("@tv_new_suggestion");
        assertTrue(phone.top() instanceof NewNutritiousSuggestionActivity);
        phone.back();
        phone.click("\"营养建议\"");
        phone.click("@tv_new_suggestion");
        assertTrue(phone.screen().contains("未发送的营养建议"));
        phone.click("@btn_cancel");
        assertTrue(phone.top() instanceof NewNutritiousSuggestionActivity);
        phone.back();
        phone.click("@right_layout");
        assertTrue(phone.top() instanceof HistoryNutritiousSuggestionActivity);
        assertEquals("patient1", phone.top().getIntent().getStringExtra("app_id"));
    }

    @Test
    public void doctorRemindsPatientWithoutRealName() throws Exception {
        // Blanks patient1's real name on the server through the update_info endpoint, using that
        // account's private token. The answer must contain error 0, meaning the update was
        // accepted.
        assertTrue(BackendServer.shared().answer("users/update_info", "{\"private_token\":\"patient1-token\",\"real_name\":\"\"}").contains("\"error\":0"));
        chatWith("13900000000", "patient1");
        phone.click("@btn_more");
        phone.click("\"营养建议\"");
        assertTrue(phone.screen().contains("小明尚未填写真实姓名"));
        // The outcome of the reminder request is checked through what is printed to standard
        // output. Output is captured only around the click, and System.out is put back in finally
        // even if the click throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            phone.click("@btn_ok");
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("user_name_notifications/brand_new.json -> error 0"));
    }

    @Test
    public void sendVideoAndFile() throws Exception {
        chatWith("13800000000", "doctor1");
        phone.click("@btn_more");
        phone.click("\"视频\"");
        assertTrue(phone.top() instanceof ImageGridActivity);
        phone.item("@gridView", 0);
        assertEquals(EMMessage.Type.VIDEO, last("doctor1").getType());
        // performClick is used instead of phone.click, so the started intent can be inspected
        // before settle delivers the picked file.
        phone.find("\"文件\"").performClick();
        // a picker of documents offers itself for the request
        IntentFilter documents = new IntentFilter(Intent.ACTION_GET_CONTENT);
        documents.addCategory(Intent.CATEGORY_OPENABLE);
        documents.addDataType("application/*");
        assertTrue(documents.match(phone.app().getContentResolver(), shadowOf(phone.top()).peekNextStartedActivityForResult().intent, false, "") >= 0);
        phone.settle();
        assertEquals(EMMessage.Type.FILE, last("doctor1").getType());
        assertTrue(phone.screen().contains("[文件] picked.png"));
    }

    @Test
    public void voiceAndVideoCalls() throws Exception {
        chatWith("13800000000", "doctor1");
        // Both permissions are granted beforehand, so the call screens start without asking for
        // them.
        shadowOf(phone.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        phone.click("@btn_more");
        phone.click("\"语音通话\"");
        assertTrue(phone.screen().contains("语音通话中"));
        phone.click("@btn_hangup_call");
        // Hanging up must leave a message flagged is_voice_call. A missing attribute reads as the
        // false default, so the check fails when no flag was set.
        assertTrue(last("doctor1").getBooleanAttribute("is_voice_call", false));
        assertTrue(phone.screen().contains("语音通话 通话时长"));
        phone.click("@btn_more");
        phone.click("\"视频通话\"");
        // Leaving the video call with back, not with the hang-up button, must still record a
        // message flagged is_video_call.
        phone.back();
        assertTrue(last("doctor1").getBooleanAttribute("is_video_call", false));
    }

    @Test
    public void messageMenuCopiesDeletesAndForwards() throws Exception {
        chatWith("13800000000", "doctor1");
        phone.type("@et_sendmessage", "请问");
        phone.click("@btn_send");
        phone.longClick("\"你好\"");
        phone.click("\"复制\"");
        assertEquals("你好", ((ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        phone.longClick("\"你好\"");
        phone.click("\"删除\"");
        assertFalse(phone.screen().contains("\"你好\""));
        phone.longClick("\"请问\"");
        phone.click("\"转发\"");
        phone.item("@list", 0);
        phone.click("@btn_ok");
        assertTrue(phone.top() instanceof ChatActivity);
        // The chat first held two messages: the received greeting and the sent question. Deleting
        // the greeting leaves one, and forwarding the question into the same chat (row 0 of the
        // picker) makes two again, with the forwarded copy last.
        assertEquals(2, EMClient.getInstance().chatManager().getConversation("doctor1", EMConversation.EMConversationType.Chat).getAllMessages().size());
        assertEquals("请问", text(last("doctor1")));
    }

    @Test
    public void personInfoSearchAddAndTalk() throws Exception {
        phone.login("13800000000", "123456");
        // Opens the search results directly with the query in the content extra. The doctor is
        // expected at row 1 of the results.
        phone.open(ContactResultActivity.class, new Intent().putExtra("content", "李"));
        phone.item("@lv_searchfriends", 1);
        assertTrue(phone.top() instanceof BasePersonInfoActivity);
        phone.click("\"添加好友\"");
        assertTrue(phone.top() instanceof VerifyFriendActivity);
        phone.type("@et_info", "我是小明");
        phone.click("@iv_rightitle");
        // The invitation is accepted as doctor1 only after the request has been sent from
        // iv_rightitle. Reopening the same result then offers btn_starttalk.
        EMStandIn.acceptInvitationAs("doctor1");
        phone.back();
        phone.item("@lv_searchfriends", 1);
        phone.click("@btn_starttalk");
        assertTrue(phone.top() instanceof ChatActivity);
        EMStandIn.receiveTextMessage("doctor1", "欢迎", null);
        phone.settle();
        // Tapping the first child of the first message row must open the sender's person info
        // page, which shows the doctor's title.
        ViewGroup row = (ViewGroup) ((ListView) phone.find("@message_list")).getChildAt(0);
        row.getChildAt(0).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof BasePersonInfoActivity);
        assertTrue(phone.screen().contains("主治医师"));
    }

    /** The patient logs in, and the seeded doctor's friend invitation reaches him. */
    private void invitedByDoctor() throws Exception {
        phone.login("13800000000", "123456");
        // settle lets the invitation be stored before any test reads it through InviteMessageDao
        // or the info screens.
        EMStandIn.inviteAs("doctor1");
        phone.settle();
    }

    /** The seeded doctor as the server describes a friend. */
    private static FriendsEntity.Friend doctorFriend() {
        // Sets the fields the info screens get from a friend; avatar_url is an empty string rather
        // than null.
        FriendsEntity.Friend doctor = new FriendsEntity.Friend();
        doctor.app_id = "doctor1";
        doctor.is_doctor = 1;
        doctor.avatar_url = "";
        doctor.sex = "female";
        return doctor;
    }

    @Test
    public void acceptInvitationsAndOrphanInfoScreens() throws Exception {
        invitedByDoctor();
        FriendsEntity.Friend doctor = doctorFriend();
        // Opened with fromNewFriendsMsg, the page offers to accept. Accepting must add the contact
        // on the server and remove the stored invitation for doctor1.
        phone.open(BasePersonInfoActivity.class, new Intent().putExtra("friendInfo", doctor).putExtra("fromNewFriendsMsg", true));
        phone.click("\"接受邀请\"");
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains("doctor1"));
        assertNull(new InviteMessageDao(phone.app()).getMessage("doctor1"));
        phone.open(FriendInfoActivity.class, new Intent().putExtra("appid", "doctor1"));
        assertTrue(phone.screen().contains("李华"));
        phone.click("\"开始聊天\"");
        assertTrue(phone.top() instanceof ChatActivity);
        EaseUser me = new EaseUser("patient1");
        me.nickname = "小明";
        me.avatar = "";
        // TalkPrivateSettingActivity takes an EaseUser rather than a FriendsEntity.Friend and
        // shows that user's app id.
        phone.open(TalkPrivateSettingActivity.class, new Intent().putExtra("friendInfo", me));
        assertTrue(phone.screen().contains("patient1"));
        EMGroup g = EMStandIn.createGroup("doctor1", "健康群", "答疑");
        EMStandIn.inviteToGroupAs(g.getGroupId());
        phone.settle();
        // The group invitation is stored under the group id. GroupDescriptionActivity receives it,
        // and accepting it must add patient1 to the group's members.
        phone.open(GroupDescriptionActivity.class, new Intent().putExtra("message", new InviteMessageDao(phone.app()).getMessage(g.getGroupId())));
        assertTrue(phone.screen().contains("健康群"));
        phone.click("\"接受邀请\"");
        assertTrue(g.getMembers().contains("patient1"));
    }

    /** A friend's page opened from a new-friend message offers 接受邀请, and the person info page recreated shows one page. */
    @Test
    public void friendPagesFromInvitationsAndRecreated() throws Exception {
        invitedByDoctor();
        EaseUser doctor = new EaseUser("doctor1");
        doctor.nickname = "李医生";
        doctor.avatar = "";
        phone.open(TalkPrivateSettingActivity.class, new Intent().putExtra("friendInfo", doctor).putExtra("fromNewFriendsMsg", true));
        phone.click("\"接受邀请\"");
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains("doctor1"));
        FriendsEntity.Friend friend = doctorFriend();
        ActivityController<BasePersonInfoActivity> c = Robolectric.buildActivity(BasePersonInfoActivity.class,
                new Intent().putExtra("friendInfo", friend).putExtra("fromAddContactActivity", true)).setup();
        // recreate rebuilds the page as after a configuration change. The container must then hold
        // one child, not a second page added on top of a restored one.
        c.recreate();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.container)).getChildCount());
    }

    /** Leaving the invitation page while its acceptance is still running neither crashes nor loses the acceptance. */
    @Test
    public void leavingWhileAcceptingAnInvitation() throws Exception {
        invitedByDoctor();
        FriendsEntity.Friend doctor = doctorFriend();
        ActivityController<BasePersonInfoActivity> c = Robolectric.buildActivity(BasePersonInfoActivity.class,
                new Intent().putExtra("friendInfo", doctor).putExtra("fromNewFriendsMsg", true)).setup();
        // Crashes on any thread are captured through the default handler. The previous handler is
        // restored in finally, so later tests keep it.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // the acceptance waits for the chat service until the user has left
            synchronized (EMClient.getInstance().contactManager()) {
                c.get().findViewById(R.id.btn_starttalk).performClick();
                ShadowDialog.getLatestDialog().cancel();
                c.get().finish();
                c.pause().stop().destroy();
            }
            phone.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertNull(crash[0]);
        // The acceptance must still reach the server even though its page is gone.
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains("doctor1"));
    }

    @Test
    public void ownerManagesGroup() throws Exception {
        phone.login("13800000000", "123456");
        befriend("doctor1");
        // Opening and leaving a chat with doctor1 comes before the group exists. The member
        // picker's row 0 is then expected to be the doctor.
        phone.open(ChatActivity.class, new Intent().putExtra("userId", "doctor1"));
        phone.back();
        // The group is owned by the logged-in patient, so the owner actions appear (adding and
        // removing members, dissolving the group).
        EMGroup g = EMStandIn.createGroup("patient1", "家庭群", "周末聚会");
        phone.open(GroupsActivity.class, new Intent());
        phone.item("@list", 0);
        phone.type("@et_sendmessage", "大家好");
        phone.click("@btn_send");
        phone.click("\"群组详情\"");
        assertTrue(phone.top() instanceof GroupDetailsActivity);
        assertTrue(phone.screen().contains("周末聚会"));
        phone.click("@iv_addmembers");
        phone.item("@list", 0);
        phone.click("@iv_rightitle");
        assertTrue(g.getMembers().contains("doctor1"));
        phone.click("@rl_members");
        assertTrue(phone.top() instanceof CheckAllGroupMembersActivity);
        assertTrue(phone.screen().contains("李医生"));
        phone.back();
        phone.click("@iv_deletemembers");
        phone.item("@contact_list", 0);
        // Confirming the removal with signout_ok must take doctor1 out of the group's members.
        phone.click("@signout_ok");
        assertFalse(g.getMembers().contains("doctor1"));
        phone.back();
        phone.click("@rl_clear_history");
        phone.click("@btn_ok");
        // Clearing the history empties the group conversation, including the greeting sent above.
        assertTrue(EMClient.getInstance().chatManager().getConversation(g.getGroupId(), EMConversation.EMConversationType.GroupChat).getAllMessages().isEmpty());
        phone.click("\"解散群组\"");
        phone.click("@btn_exit");
        // Dissolving the group leaves no groups in the group manager, and the user is returned to
        // GroupsActivity.
        assertTrue(EMClient.getInstance().groupManager().getAllGroups().isEmpty());
        assertTrue(phone.top() instanceof GroupsActivity);
    }

    @Test
    public void memberLeavesGroup() throws Exception {
        phone.login("13800000000", "123456");
        // The trailing argument adds patient1 as a member of the doctor's group, so the details
        // show a count of two: the owner and the patient.
        EMGroup g = EMStandIn.createGroup("doctor1", "健康群", "答疑", "patient1");
        phone.open(GroupsActivity.class, new Intent());
        phone.item("@list", 0);
        phone.click("\"群组详情\"");
        assertTrue(phone.screen().contains("2个"));
        phone.click("@btn_exitgroup");
        phone.click("@btn_ok");
        // Leaving must drop patient1 from the members and return to the group list.
        assertFalse(g.getMembers().contains("patient1"));
        assertTrue(phone.top() instanceof GroupsActivity);
    }
}

