/*
 * Binds a list of VideoListEntity items to list rows and recycles rows through a ViewHolder stored
 * in each row's tag. getView fills the title, body and end texts from the entity at the given
 * position.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.HomeFragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.VideoListEntity;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter{
    Context context;
    ArrayList<VideoListEntity> videos;
    /**
     * Overwritten on each getView call, so it refers only to the row currently being bound.
     */
    ViewHolder holder;

    public VideoListAdapter(Context context, ArrayList<VideoListEntity> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an item's id changes if the list is reordered or items are
        // inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Only a RelativeLayout is treated as a previously inflated row whose tag holds the
    	// ViewHolder. Any other view is replaced by a freshly inflated row.
    	if (convertView != null && convertView instanceof RelativeLayout) {
			holder = (ViewHolder) convertView.getTag();
    	} else {
			holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_home_fragment_listview, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.home_list_video_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.home_list_video_title);
			holder.bodyView = (TextView) convertView.findViewById(R.id.home_list_video_body);
			holder.endView = (TextView) convertView.findViewById(R.id.home_list_video_end);
			convertView.setTag(holder);
		}

        // The texts are set on every call, because a recycled row still shows the previous item's
        // values.
        holder.titleView.setText(videos.get(position).videoTitleStr);
        holder.bodyView.setText(videos.get(position).videoBodyStr);
        holder.endView.setText(videos.get(position).videoEndStr);

        return convertView;
    }
    class ViewHolder{
        ImageView imageView ;
        TextView titleView ;
        TextView bodyView ;
        TextView endView ;
    }
}
