/*
 * Gathers the app's shared constants into nested static classes, one per area: server addresses
 * behind a real/test switch, preference and cache key names, server operation names, request and
 * message codes, push action names, account field keys, category identifiers and test flags. Most
 * members are final literals that callers compare against or pass through, so these values act as
 * a contract between the places that write and read them. A few fields are plain mutable statics,
 * such as the environment flag, the selected URLs, version and load-state flags and the title
 * state; they are shared process-wide state. In SystemContext, fields are initialized in textual
 * order, and several of them read bReal while they are set up.
 */
package cn.belnovia;

/**
 * Holds nothing but nested static classes, so each value is reached as Constant.Group.NAME.
 */
public class Constant {

	/**
	 * Chooses server addresses and a few IDs from bReal once, when this nested class is first
	 * initialized.
	 */
	public static class SystemContext {
		/**
		 * Declared before every field that reads it, so those initializers see true. If a field
		 * that reads it were moved above it, that field would see the default false and take the
		 * test value. Assigning bReal later does not recompute sUrl, SERVER_HOST or the IDs,
		 * because each of those was selected once at class initialization.
		 */
		public static boolean bReal = true;

		/**
		 * The _real/_test pairs are not read by the selections below, which repeat the same
		 * literals, so changing an address means editing both the pair and the matching selection.
		 */
		public static final String sUrl_real = "http://api.service.example/qy";
		public static final String sUrl_test = "http://203.0.113.10:10620/qy";

		/**
		 * Non-final, so other code may replace it after initialization. Example: with bReal true
		 * it starts as the real base URL; with false it starts as the test address on port 10620.
		 */
		public static String sUrl = bReal ? "http://api.service.example/qy"
				: "http://203.0.113.10:10620/qy";

		public static final String sUrl_upload_image_real = "http://api.service.example/adoss";
		public static final String sUrl_upload_image_test = "http://203.0.113.10:10620/adoss";

		/**
		 * Upload base for images; the two chat variants below are the same base plus a dir query
		 * parameter, image or audio.
		 */
		public static String sUrl_upload_image = bReal ? "http://api.service.example/adoss"
				: "http://203.0.113.10:10620/adoss";
		public static String sUrl_chat_upload_imge = bReal ? "http://api.service.example/adoss?dir=image"
				: "http://203.0.113.10:10620/adoss?dir=image";
		public static String sUrl_chat_upload_audio = bReal ? "http://api.service.example/adoss?dir=audio"
				: "http://203.0.113.10:10620/adoss?dir=audio";

		public static final String SERVER_HOST_REAL = "im.service.example";
		public static final String SERVER_HOST_TEST = "203.0.113.10";

		/**
		 * Host only, with no scheme or port, unlike the URL fields above; the choice follows the
		 * same bReal rule.
		 */
		public static String SERVER_HOST = bReal ? "im.service.example"
				: "203.0.113.10";

		/**
		 * Not switched by bReal, so it keeps the same value in both environments, as do
		 * sUrl_permit and the three page URLs below.
		 */
		public static final String IMAGE_SERVER_HOST = "http://img.service.example/image";

		public static final String sUrl_chat_upload_imge_real = "http://api.service.example/adoss?dir=image";
		public static final String sUrl_chat_upload_imge_test = "http://203.0.113.10:10620/adoss?dir=image";
		public static final String sUrl_chat_upload_audio_real = "http://api.service.example/adoss?dir=audio";
		public static final String sUrl_chat_upload_audio_test = "http://203.0.113.10:10620/adoss?dir=audio";

		public static final String sUrl_permit = "http://api.service.example/contentInfo/inf?type=3";

		/**
		 * Null until some code assigns it; read it together with hasNewVersion, which starts
		 * false.
		 */
		public static String newVersionName;
		public static boolean hasNewVersion = false;
		public static final String GNJSURL = "http://api.service.example/funcIntro/publish";
		public static final String XTXXURL = "http://api.service.example/sysnotice/publish";
		public static final String YSZCURL = "http://api.service.example/privacyPolicy/publish";

