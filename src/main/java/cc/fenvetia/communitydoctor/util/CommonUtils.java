/*
 * Static helpers used across screens. showToastThrottled shares one Toast together with the last
 * text and time across all callers without locking. The date helpers pass null through unchanged.
 */
package cc.fenvetia.communitydoctor.util;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具：提示、日期格式转换、输入校验、尺寸换算
 */
public class CommonUtils {
    private static final long TOAST_INTERVAL = 2000;
    private static Toast toast;
    private static String lastToastText;
    private static long lastToastTime;

    /** 同一提示 2 秒内只显示一次 */
    public static void showToastThrottled(Context context, String text) {
        long now = System.currentTimeMillis();
        // For example, the same text at 0 ms and again at 1500 ms shows once; at 2100 ms it shows
        // again. A different text always shows at once.
        if (text != null && text.equals(lastToastText) && now - lastToastTime < TOAST_INTERVAL) {
            return;
        }
        lastToastText = text;
        lastToastTime = now;
        if (toast != null) {
            // Cancelling the previous toast lets the new text replace it on screen instead of
            // waiting in the queue behind it.
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** 按 from 格式解析 value 并按 to 格式输出；无法解析时原样返回 */
    public static String convertDateFormat(String value, String from, String to) {
        if (value == null) {
            return null;
        }
        try {
            // ISO 时区写法 +08:00 / Z 转成 SimpleDateFormat 的 Z 能解析的 +0800
            String normalized = value.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2").replaceFirst("Z$", "+0000");
            return new SimpleDateFormat(to, Locale.CHINA).format(
                    new SimpleDateFormat(from, Locale.CHINA).parse(normalized));
        } catch (ParseException e) {
            // Only a parse failure falls back to the input; an invalid pattern throws
            // IllegalArgumentException out of the method.
            return value;
        }
    }

    /** 2016-01-02 → 2016.01.02 */
    public static String dashDateToDotDate(String date) {
        return date == null ? null : date.replace('-', '.');
    }

    /** 2016.01.02 → 2016-01-02 */
    public static String dotDateToDashDate(String date) {
        return date == null ? null : date.replace('.', '-');
    }

    /** 2016-01-02T10:20:30… → 2016.01.02 10:20:30 */
    public static String isoDateTimeToDotDateTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String s = dateTime.replace('T', ' ');
        // For example, 2016-01-02T10:20:30.123Z is cut at its first dot to 2016-01-02 10:20:30,
        // and the dashes then become dots.
        int dot = s.indexOf('.');
        if (dot > 0) {
            s = s.substring(0, dot);
        }
        // Removes a time-zone suffix when there is no fraction, keeping the 19 chars of yyyy-MM-dd
        // HH:mm:ss.
        if (s.length() > 19) {
            s = s.substring(0, 19);
        }
        return dashDateToDotDate(s);
    }

    public static boolean isMobileNumber(String phone) {
        // Eleven digits starting with 1, e.g. 13800000000; matches() requires the whole string to
        // match, so surrounding spaces fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isDigitsOnly(String text) {
        return text != null && text.matches("\\d+");
    }

    public static boolean isAlphanumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 is 4.5 px, which
        // becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
