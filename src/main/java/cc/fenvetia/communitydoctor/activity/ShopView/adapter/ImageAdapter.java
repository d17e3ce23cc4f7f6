/*
 * Shows a list of images, one row per URL string. getView inflates item_order_details for each new
 * row and keeps its ImageView in a ViewHolder tag. On each bind it asks Glide to load the URL for
 * that position into the view, with a placeholder drawable shown until the load finishes.
 */
package cc.fenvetia.communitydoctor.activity.ShopView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.fenvetia.communitydoctor.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One image per URL string. Inflated rows are reused through ViewHolder.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> imageUrls;

    public ImageAdapter(Context context,List<String> imageUrls){
        this.context=context;
        // The list is kept by reference, and its size and elements are read on demand.
        this.imageUrls=imageUrls;
    }
    @Override
    public int getCount() {
        // An empty list gives no rows.
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView = View.inflate(context, R.layout.item_order_details,null);
            holder = new ViewHolder();
            // This is the only view the holder caches, because the URL is the only data bound.
            holder.imageView = (ImageView) convertView.findViewById(R.id.sd_orderiamge);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, not only on inflate, so a recycled row always loads the URL for its
        // current position.
        Glide.with(context).load(imageUrls.get(position))
                .placeholder(R.drawable.ad_shop_details)
                .into(holder.imageView);

        return convertView;
    }

    class ViewHolder{
        ImageView imageView;
    }
}