		/**
		 * Final but not a compile-time constant, because bReal is not final. The value is
		 * therefore computed when SystemContext initializes rather than copied into callers, and
		 * it can never change afterward, even if bReal does. Treat both IDs as opaque strings.
		 */
		public static final String QYTD_ID = SystemContext.bReal ? "531eb3a324ac0cba26363a05"
				: "53211d3224ac61f3f93c933c";

		public static final String JWY_ID = SystemContext.bReal ? "5357b8efa31035a0dec98c57"
				: "5357b81f24ac98a3c41c3491";

		public static final String SERVER_CHAT_TAG = "@localhost.localdomain" ;
		/**
		 * A final boolean set to a literal is a compile-time constant, so classes that read it
		 * copy the value in when they compile; changing it takes a rebuild of those classes. The
		 * same holds for isDebugLog and isOpenfirePsw.
		 */
		public static final boolean isEncryption = false;

		/**
		 * A charset name in the form accepted by calls such as String.getBytes(String) and
		 * URLEncoder.encode.
		 */
		public static final String STYLE = "UTF-8";


		/**
		 * Two separate version counters that are changed on their own; as int constants they are
		 * copied into users at compile time.
		 */
		public static final int DATABASE_VERSION = 41;

		public static final int HX_DATABASE_VERSION = 6;

		/**
		 * 1000 * 30 evaluates to 30000.
		 */
		public static final int TIMEOUT = 1000 * 30;

		public final static boolean isDebugLog = true;

		public final static boolean isOpenfirePsw = true;
	}

	/**
	 * Key and file names for stored preferences and cached data. A stored value is found again
	 * only through the same exact string, so renaming a value cuts off data written under the old
	 * one.
	 */
	public static class Cache {
		public static final String PREFER_NAME = "com.iflytek.setting";
		/**
		 * Has the same value as QYUSERINFO, so reads and writes through either name reach one
		 * entry.
		 */
		public static final String USERINFO_IN_APP = "qy_userInfo";
		public static final String QYUSERINFO = "qy_userInfo";
		public static final String BELNOVIA_TEAM_ID = "belnovia_team_id";
		public static final String WELCOME_INFO = "welcome_info";
		public static final String NEARBY_PEOPLE_XML = "nearby_people";
		public static final String PERMISS_PHONE_CONTACT = "permiss_phone_contact";
		public static final String APP_PREFERENCE_NAME = "belnovia";

		/**
		 * Only the string values matter to storage; the constant names and values stand as
		 * written.
		 */
		public static final String PREF_USERNAME = "HuangXin_Login_Succeed";
		public static final String PREF_PASSWORD = "HuangXin_Login_Succeed_Password";
		public static final String PREF_BlackList = "HuangXin_BlackList";

		public static final String LOCAL_HEAD_PREFERENCE_NAME = "local_head_preference";
		public static final String LOCAL_BODY_PREFERENCE_NAME = "local_body_preference";
		public static final String LOCAL_MORE_PREFERENCE_NAME = "local_more_preference";

		public static final String SBQY_HEAD_PREFERENCE_NAME = "sbqy_head_preference";
		public static final String SBQY_BODY_PREFERENCE_NAME = "sbqy_body_preference";
		public static final String SBQY_MORE_PREFERENCE_NAME = "sbqy_more_preference";

		/**
		 * The only value in this group that begins with an underscore.
		 */
		public static final String SUBCATEGORY_PREFERENCE_NAME = "_sub_preference";

		public static final String MARKET_PREFERENCE_NAME = "market_preference";
		public static final String MARKET_REGION_PREFERENCE_NAME = "region";
		public static final String MARKET_TYPE = "market_type";

		public static final String FW_OFFICIALMISSION_PREFERENCE_NAME = "fw_officialmission_preference";
		public static final String SBJG_HEAD_PREFERENCE_NAME = "sbjg_head_preference";
		public static final String SBJG_BODY_PREFERENCE_NAME = "sbjg_body_preference";
		public static final String SBJG_MORE_PREFERENCE_NAME = "sbjg_more_preference";

		public static final String GF_OFFICIALMISSION_PREFERENCE_NAME = "gf_officialmission_preference";

		public static final String MYFAVOURITE_PREFERENCE_NAME = "myFavourite_preference";

