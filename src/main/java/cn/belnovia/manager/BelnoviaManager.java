/*
 * Singleton entry point for web requests. A static table maps each function name to the ordered
 * list of parameter keys it takes. getRequestParams pairs the caller's values with those keys and
 * adds a "function" entry. handleMethod passes the request to the IBelnoviaManager obtained from
 * BelnoviaManagerSource, after an optional MethodInvocation has had the chance to veto it. The key
 * order in the table is the order in which callers must pass their values.
 */
package cn.belnovia.manager;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 网络请求类
 * <p>
 * 请求参数可由 getRequestParams(功能名, 参数值...) 按功能名对应的参数名顺序生成，
 * 也可以选择自己创建 RequestParams
 * </p>
 */

public class BelnoviaManager implements IBelnoviaManager {
    /**
     * Static, but assigned only in the constructor, which runs once through getInstance; every
     * later handleMethod delegates to this same source.
     */
    private static IBelnoviaManager managerSource;
    private static BelnoviaManager instance;

    /**
     * Anonymous HashMap subclass filled in an instance initializer. serialVersionUID is declared
     * because HashMap is Serializable and so is this subclass. Position i of the values given to
     * getRequestParams fills key i of the matching array.
     */
    private static HashMap<String, String[]> paramsMap = new HashMap<String, String[]>() {
        private static final long serialVersionUID = 1L;

        {
            // Functions used before login, such as this one, carry no token key.
            put("register", new String[] { "account", "password", "captcha" });
            // For example, getRequestParams("login", "u", "p") yields function=login, account=u,
            // password=p; sno, deviceNo and loginFirstTime are left out.
            put("login", new String[] { "account", "password", "sno",
                    "deviceNo", "loginFirstTime" });
            // Most later entries begin with token then account, so callers pass those two values
            // first.
            put("logout", new String[] { "token", "account", "sno" });
            put("getCaptcha", new String[] { "account", "type" });
            put("checkCaptcha", new String[] { "account", "type", "captcha" });
            put("messageDetail", new String[] { "token", "account", "msgId" });
            put("robotSendMsg", new String[] { "token", "account", "page",
                    "pageSize" });
            put("robotReceiveMsg", new String[] { "token", "account", "page",
                    "pageSize" });
            put("mobileBind", new String[] { "token", "account", "newMobile",
                    "captcha" });
            put("deleteMemberFromGroup", new String[] { "token", "account",
                    "groupId", "id" });
            put("contactList", new String[] { "token", "account", "type",
                    "page", "pageSize" });
            put("clearNewContactList", new String[] { "token", "account",
                    "time" });
            put("deleteFriend",
                    new String[] { "token", "account", "id", "type" });
            // Location entries take longitude before latitude.
            put("searchNearby", new String[] { "token", "account", "longitude",
                    "latitude", "type", "orgType", "categoryTag", "page",
                    "pageSize" });
            put("orgInfo", new String[] { "token", "account", "orgId" });
            put("isRecieveMsg",
                    new String[] { "token", "account", "id", "recieve" });
            put("followOrg",
                    new String[] { "token", "account", "orgId", "type",
                            "orgType" });
            put("moreCategoryList", new String[] { "token", "account", "type" });
            put("categoryList", new String[] { "token", "account", "type" });
            put("membership", new String[] { "token", "account", "id" });
            put("changeUserInfo", new String[] { "token", "account", "code",
                    "value" });
            put("resetPsw", new String[] { "account", "oldPassword",
                    "password", "captcha" });
            put("feedback",
                    new String[] { "token", "account", "email", "content" });
            put("certicationPersonal",
                    new String[] { "token", "account", "name",
                            "credentialType", "idNum", "sex", "birthday",
                            "idNumImg" });
            put("setting", new String[] { "token", "account", "type", "value" });
            put("searchScore", new String[] { "token", "account" });
            put("searchScoreList", new String[] { "token", "account", "page",
                    "pageSize" });
            // Paged lists that end in curLastId take it after page and pageSize.
            put("myFavourite", new String[] { "token", "account", "page",
                    "pageSize", "curLastId" });
            put("messageFavourite", new String[] { "token", "account", "type",
                    "msgId", "option" });
            put("messageToMe", new String[] { "token", "account", "page",
                    "pageSize" });
            put("getCoordinateInfo", new String[] { "token", "account",
                    "longitude", "latitude" });
            put("searchById", new String[] { "token", "account", "type", "key",
                    "longitude", "latitude" });
            put("orgMessageList", new String[] { "token", "account", "orgId",
                    "page", "pageSize", "curLastId" });
            put("orgList", new String[] { "token", "account", "type" });
            put("sendMsg", new String[] { "token", "account", "content",
                    "area", "longitude", "latitude" });
            put("deleteMsg", new String[] { "token", "account", "msgId" });
            put("deleteReceiveMsg",
                    new String[] { "token", "account", "msgId" });
            put("readReceiveMsg", new String[] { "token", "account", "msgId" });
            put("goodPoint", new String[] { "token", "account", "newsId" });
            put("shareToFriends", new String[] { "token", "account", "newsId",
                    "comment" });
            put("userInfo",
                    new String[] { "token", "account", "id", "type" });
            put("acceptFriend", new String[] { "token", "account", "id",
                    "type", "msg" });
            put("uploadGps", new String[] { "token", "account", "longitude",
                    "latitude" });
            put("groupMemberMsgList", new String[] { "token", "account",
                    "groupId" });
            put("historyReply", new String[] { "token", "account", "msgId" });
            put("replyMsg", new String[] { "token", "account", "msgId",
                    "replyContent" });
            put("deleteNews", new String[] { "token", "account", "commentId",
                    "type", "newsId" });
            put("reportSb", new String[] { "token", "account", "id", "content" });
            put("reportMsg", new String[] { "token", "account", "msgId",
                    "content" });
            put("changeRemark",
                    new String[] { "token", "account", "id", "remark" });
            put("uploadImage", new String[] { "token", "account", "image1" });
            put("homeFriends", new String[] { "token", "account", "page",
                    "pageSize", "curLastId" });
            put("changeCoverImage",
                    new String[] { "token", "account", "coverImage" });
            put("comment", new String[] { "token", "account", "newsId",
                    "commentContent", "atToId", "atToName" });
            put("sendNews", new String[] { "token", "account", "content",
                    "image" });
            put("newsDetail", new String[] { "token", "account", "newsId" });
            put("homePage", new String[] { "token", "account", "type", "id",
                    "page", "pageSize" });
            put("invite",
                    new String[] { "token", "account", "inviteeNumber" });
            put("uploadContact",
                    new String[] { "token", "account", "contactList" });
            put("shake", new String[] { "token", "account", "longitude",
                    "latitude" });
            // Takes only a token and ids, with no account.
            put("groupMemberListByUid", new String[] { "token", "ids" });
            // serviceName comes first here, ahead of token and account.
            put("releaseSupplyDemand", new String[] { "serviceName", "token",
                    "account", "type", "area", "suarea", "phone", "image",
                    "msg", "phoneStatus", "asyncFlag", "longitude", "latitude" });
            // Keyed by id, with no token or account.
            put("getMySupplyDemands", new String[] { "serviceName", "id",
                    "page", "pageSize", "sdTag" });
            // Here serviceName comes third, after token and account, unlike releaseSupplyDemand.
            put("getSupplyDemands", new String[] { "token", "account",
                    "serviceName", "page", "pageSize", "type", "categoryCode",
                    "area", "curLastId" });
            put("getCategoryTag", new String[] { "token", "serviceName" });
            put("getSupplyDemandSysRecommends", new String[] { "token",
                    "account", "sdid", "serviceName" });
            put("getSupplyDemandResponses", new String[] { "token", "account",
                    "sdid", "serviceName" });
            put("addSupplyDemandResponse", new String[] { "token", "account",
                    "sdid", "userId", "serviceName" });
            put("deleteSupplyDemand", new String[] { "token", "account",
                    "sdid", "serviceName" });
            put("reportSupplyDemand", new String[] { "token", "account",
                    "sdid", "serviceName" });
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private BelnoviaManager(IBelnoviaManager managerSource) {
        BelnoviaManager.managerSource = managerSource;
    }

    /**
     * Created lazily on the first call, without locking.
     */
    public static BelnoviaManager getInstance() {
        if (instance == null) {
            instance = new BelnoviaManager(BelnoviaManagerSource.getInstance());
        }
        return instance;
    }

    public RequestParams getRequestParams(String funcName, String... params) {
        RequestParams rp = new RequestParams();

        // Names must match exactly and are case-sensitive, e.g. "isRecieveMsg" as spelled in the
        // table. An unknown name yields an empty RequestParams with no function entry, and the
        // values are ignored.
        String[] keys = paramsMap.get(funcName);
        if (keys != null) {
            // The "function" entry names the server operation alongside its parameters.
            rp.put("function", funcName);
            // The loop runs over params, not keys. Fewer values leave trailing keys unset, while
            // more values than keys throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < params.length; i++) {
                rp.put(keys[i], params[i]);
            }
        }
        return rp;
    }

    public <T extends BaseResponse> void handleMethod(String url,
            RequestParams param, Class<T> clz, ICallBack<T> callback) {
        // Convenience form with no MethodInvocation, so the request always goes straight to the
        // source.
        this.handleMethod(url, param, clz, callback, null);
    }

    @Override
    public <T extends BaseResponse> void handleMethod(String url,
            RequestParams param, Class<T> clz, ICallBack<T> callback,
            MethodInvocation methodInvocation) {
        if (methodInvocation != null) {
            // before sees the built params first. If it returns false the request is skipped
            // entirely, and no callback runs from here.
            boolean before = methodInvocation.before(param);
            if (before) {
                managerSource.handleMethod(url, param, clz, callback,
                        methodInvocation);
            }
        } else {
            // A null methodInvocation is passed through unchanged.
            managerSource
                    .handleMethod(url, param, clz, callback, methodInvocation);
        }
    }
}
