/*
 * Reads and writes cached user profiles in the contacts table, turning rows into EaseUser objects.
 * Single lookups, existence checks and the full map all go through getUser or read, which depend
 * on the table's column order.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户资料缓存：用户名、昵称、头像和资料JSON（{"friend": ...}）
 */
public class ContactDao {
    private final Context context;

    public ContactDao(Context context) {
        this.context = context;
    }

    /** 未缓存时为null */
    public EaseUser getUser(String username) {
        // A null projection returns every column in table order, which is what read() indexes by.
        Cursor cursor = ChatDbHelper.open(context).query("contacts", null, "username = ?",
                new String[]{username}, null, null, null);
        try {
            // Returns null for a username that is not cached; the cursor is closed on every path.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean hasContact(String username) {
        // Runs a full row read just to test for existence.
        return getUser(username) != null;
    }

    /** 新增或覆盖 */
    public void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        // The user's app_id becomes the primary key username.
        values.put("username", user.app_id);
        values.put("nickname", user.nickname);
        values.put("avatar", user.avatar);
        values.put("json", user.json);
        // replace() upserts on username, so saving the same user twice leaves one row.
        ChatDbHelper.open(context).replace("contacts", null, values);
    }

    public Map<String, EaseUser> getAllContacts() {
        // Keyed by app_id; the primary key rules out duplicate keys.
        Map<String, EaseUser> users = new HashMap<>();
        Cursor cursor = ChatDbHelper.open(context).query("contacts", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            EaseUser user = read(cursor);
            users.put(user.app_id, user);
        }
        cursor.close();
        return users;
    }

    private static EaseUser read(Cursor cursor) {
        // Indexes 0 to 3 follow the columns username, nickname, avatar, json; changing the table's
        // column order would break this.
        EaseUser user = new EaseUser(cursor.getString(0));
        user.nickname = cursor.getString(1);
        user.avatar = cursor.getString(2);
        user.json = cursor.getString(3);
        return user;
    }
}