		public static final String NEWCONTACT_PREFERENCE_NAME = "newcontact_preference";

		public static final String COVERIMAGE_NAME = "coverimage_name";
		public static final String COVERIMAGE_XML = "coverimage_xml";

		public static final String FCJSON_NAME = "fcjson_name";
		public static final String FCJSON_XML = "fcjson_xml";
		public static final String DINGYUEHAOJSON_NAME = "dingyuehaojson_name";
		public static final String DINGYUEHAOJSON_XML = "dingyuehaojson_xml";
		public static final String JSON_RECIEVE_MSG = "json_recieve_msg";
		public static final String JSON_NEW_CONTACT = "json_new_contact";

		public static final String UNREAD_XLXR = "unread_xlxr";
		public static final String UNREAD_PYQ = "unread_pyq";

		/**
		 * Read state is a string flag, "1" for unread and "0" for read, so compare it with equals
		 * rather than against a number.
		 */
		public static final String UNREAD = "1";
		public static final String READED = "0";

		public static final String TEMPCHAT_TIME = "tempChatTime";

		/**
		 * Key name only; the value stored under it is chosen by other code.
		 */
		public static final String testOrProduction = "testOrProduction";
	}

	/**
	 * Server operation names sent as exact, case-sensitive strings. Spelling must stay as written,
	 * for example "isRecieveMsg" and "certicationPersonal", or calls stop matching.
	 */
	public static class ServerInterface {
		public static final String REGISTER = "register";

		public static final String GETCAPTCHA = "getCaptcha";

		public static final String CHECKCAPTCHA = "checkCaptcha";

		public static final String RESETPSW = "resetPsw";

		public static final String LOGIN = "login";

		public static final String HOMEFRIENDS = "homeFriends";

		public static final String SENDMSG = "sendMsg";

		public static final String CHANGECOVERIMAGE = "changeCoverImage";

		public static final String USERINFO = "userInfo";

		public static final String REPORTSUPPLYDEMAND = "reportSupplyDemand";

		public static final String RELEASESUPPLYDEMAND = "releaseSupplyDemand";

		public static final String GETSUPPLYDEMANDS = "getSupplyDemands";
		public static final String GOODPOINT = "goodPoint";

		public static final String DELETESUPPLYDEMAND = "deleteSupplyDemand";

		public static final String REPORTMSG = "reportMsg";

		public static final String MESSAGEDETAIL = "messageDetail";

		public static final String COMMENT = "comment";

		public static final String REPLYMSG = "replyMsg";

		public static final String MESSAGETOME = "messageToMe";

		public static final String MESSAGEFAVOURITE = "messageFavourite";

		public static final String NEWSJSON = "newsjson";

		public static final String NEWSDETAIL = "newsDetail";

		public static final String SENDNEWS = "sendNews";

		public static final String GETMYSUPPLYDEMANDS = "getMySupplyDemands";


		public static final String GETCATEGORYTAG = "getCategoryTag";

		public static final String UPLOADCONTACT = "uploadContact";

		public static final String CONTACTLIST = "contactList";

		public static final String ACCEPTFRIEND = "acceptFriend";

		public static final String DELETEFRIEND = "deleteFriend";

		public static final String SEARCHBYID = "searchById";

		public static final String MYFAVOURITE = "myFavourite";

		public static final String DELETEMSG = "deleteMsg";

		public static final String CATEGORYLIST = "categoryList";
		public static final String MORECATEGORYLIST = "moreCategoryList";

		public static final String CHANGEREMARK = "changeRemark";

		public static final String CHANGEUSERINFO = "changeUserInfo";

		public static final String DELETERECEIVEMSG = "deleteReceiveMsg";

		public static final String ISRECIEVEMSG = "isRecieveMsg";

		public static final String ROBOTSENDMSG = "robotSendMsg";

		public static final String HOMEPAGE = "homePage";

		public static final String INVITE = "invite";

		public static final String READRECEIVEMSG = "readReceiveMsg";

		public static final String UPLOADGPS = "uploadGps";

		public static final String SEARCHSCORE = "searchScore";

		public static final String SEARCHSCORELIST = "searchScoreList";

