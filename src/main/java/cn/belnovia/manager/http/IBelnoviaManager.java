package cn.belnovia.manager.http;

import java.util.Map;

public interface IBelnoviaManager {
    /**
     * Builds the parameter map for a function from positional values.
     */
    public abstract Map<String, String> getRequestParams(String functionName, String... params);

    public abstract <T extends BaseResponse> void handleMethod(String functionName, Map<String, String> params, Class<T> clazz,
                                                               ICallBack<T> callback, MethodInvocation invocation);
}
