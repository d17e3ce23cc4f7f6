// Stand-in for the Hyphenate chat SDK's EMMessage: a chat message with its body, state and attributes.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage implements Parcelable {
    /**
     * Lacks the SDK's CMD type for command messages.
     */
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    private static int seq;

    Type type;
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    ChatType chatType = ChatType.Chat;
    String from, to, msgId;
    boolean acked;
    long time = System.currentTimeMillis();
    EMMessageBody body;
    HashMap<String, Object> attrs = new HashMap<>();
    EMCallBack callback;

    EMMessage(Type type, String to, EMMessageBody body) {
        this.type = type;
        this.to = to;
        this.body = body;
        synchronized (EMMessage.class) {
            msgId = "msg" + time + "-" + (++seq);
        }
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, to, new EMTextMessageBody(content));
    }

    public static EMMessage createFileSendMessage(String path, String to) {
        return new EMMessage(Type.FILE, to, new EMFileMessageBody(path, null, 0));
    }

    public static EMMessage createVideoSendMessage(String path, String thumb, int length, String to) {
        return new EMMessage(Type.VIDEO, to, new EMFileMessageBody(path, thumb, length));
    }

    /** A copy of this message as its receiver keeps it. */
    EMMessage received() {
        EMMessage m = new EMMessage(type, to, body);
        m.msgId = msgId;
        m.from = from;
        m.time = time;
        m.chatType = chatType;
        m.direct = Direct.RECEIVE;
        m.status = Status.SUCCESS;
        m.attrs = new HashMap<>(attrs);
        return m;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public boolean isAcked() {
        return acked;
    }

    public String getFrom() {
        return from;
    }

    /** The conversation this message belongs to: the peer in a single chat, else the group. */
    public String getUserName() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    public String getMsgId() {
        return msgId;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Map<String, Object> ext() {
        return attrs;
    }

    public void setAttribute(String key, Object value) {
        attrs.put(key, value);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object v = attrs.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public String getStringAttribute(String key) throws HyphenateException {
        Object v = attrs.get(key);
        if (v == null) {
            throw new HyphenateException("no attribute " + key);
        }
        return v.toString();
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(type.name());
        p.writeString(to);
        p.writeString(msgId);
        p.writeString(from);
        p.writeLong(time);
        p.writeString(chatType.name());
        p.writeString(direct.name());
        p.writeString(status.name());
        p.writeInt(acked ? 1 : 0);
        if (body instanceof EMTextMessageBody) {
            p.writeString(((EMTextMessageBody) body).getMessage());
        } else {
            EMFileMessageBody b = (EMFileMessageBody) body;
            p.writeString(b.localUrl);
            p.writeString(b.thumb);
            p.writeInt(b.length);
        }
        p.writeMap(attrs);
    }

    @SuppressWarnings("unchecked")
    EMMessage(Parcel p) {
        type = Type.valueOf(p.readString());
        to = p.readString();
        msgId = p.readString();
        from = p.readString();
        time = p.readLong();
        chatType = ChatType.valueOf(p.readString());
        direct = Direct.valueOf(p.readString());
        status = Status.valueOf(p.readString());
        acked = p.readInt() == 1;
        body = type == Type.TXT ? new EMTextMessageBody(p.readString())
                : new EMFileMessageBody(p.readString(), p.readString(), p.readInt());
        attrs = p.readHashMap(EMMessage.class.getClassLoader());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel p) {
            return new EMMessage(p);
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