		public static final String SEARCHNEARBY = "searchNearby";

		public static final String CLEARNEWCONTACTLIST = "clearNewContactList";

		public static final String MOBILEBIND = "mobileBind";

		public static final String UPLOADIMAGE = "uploadImage";

		public static final String GETCOORDINATEINFO = "getCoordinateInfo";

		public static final String ORGLIST = "orgList";

		public static final String ORGINFO = "orgInfo";

		public static final String CERTICATIONPERSONAL = "certicationPersonal";

		public static final String FOLLOWORG = "followOrg";

		public static final String ORGMESSAGELIST = "orgMessageList";

		public static final String DELETENEWS = "deleteNews";

		public static final String MEMBERSHIP = "membership";

		public static final String SHAKE = "shake";

		public static final String GROUPMEMBERMSGLIST = "groupMemberMsgList";

		public static final String DELETEMEMBERFROMGROUP = "deleteMemberFromGroup";

		public static final String SHARETOFRIENDS = "shareToFriends";

		/**
		 * The value ends in "Responses" even though the constant name is singular; go by the
		 * value.
		 */
		public static final String GETSUPPLYDEMANDRESPONSE = "getSupplyDemandResponses";

		public static final String SETTING = "setting";

		public static final String ADDSUPPLYDEMANDRESPONSE = "addSupplyDemandResponse";

		public static final String GETSUPPLYDEMANDSYSRECOMMENDS = "getSupplyDemandSysRecommends";

		public static final String REPORTSB = "reportSb";

		public static final String HISTORYREPLY = "historyReply";

		public static final String GROUPMEMBERLISTBYUID = "groupMemberListByUid";

		public static final String FEEDBACK = "feedback";

		public static final String ROBOTRECEIVEMSG = "robotReceiveMsg";

		public static final String LOGOUT = "logout";
	}

	/**
	 * Mix of shared mutable flags and fixed keys for the main screens.
	 */
	public static class Main {
		/**
		 * Mutable flags that start false; any code may set them, and they stay set for the life of
		 * the process.
		 */
		public static boolean successReadEMConversationList = false;
		
		public static boolean isDoChatHistoryFragment = false;

		public static final String[] types = { "W", "M", "A" };

		/**
		 * Its five entries equal the values of XLXR, PYQ, QL, GFJG and FWQY declared below.
		 */
		public static final String[] showPublicUser = { "XLXR", "PYQ", "QL",
				"GFJG", "FWQY" };

		public static final int REQUEST_CODE_SEND = 2000;

		public static final String TITLE_STATE_Connect = "TITLE_STATE_Connect";

		public static final String TITLE_STATE_UNConnect = "TITLE_STATE_UNConnect";

		public static final String TITLE_STATE_UNConnect_HX = "TITLE_STATE_UNConnect_HX";
		/**
		 * Starts as the connected state and is reassigned at runtime to one of the three
		 * TITLE_STATE_ values above; compare it with equals.
		 */
		public static String TITLE_STATE = TITLE_STATE_Connect;

		public static final int LOOK_DETAIL = 1000;

		/**
		 * Hex 0x0001 is just 1.
		 */
		public static final int GO_HOMEPAGE = 0x0001;

		public static final int DO_LOGIN = 2;

		public static final String ACNAME = "ac_name";

		public static final String tag_index = "index";
		public static final String tag_contact = "contact";
		public static final String tag_service = "service";
		public static final String tag_setting = "setting";

		/**
		 * The value is "yszc" although the name ends in H; only the value is stored or compared.
		 */
		public static final String YSZH = "yszc";
		public static final String GNJS = "gnjs";
		public static final String XTXX = "xtxx";
		public static final String XLXR = "XLXR";
		public static final String PYQ = "PYQ";
		public static final String KEY = "key";
		public static final String TITLE = "title";
		public static final String URL = "url";
		public static final String NUMBER = "number";
		public static final String SERVICE = "service";
		public static final String GFJG = "GFJG";
		public static final String FWQY = "FWQY";
		/**
		 * The value is spelled "officail"; matching code must use this exact string.
		 */
		public static final String OFFICIAL = "officail";
		public static final String QL = "QL";
		public static final String DYH = "DYH";
		public static final String XZPY = "XZPY";

	}

