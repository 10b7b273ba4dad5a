package cn.belnovia.manager.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that builds request parameters and hands calls to BelnoviaManagerSource.
 */
public class BelnoviaManager implements IBelnoviaManager {
    private static BelnoviaManager instance;
    private static BelnoviaManagerSource managerSource;
    /**
     * Maps each function name to its parameter names by position. getRequestParams pairs the i-th
     * value with the i-th name, so reordering an array changes which value goes to which key.
     */
    private static HashMap<String, String[]> paramsMap = new HashMap<String, String[]>() {

        // Needed because this initializer block creates an anonymous subclass of the serializable
        // HashMap.
        private static final long serialVersionUID = 1L;

        {
            put("register", new String[] { "account", "password", "captcha","nickName","image","longitude","latitude","sex" });
            put("login", new String[] { "account", "password", "sno", "deviceNo","loginFirstTime" });
            put("logout", new String[] { "token", "account", "sno" });
            put("getCaptcha", new String[] { "account", "type" });
            put("checkCaptcha", new String[] { "account", "type", "captcha" });
            put("messageDetail", new String[] { "token", "account", "msgId" });
            put("robotSendMsg", new String[] { "token", "account", "page", "pageSize"});
            put("robotReceiveMsg", new String[] { "token", "account", "page", "pageSize"});
            put("mobileBind", new String[] { "token", "account", "newMobile","captcha" });
            put("deleteMemberFromGroup", new String[] { "token", "account", "groupId", "id" });
            put("contactList", new String[] { "token", "account", "type", "page", "pageSize" });
            put("clearNewContactList", new String[] { "token", "account", "time" });
            put("deleteFriend", new String[] { "token", "account", "id", "type" });
            put("searchNearby", new String[] { "token", "account", "longitude", "latitude", "type", "orgType", "categoryTag", "page","pageSize" });
            put("orgInfo", new String[] { "token", "account", "orgId" });
            put("isRecieveMsg", new String[] { "token", "account", "id", "recieve"});
            put("followOrg", new String[] { "token", "account", "orgId", "type" });
            put("moreCategoryList", new String[] { "token", "account", "type" });
            put("categoryList", new String[] { "token", "account", "type" });
            put("membership", new String[] { "token", "account", "id" });
            put("changeUserInfo", new String[] { "token", "account", "code", "value" });
            put("resetPsw", new String[] { "account", "oldPassword", "password","captcha" });
            put("feedback", new String[] { "token", "account", "email", "content" });
            put("certicationPersonal", new String[] { "token", "account", "name","credentialType","idNum","sex","birthday","idNumImg" });
            put("setting", new String[] { "token", "account", "type","value" });
            put("searchScore", new String[] { "token", "account" });
            put("searchScoreList", new String[] { "token", "account", "page","pageSize"});
            put("myFavourite", new String[] { "token", "account", "page", "pageSize", "curLastId" });
            put("messageFavourite", new String[] { "token", "account","type","msgId","option" });
            put("messageToMe", new String[] { "token", "account", "page", "pageSize" });
            put("getCoordinateInfo", new String[] { "token", "account", "longitude", "latitude" });
            put("searchById", new String[] { "token", "account", "type", "key","longitude", "latitude"});
            put("orgMessageList", new String[] { "token", "account", "orgId" , "page", "pageSize", "curLastId" });
            put("orgList", new String[] { "token", "account"});
            put("sendMsg", new String[] { "token", "account", "content", "area" ,"longitude", "latitude"});
            put("deleteMsg", new String[] { "token", "account", "msgId" });
            put("deleteReceiveMsg", new String[] { "token", "account", "msgId" });
            put("readReceiveMsg", new String[] { "token", "account", "msgId" });
            put("goodPoint", new String[] { "token", "account", "newsId" });
            put("shareToFriends", new String[] { "token", "account", "newsId","comment"});
            put("userInfo", new String[] { "token", "account", "id", "type" });
            put("acceptFriend", new String[] { "token", "account", "id", "type", "msg" });
            put("uploadGps", new String[] { "token", "account", "longitude", "latitude" });
            put("groupMemberMsgList", new String[] { "token", "account", "groupId"});
            put("historyReply", new String[] { "token", "account", "msgId" });
            put("replyMsg", new String[] { "token", "account", "msgId", "replyContent" });
            put("deleteNews", new String[] { "token", "account", "commentId", "type","newsId" });
            put("reportSb", new String[] { "token", "account", "id", "content" });
            put("reportMsg", new String[] { "token", "account", "msgId", "content" });
            put("changeRemark", new String[] { "token", "account", "id", "remark" });
            put("uploadImage", new String[] { "token", "account", "image1" });
            put("homeFriends", new String[] { "token", "account", "page", "pageSize", "curLastId" });
            put("changeCoverImage", new String[] { "token", "account", "coverImage" });
            put("comment", new String[] { "token", "account", "newsId", "commentContent", "atToId","atToName" });
            put("sendNews", new String[] { "token", "account", "content" , "image" });
            put("newsDetail", new String[] { "token", "account", "newsId"});
            put("homePage", new String[] { "token", "account", "type", "id" , "page" , "pageSize"});
            put("invite", new String[] { "token", "account", "inviteeNumber" });
            put("batchAcceptFriend", new String[] { "token", "account", "id", "type"});
            put("uploadContact", new String[] { "token", "account", "contactList" });
            put("shake", new String[] { "token", "account", "longitude" , "latitude" });
            put("groupMemberListByUid", new String[] { "token","ids" });

            //供求
            put("releaseSupplyDemand", new String[] { "serviceName","token","account", "type", "area", "suarea", "phone", "image", "msg", "phoneStatus", "asyncFlag", "longitude", "latitude" });
            // Unlike most entries, this one starts with serviceName and takes no token or account.
            put("getMySupplyDemands", new String[] { "serviceName", "id", "page", "pageSize", "sdTag" });
            put("getSupplyDemands", new String[] { "token", "account", "serviceName", "page", "pageSize", "type", "categoryCode", "area", "curLastId" });
            put("getCategoryTag", new String[] { "token", "serviceName" });
            put("getSupplyDemandSysRecommends", new String[] { "token","account","sdid","serviceName" });
            put("getSupplyDemandResponses", new String[] { "token","account","sdid","serviceName" });
            put("addSupplyDemandResponse", new String[] { "token","account","sdid","userId","serviceName" });
            put("deleteSupplyDemand", new String[] { "token","account","sdid","serviceName" });
            put("reportSupplyDemand", new String[] { "token","account","sdid","serviceName" });

            //公共账号
            put("searchMpNo", new String[] { "token", "account", "key","serviceName" });
            put("getMemberGroupNotificationSettings", new String[] { "token", "account" });//获取群的设置状态
            put("groupNotificationSetting", new String[] { "token", "account","groupId","groupNotification" });//设置群的状态

            // No named parameters: the request map carries only "function", and any values passed
            // in are dropped.
            put("userService.getRSAKey", null);

            put("hotWordSearch", new String[] {"token","account", "serviceName" });
            put("voiceAnalysis", new String[] {"token","account", "serviceName","sdVoice"});
            put("recommendMpNo", new String[] {"serviceName", "account", "token","longitude", "latitude"});
            put("getLoading", new String[] { "serviceName","os" });

            //联系人
            put("deleteContact", new String[] { "token", "account", "id" });
            put("shieldingContact", new String[] { "token", "account", "id" });
        }
    };

