/*
 * An invite record as stored by InviteMessageDao. Everything except the database id is fixed at
 * construction.
 */
package cc.fenvetia.communitydoctor.activity.OnlineChatView.domain;

import java.io.Serializable;

/**
 * 邀请消息：好友邀请（from为邀请人）或群邀请（from为群id）
 */
public class InviteMessage implements Serializable {
    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Persisted by ordinal, so the order of these constants matters.
     */
    public enum InviteMesageStatus {
        /** 被邀请为好友 */
        BEINVITEED,
        /** 被邀请入群 */
        GROUPINVITATION
    }

    /**
     * 0 until set from a database row; only this field is mutable.
     */
    private int id;
    /**
     * Holds an inviter for friend invites and a group id for group invites; it is the lookup key
     * in storage.
     */
    private final String from;
    private final String invitee;
    private final String groupId;
    private final String groupInviter;
    private final InviteMesageStatus status;

    public InviteMessage(String from, String invitee, String groupId, String groupInviter, InviteMesageStatus status) {
        this.from = from;
        this.invitee = invitee;
        this.groupId = groupId;
        this.groupInviter = groupInviter;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    /** 被邀请的用户 */
    public String getInvitee() {
        return invitee;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }
}
