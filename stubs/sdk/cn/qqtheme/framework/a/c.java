// Stand-in for cn.qqtheme.framework's sex picker (obfuscated a.c): an option picker of sexes.
package cn.qqtheme.framework.a;

import android.app.Activity;

public class c extends b {

    public c(Activity activity) {
        super(activity, new String[]{"男", "女", "保密"});
    }

    /** Only male and female. */
    public void d() {
        options = new String[]{"男", "女"};
    }
}
