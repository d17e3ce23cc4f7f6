/*
 * Shows a message's context menu as its own screen and reports the chosen action back as a result
 * code: 1 for copy, 2 for delete and 3 for forward. The layout depends on the message type read
 * from the "message" extra, and for text messages also on boolean attributes. Any touch that
 * reaches the activity itself closes it without setting a result.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cc.fenvetia.communitydoctor.R;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ContextMenuActivity extends EaseBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EMMessage message = getIntent().getParcelableExtra("message");
        // Text messages flagged as video or voice calls, big expressions, electronic prescriptions
        // or in-app shares each get their own menu. The flags are checked in that order, so the
        // first true one wins. FILE shares the location layout, and unlisted types set no layout.
        switch (message.getType()) {
        case TXT:
            if (message.getBooleanAttribute("is_video_call", false)
            || message.getBooleanAttribute("is_voice_call", false))
                setContentView(R.layout.em_context_menu_for_location);
            else if(message.getBooleanAttribute("em_is_big_expression", false))
                setContentView(R.layout.em_context_menu_for_image);
            else if(message.getBooleanAttribute("is_electronic_prescribing", false))
                setContentView(R.layout.em_context_menu_for_elec);
            else if(message.getBooleanAttribute("is_share_in_app", false))
                setContentView(R.layout.em_context_menu_for_in_app);
            else
                setContentView(R.layout.em_context_menu_for_text);
            break;
        case LOCATION:
            setContentView(R.layout.em_context_menu_for_location);
            break;
        case IMAGE:
            setContentView(R.layout.em_context_menu_for_image);
            break;
        case VOICE:
            setContentView(R.layout.em_context_menu_for_voice);
            break;
        case FILE:
            setContentView(R.layout.em_context_menu_for_location);
            break;
        case VIDEO:
            setContentView(R.layout.em_context_menu_for_video);
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by the menu's views end up here and close the screen, leaving the
        // default cancelled result.
        finish();
        return true;
    }
    
    /**
     * copy message
     * @param view
     */
    public void copy(View view) {
        // The View parameter fits the signature Android requires for layout onClick handlers; the
        // caller tells copy, delete and forward apart only by the result code.
        setResult(1);
        finish();
    }
    
    /**
     * delete message
     * @param view
     */
    public void delete(View view) {
        setResult(2);
        finish();
    }
    
    /**
     * forward message
     * @param view
     */
    public void forward(View view) {
        setResult(3);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
