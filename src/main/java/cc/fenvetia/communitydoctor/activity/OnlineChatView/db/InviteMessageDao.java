/*
 * Stores friend and group invites in invite_messages and per-user unread counts in unread. Invites
 * are only ever inserted, so several rows can exist for one sender. getMessage then returns the
 * newest of them.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.fenvetia.communitydoctor.activity.OnlineChatView.domain.InviteMessage;

/**
 * 好友/群邀请消息及每个用户的邀请未读数
 */
public class InviteMessageDao {
    private final Context context;

    public InviteMessageDao(Context context) {
        this.context = context;
    }

    /** 来自from（好友邀请为邀请人，群邀请为群id）的最新一条邀请，没有时为null */
    public InviteMessage getMessage(String from) {
        // Ordering by id descending with a limit of "1" returns only the newest invite from this
        // sender.
        Cursor cursor = ChatDbHelper.open(context).query("invite_messages", null, "username = ?",
                new String[]{from}, null, null, "id DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Indexes 1 to 4 are username, invitee, groupid and groupinviter, in table order.
            InviteMessage message = new InviteMessage(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), InviteMessage.InviteMesageStatus.values()[cursor.getInt(5)]);
            // The row id is copied in so that deleteMessageById can remove this exact row later.
            message.setId(cursor.getInt(0));
            return message;
        } finally {
            cursor.close();
        }
    }

    public void saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put("username", message.getFrom());
        values.put("invitee", message.getInvitee());
        values.put("groupid", message.getGroupId());
        values.put("groupinviter", message.getGroupInviter());
        values.put("status", message.getStatus().ordinal());
        // A plain insert, so repeated invites from the same sender pile up rather than overwrite.
        ChatDbHelper.open(context).insert("invite_messages", null, values);
    }

    public int getUnreadCount(String username) {
        Cursor cursor = ChatDbHelper.open(context).rawQuery("SELECT count FROM unread WHERE username = ?",
                new String[]{username});
        try {
            // A user with no row counts as 0 unread.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void saveUnreadCount(int count, String username) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("count", count);
        // Overwrites any earlier count for this user.
        ChatDbHelper.open(context).replace("unread", null, values);
    }

    /** 删除来自from的所有邀请 */
    public void deleteMessage(String from) {
        // Removes every row for the sender, not just the newest one.
        ChatDbHelper.open(context).delete("invite_messages", "username = ?", new String[]{from});
    }

    public void deleteMessageById(int id) {
        ChatDbHelper.open(context).delete("invite_messages", "id = ?", new String[]{String.valueOf(id)});
    }
}
