// Stand-in for cn.qqtheme.framework's option picker (obfuscated a.b): a popup listing the options; a tap picks one.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class b extends cn.qqtheme.framework.b.a<View> {
    protected String[] options;
    private a listener;

    public b(Activity activity, String[] options) {
        super(activity);
        this.options = options;
    }

    /** Sets the listener told the picked option. */
    public void a(a listener) {
        this.listener = listener;
    }

    @Override
    protected View a() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        for (final String option : options) {
            TextView item = new TextView(activity);
            item.setText(option);
            item.setTextSize(18);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 30, 0, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap closes the popup and reports that option at once, unlike the real
                    // picker, which scrolls a wheel and reports only when its confirm button is
                    // pressed.
                    dialog.dismiss();
                    if (listener != null) listener.a(option);
                }
            });
            box.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return box;
    }

    /** Told the picked option. */
    public interface a {
        void a(String option);
    }
}
