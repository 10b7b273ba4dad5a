/*
 * Callback contract for requests. Success gets the parsed object and its raw JSON; failure gets an
 * error code, a message and the raw server text. Shared constants pair negative error codes with
 * user-facing tips.
 */
package cn.belnovia.manager;

/**
 * 请求结果回调
 * 
 * 
 */
public interface ICallBack<T extends BaseResponse> {

    /**
     * Zero, unlike the negative error codes that follow.
     */
    public final int RESULT_FALSE = 0;

    public final int ERROR_EXCEPTION = -1;
    public final String ERROR_EXCEPTION_TIP = "请求异常";

    public final int ERROR_NULL = -2;
    public final String ERROR_NULL_TIP = "返回对象为空";

    public final int ERROR_JSON_NULL = -3;
    public final String ERROR_JSON_NULL_TIP = "返回json字符串为空";

    /**
     * These tips have no matching code constant here.
     */
    public final String ERROR_SERVER_TIP = "连接服务器失败";
    public final String ERROR_ENCODING_TIP = "数据编码格式错误";
    public final String ERROR_JSONSYNTAX_TIP = "网络异常，请重试";
    public final String ERROR_NO_KNOWN_TIP = "未知错误";

    /**
     * 请求成功回调
     */
    public void onSuccess(T result, String resultJson);

    /**
     * 请求失败回调
     * 
     * @param errorType 错误类型 -1代表请求异常
     * @param errorMsg 错误信息
     * @param failText 失败的服务器返回字符串
     */
    public void onFail(int errorType, String errorMsg, String failText);
}
