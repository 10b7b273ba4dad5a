package cn.belnovia.model;

import android.icu.text.Transliterator;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.belnovia.Constant;
import cn.belnovia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用户
 * <p>
 * Two shapes come from the server. In the login and profile answers id is the user's own number
 * (also kept in belnoviaNo) and account the internal id; in every list (contacts, new contacts,
 * group members, search results) id is the account. username and nick are the chat id and name used
 * by the contact list, avatar the scaled head image; accounttype copies type.
 * </p>
 * <p>
 * type is the account kind ("1" verified person, "2" company, "3" institution, "4" person not
 * verified); for a friend request (new contacts) it is the request state instead: "1" I asked,
 * "2" they asked, "3" rejected, "4" accepted, and state then names the string resource to show.
 * sex is "1" man or "2" woman; isMyFriend is "1" or "0". header, fullLetter, tempuser and
 * unreadMsgCount are kept by the client.
 * </p>
 */
public class UserInfo implements Parcelable {
	public static final String SEX_MAN = "1";
	public static final String SEX_WOMAN = "2";
	public static final String TYPE_ACCEPT = "4";

	/**
	 * 是否关注（公众号搜索结果）, "true" or "false"
	 */
	public String isFocus;

	private String id;
	private String account;
	private String username;
	private String name;
	private String nick;
	private String remark;
	private String headImage;
	private String image;
	private String avatar;
	private String mobile;
	private String hxPwd;
	private String sex;
	private String area;
	private String signature;
	private String email;
	private String job;
	private String type;
	private String accounttype;
	private String auditStatus;
	private String memberType;
	private String orgId;
	private String orgName;
	private String qrcode;
	private String belnoviaNo;
	private String msg;
	private String state;
	private String distance;
	private String path;
	private String tempuser;
	private String header;
	private String fullLetter;
	private String isMyFriend;
	private boolean addMeVerify;
	private boolean searchMe;
	private boolean acceptBroadcast;
	private int unreadMsgCount;
	private List<Image> images;

	public UserInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHxPwd() {
		return hxPwd;
	}

