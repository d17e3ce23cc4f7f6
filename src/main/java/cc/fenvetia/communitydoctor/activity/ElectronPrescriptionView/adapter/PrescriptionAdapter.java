/*
 * Supplies list rows for Prescription records. Each row shows the diagnosis name, the sent time
 * reformatted for display and a delete area. Rows are recycled through a ViewHolder stored as the
 * view tag. Taps on the delete area are passed by position to an optional DeleteListener.
 * setPrescriptions swaps the backing list.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.prescriptionEntity.Prescription;

import java.util.List;

public class PrescriptionAdapter extends BaseAdapter {
    private Context context;
    private List<Prescription> prescriptions;
    private DeleteListener deleteListener;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public PrescriptionAdapter(Context context, List<Prescription> prescriptions) {
        this.context = context;
        this.prescriptions = prescriptions;
    }

    @Override
    public int getCount() {
        return prescriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return prescriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_history_nutritions, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.deleteView = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(prescriptions.get(position).diagnosis.name);
        // sent_at is parsed as date, T, hours, minutes and seconds, and shown as date, a space,
        // hours and minutes. The T separator and the seconds are dropped.
        viewHolder.timeView.setText(CommonUtils.convertDateFormat(prescriptions.get(position).sent_at,
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"));

        // The listener is set again on every bind because a recycled row may have shown another
        // position. The captured final position makes the callback report this row's index. With
        // no listener set, the tap does nothing.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null) {
                    deleteListener.delete(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Only the list reference is replaced. The list view shows the new data once the adapter is
     * notified or redrawn.
     */
    public void setPrescriptions(List<Prescription> prescriptions) {
        this.prescriptions = prescriptions;
    }

    public static class ViewHolder {
        TextView nameView;
        TextView timeView;
        RelativeLayout deleteView;
    }

    /**
     * Receives the position whose delete area was tapped. Removing the record is left to the
     * implementer.
     */
    public interface DeleteListener {
        void delete(int position);
    }
}
