/*
 * Extends EditText with the three standard view constructors, so it can be built from code or
 * inflated from XML with or without a default style.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextEx extends EditText {

    public EditTextEx(Context context){
        super(context);
    }

    public EditTextEx(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setTextByShare(String messageContent){
    }

}
