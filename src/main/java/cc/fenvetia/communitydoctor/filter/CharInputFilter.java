/*
 * Narrows the parent filter's accept test to ASCII letters and digits, so Chinese and full-width
 * digits are also dropped with the toast.
 */
package cc.fenvetia.communitydoctor.filter;

import android.content.Context;

/**
 * 输入过滤：只能输入字母和数字
 */
public class CharInputFilter extends PasswordInputFilter {

    public CharInputFilter(Context context) {
        super(context);
    }

    @Override
    protected boolean accept(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
