/*
 * Carries one circle message entry as string fields plus a numeric timestamp, and can be passed
 * between Android components through a Parcel. writeToParcel writes ten strings and then one long
 * in a fixed order. The private Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Adding, removing or reordering a field therefore means changing both methods
 * together, or values land in the wrong fields. isFullText is not written, so any copy rebuilt
 * from a Parcel starts with it false.
 */
package cn.belnovia.model.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @detail 圈子动弹消息封装
 */
public class CricleNewsBean implements Parcelable {
	
	private String id;
	private String msgId;
	private String memberId;
	private String name;
	private String headImage;
	private String type;
	private String time;
	private String friendMsgString;
	private String commentString;
	/**
	 * Kept as a string exactly as set; nothing here parses it as a number or boolean.
	 */
	private String unRead;
	
	/** 标志该内容是否为完整的,不写入Parcel */
	private boolean isFullText = false; 
	
	/**
	 * Written last, after all strings, so readLong must stay last in the Parcel constructor.
	 */
	private long timestamp;
	
	public CricleNewsBean() {}
	
	/**
	 * Reads in exactly the write order: id, msgId, memberId, name, headImage, type, time,
	 * friendMsgString, commentString, unRead, then timestamp.
	 */
	private CricleNewsBean(Parcel in){
		this.id = in.readString();
		this.msgId = in.readString();
		this.memberId = in.readString();
		this.name = in.readString();
		this.headImage = in.readString();
		this.type = in.readString();
		this.time = in.readString();
		this.friendMsgString = in.readString();
		this.commentString = in.readString();
		this.unRead = in.readString();
		this.timestamp = in.readLong();
	}
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getCommentString() {
		return commentString;
	}
	public String getFriendMsgString() {
		return friendMsgString;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getId() {
		return id;
	}

	public String getMemberId() {
		return memberId;
	}
	
	public String getMsgId() {
		return msgId;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}
	
	public String getUnRead() {
		return unRead;
	}
	
	public boolean isFullText() {
		return isFullText;
	}
	
	public void setCommentString(String commentString) {
		this.commentString = commentString;
	}
	
	public void setFriendMsgString(String friendMsgString) {
		this.friendMsgString = friendMsgString;
	}
	
	public void setFullText(boolean isFullText) {
		this.isFullText = isFullText;
	}
	
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}
	
	@Override
	public String toString() {
		// Covers every field except isFullText.
		return "CricleNewsBean [id=" + id  +", msgId="+msgId+ ", memberId="+memberId+", name=" + name
				+ ", headImage=" + headImage + ", type=" + type + ", time="
				+ time + ", friendMsgString=" + friendMsgString
				+ ", commentString=" + commentString + ", unRead=" + unRead + ", timestamp=" + timestamp + "]";
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(msgId);
		out.writeString(memberId);
		out.writeString(name);
		out.writeString(headImage);
		out.writeString(type);
		out.writeString(time);
		out.writeString(friendMsgString);
		out.writeString(commentString);
		out.writeString(unRead);
		out.writeLong(timestamp);
	}

	/**
	 * The Parcelable contract requires a public static field named CREATOR; createFromParcel
	 * rebuilds an instance through the private constructor.
	 */
	public static final Parcelable.Creator<CricleNewsBean> CREATOR = new Parcelable.Creator<CricleNewsBean>() {
		@Override
		public CricleNewsBean createFromParcel(Parcel in) {
			return new CricleNewsBean(in);
		}

		@Override
		public CricleNewsBean[] newArray(int size) {
			// The returned array's elements all start as null.
			return new CricleNewsBean[size];
		}
	};

}
