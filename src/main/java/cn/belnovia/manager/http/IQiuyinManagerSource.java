package cn.belnovia.manager.http;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public interface IQiuyinManagerSource {
    /**
     * Runs the named request and reports to callBack. The invocation hooks may be null.
     */
    public abstract <T extends BaseResponse> void handleMethod(String methodName, Map<String, String> params,
                                                               Class<T> clazz, ICallBack<T> callBack, MethodInvocation invocation);

    /**
     * Converts the flat parameter map into the HTTP library's request parameters.
     */
    public abstract RequestParams getRealRequestParams(Map<String, String> params);
}
