/*
 * Reuses the voice call screen; only the record attribute and the call name shown differ.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

/**
 * 视频通话界面：同语音通话，通话记录带is_video_call属性
 */
public class VideoCallActivity extends VoiceCallActivity {
    public VideoCallActivity() {
        callAttribute = "is_video_call";
        callName = "视频通话";
    }
}