    private BelnoviaManager(BelnoviaManagerSource managerSource){
        // The source is stored in a static field, shared by every instance.
        BelnoviaManager.managerSource = managerSource;
    }

    /**
     * Lazily creates the single instance on the first call; there is no locking.
     */
    public static BelnoviaManager getInstance(){
        if(instance == null){
            instance = new BelnoviaManager(BelnoviaManagerSource.getInstance());
        }
        return instance;
    }

    /**
     * 获取请求参数
     */
    @Override
    public Map<String, String> getRequestParams(String functionName, String... params) {
        // Pass the values in the order the function's array lists them.
        Map<String, String> maps = new HashMap<String, String>();
        // The key "function" is always present. None of the names in the table use it, so no
        // parameter overwrites it.
        maps.put("function", functionName);
        // Unknown functions and functions mapped to null yield only the "function" entry.
        String[] secondParams = paramsMap.get(functionName);
        if (secondParams != null) {
            // Fewer values than names leave the trailing names out of the map. More values than
            // names throw ArrayIndexOutOfBoundsException. For example,
            // getRequestParams("getCaptcha", "a", "1") gives {function=getCaptcha, account=a,
            // type=1}.
            for (int i = 0; i < params.length; i++) {
                maps.put(secondParams[i], params[i]);
            }
            return maps;
        }
        return maps;
    }

    /**
     * Convenience overload that runs without invocation hooks.
     */
    public <T extends BaseResponse> void handleMethod(String methodName, Map<String, String> params, Class<T> clazz, ICallBack<T> callBack){
        handleMethod(methodName, params, clazz, callBack, null);
    }

    /**
     * 处理回调
     */
    @Override
    public <T extends BaseResponse> void handleMethod(String methodName, Map<String, String> params, Class<T> clazz, ICallBack<T> callBack, MethodInvocation invocation){
        // Delegates everything to the source; this class adds no handling of its own.
        managerSource.handleMethod(methodName, params, clazz, callBack, invocation);
    }
}
