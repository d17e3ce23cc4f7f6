/*
 * Header view for the my-info list that inflates linearlayout_myinfo_list_headview into itself and
 * keeps its icon and name views.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.MyInfoFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;

public class MyInfoListViewHeaderView extends LinearLayout {


    private TextView nameText;
    private ImageView icon;



    public MyInfoListViewHeaderView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // following findViewById calls can find them.
        inflater.inflate(R.layout.linearlayout_myinfo_list_headview,this);
        icon = (ImageView) findViewById(R.id.imageView2);
        nameText = (TextView) findViewById(R.id.tv_name);
    }
}
