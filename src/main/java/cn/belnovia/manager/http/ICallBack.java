package cn.belnovia.manager.http;

public interface ICallBack<T extends BaseResponse> {
    /** 返回结果为false */
    public static final int RESULT_FALSE = 0;
    /** 异常 */
    public static final int ERROR_EXCEPTION = -1;
    /** 返回对象为空 */
    public static final int ERROR_NULL = -2;
    /** 返回json字符串为空 */
    public static final int ERROR_JSON_NULL = -3;

    /** 未知错误 */
    public static final String ERROR_NO_KNOWN_TIP = "未知错误";
    /** 异常 */
    public static final String ERROR_EXCEPTION_TIP = "请求异常";
    /** 返回对象为空 */
    public static final String ERROR_NULL_TIP = "返回对象为空";
    /** 返回json字符串为空 */
    public static final String ERROR_JSON_NULL_TIP = "返回json字符串为空";
    /** 数据编码格式错误 */
    public static final String ERROR_ENCODING_TIP = "数据编码格式错误";
    /** 连接服务器失败 */
    public static final String ERROR_SERVER_TIP = "连接服务器失败";
    /** json解析失败 */
    public static final String ERROR_JSONSYNTAX_TIP = "网络异常，请重试";

    /**
     * Receives one of the codes above, or a value from the caller, plus a message for display.
     */
    void onFail(int code, String message);

    void onSuccess(T response);
}
