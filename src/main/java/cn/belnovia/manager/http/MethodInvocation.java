package cn.belnovia.manager.http;

import java.util.Map;

public interface MethodInvocation {
    /**
     * Hook that receives the request parameters. after receives the response as a string.
     */
    boolean before(Map<String, String> params);
    void after(String result);
}
