// Stand-in for cn.qqtheme.framework's date picker under the decompiler's second name (obfuscated a.a_2, with a mode).
package cn.qqtheme.framework.a;

import android.app.Activity;

public class a_2 extends a {

    public a_2(Activity activity, int mode) {
        super(activity);
    }
}
