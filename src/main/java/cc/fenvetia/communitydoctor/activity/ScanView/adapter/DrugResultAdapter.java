/*
 * Shows two parallel string arrays as list rows, where row i pairs keys[i] with values[i]. The
 * keys array alone sets the row count and is what getItem returns, so values needs at least as
 * many entries as keys.
 */
package cc.fenvetia.communitydoctor.activity.ScanView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

public class DrugResultAdapter extends BaseAdapter {
    private Context context;
    private String[] keys;
    private String[] values;

    public DrugResultAdapter(String[] keys, String[] values, Context context) {
        this.context = context;
        this.keys = keys;
        this.values = values;
    }

    public int getCount() {
        return this.keys.length;
    }

    public Object getItem(int position) {
        return this.keys[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row view is
        // reused.
        View view = View.inflate(this.context, R.layout.adapter_drug_result, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_key);
        TextView contentView = (TextView) view.findViewById(R.id.tv_value);
        titleView.setText(this.keys[position]);
        contentView.setText(this.values[position]);
        return view;
    }
}
