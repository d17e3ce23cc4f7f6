/*
 * Shows the local contact list with a letter sidebar and returns one picked contact's id to the
 * caller. Contacts are sorted once in onCreate and then handed to an EaseContactAdapter. Taps go
 * through onListItemClick, which subclasses may override.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择一个好友（无复选框）：好友按首字母排序（#在最后），点击后以RESULT_OK返回其用户名（username）
 */
public class PickContactNoCheckboxActivity extends BaseActivity {
    /**
     * Holds the list in sorted order, so a click position maps straight to the tapped contact.
     */
    protected EaseContactAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_group_pick_contacts);
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("选择联系人");
            titleBar.findViewById(R.id.iv_rightitle).setVisibility(View.GONE);
        }
        // Copies the map values into a list so they can be sorted; the map itself is not changed.
        List<EaseUser> contacts = new ArrayList<>(ChatHelper.getInstance().getContactList().values());
        Collections.sort(contacts, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                String l = lhs.getInitialLetter();
                String r = rhs.getInitialLetter();
                // Contacts that share an initial are ordered by nickname.
                if (l.equals(r)) {
                    return lhs.getNickname().compareTo(rhs.getNickname());
                }
                // "#" always sorts last. For example, l="#" and r="B" gives 1, so the "#" contact
                // goes after "B". Any two other initials compare as plain strings.
                return "#".equals(l) ? 1 : "#".equals(r) ? -1 : l.compareTo(r);
            }
        });
        contactAdapter = new EaseContactAdapter(this, 0, contacts);
        ListView listView = findView(R.id.list);
        listView.setAdapter(contactAdapter);
        ((EaseSidebar) findView(R.id.sidebar)).setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Delegates to the overridable hook instead of acting inline.
                onListItemClick(position);
            }
        });
    }

    /**
     * A protected hook, so subclasses can change what a pick does.
     */
    protected void onListItemClick(int position) {
        // Returns the contact's app_id under the key "username", not the nickname shown in the
        // list.
        setResult(RESULT_OK, new Intent().putExtra("username", contactAdapter.getItem(position).app_id));
        finish();
    }
}
