// Stand-in for cn.qqtheme.framework's popup base (obfuscated b.a): a bottom dialog holding the view a() makes.
package cn.qqtheme.framework.b;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class a<V extends View> {
    protected final Activity activity;
    protected Dialog dialog;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** Makes the content view. */
    protected abstract V a();

    /** Shows the popup. */
    public void h() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(a());
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
