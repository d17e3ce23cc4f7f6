/*
 * Shows a list of scan history entries, each with its drug name and code and a share button.
 * Tapping share opens MyFriendsActivity with the entry's drug name, code and company as extras,
 * which that screen passes on to the share form. Rows are recycled through a ViewHolder stored as
 * the row view's tag.
 */
package cc.fenvetia.communitydoctor.activity.ScanView.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.ShareFriendView.MyFriendsActivity;
import cc.fenvetia.communitydoctor.entity.HistoryScanEntity;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private List<HistoryScanEntity.HistoryScan> history;
    private Context context;
    /**
     * Holds the row being bound. It is reassigned at the start of every getView call, so it only
     * means something within that call.
     */
    ViewHolder holder;

    public HistoryAdapter(Context context, List<HistoryScanEntity.HistoryScan> history) {
        this.history = history;
        this.context = context;
    }

    public int getCount() {
        return this.history.size();
    }

    public Object getItem(int position) {
        return this.history.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a LinearLayout, and its tag is then read as
        // the ViewHolder set below; any other view causes a new row to be inflated and tagged.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
            this.holder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.item_history, null);
            this.holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            this.holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
            this.holder.shareView = (RelativeLayout) convertView.findViewById(R.id.rl_share);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        this.holder.nameView.setText(this.history.get(position).drug_name);
        this.holder.codeView.setText(this.history.get(position).drug_code);
        // A new listener is set on each bind, so a recycled row's share button always uses the
        // position it was last bound to.
        this.holder.shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HistoryAdapter.this.context, MyFriendsActivity.class);
                intent.putExtra("drugname", HistoryAdapter.this.history.get(position).drug_name);
                intent.putExtra("drugcode", HistoryAdapter.this.history.get(position).drug_code);
                intent.putExtra("drugcompany", HistoryAdapter.this.history.get(position).company_name);
                HistoryAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView codeView;
        TextView nameView;
        RelativeLayout shareView;

        ViewHolder() {
        }
    }
}
