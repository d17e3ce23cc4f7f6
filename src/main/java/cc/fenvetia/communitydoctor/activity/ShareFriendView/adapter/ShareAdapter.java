/*
 * Adapts a caller-owned list of share records to item_share rows. It labels the other person
 * according to type and reports delete taps by row index to an optional listener. The list is kept
 * by reference, so the caller changes it and then notifies the adapter; getItemId is just the
 * position.
 */
package cc.fenvetia.communitydoctor.activity.ShareFriendView.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.ShareEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 分享记录列表。type 0：我分享给好友的（显示接收人），1：好友分享给我的（显示分享人）。
 * 删除按钮把行号交给ShareDeleteListener。
 */
public class ShareAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ShareEntity.ShareContent> shareContents;
    private final int type;
    /**
     * Optional, and may be set at any time, since each click reads the current value.
     */
    private ShareDeleteListener shareDeleteListener;

    public interface ShareDeleteListener {
        void onShareDelete(int position);
    }

    public ShareAdapter(Context context, ArrayList<ShareEntity.ShareContent> shareContents, int type) {
        this.context = context;
        this.shareContents = shareContents;
        this.type = type;
    }

    public void setShareDeleteListener(ShareDeleteListener shareDeleteListener) {
        this.shareDeleteListener = shareDeleteListener;
    }

    @Override
    public int getCount() {
        return shareContents.size();
    }

    @Override
    public ShareEntity.ShareContent getItem(int position) {
        return shareContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused when the list recycles them; every field is set again below, so
            // nothing from an earlier row shows through.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        }
        // For the name label, any type other than 0 is shown as received, the same as 1.
        ShareEntity.ShareContent content = shareContents.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar)).setImageURI(content.avatar_url);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText((type == 0 ? "分享给：" : "来自：") + content.nickname);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(content.date);
        ((TextView) convertView.findViewById(R.id.tv_drugname)).setText(content.drug_name);
        ((TextView) convertView.findViewById(R.id.tv_company)).setText(content.company_name);
        ((TextView) convertView.findViewById(R.id.tv_comment)).setText(content.comment);
        ((RatingBar) convertView.findViewById(R.id.rb_stars)).setRating(content.stars);
        // The click listener is replaced on every bind, so a recycled row reports its current
        // position rather than the one it was first made for. With no delete listener set, the tap
        // does nothing.
        convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDeleteListener != null) {
                    shareDeleteListener.onShareDelete(position);
                }
            }
        });
        return convertView;
    }
}