	/**
	 * Codes and shared state for the supply and demand market screens.
	 */
	public static class Market {
		public static boolean successReadSupplyNeedList = false;

		/**
		 * Starts at 0, which equals currentMySupNeedFragmentAll, so the first tab is the default.
		 */
		public static int currentFragment = 0;
		/**
		 * Type codes are strings "1" to "3", not ints, so compare them with equals.
		 */
		public static final String type_gf = "3";
		public static final String type_sj = "2";
		public static final String type_gr = "1";

		public static final String supply = "supply";
		public static final String demand = "demand";

		public static final String mySupNeedFragmentAll = "mySupNeedFragmentAll";
		public static final String mySupNeedFragmentPublish = "mySupNeedFragmentPublish";
		public static final String mySupNeedFragmentReply = "mySupNeedFragmentReply";
		public static final String mySupNeedFragmentRecommend = "mySupNeedFragmentRecommend";

		public static final String mySupNeedFragment = "mySupNeedFragment";

		public static final String tag_supneedmarket = "supneedmarket";

		public static final int phoneShow = 1;
		public static final int phoneHidden = 0;

		/**
		 * Tab indices by value: All 0, Publish 1, Reply 2, Recommend 3. The declaration order here
		 * differs from the numeric order.
		 */
		public static final int currentMySupNeedFragmentAll = 0;
		public static final int currentMySupNeedFragmentPublish = 1;
		public static final int currentMySupNeedFragmentRecommend = 3;
		public static final int currentMySupNeedFragmentReply = 2;

		public static final int REQUEST_REPORTSUPNEED = 1000;

		public static final int REQUEST_CODE_ALLTYPE = 1000;
		public static final int REQUEST_CODE_PUBLISHSUPDEMAND = 1001;
		public static final int REQUEST_CODE_REFRESH = 1002;

		/**
		 * 999 and 888 sit apart from the 1000-range request codes above.
		 */
		public static final int REQUEST_MySupNeedFragmentAll_DELETE = 999;
		public static final int REQUEST_MySupNeedFragmentAll_QIUYINGQUAN = 888;

		/**
		 * Upper-case status strings; matches are case-sensitive.
		 */
		public static final String statusENABLED = "ENABLED";
		public static final String statusLOCKED = "LOCKED";

		/**
		 * Literal user-facing text; editing it changes the shown wording directly.
		 */
		public static final String updateSupplyStringForSelf = "您的需求有新的推荐";
		public static final String updateSupplyStringForOther = "智能机器人给您推荐了需求信息";
		public static final String chatSupplyString = "您的供需有新的回复";
		public static final String chatType_text = "text";
		public static final String chatType_image = "image";

		/**
		 * Send state as a string: "0" success, "1" sending, "2" failure. Success is "0", not "1".
		 */
		public static final String CHAT_SEND_ING = "1";

		public static final String CHAT_SEND_FAIL = "2";

		public static final String CHAT_SEND_SUCCESS = "0";
	}

	/**
	 * Handler message codes in 1000 to 1016 and request codes in 2000 to 2003. No constant here
	 * uses 1002, 1006, 1007 or 1010.
	 */
	public static class FriendCircle {
		public static final int MSG_FENXIANG_WENZHANG = 1013;
		public static final int MSG_ZHUANFA = 1012;
		public static final int MYCIRCLE = 1011;
		public static final int MSG_FULLTEXT = 1008;
		public static final int MSG_CLICKIMAGE = 1009;
		public static final int MSG_LOADING = 1016;
		public static final int MSG_PUBLISH = 1014;
		public static final int MSG_ADDFRIEND = 1015;
		public static final int MSG_DELETE_NEWS = 1005;
		public static final int MSG_DELETECOMMENT = 1004;
		public static final int MSG_PRAISE = 1003;

		public static final int MSG_COMMENT = 1001;

		public static final int MSG_FCDETAIL = 1000;

		public static final int requestCode_SETCOVERIMAGE = 2001;

		public static final int requestCode_FCDETAIL = 2000;

