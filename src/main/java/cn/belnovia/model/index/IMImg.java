package cn.belnovia.model.index;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable reference to a chat image, holding a message id, a local path, a remote URL and two
 * flags. writeToParcel writes the three strings, then the flags as a two-element array [isCurrent,
 * isReceive]. CREATOR reads them back in that same order. equals decides identity by the first
 * identifier that both objects have.
 */
public class IMImg implements Parcelable {

	private String msgId;
	private String localPath;
	private String remoteUrl;// 服务器绝对路径
	private boolean isCurrent;
	private boolean isReceive;

	/**
	 * The reads must follow the exact order and types of writeToParcel, or fields land in the
	 * wrong members.
	 */
	public static final Creator<IMImg> CREATOR = new Creator<IMImg>() {

		@Override
		public IMImg createFromParcel(Parcel source) {
			IMImg imImg = new IMImg();
			imImg.msgId = source.readString();
			imImg.localPath = source.readString();
			imImg.remoteUrl = source.readString();

			// The length must match the two-element array written by writeToParcel, since
			// readBooleanArray fills a same-length array.
			boolean[] booleanArray = new boolean[2];

			source.readBooleanArray(booleanArray);
			imImg.setCurrent(booleanArray[0]);
			imImg.setReceive(booleanArray[1]);
			return imImg;
		}

		@Override
		public IMImg[] newArray(int size) {
			return new IMImg[size];
		}

	};

	public IMImg() {}

	/**
	 * Note that the argument order is isReceive then isCurrent, the reverse of their order in the
	 * parcel.
	 */
	public IMImg(String msgId, String localPath, String remoteUrl, boolean isReceive, boolean isCurrent) {
		this.msgId = msgId;
		this.localPath = localPath;
		this.remoteUrl = remoteUrl;
		this.isReceive = isReceive;
		this.isCurrent = isCurrent;
	}

	/**
	 * @return the msgId
	 */
	public String getMsgId() {
		return msgId;
	}

	/**
	 * @param msgId
	 *            the msgId to set
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * @return the localPath
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * @param localPath
	 *            the localPath to set
	 */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * @return the remoteUrl
	 */
	public String getRemoteUrl() {
		return remoteUrl;
	}

	/**
	 * @param remoteUrl
	 *            the remoteUrl to set
	 */
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	/**
	 * @return the isCurrent
	 */
	public boolean isCurrent() {
		return isCurrent;
	}

	/**
	 * @param isCurrent
	 *            the isCurrent to set
	 */
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	/**
	 * @return the isReceive
	 */
	public boolean isReceive() {
		return isReceive;
	}

	/**
	 * @param isReceive
	 *            the isReceive to set
	 */
	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(localPath);
		dest.writeString(remoteUrl);
		// Element 0 is isCurrent and element 1 is isReceive, which the CREATOR reads back by
		// index.
		dest.writeBooleanArray(new boolean[] { isCurrent, isReceive });
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Checks msgId first, then localPath, then remoteUrl, using the first one set on both
		// objects. Two images with different msgIds are unequal even if their paths match. With no
		// shared non-null identifier the result is false, even against itself.
		IMImg imImg = ((IMImg) o);
		if (imImg.getMsgId() != null && getMsgId() != null)
			return imImg.getMsgId().equals(getMsgId());
		else if (imImg.getLocalPath() != null && getLocalPath() != null)
			return imImg.getLocalPath().equals(getLocalPath());
		else if (imImg.getRemoteUrl() != null && getRemoteUrl() != null)
			return imImg.getRemoteUrl().equals(getRemoteUrl());

		return false;
	}

}
