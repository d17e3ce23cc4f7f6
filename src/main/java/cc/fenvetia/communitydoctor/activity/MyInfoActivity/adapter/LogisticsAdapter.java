/*
 * Shows the tracking steps of a shipment as a timeline list, one row per trace. Each row has an
 * icon chosen from the trace's numeric tag, the acceptance date and time, and the station message.
 * The tag of the first trace is read once in the constructor and later decides whether the first
 * row draws its upper connector line. Rows are recycled through a LogisticsHolder kept as the view
 * tag.
 */
package cc.fenvetia.communitydoctor.activity.MyInfoActivity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.util.CommonUtils;
import cc.fenvetia.communitydoctor.entity.LogisticsEntity;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter {

    private Context context;
    private List<LogisticsEntity.Trace.Traces> traces;
    /**
     * Parsed in the constructor, so traces must be non-empty and its first tag must be a decimal
     * integer. An empty list throws IndexOutOfBoundsException, and a non-numeric tag throws
     * NumberFormatException, before the adapter exists.
     */
    private final int firstStatus;

    public LogisticsAdapter(Context context, List<LogisticsEntity.Trace.Traces> traces) {
        super();
        this.traces = traces;
        this.context = context;
        firstStatus=Integer.parseInt(traces.get(0).tag);
    }

    @Override
    public int getCount() {
        return traces.size();
    }

    @Override
    public Object getItem(int position) {
        return traces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsHolder holder;
        if (convertView == null) {
            holder = new LogisticsHolder();
            convertView = View.inflate(context,
                    R.layout.activity_logistics_item, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.dataView = (TextView) convertView.findViewById(R.id.tv_data);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.messageView = (TextView) convertView
                    .findViewById(R.id.tv_logistics_message);
            holder.topLine = convertView.findViewById(R.id.view_top);
            holder.bottomLine = convertView.findViewById(R.id.view_bottom);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsHolder) convertView.getTag();
        }
        int status = Integer.parseInt(traces.get(position).tag);
        // Only tags 2, 3 and 4 set an icon background; other values make no call here.
        if (status == 2) {
            holder.logoView.setBackgroundResource(R.drawable.logistics_start);
        } else if (status == 3) {
            holder.logoView.setBackgroundResource(R.drawable.logistics_current);
        } else if (status == 4) {
            holder.logoView.setBackgroundResource(R.drawable.logistics_sign);
        }
        // The top connector is hidden only on row 0, and only when the first trace's tag is not 4.
        // A list whose first tag is 3, for instance, starts without a line above its first icon.
        if (position==0&&firstStatus!=4) {
			holder.topLine.setVisibility(View.GONE);
		} else {
			holder.topLine.setVisibility(View.VISIBLE);
		}
        // The same timestamp is converted twice with one input pattern, once to month-day text and
        // once to hour:minute.
        String data = CommonUtils.convertDateFormat(traces.get(position).accept_time,"yyyy-MM-dd'T'HH:mm:ss.SSSZ","MM月dd日");
        String time = CommonUtils.convertDateFormat(traces.get(position).accept_time,"yyyy-MM-dd'T'HH:mm:ss.SSSZ","HH:mm");
        holder.dataView.setText(data);
        holder.timeView.setText(time);
        holder.messageView.setText(traces.get(position).accept_station);
        return convertView;
    }

    class LogisticsHolder {
    	TextView timeView;//时间
    	TextView dataView;//日期
		ImageView logoView;//图片
		TextView messageView;//消息内容
		View topLine;
		View bottomLine;
	}
}