		public static final int requestCode_FABUDONGTAI = 2002;
		public static final int requestCode_FENXIANG = 2003;
		/**
		 * Extra keys for passing a message id, content URL and list position.
		 */
		public static final String MSG_ID = "msgId";

		public static final String MSG_URL = "contentUrl";

		public static final String POSITION = "position";

		/**
		 * Set far above the other codes in this group.
		 */
		public static final int SHARE_TO_QIUYINGFRIENDS = 10000;

		public static final int requestCode_FENXIANGPENGYOUQUAN = 1000;

	}

	/**
	 * Relation types and list actions kept as strings, with the values 1 to 3.
	 */
	public static class Contact {
		public static final String TYPE_FRIEND = "2";
		
		public static final String TYPE_ME = "1";

		public static final String TYPE_RECIEVE = "2";

		public static final String TYPE_REJECT = "3";

		/**
		 * These three option values match PushAction's friend-type update values, "1" delete, "2"
		 * blacklist and "3" remove from blacklist, so one string can serve both uses.
		 */
		public static final String OPTION_DELETE_FRIEND = "1";

		public static final String OPTION_PULL_BLACK = "2";

		public static final String OPTION_REMOVE_BLACK = "3";

		public static final int MSG_INVITE = 1000;

		public static final int MSG_ACCEPT_OR_REJECT = 1000;

		public static final int requestCode_IMAGEBACK = 1002;
	}

	/**
	 * Chat result, request and message codes, along with settings and group-event keys.
	 */
	public static class Chat {
		/**
		 * Together with RESULT_CODE_COPY through RESULT_CODE_SHARE_FRIEND_CIRCLE below, it makes
		 * the context-menu results a run from 1 to 9.
		 */
		public static final  int RESULT_CODE_SAVE_PICTURE = 9;
		public final static String COPY_IMAGE = "EASEMOBIMG";
		public static final String IS_VIBRATE = "is_vibrate";
		public static final String IS_SOUND = "is_sound";
		public static final String IS_NOTICE = "is_notice";
		public static final String FROM_SEND_REQUIRE = "fromSendRequire";
		public static final String FROM_RECEIVE_REQUIRE = "fromReceiveRequire";
		public static final String GROUPID_BLOCKED = "groupId_blocked";

		public static final int RESULT_CODE_COPY = 1;

		public static final int RESULT_CODE_DELETE = 2;

		public static final int RESULT_CODE_FORWARD = 3;

		public static final int RESULT_CODE_OPEN = 4;

		public static final int RESULT_CODE_DWONLOAD = 5;

		public static final int RESULT_CODE_TO_CLOUD = 6;

		public static final int RESULT_CODE_EXIT_GROUP = 7;

		public static final int RESULT_CODE_SHARE_FRIEND_CIRCLE = 8;
		
		/**
		 * Yes/no flags as the strings "1" and "0".
		 */
		public static final String STATUS_NO = "0";

		public static final String STATUS_YES = "1";
		
		/**
		 * 1 is a one-to-one chat and 2 is a group chat.
		 */
		public static final int CHATTYPE_SINGLE = 1;
		
		public static final int CHATTYPE_GROUP = 2;
		
		public static final String Objects = "Objects";
		
		/**
		 * Key for a group event; invite, remove, leave and subject below are its possible values.
		 */
		public static final String GroupAction = "GroupAction";
		
		public static final String invite = "invite";
		public static final String remove = "remove";
		public static final String leave = "leave";
		public static final String subject = "subject";
		
		
		/**
		 * Key flag name paired with the int marker 999 below.
		 */
		public static final String isJsonCard = "isJsonCard";
		public static final int JsonCard = 999;
		


		/**
		 * Chat request codes mostly fall in 0 to 23, with 998 and 999 used for the group title and
		 * nick updates.
		 */
		public static final int REQUEST_CODE_CONTEXT_MENU = 3;

		public static final int REQUEST_CODE_ADD_USER = 0;

		public static final int REQUEST_CODE_DELETE_USER = 4;

		public static final int REQUEST_CODE_TEXT = 5;

		public static final int REQUEST_CODE_VOICE = 6;

