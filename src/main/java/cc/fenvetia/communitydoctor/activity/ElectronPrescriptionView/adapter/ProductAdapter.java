/*
 * Lists mall products, each with its first thumbnail, its name and an add button. The button's
 * state follows the product's in_cart flag. Products already in the cart get a disabled "added"
 * label. Others get an enabled "add" label whose tap reports the position to an optional
 * AddListener. Rows are recycled through a ViewHolder kept in the view tag.
 */
package cc.fenvetia.communitydoctor.activity.ElectronPrescriptionView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.MallParametersEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ProductAdapter  extends BaseAdapter{
    private Context context;
    private List<MallParametersEntity.Product> products;

    public ProductAdapter(Context context,List<MallParametersEntity.Product> products){
        this.context = context;
        this.products = products;
    }
    private AddListener listener;

    public void setListener(AddListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_nutritious_shopping, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_goods_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.addGoodsView = (TextView) convertView.findViewById(R.id.tv_add_goods);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An empty thumbnail list sets an empty URI, so a recycled row does not keep the previous
        // product's image.
        if (products.get(position).pic_show_urls.thumbnail.size() > 0) {
            viewHolder.iconView.setImageURI(products.get(position).pic_show_urls.thumbnail.get(0));
        } else {
            viewHolder.iconView.setImageURI("");
        }

        viewHolder.nameView.setText(products.get(position).brief.name);

        // Here the view is only disabled and the listener from an earlier bind of the recycled row
        // stays. A disabled view does not deliver clicks, so that listener is not triggered.
        if (products.get(position).in_cart == true) {
            viewHolder.addGoodsView.setEnabled(false);
            viewHolder.addGoodsView.setText(R.string.added_nutritions);
        } else {
            viewHolder.addGoodsView.setEnabled(true);
            viewHolder.addGoodsView.setText(R.string.add_nutritions);
            // The listener is recreated on each bind so that the captured position matches the
            // row's current product. Adding the product to the cart and updating in_cart are left
            // to the listener.
            viewHolder.addGoodsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick(position);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView iconView;
        TextView nameView;
        TextView addGoodsView;
    }

    public interface AddListener {
        void onAddClick(int position);
    }
}
