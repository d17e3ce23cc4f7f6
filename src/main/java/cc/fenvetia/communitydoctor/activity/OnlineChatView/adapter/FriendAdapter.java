/*
 * Adapter for user search results. Each row shows the avatar, the nickname and a line built from
 * the user's role plus an optional district.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.FriendsEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 搜索到的用户列表：头像、昵称、身份和地区
 */
public class FriendAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, not copied, so the caller must call notifyDataSetChanged after changing
     * it.
     */
    private final ArrayList<FriendsEntity.Friend> friends;

    public FriendAdapter(Context context, ArrayList<FriendsEntity.Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public FriendsEntity.Friend getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no recycled view; every field is set below, so
        // nothing stale carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        }
        FriendsEntity.Friend friend = friends.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar)).setImageURI(friend.avatar_url);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(friend.nickname);
        // Doctor takes precedence over promoter. is_doctor=1 with is_promoter=1 shows "医生", and
        // anything else shows "患者".
        String role = friend.is_doctor == 1 ? "医生" : friend.is_promoter == 1 ? "推广员" : "患者";
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(
                friend.district == null ? role : role + "  " + friend.district);
        return convertView;
    }
}
