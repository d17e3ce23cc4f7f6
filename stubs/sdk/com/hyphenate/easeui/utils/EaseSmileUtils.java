// Stand-in for EaseUI's EaseSmileUtils: emoji text as a Spannable (the stand-in shows emoji codes as text).
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    /** The icon of the "[@90]" mention emoji (none in the stand-in). */
    public static final int ee = 0;

    /**
     * Returns text unchanged; EaseUI replaces emoji codes with icon images.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
