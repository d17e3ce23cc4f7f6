/*
 * Creates and opens the local chat SQLite database, version 1, with three tables. The DAOs in this
 * package share it through the static open(), which keeps one helper per application context.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天本地库：好友资料缓存(contacts)、邀请消息(invite_messages)、邀请未读数(unread)
 */
class ChatDbHelper extends SQLiteOpenHelper {
    /**
     * One shared helper, so every DAO uses the same open database.
     */
    private static ChatDbHelper instance;
    private final Context context;

    private ChatDbHelper(Context context) {
        super(context, "chat.db", null, 1);
        this.context = context;
    }

    static synchronized SQLiteDatabase open(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares by reference; the helper is rebuilt only when the application context object
        // changes.
        if (instance == null || instance.context != appContext) {
            instance = new ChatDbHelper(appContext);
        }
        // Every caller gets a writable database, including the read-only queries.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is the primary key, so replace() on this table overwrites an existing contact.
        db.execSQL("CREATE TABLE contacts (username TEXT PRIMARY KEY, nickname TEXT, avatar TEXT, json TEXT)");
        // The autoincrement id grows with each insert, which lets readers order invites by age.
        db.execSQL("CREATE TABLE invite_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
                + " invitee TEXT, groupid TEXT, groupinviter TEXT, status INTEGER)");
        // One row per username, so replace() keeps a single count for each user.
        db.execSQL("CREATE TABLE unread (username TEXT PRIMARY KEY, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
