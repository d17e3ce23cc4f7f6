/*
 * Customises the library chat screen for this app's single and group chats. initView builds the
 * peer (chatUser) and the signed-in user (currentUser) from the local contact cache and the saved
 * session. setUpView and registerExtendMenuItem then read their doctor, patient and promoter flags
 * to decide which title-bar action and extra input items to show. Taps are routed to calls, video
 * or file sending, person info, a context menu and a nutrition-suggestion flow. Their results
 * return through onActivityResult by request code 11, 12 or 14. Outgoing messages are stamped with
 * sender attributes, and CustomRowProvider maps boolean message attributes to custom row views.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import cc.fenvetia.communitydoctor.CustomUi.NutritiousSuggestionDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.HistoryNutritiousSuggestionActivity;
import cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.NewNutritiousSuggestionActivity;
import cc.fenvetia.communitydoctor.activity.HomeView.HomeActivity;
import cc.fenvetia.communitydoctor.activity.MyInfoActivity.perfectDataView.PatientDataActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ContextMenuActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ForwardMessageActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.GroupDetailsActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.ImageGridActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.PersonInfoView.BasePersonInfoActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.VideoCallActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.VoiceCallActivity;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.db.ContactDao;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.EmojiconGroups;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.widget.ChatRowElePrescribing;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.widget.ChatRowShareInApp;
import cc.fenvetia.communitydoctor.activity.OnlineChatView.widget.ChatRowVoiceCall;
import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorMappApi;
import cc.fenvetia.communitydoctor.util.SharedPrefs;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.PrescriptionEntity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {
    /**
     * When true, onSetMessageAttributes adds em_robot_message to each outgoing message.
     */
    private boolean robotMessage;
    /**
     * Session of the signed-in user, read in initView and again in onResume; its private_token is
     * passed to every DoctorApi and DoctorMappApi request made here.
     */
    private UserEntity userSession;
    /**
     * Local contact store; the peer and group senders are looked up in it by app id.
     */
    private ContactDao chatUserCache;
    /**
     * Peer of a single chat; its json field holds the FriendsEntity payload that initView and
     * openNutritiousSuggestion parse for role flags and real name.
     */
    private EaseUser chatUser;
    private EditText editText;
    private FriendsEntity.Friend friend;
    /**
     * Last parsed reply from the prescription endpoints, shared between prescriptionCallback and
     * its nested dialog callbacks so the reset request can read the prescription id.
     */
    private PrescriptionEntity prescriptionEntity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Fills chatUser and currentUser before super.initView() runs, and uses messageList only after
     * that call; the role flags copied here gate the banner in onResume, the title action in
     * setUpView and the nutrition item in registerExtendMenuItem.
     */
    @Override
    protected void initView() {
        chatUserCache = new ContactDao(getActivity());
        chatUser = chatUserCache.getUser(toChatUsername);
        // For single chats the role flags live inside the cached JSON payload, so they are parsed
        // out and copied onto chatUser's own fields.
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            FriendsEntity friendsEntity = FriendsEntity.toObject(chatUser.json);
            friend = friendsEntity.friend;
            chatUser.is_doctor = friend.is_doctor;
            chatUser.is_promoter = friend.is_promoter;
            chatUser.is_patient = friend.is_patient;
        }
        userSession = SharedPrefs.getUser(getActivity().getApplicationContext());
        // currentUser is keyed by app_id, the same id used as a message sender and as
        // toChatUsername elsewhere in this class.
        currentUser = new EaseUser(userSession.user.app_id);
        currentUser.avatar = userSession.user.avatar_url;
        currentUser.nickname = userSession.user.nickname;
        currentUser.is_doctor = userSession.user.is_doctor;
        currentUser.is_promoter = userSession.user.is_promoter;
        currentUser.is_patient = userSession.user.is_patient;
        super.initView();
        messageList.setCurrentUser(currentUser);
        // Opens PatientDataActivity; since onResume re-reads the session, a change made there is
        // picked up when the user comes back.
        clickgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PatientDataActivity.class);
                startActivity(intent);
            }
        });

        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            if (chatUser != null) {
                messageList.setEaseUser(chatUser);
            }
        } else if (chatType == EaseConstant.CHATTYPE_GROUP) {
            // The trailing true asks the SDK to create the group conversation if it does not exist
            // yet, so getAllMessages has a conversation to read.
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
            List<EMMessage> allMessages = conversation.getAllMessages();
            // Sender id to user map; several messages from one sender all write to the same key,
            // so each sender ends up with one entry.
            final HashMap<String, EaseUser> members = new HashMap<>();
            // Cached senders are added at once; each message from an uncached sender starts its
            // own network lookup, so one unknown sender with three messages triggers three
            // requests.
            for (EMMessage message : allMessages) {
                EaseUser member = chatUserCache.getUser(message.getFrom());
                if (member != null) {
                    members.put(message.getFrom(), member);
                    continue;
                }
                // This callback runs later, after setGroupMembers below has already received this
                // same map instance, so fetched members are added to the map the list holds.
                DoctorApi.getInstance().getOneFriendInfo(getActivity(), userSession.user.private_token, message.getFrom(), new DoctorApi.ResultCallback() {
                    @Override
                    public void onResult(String json, Boolean isSuccess) {
                        if (isSuccess) {
                            FriendsEntity entity = FriendsEntity.toObject(json);
                            // Only error 0 with a non-null friend adds an entry; failed requests
                            // and other error codes leave the sender out of the map.
                            if (entity.error == 0) {
                                FriendsEntity.Friend friend = entity.friend;
                                if (friend != null) {
                                    EaseUser user = new EaseUser(friend.app_id);
                                    user.nickname = friend.nickname;
                                    user.avatar = friend.avatar_url;
                                    // Storing the raw reply in json gives fetched members the same
                                    // shape as cached contacts.
                                    user.json = json;
                                    members.put(friend.app_id, user);
                                }
                            }
                        }
                    }
                });
            }
            messageList.setGroupMembers(members);
        }
    }

    /**
     * Runs on every resume, so the banner tracks session changes. A patient chatting with a doctor
     * (is_patient 1, peer is_doctor 1) whose real_name is null or empty sees lin_norealname and no
     * input menu; once a real name is saved, the next resume hides the banner and shows input.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            userSession = SharedPrefs.getUser(getActivity().getApplicationContext());
            if (userSession.user.is_patient == 1 && chatUser.is_doctor == 1 &&
                    TextUtils.isEmpty(userSession.user.real_name)) {
                lin_norealname.setVisibility(View.VISIBLE);
                inputMenu.setVisibility(View.GONE);
            } else {
                lin_norealname.setVisibility(View.GONE);
                inputMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers this fragment as the library listener first so the callbacks below receive events.
     * The title starts as the raw id and is replaced by the cached nickname when the peer is
     * known.
     */
    @Override
    protected void setUpView() {
        setChatFragmentListener(this);
        titleBar.setTitle(toChatUsername);
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            if (chatUser != null) {
                titleBar.setTitle(chatUser.getNickname());
            }
            titleBar.setRightLayoutVisibility(View.VISIBLE);
            // The history action appears only across the doctor/patient divide in either
            // direction. Current doctor with peer patient: shown. Patient with doctor: shown. Two
            // doctors: the whole right layout is hidden.
            if ((chatUser.is_doctor == 1 && currentUser.is_patient == 1) ||
                    (currentUser.is_doctor == 1 && chatUser.is_patient == 1)) {
                titleBar.getRightText().setVisibility(View.VISIBLE);
                titleBar.getRightText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), HistoryNutritiousSuggestionActivity.class);
                        intent.putExtra("app_id", toChatUsername);
                        startActivity(intent);
                    }
                });
            } else {
                titleBar.setRightLayoutVisibility(View.GONE);
            }
        }
        // Conversation and message-list setup runs for every chat type except chat rooms, and runs
        // before super.setUpView().
        if (chatType != EaseConstant.CHATTYPE_CHATROOM) {
            onConversationInit();
            onMessageListInit();
        }

        super.setUpView();
        // Back from a screen opened from a group member list returns to HomeActivity with
        // CLEAR_TOP, which removes activities above an existing HomeActivity. The fromNotify
        // branch below starts HomeActivity without that flag. If both flags are true, fromNotify's
        // listener is set second.
        boolean fromGroupMember = getArguments().getBoolean("fromGroupMember", false);
        if (fromGroupMember) {
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
        }

        boolean fromNotify = getArguments().getBoolean("fromNotify", false);
        if (fromNotify) {
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
        }

        // 设置emoji表情数据
        ((EaseEmojiconMenu) inputMenu.getEmojiconMenu()).addEmojiconGroup(EmojiconGroups.getGroups());
    }

    /**
     * Item ids 11 to 15 are matched in onExtendMenuItemClick; 11 and 12 are also the request codes
     * whose results onActivityResult handles. Call items exist only in single chats.
     */
    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        inputMenu.registerExtendMenuItem(R.string.attach_video, R.drawable.em_chat_video_selector, 11, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_file, R.drawable.em_chat_file_selector, 12, extendMenuItemClickListener);
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.em_chat_voice_call_selector, 13, extendMenuItemClickListener);
            inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.em_chat_video_call_selector, 14, extendMenuItemClickListener);
            // Narrower than the title-bar test: only a doctor writing to a patient gets the
            // nutrition item, not a patient writing to a doctor.
            if (currentUser.is_doctor == 1 && chatUser.is_patient == 1) {
                inputMenu.registerExtendMenuItem(R.string.attch_nutritious_suggestion, R.drawable.em_chat_nutritious_suggestion_selector, 15, extendMenuItemClickListener);
            }
        }
    }

    /**
     * Request 14 comes from ContextMenuActivity and is keyed by raw result codes 1 copy, 2 delete
     * and 3 forward, not by RESULT_OK. Requests 11 and 12 are handled only when the result is
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14) {
            switch (resultCode) {
                case 1:    //复制消息
                    // The cast assumes the long-pressed message has a text body.
                    clipboard.setText(((EMTextMessageBody) contextMenuMessage.getBody()).getMessage());
                    break;
                case 2:   //删除消息

                    // Removes the message from the local conversation by id, then refreshes so its
                    // row disappears.
                    conversation.removeMessage(contextMenuMessage.getMsgId());
                    messageList.refresh();
                    break;
                case 3:   //转发消息
                    Intent contentIntent = new Intent(getActivity(), ForwardMessageActivity.class);
                    contentIntent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                    startActivity(contentIntent);
                    break;

                default:
                    break;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11: //发送视频
                    if (data != null) {
                        // The dur and path extras come from ImageGridActivity, started with
                        // request 11. The thumbnail is written as a full-quality JPEG into the SDK
                        // image folder, and the millisecond timestamp suffix keeps file names
                        // distinct.
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        // Any exception while building or writing the thumbnail is only printed,
                        // and the video is then not sent.
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 12: //发送文件
                    if (data != null) {
                        // A picker result without a uri sends nothing.
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFileByUri(uri);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops the references to the prescription callback and its last reply when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (prescriptionCallback != null) {
            prescriptionCallback = null;
        }
        if (prescriptionEntity != null) {
            prescriptionEntity = null;
        }
    }

    /*************************************************************************************************************
     * implements EaseChatFragmentListener methods
     **********************************************************************************************************/


    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Every outgoing message carries the sender's nickname, avatar and doctor and promoter
        // flags. The flags are sent as strings, so is_doctor 1 becomes the attribute value "1";
        // is_patient is not sent.
        if (robotMessage) {
            message.setAttribute("em_robot_message", robotMessage);
        }
        message.setAttribute("nickName", currentUser.nickname);
        message.setAttribute("avatarUrl", currentUser.avatar);
        message.setAttribute("isDoctor", String.valueOf(currentUser.is_doctor));
        message.setAttribute("isPromoter", String.valueOf(currentUser.is_promoter));
    }


    /**
     * 自定义聊天列表条目
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // Returns a fresh provider on each call; the provider holds no state of its own.
        return new CustomRowProvider();
    }


    /**
     * 点击进入群详情
     */
    @Override
    public void onEnterToChatDetails() {
        // Group details are started from the host activity with request 13. The result therefore
        // goes to the activity's onActivityResult, not to this fragment's. A group missing from
        // the SDK's group manager only shows a toast.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group == null) {
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            getActivity().startActivityForResult((new Intent(getActivity(), GroupDetailsActivity.class).putExtra("groupId", toChatUsername)), 13);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
        }
    }

    /**
     * 点击头像
     */
    @Override
    public void onAvatarClick(String username) {
        // Group and single chats both show person info; other chat types ignore avatar taps.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            showPersonInfo(username);
        } else {
            if (chatType == EaseConstant.CHATTYPE_SINGLE) {
                //chat_type==1为单聊
                showPersonInfo(username);
            }
        }
    }

    /**
     * Fetches fresh data on every tap instead of using the contact cache. Error 0 opens
     * BasePersonInfoActivity with the chat type and Friend. Error 100 sends the user to
     * HomeActivity with conflict=true. Failed requests and other codes do nothing.
     */
    protected void showPersonInfo(String app_id) {
        DoctorApi.getInstance().getOneFriendInfo(getContext(), userSession.user.private_token,
                app_id, new DoctorApi.ResultCallback() {
                    @Override
                    public void onResult(String json, Boolean isSuccess) {
                        if (isSuccess) {
                            FriendsEntity entity = FriendsEntity.toObject(json);
                            if (entity.error == 0) {
                                FriendsEntity.Friend friend = entity.friend;
                                Intent intent = new Intent(getActivity(), BasePersonInfoActivity.class);
                                intent.putExtra("chatType", chatType);
                                intent.putExtra("friendInfo", friend);
                                getActivity().startActivity(intent);
                            } else if (entity.error == 100) {
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                intent.putExtra("conflict", true);
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * 头像长按时触发
     */
    @Override
    public void onAvatarLongClick(String username) {
        // Inserts @username into the input. If the text already holds the marker, it is rebuilt:
        // the marker and plain spaces both become split points, and each piece is followed by a
        // smiley span. Example: "hi [@90]bob" becomes "hi  bob", splits into ["hi", "", "bob"],
        // and is rebuilt as hi, span, span, bob, span, so plain spaces are lost.
        editText = ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getEditText();
        EaseEmojicon emojicon = new EaseEmojicon(EaseSmileUtils.ee, "[@90]");
        if (editText.getText().toString().contains("[@90]")) {
            String text = editText.getText().toString();
            String[] pieces = text.replace("[@90]", " ").split(" ");
            editText.setText("");
            for (int i = 0; i < pieces.length; i++) {
                editText.append(pieces[i]);
                editText.append(EaseSmileUtils.getSmiledText(getActivity(), emojicon.getEmojiText()));
            }
        }
        editText.append("@" + username);
        ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).getEditText()
                .setSelection(editText.getText().length());
        // After the mention, the same smiley text is also fed to onEmojiconInputEvent unless the
        // emojicon is a big expression or has no text.
        if (emojicon.getType() != EaseEmojicon.Type.BIG_EXPRESSION) {
            if (emojicon.getEmojiText() != null) {
                ((EaseChatPrimaryMenu) inputMenu.getPrimaryMenu()).onEmojiconInputEvent(
                        EaseSmileUtils.getSmiledText(getActivity(), emojicon.getEmojiText()));
            }
        }
    }

    /**
     * 消息气泡框点击事件
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // 消息框点击事件，这里不做覆盖，如需覆盖，return true
        return false;
    }

    /**
     * 消息气泡框长按
     */
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        // 图片消息不弹出复制、删除、转发菜单
        if (message.getType() != EMMessage.Type.IMAGE) {
            // Non-image messages open ContextMenuActivity with request 14, and the chosen action
            // comes back through onActivityResult.
            startActivityForResult((new Intent(getActivity(), ContextMenuActivity.class)).putExtra("message", message), 14);
        }
    }

    /**
     * 扩展输入栏item点击事件,如果要覆盖EaseChatFragment已有的点击事件，return true
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Always returns false, so any default handling for these ids in the library still runs.
        // Both call items request RECORD_AUDIO and CAMERA, and a call starts only when
        // requestPermission returns true.
        switch (itemId) {
            case 11:
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(intent, 11);
                break;
            case 12: //文件
                openFilePicker();
                break;
            case 13:
                // 音频通话
                if (requestPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})) {
                    startVoiceCall();
                }
                break;
            case 14:
                // 视频通话
                if (requestPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})) {
                    startVideoCall();
                }
                break;

            case 15:
                openNutritiousSuggestion();
                break;
            default:
                break;
        }
        //不覆盖已有的点击事件
        return false;
    }
    /**
     * 自定义消息item View
     */
    private final class CustomRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            //自定义notify类型，目前可以根据设置extra内容和bodyType为EMMessage.Type.TXT，来添加不同的条目
            //如果是其它的type可以根据需求自己写
            //设置总数为0的话则不会加载自定义的消息样式
            return 8;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Flags are tested in a fixed order, so a message with several flags takes the first
            // match. Example: a received text message with is_video_call true and no is_voice_call
            // gets type 4. Non-text messages always get 0.
            int type = 0;
            if(message.getType() == EMMessage.Type.TXT){
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    type = message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
                }else if (message.getBooleanAttribute("is_video_call", false)) {
                    type = message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
                }else if (message.getBooleanAttribute("is_electronic_prescribing", false)) {
                    type = message.direct() == EMMessage.Direct.RECEIVE ? 6 : 5;
                }else if (message.getBooleanAttribute("is_share_in_app", false)) {
                    type = message.direct() == EMMessage.Direct.RECEIVE ? 8 : 7;
                }
            }
            return type;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Voice and video call messages share ChatRowVoiceCall. Returning null leaves the
            // message to the library's default rows, the same set that got type 0 above.
            if(message.getType() == EMMessage.Type.TXT){
                // voice call or video call
                if (message.getBooleanAttribute("is_voice_call", false) ||
                        message.getBooleanAttribute("is_video_call", false)) {
                    return new ChatRowVoiceCall(getActivity(), message, position, adapter);
                }

                if (message.getBooleanAttribute("is_electronic_prescribing", false)) {
                    return new ChatRowElePrescribing(getActivity(), message, position, adapter);
                }

                if(message.getBooleanAttribute("is_share_in_app", false)){
                    return new ChatRowShareInApp(getActivity(), message, position, adapter);
                }
            }

            return null;
        }

    }

    /**
     * Reloads the peer from the cache to read the current real_name. Without one, a dialog offers
     * to remind the peer through createUserNameNotification, whose reply is ignored. With one,
     * NutritiousSuggestionDialog opens, and its new-suggestion action calls createNewPrescription,
     * which replies through prescriptionCallback.
     */
    private void openNutritiousSuggestion() {
        chatUser = chatUserCache.getUser(toChatUsername);
        FriendsEntity friendsEntity = FriendsEntity.toObject(chatUser.json);
        friend = friendsEntity.friend;
        if (TextUtils.isEmpty(friend.real_name)) {
            String msg = chatUser.nickname + getResources().getString(R.string.norealname_dialog_msg);
            EaseAlertDialog alertDialog = new EaseAlertDialog(getActivity(), "提示", msg, null, new EaseAlertDialog.AlertDialogUser() {
                @Override
                public void onResult(boolean confirmed, Bundle bundle) {
                    if (confirmed) {
                        DoctorMappApi.getInstance().createUserNameNotification(getActivity(), userSession.user.private_token, toChatUsername, new DoctorApi.ResultCallback() {
                            @Override
                            public void onResult(String json, Boolean isSuccess) {

                            }
                        });
                    }
                }
            }, true, R.layout.ease_prescription_chat_dialog);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            alertDialog.getOk().setText(R.string.remind_it);
        } else {
            final NutritiousSuggestionDialog nutritiousDialog = new NutritiousSuggestionDialog(getActivity());
            nutritiousDialog.setListener(new NutritiousSuggestionDialog.SuggestionListener() {
                @Override
                public void onNewSuggestion() {
                    DoctorMappApi.getInstance().createNewPrescription(getActivity(), toChatUsername, userSession.user.private_token, prescriptionCallback);
                }
            });
            nutritiousDialog.setAppId(toChatUsername);
            nutritiousDialog.show();
        }
    }

    /**
     * Error 2 opens a keep-editing or start-new dialog. Confirming opens the editor with the
     * returned prescription. Cancelling first calls resetPrescription with that prescription's id,
     * then opens the editor with the reset one only if that reply has error 0. Error 0 opens the
     * editor directly; failed requests and other codes do nothing.
     */
    DoctorApi.ResultCallback prescriptionCallback = new DoctorApi.ResultCallback() {
        @Override
        public void onResult(String json, Boolean isSuccess) {
            if (isSuccess) {
                prescriptionEntity = PrescriptionEntity.toObject(json);
                if (prescriptionEntity.error == 2) {
                    EaseAlertDialog easeAlertDialog = new EaseAlertDialog(getActivity(), "提示", "您上次有未发送的营养建议，是否继续", null,
                            new EaseAlertDialog.AlertDialogUser() {
                                @Override
                                public void onResult(boolean confirmed, Bundle bundle) {
                                    if (!confirmed) {
                                        DoctorMappApi.getInstance().resetPrescription(getActivity(), userSession.user.private_token,
                                                prescriptionEntity.prescription.prescription_id, toChatUsername, new DoctorApi.ResultCallback() {
                                                    @Override
                                                    public void onResult(String json, Boolean isSuccess) {
                                                        if (isSuccess) {
                                                            // Overwrites the shared field with the reset reply,
                                                            // so prescriptionEntity afterwards holds the new
                                                            // prescription, not the earlier one.
                                                            prescriptionEntity = PrescriptionEntity.toObject(json);
                                                            if (prescriptionEntity.error == 0) {
                                                                Intent intent = new Intent(getActivity(), NewNutritiousSuggestionActivity.class);
                                                                intent.putExtra("prescription", prescriptionEntity.prescription);
                                                                getActivity().startActivity(intent);
                                                            }
                                                        }
                                                    }
                                                });
                                    } else {
                                        Intent intent = new Intent(getActivity(), NewNutritiousSuggestionActivity.class);
                                        intent.putExtra("prescription", prescriptionEntity.prescription);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }, true, R.layout.ease_prescription_chat_dialog);
                    easeAlertDialog.show();
                    easeAlertDialog.setCanceledOnTouchOutside(false);
                    easeAlertDialog.getOk().setText(R.string.keep_edit);
                    easeAlertDialog.getCancel().setText(R.string.new_edit);
                } else if (prescriptionEntity.error == 0) {
                    Intent intent = new Intent(getActivity(), NewNutritiousSuggestionActivity.class);
                    intent.putExtra("prescription", prescriptionEntity.prescription);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    /**
     * select file
     */
    protected void openFilePicker() {
        // Accepts any MIME type but only openable content, so the returned uri can be read as a
        // stream; the result arrives as request 12.
        Intent selectFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectFileIntent.setType("*/*");
        selectFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(selectFileIntent, 12);
    }

    /**
     * 发送语音通话
     */
    protected void startVoiceCall() {
        // Without a server connection only a toast is shown. Otherwise VoiceCallActivity starts as
        // an outgoing call (isComingCall false) to this peer, and the extend menu is closed.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }

    /**
     * 视频通话
     */
    protected void startVideoCall() {
        // Same flow as startVoiceCall, but it opens VideoCallActivity.
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername)
                    .putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }
}
