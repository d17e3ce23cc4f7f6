/*
 * Shows a list of doctors, one row each with the doctor's name, position and subject plus seven
 * date buttons, and opens the reservation screen when a date button is tapped. getView inflates a
 * row only when no reusable view is given, caches its child views in a ViewHolder kept as the
 * view's tag, and then binds text and attaches listeners on every call. Each date listener climbs
 * from the tapped button to its row, reads that row's matching date label through the tag, and
 * hands the text to openReservation. The holder field is overwritten by every getView call, so
 * listeners look up their row through the tag, not through that field.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.ReservationRegisterFragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ReservationView.ReservationActivity;
import cc.fenvetia.communitydoctor.entity.DoctorListEntity;

import java.util.List;

public class ReservationListAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorListEntity> doctors;
    /**
     * Shared across all rows and reassigned on each getView call, so it only ever refers to the
     * row bound most recently.
     */
    private ViewHolder holder;

    public ReservationListAdapter(Context context, List<DoctorListEntity> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int i) {
        return doctors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only stable while the list order stays the
        // same.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused only when it is a RelativeLayout; a null view or any other
        // kind of view gets a freshly inflated row and a new holder.
        if (view == null || !(view instanceof RelativeLayout)) {
            holder = new ViewHolder();
            // Inflated with no parent, so the list view supplies the layout params when it adds
            // the row.
            view = View.inflate(context, R.layout.adapter_reservation_register_fragmen_listview, null);

            holder.doctorName = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_doctorname);
            holder.doctorPosition = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_doctorposition);
            holder.doctorClass = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_doctorclass);

            holder.oneDate = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_one_date);
            holder.oneDateButton = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_one_date_button);

            holder.twoDate = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_two_date);
            holder.twoDateButton = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_two_date_button);

            holder.threeDate = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_three_date);
            holder.threeDateButton = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_three_date_button);

            holder.fourDate = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_four_date);
            holder.fourDateButton = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_four_date_button);

            holder.fiveDate = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_five_date);
            holder.fiveDateButton = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_five_date_button);

            holder.sixDate = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_six_date);
            holder.sixDateButton = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_six_date_button);

            holder.sevenDate = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_seven_date);
            holder.sevenDateButton = (TextView) view.findViewById(R.id.reservation_register_listview_adapter_seven_date_button);

            // Storing the holder as the tag lets later getView calls and rowOf recover the child
            // views without calling findViewById again.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.doctorName.setText(doctors.get(i).doctorName);
        // Position and subject share one label, separated by a space; for example "主任" and "儿科"
        // give "主任 儿科".
        holder.doctorPosition.setText(doctors.get(i).doctorPostion + " " + doctors.get(i).doctorSubject);

        // New listener objects are created on every bind, but they hold no row state: each one
        // finds its row from the clicked view, so a recycled row's listeners still read that row's
        // own labels.
        holder.oneDateButton.setOnClickListener(new OneDateClickListener());
        holder.twoDateButton.setOnClickListener(new TwoDateClickListener());
        holder.threeDateButton.setOnClickListener(new ThreeDateClickListener());
        holder.fourDateButton.setOnClickListener(new FourDateClickListener());
        holder.fiveDateButton.setOnClickListener(new FiveDateClickListener());
        holder.sixDateButton.setOnClickListener(new SixDateClickListener());
        holder.sevenDateButton.setOnClickListener(new SevenDateClickListener());

        return view;
    }

    /**
     * Starts ReservationActivity from whatever context the adapter was built with; the fragment
     * passes its hosting activity.
     */
    void openReservation(String clickDate) {
        Intent intent = new Intent(context, ReservationActivity.class);
        context.startActivity(intent);
    }

    /**
     * The holder of the row a tapped date button sits in (button, its LinearLayout, the row). The
     * holder field belongs to the row bound last.
     */
    private ViewHolder rowOf(View button) {
        // Depends on the button sitting exactly two levels below the row view that carries the
        // tag; changing that nesting in the row layout would change what this returns.
        return (ViewHolder) ((View) button.getParent().getParent()).getTag();
    }

    /**
     * Caches the 17 child views of one row, so lookups happen once per inflated row rather than
     * once per bind.
     */
    class ViewHolder {
        TextView doctorName;
        TextView doctorPosition;
        TextView doctorClass;

        TextView oneDate;
        TextView oneDateButton;

        TextView twoDate;
        TextView twoDateButton;

        TextView threeDate;
        TextView threeDateButton;

        TextView fourDate;
        TextView fourDateButton;

        TextView fiveDate;
        TextView fiveDateButton;

        TextView sixDate;
        TextView sixDateButton;

        TextView sevenDate;
        TextView sevenDateButton;

    }

    /**
     * This listener and the six below it differ only in which date label they read; each pairs
     * button N with date label N of the same row.
     */
    class OneDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String clickDate = rowOf(v).oneDate.getText().toString();
            openReservation(clickDate);
        }
    }

    class TwoDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String clickDate = rowOf(v).twoDate.getText().toString();
            openReservation(clickDate);
        }
    }

    class ThreeDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String clickDate = rowOf(v).threeDate.getText().toString();
            openReservation(clickDate);
        }
    }

    class FourDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String clickDate = rowOf(v).fourDate.getText().toString();
            openReservation(clickDate);
        }
    }

    class FiveDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String clickDate = rowOf(v).fiveDate.getText().toString();
            openReservation(clickDate);
        }
    }

    class SixDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String clickDate = rowOf(v).sixDate.getText().toString();
            openReservation(clickDate);
        }
    }

    class SevenDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String clickDate = rowOf(v).sevenDate.getText().toString();
            openReservation(clickDate);
        }
    }


}
