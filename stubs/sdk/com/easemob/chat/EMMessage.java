// Stand-in for the Easemob chat SDK's EMMessage: a chat message held in memory (type, chat type,
// direction, from/to, id, time, unread flag, send status, string attributes and one body).
// Parcelable, so it can travel in an Intent extra as the SDK's command broadcast sends it.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VOICE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;

	Type type;
	ChatType chatType = ChatType.Chat;
	String from;
	String to;
	/** Message ids are numbers, as the service's are (the app's SQL compares them unquoted). */
	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

	String msgId;
	long msgTime;
	boolean unread;
	MessageBody body;
	final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = String.valueOf(NEXT_ID.incrementAndGet());
		this.msgTime = System.currentTimeMillis();
	}

	/** A message to send, from the signed-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A received message; it counts as unread until read. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.unread = true;
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** Sets the receiver: a user name, or a group id for a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value;
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}

	/** The conversation a message belongs to: the group, or the other user. */
	String conversationId() {
		if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
			return to;
		}
		return from;
	}

	/**
	 * The receiver's own copy of a sent message, under an id of its own: the accounts of this
	 * process share one message index.
	 */
	EMMessage receiverCopy() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		EMMessage copy = CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.msgId = String.valueOf(NEXT_ID.incrementAndGet());
		return copy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(direct.name());
		out.writeString(status.name());
		out.writeString(chatType.name());
		out.writeString(from);
		out.writeString(to);
		out.writeString(msgId);
		out.writeLong(msgTime);
		out.writeInt(unread ? 1 : 0);
		out.writeMap(attributes);
		out.writeString(body == null ? "" : body.getClass().getSimpleName());
		if (body instanceof TextMessageBody) {
			out.writeString(((TextMessageBody) body).getMessage());
		} else if (body instanceof CmdMessageBody) {
			out.writeString(((CmdMessageBody) body).action);
		} else if (body instanceof ImageMessageBody) {
			out.writeString(((ImageMessageBody) body).localUrl);
			out.writeString(((ImageMessageBody) body).remoteUrl);
		} else if (body instanceof VoiceMessageBody) {
			out.writeString(((VoiceMessageBody) body).localUrl);
			out.writeString(((VoiceMessageBody) body).remoteUrl);
			out.writeInt(((VoiceMessageBody) body).length);
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {

		@Override
		@SuppressWarnings("unchecked")
		public EMMessage createFromParcel(Parcel in) {
			EMMessage message = new EMMessage(Type.valueOf(in.readString()), Direct.valueOf(in.readString()));
			message.status = Status.valueOf(in.readString());
			message.chatType = ChatType.valueOf(in.readString());
			message.from = in.readString();
			message.to = in.readString();
			message.msgId = in.readString();
			message.msgTime = in.readLong();
			message.unread = in.readInt() == 1;
			in.readMap(message.attributes, EMMessage.class.getClassLoader());
			String bodyKind = in.readString();
			if (bodyKind.equals("TextMessageBody")) {
				message.body = new TextMessageBody(in.readString());
			} else if (bodyKind.equals("CmdMessageBody")) {
				message.body = new CmdMessageBody(in.readString());
			} else if (bodyKind.equals("ImageMessageBody")) {
				ImageMessageBody image = new ImageMessageBody(null);
				image.localUrl = in.readString();
				image.remoteUrl = in.readString();
				message.body = image;
			} else if (bodyKind.equals("VoiceMessageBody")) {
				VoiceMessageBody voice = new VoiceMessageBody(null, 0);
				voice.localUrl = in.readString();
				voice.remoteUrl = in.readString();
				voice.length = in.readInt();
				message.body = voice;
			}
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
