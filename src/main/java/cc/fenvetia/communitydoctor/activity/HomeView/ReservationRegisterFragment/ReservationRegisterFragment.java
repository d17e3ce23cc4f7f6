/*
 * Builds the reservation tab: inflates its layout, fills a CustomListView with a list of doctors
 * built in place, and hands that list to ReservationListAdapter together with the hosting activity
 * as context. Date taps inside each row are handled by the adapter's own listeners, not by the
 * list's item click listener.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.ReservationRegisterFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.fenvetia.communitydoctor.CustomUi.CustomListView;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.DoctorListEntity;

import java.util.ArrayList;
import java.util.List;

public class ReservationRegisterFragment extends Fragment {

    private CustomListView listView;
    private ReservationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_reservation_register, container, false);
        initViews(view);
        return view;
    }

    void initViews(View view) {
        listView = (CustomListView) view.findViewById(R.id.reservation_listview);

        // Five entries, each becoming one row; they share the same position and subject and differ
        // only in name.
        List<DoctorListEntity> doctors = new ArrayList<>();
        doctors.add(new DoctorListEntity("aaa", "黎明", "主任", "儿科"));
        doctors.add(new DoctorListEntity("aaa", "张明", "主任", "儿科"));
        doctors.add(new DoctorListEntity("aaa", "王明", "主任", "儿科"));
        doctors.add(new DoctorListEntity("aaa", "欧阳明", "主任", "儿科"));
        doctors.add(new DoctorListEntity("aaa", "李明", "主任", "儿科"));

        // Passes getActivity() so the adapter can start ReservationActivity from an activity
        // context; this requires the fragment to be attached when initViews runs.
        adapter = new ReservationListAdapter(getActivity(), doctors);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    }

}