		public static final int REQUEST_CODE_PICTURE = 7;

		public static final int REQUEST_CODE_LOCATION = 8;

		public static final int REQUEST_CODE_NET_DISK = 9;

		public static final int REQUEST_CODE_RESEND_NET_DISK = 10;

		public static final int REQUEST_CODE_COPY_AND_PASTE = 11;

		public static final int REQUEST_CODE_PICK_VIDEO = 12;

		public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;

		public static final int REQUEST_CODE_VIDEO = 14;

		public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;

		public static final int REQUEST_CODE_SELECT_USER_CARD = 16;

		public static final int REQUEST_CODE_SEND_USER_CARD = 17;

		public static final int REQUEST_CODE_CAMERA = 18;

		public static final int REQUEST_CODE_LOCAL = 19;

		public static final int REQUEST_CODE_MAP = 4;

		public static final int REQUEST_CODE_EXIT_DELETE = 2;

		public static final int REQUEST_CODE_EXIT = 1;

		public static final int REQUEST_CODE_EMPTY_HISTORY = 2;

		public static final int REQUEST_CODE_UPDATE_GROUP_TITLE = 999;

		public static final int REQUEST_CODE_UPDATE_GROUP_NICK = 998;

		public static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;

		/**
		 * Handler message codes for downloads and recording, in the 1000 range.
		 */
		public static final int MSG_DOWN_AUDIO_OR_IMAGE = 1000;

		public static final int MSG_AUDIO_RECORD_END = 1001;

		public static final int MSG_AUDIO_RECORD_TIP = 1002;

		public static final int REQUEST_CODE_CARD = 22;

		public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;

		public static final int REQUEST_CODE_GROUP_DETAIL = 21;

		public static final int REQUEST_CODE_AT_USER = 23;
	}

	/**
	 * Action name strings for pushed and refresh events. A sender and its receiver must use the
	 * same exact value.
	 */
	public static class PushAction {

		public static final String ACTION_FRIENDREQUEST_SUCC = "friendRequestSucc";

		public static final String ACTION_FRIENDREQUEST_FAIL = "friendRequestFail";

		public static final String ACTION_FRIENDREQUEST = "friendRequest";

		public static final String ACTION_FRIENDCIRCLE = "friendCircle";

		public static final String ACTION_FRIENDCOMMENT = "friendComment";

		public static final String ACTION_SUPPLYDEMANDSYSRECOMMEND = "supplyDemandSysRecommend";

		public static final String ACTION_SUPPLYDEAMNDRECOMMENDTOPIC = "supplyDemandRecommendTopic";

		public static final String ACTION_SUBSCRIBETONO = "subscribeToNo";

		public static final String ACTION_SAVE_GROUP = "saveGroup";

		public static final String ACTION_NEWCONTACT = "newContact";

		/**
		 * Its value equals ServerInterface.MESSAGETOME, so a comparison on the string alone cannot
		 * tell which group it came from.
		 */
		public static final String ACTION_MESSAGETOME = "messageToMe";

		public static final String ACTION_MESSAGEREPLY = "messageReply";

		public static final String ACTION_MARKETCHAT = "marketChat";

		public static final String ACTION_NEWS = "news";

		public static final String ACTION_REFRESH_FOR_MARKETMAINACTIVITY = "refreshMarketMainActivity";

		public static final String ACTION_REFRESH_FOR_MARKETMYACTIVITY = "refreshMarketActivity";

		public static final String ACTION_REFRESH_FOR_MARKETCHAT = "refreshMarketChat";

		public static final String ACTION_REFRESH_FOR_MARKETDETAIL = "refreshMarketDetail";

		public static final String ACTION_REFRESH_FOR_MARKETDETAIL_RECOMMEND = "refreshMarketDetailRecommend";

		public static final String ACTION_REFRESH_FOR_SUBSCRIBETONO = "refreshSubscribeToNo";

		public static final String ACTION_OFFLINE = "offline";

		public static final String ACTION_SYSTEMMESSAGE = "systemMessage";

		public static final String ACTION_READGROUPSUCCESSS = "readGroupSuccess";

