/*
 * Serializable record of one chat message, holding sender, receiver, content, type and account
 * data, with a string key constant for each stored field. Setting the content also derives the
 * bare file name for non-text messages and decodes a thumbnail for image messages. The thumbnail
 * is transient, so it is lost on serialization. The incoming flag is stored as the string "1" or
 * "2" but can be set from a boolean.
 */
package cn.belnovia.model.index;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.im.MsgType;
import cn.belnovia.utils.ImageUtils;

import java.io.Serializable;

public class ChatInfo implements Serializable {

	/**
	 * A fixed value keeps instances serialized before a compatible change to the fields readable
	 * afterward.
	 */
	private static final long serialVersionUID = 1L;

	public static final String TIME = "time";// 时间——>以秒为单位的时间
	public static final String TO_ID = "toId";
	public static final String TO_NAME = "toName";
	public static final String TO_IMAGE = "toImage";
	public static final String CHAT_ID = "chatId";
	public static final String CONTENT = "content";// 内容
	public static final String TYPE = "type";// 文件类型
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String ISCOME = "isCome";
	public static final String FROM_ID = "fromId";// 发送者的id
	public static final String FROM_NAME = "fromName";// 发送者的昵称
	public static final String FROM_IMAGE = "fromImage";
	public static final String AUDIOLENGTH = "audioLength";// 录音时长
	public static final String INDEX = "index";// 索引id
	public static final String VALIDDATE = "validDate";
	public static final String FORM_ACCOUNT = "fromAccount";// 发送者的账号

	public static final String LOCALPATH = "localPath";// 本地路径

	public static final String GROUPOWNERID = "groupOwnerId";// 群主的用户id
	private String time;// 时间——>以秒为单位
	private String fromId;// 发送者的id
	private String fromName;// 发送者的昵称
	private String fromImage;
	private String toId;
	private String toName;
	private String toImage;
	private String isCome;
	private String type;// 声音，图片，名片，文本
	private String content;// 内容
	private String sFileName;// 不带路径的文件名
	private String audioLength;// 录音时长
	private String account;// 用户登录账号
	private String localPath;// 本地路径
	private String accountType;// 聊天类型,（群聊 or 单聊）

	private String myAccount;// 用户登录账号

	private String validDate;// 有效时间

	private String chatId;// 聊天id

	/**
	 * Transient, so it is null after deserialization until setContent or setBtm runs again.
	 */
	private transient Bitmap btm;

	private String nickName;

	/**
	 * The incoming flag stored in isCome; isCome() is true only for exactly "1", so "2", null or
	 * any other string reads as not incoming.
	 */
	public static final String ISCOME_YES = "1";
	public static final String ISCOME_NO = "2";

	private int index;// 索引id

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;

		// The check reads type, so setType must run before setContent. With type still null,
		// MT_TEXT.equals(null) is false and even text content is treated as a file path.
		if (!TextUtils.isEmpty(content) && !MsgType.MT_TEXT.equals(type)) {
			// For "a/b/c.jpg" the index is 3, substring gives "/c.jpg" and replace leaves "c.jpg".
			// Without a slash the index -1 becomes 0 and the whole string is kept.
			int index = content.lastIndexOf("/");
			if (index <= 0) {
				index = 0;
			}

			sFileName = content.substring(index).replace("/", "");

			if (MsgType.MT_IMG.equals(type)) {
				// The size passed is 100 times App.fDensity, truncated to int; a density of 1.5
				// gives 150. Decoding happens during the setter call, on the caller's thread.
				this.btm = ImageUtils.getSmallBitmap(ImageUtils.getImagePathByFullName(sFileName), (int) (100 * App.fDensity));
			}
		}
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getToImage() {
		return toImage;
	}

	public void setToImage(String toImage) {
		this.toImage = toImage;
	}

	public Bitmap getBtm() {
		return btm;
	}

	public void setBtm(Bitmap btm) {
		this.btm = btm;
	}

	public ChatInfo() {}

	/**
	 * Returns false when either id is null, otherwise compares the given id with fromId.
	 */
	public boolean isMine(String id) {
		if (null != id && null != fromId) {
			return id.equals(fromId);
		}
		return false;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromImage() {
		return fromImage;
	}

	public void setFromImage(String fromImage) {
		this.fromImage = fromImage;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIsCome() {
		return isCome;
	}

	/**
	 * Maps true to "1" and false to "2"; the String overload below stores its argument unchecked.
	 */
	public void setIsCome(boolean isCome) {
		this.isCome = isCome ? ISCOME_YES : ISCOME_NO;
	}

	public void setIsCome(String isCome) {
		this.isCome = isCome;
	}

	public boolean isCome() {
		return ISCOME_YES.equals(isCome);
	}

	public String getsFileName() {
		return sFileName;
	}

	public void setsFileName(String sFileName) {
		this.sFileName = sFileName;
	}

	public String getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(String audioLength) {
		this.audioLength = audioLength;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getMyAccount() {
		return myAccount;
	}

	public void setMyAccount(String myAccount) {
		this.myAccount = myAccount;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

}
