/*
 * An InputFilter that keeps the chars accept() allows and drops the rest, showing a throttled
 * toast whenever anything was dropped. Subclasses change only accept(); the filter loop and the
 * toast stay shared.
 */
package cc.fenvetia.communitydoctor.filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import cc.fenvetia.communitydoctor.util.CommonUtils;

/**
 * 输入过滤：去掉表情等特殊符号（中文、字母、数字、标点可以输入），并提示
 */
public class PasswordInputFilter implements InputFilter {
    protected final Context context;

    public PasswordInputFilter(Context context) {
        this.context = context;
    }

    /**
     * Surrogate halves are tested one at a time and both fail, so an emoji outside the BMP loses
     * both halves instead of leaving a broken char.
     */
    protected boolean accept(char c) {
        int type = Character.getType(c);
        return type != Character.SURROGATE && type != Character.OTHER_SYMBOL
                && type != Character.PRIVATE_USE && type != Character.CONTROL;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (accept(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        // Returning null tells Android to keep the inserted text unchanged; for example, pasting
        // "ab" with both chars accepted inserts "ab" and shows no toast.
        if (kept.length() == end - start) {
            return null;
        }
        CommonUtils.showToastThrottled(context, "不支持输入该字符");
        return kept;
    }
}
