/*
 * Accepts any Unicode letter or digit, so Chinese characters pass, while spaces, punctuation and
 * symbols are dropped.
 */
package cc.fenvetia.communitydoctor.filter;

import android.content.Context;

/**
 * 输入过滤：姓名/昵称只能输入中文、字母和数字
 */
public class NameInputFilter extends PasswordInputFilter {

    public NameInputFilter(Context context) {
        super(context);
    }

    @Override
    protected boolean accept(char c) {
        return Character.isLetterOrDigit(c);
    }
}
