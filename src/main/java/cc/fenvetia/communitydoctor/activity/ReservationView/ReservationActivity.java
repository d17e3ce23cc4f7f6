/*
 * Builds a reservation screen where tapping the time field opens a wheel dialog with three fixed
 * hourly slots and writes the chosen slot into that field. The reservation button's listener does
 * nothing, and the date view is looked up but given no listener.
 */
package cc.fenvetia.communitydoctor.activity.ReservationView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.WheelSelectorDialog;
import cc.fenvetia.communitydoctor.R;

import java.util.ArrayList;

public class ReservationActivity extends Activity {

    private TextView doctorNameView;

    private TextView reservationDateView;

    private TextView reservationTimeView;

    private Button reservationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        initViews();
    }

    /**
     * 构建界面
     */
    void initViews()
    {
        doctorNameView = (TextView) findViewById(R.id.reservation_activity_doctorname);
        reservationDateView = (TextView) findViewById(R.id.reservation_activity_reservation_date);
        reservationTimeView = (TextView) findViewById(R.id.reservation_activity_reservation_time);
        reservationButton = (Button) findViewById(R.id.reservation_activity_reservation_button);

        // Each tap creates a new dialog and a new list, so no picker state carries over between
        // taps.
        reservationTimeView.setOnClickListener(new TimeClickListener());
        reservationButton.setOnClickListener(new NoOpClickListener());
    }

    /**
     * Empty handler; clicks on the reservation button are received and ignored.
     */
    class NoOpClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }


    /**
     * 时间点击监听
     */
    class TimeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ArrayList<String> list = new ArrayList<>();
            list.add("8:00-9:00");
            list.add("9:00-10:00");
            list.add("10:00-11:00");
            // The dialog shows the list entries in insertion order, from the earliest slot to the
            // latest.
            WheelSelectorDialog dialogView = new WheelSelectorDialog(ReservationActivity.this, "选择就诊时间", list);
            dialogView.setListener(new TimeSelectListener());
            dialogView.show();
        }
    }

    /**
     * 时间选择监听
     */
    class TimeSelectListener implements WheelSelectorDialog.OnItemSelectedListener {
        @Override
        public void onItemSelected(int position, String selectedText) {
            // Only the displayed text is kept; the position is not stored anywhere.
            reservationTimeView.setText(selectedText);
        }
    }
}