		/**
		 * The value is "rebotInfo", spelled as written.
		 */
		public static final String ACTION_UPDATE_ROBOT_SEND_INFO_STATE = "rebotInfo";

		public static final String ACTION_UPDATE_FRIEND_TYPE = "friendType";

		/**
		 * Sub-values of the friendType action; see the matching Contact.OPTION_ values.
		 */
		public static final String ACTION_UPDATE_FRIEND_TYPE_DELETE = "1";

		public static final String ACTION_UPDATE_FRIEND_TYPE_JOIN_BLACKLIST = "2";

		public static final String ACTION_UPDATE_FRIEND_TYPE_REMOVE_BLACKLIST = "3";

		/**
		 * Field name "action" that carries one of the action values, distinct from those values
		 * themselves.
		 */
		public static final String ACTION = "action";

		public static final String ACTION_PUBLISH_MARKET = "action_publish_market";

		public static final String ACTION_PUBLISH_MARKET_FAIL = "action_publish_market_fail";

		/**
		 * These three names start with "Action_" rather than "ACTION_"; only their values are
		 * compared.
		 */
		public static final String Action_SUPPLYDEMANDDELETE = "supplyDemandDelete";
		public static final String Action_SUPPLYDEMANDUPDATE = "supplyDemandUpdate";
		public static final String Action_MARKETHAVEUPDATE = "marketHaveUpdate";

	}
	
	
	/**
	 * Field and key names for stored account details; BELNOVIA is the group name, and the rest
	 * name single fields.
	 */
	public static class AccountInfo {
	   public final static String BELNOVIA = "belnovia";	
	   public static final String BELNOVIA_ID = "id";
	   public static final String NAME = "name";
	   public static final String HEAD_IMAGE = "head_image";
	   public static final String REMARK = "remark";
	   public static final String ACCOUNT_TYPE = "account_type";
	   public static final String ORGID = "orgId";
	   public static final String ACCOUNT = "account";
	}

	/**
	 * Fixed category identifiers, compared as opaque strings. They must be copied exactly, because
	 * they do not follow any pattern callers can compute.
	 */
	public static class ServiceCategory {
		public static final String ZXJC = "54cae528712e67ec14112811";
		public static final String PWFW = "54cae528712e67ec1411280a";
		public static final String SZDW = "54cae528712e67ec14112820";
		public static final String GSSW = "54cae528712e67ec14112821";
		public static final String JYZ = "54cae528712e67ec1411281e";
		public static final String SCMD = "53abcc0384ae9c89e95d0004";
		public static final String PXFD = "53abcc0384ae9c89e95d0017";
		public static final String LRMR = "53abcc0384ae9c89e95d0002";
		public static final String SWFW = "54cae528712e67ec1411280b";
		public static final String CYMS = "53abcc0384ae9c89e95d0001";
		public static final String JDFW = "53abcc0384ae9c89e95d0003";
		public static final String XXYL = "53abcc0384ae9c89e95d0005";
		public static final String JZFW = "53abcc0384ae9c89e95d0006";
		public static final String XX = "53084bd524acb739df15a025";
		public static final String YJTX = "5317e03424ac1b11056e3871";
		public static final String YH = "5370457d4ad914df86b4d3ff";
		public static final String YDJS = "53abcc0384ae9c89e95d0007";
		public static final String YY = "52d9d5ab3e3096d42369065e";
		public static final String HQLY = "53abcc0384ae9c89e95d0016";
	}

	/**
	 * All false, and as final boolean literals they are copied into users at compile time. Turning
	 * one on takes a rebuild of the classes that read it.
	 */
	public static class Test {
		public static final boolean TEST_PUSH = false;
		public static final boolean TEST_UPLOAD_FILE = false;
		public static final boolean TEST_CAPTHA = false;
		public static final boolean TEST_MYCIRCLE = false;
		public static final boolean TEST_NEWS_DETAIL = false;
		public static final boolean TEST_CONTACT = false;
		public static final boolean TEST_PHONE_CONTACT = false;
		public static final boolean TEST_UPLOAD_IMAGE = false;
		public static final boolean TEST_ACCOUNT = false;
		public static final boolean TEST_FRIENDCIRCLE = false;
	}
	
}
