// Stand-in for EaseUI's EaseContactAdapter: contact rows (the given row layout, or one built in code) with avatar and name.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

import cc.fenvetia.communitydoctor.R;

public class EaseContactAdapter extends BaseAdapter {
    private final Context context;
    private final int resource;
    private final List<EaseUser> all;
    private final List<EaseUser> shown = new ArrayList<>();
    private String query = "";

    /** resource 0: rows built in code. The list is read again on each notifyDataSetChanged. */
    public EaseContactAdapter(Context context, int resource, List<EaseUser> objects) {
        this.context = context;
        this.resource = resource;
        this.all = objects;
        notifyDataSetChanged();
    }

    /** Shows only users whose nickname or id contains text. */
    public void filter(CharSequence text) {
        query = text == null ? "" : text.toString().trim();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        shown.clear();
        for (EaseUser u : all) {
            if (String.valueOf(u.getNickname()).contains(query) || String.valueOf(u.app_id).contains(query)) {
                shown.add(u);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public EaseUser getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null && resource != 0) {
            v = LayoutInflater.from(context).inflate(resource, parent, false);
        } else if (v == null) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(24, 16, 24, 16);
            ImageView avatar = new ImageView(context);
            avatar.setId(R.id.avatar);
            row.addView(avatar, new LinearLayout.LayoutParams(96, 96));
            TextView name = new TextView(context);
            name.setId(R.id.name);
            name.setPadding(24, 24, 0, 0);
            row.addView(name);
            v = row;
        }
        EaseUser user = getItem(position);
        TextView name = (TextView) v.findViewById(R.id.name);
        if (name != null) {
            name.setText(user.getNickname());
        }
        ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
        if (avatar != null) {
            Glide.with(context).load(user.avatar).placeholder(android.R.drawable.sym_def_app_icon).into(avatar);
        }
        return v;
    }
}
