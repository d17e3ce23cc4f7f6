// Stand-in for cn.qqtheme.framework's date picker (obfuscated a.a): a popup with year, month and day wheels and a confirm button.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.GregorianCalendar;

public class a extends cn.qqtheme.framework.b.a<View> {
    private int startYear = 1900, endYear = 2100, year = 2000, month = 1, day = 1;
    private c listener;

    public a(Activity activity) {
        super(activity);
    }

    /**
     * The mode argument is ignored here, so the year, month and day wheels always show; the
     * library's date picker uses this mode to choose which of those wheels appear.
     */
    public a(Activity activity, int mode) {
        super(activity);
    }

    /** Year range. */
    public void a(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** Selected date, month 1-12. */
    public void a(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    @Override
    protected View a() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(activity);
        final NumberPicker y = wheel(row, startYear, endYear, year);
        final NumberPicker m = wheel(row, 1, 12, month);
        final NumberPicker d = wheel(row, 1, 31, day);
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                d.setMaxValue(new GregorianCalendar(y.getValue(), m.getValue() - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
            }
        };
        y.setOnValueChangedListener(days);
        m.setOnValueChangedListener(days);
        days.onValueChange(null, 0, 0);
        Button ok = new Button(activity);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.a(String.valueOf(y.getValue()), String.format("%02d", m.getValue()), String.format("%02d", d.getValue()));
                }
            }
        });
        box.addView(row);
        box.addView(ok);
        return box;
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker p = new NumberPicker(activity);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    /** Told the picked date as year, two-digit month and two-digit day. */
    public interface c {
        void a(String year, String month, String day);
    }
}