	public void setHxPwd(String hxPwd) {
		this.hxPwd = hxPwd;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccounttype() {
		return accounttype;
	}

	public void setAccounttype(String accounttype) {
		this.accounttype = accounttype;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getBelnoviaNo() {
		return belnoviaNo;
	}

	public void setBelnoviaNo(String belnoviaNo) {
		this.belnoviaNo = belnoviaNo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTempuser() {
		return tempuser;
	}

	public void setTempuser(String tempuser) {
		this.tempuser = tempuser;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFullLetter() {
		return fullLetter;
	}

	public void setFullLetter(String fullLetter) {
		this.fullLetter = fullLetter;
	}

	public String getIsMyFriend() {
		return isMyFriend;
	}

	public void setIsMyFriend(String isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public boolean isAddMeVerify() {
		return addMeVerify;
	}

	public void setAddMeVerify(boolean addMeVerify) {
		this.addMeVerify = addMeVerify;
	}

	public boolean isSearchMe() {
		return searchMe;
	}

	public void setSearchMe(boolean searchMe) {
		this.searchMe = searchMe;
	}

	public boolean isAcceptBroadcast() {
		return acceptBroadcast;
	}

	public void setAcceptBroadcast(boolean acceptBroadcast) {
		this.acceptBroadcast = acceptBroadcast;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public boolean isMyFriend() {
		return "1".equals(isMyFriend);
	}

	/**
	 * 对方加我为好友（好友请求）
	 */
	public boolean isAddMe() {
		return Constant.Contact.TYPE_RECIEVE.equals(type);
	}

	/**
	 * 好友请求已处理（已拒绝或已接受）
	 */
	public boolean isHandled() {
		return Constant.Contact.TYPE_REJECT.equals(type) || TYPE_ACCEPT.equals(type);
	}

	/**
	 * 是否是同一个用户（比较帐号）
	 */
	public boolean isSame(UserInfo user) {
		return user != null && account != null && account.equals(user.getAccount());
	}

	/**
	 * 显示的名字: the remark, else the nick, else the name
	 */
	public String getShowName() {
		if (!TextUtils.isEmpty(remark)) {
			return remark;
		}
		return TextUtils.isEmpty(nick) ? name : nick;
	}

	/**
	 * 帐号类型的标识图片, 0 for none
	 */
	public int getResId() {
		if ("1".equals(type)) {
			return R.drawable.icon_auth;
		} else if ("2".equals(type) || "3".equals(type)) {
			return R.drawable.icon_auth_blue;
		} else if ("4".equals(type)) {
			return R.drawable.icon_auth_not;
		}
		return 0;
	}

	/**
	 * 性别图片, 0 for none
	 */
	public int getSexResId() {
		return SEX_MAN.equals(sex) ? R.drawable.icon_male : SEX_WOMAN.equals(sex) ? R.drawable.icon_female : 0;
	}

	/**
	 * 设置头部索引: header is the upper-case first letter of the show name's pinyin, or "#" when
	 * it does not start with a letter; fullLetter is the whole pinyin in lower case.
	 */
	public static void setHeadIndex(UserInfo user) {
		String showName = user.getShowName();
		if (TextUtils.isEmpty(showName)) {
			user.setFullLetter("");
			user.setHeader("#");
			return;
		}
		String letters = toPinyin(showName);
		user.setFullLetter(letters);
		char first = letters.length() > 0 ? Character.toUpperCase(letters.charAt(0)) : '#';
		user.setHeader(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
	}

	private static Transliterator pinyin;

	private static synchronized String toPinyin(String text) {
		if (pinyin == null) {
			pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return pinyin.transliterate(text).replace(" ", "").toLowerCase(Locale.ENGLISH);
	}

	/** What a contact search matches (DynamicDataSearchAdapter): the shown name and its letters. */
	@Override
	public String toString() {
		String shown = getShowName();
		return (shown == null ? "" : shown) + " " + (fullLetter == null ? "" : fullLetter);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(account);
		dest.writeString(username);
		dest.writeString(name);
		dest.writeString(nick);
		dest.writeString(remark);
		dest.writeString(headImage);
		dest.writeString(image);
		dest.writeString(avatar);
		dest.writeString(mobile);
		dest.writeString(hxPwd);
		dest.writeString(sex);
		dest.writeString(area);
		dest.writeString(signature);
		dest.writeString(email);
		dest.writeString(job);
		dest.writeString(type);
		dest.writeString(accounttype);
		dest.writeString(auditStatus);
		dest.writeString(memberType);
		dest.writeString(orgId);
		dest.writeString(orgName);
		dest.writeString(qrcode);
		dest.writeString(belnoviaNo);
		dest.writeString(msg);
		dest.writeString(state);
		dest.writeString(distance);
		dest.writeString(path);
		dest.writeString(tempuser);
		dest.writeString(header);
		dest.writeString(fullLetter);
		dest.writeString(isMyFriend);
		dest.writeByte((byte) (addMeVerify ? 1 : 0));
		dest.writeByte((byte) (searchMe ? 1 : 0));
		dest.writeByte((byte) (acceptBroadcast ? 1 : 0));
		dest.writeInt(unreadMsgCount);
		dest.writeString(isFocus);
		// Images travel as their URLs.
		if (images == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(images.size());
			for (Image image : images) {
				dest.writeString(image.getImageUrl());
			}
		}
	}

	private UserInfo(Parcel in) {
		id = in.readString();
		account = in.readString();
		username = in.readString();
		name = in.readString();
		nick = in.readString();
		remark = in.readString();
		headImage = in.readString();
		image = in.readString();
		avatar = in.readString();
		mobile = in.readString();
		hxPwd = in.readString();
		sex = in.readString();
		area = in.readString();
		signature = in.readString();
		email = in.readString();
		job = in.readString();
		type = in.readString();
		accounttype = in.readString();
		auditStatus = in.readString();
		memberType = in.readString();
		orgId = in.readString();
		orgName = in.readString();
		qrcode = in.readString();
		belnoviaNo = in.readString();
		msg = in.readString();
		state = in.readString();
		distance = in.readString();
		path = in.readString();
		tempuser = in.readString();
		header = in.readString();
		fullLetter = in.readString();
		isMyFriend = in.readString();
		addMeVerify = in.readByte() != 0;
		searchMe = in.readByte() != 0;
		acceptBroadcast = in.readByte() != 0;
		unreadMsgCount = in.readInt();
		isFocus = in.readString();
		int imageCount = in.readInt();
		if (imageCount >= 0) {
			images = new ArrayList<Image>();
			for (int i = 0; i < imageCount; i++) {
				Image image = new Image();
				image.setImageUrl(in.readString());
				images.add(image);
			}
		}
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
