/*
 * Binds a list of DosagUnit entries to an ArrayAdapter and shows each entry's name in the TextView
 * with the id given to the constructor, inside the row layout given to the constructor.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.entity.dosagAndAdministrationsEntity.DosagUnit;

import java.util.List;

public class DosagUnitAdapter extends ArrayAdapter<DosagUnit> {
    private int layoutResId;
    private int textViewId;

    public DosagUnitAdapter(Context context, int resource, int textViewResourceId, List<DosagUnit> objects) {
        super(context, resource, textViewResourceId, objects);
        layoutResId = resource;
        textViewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DosagUnit dosagUnit = getItem(position);
        // A new row is inflated on every call and convertView is never reused. Because the parent
        // is null, the row's root layout parameters are not applied from the list.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        TextView textView = (TextView) view.findViewById(textViewId);
        textView.setText(dosagUnit.name);
        return view;
    }
}
