/*
 * Hooks around a request: before may veto sending, and after receives an error message.
 */
package cn.belnovia.manager;

import com.loopj.android.http.RequestParams;

/**
 * 方法调用前后的回调
 * 
 * 
 */
public interface MethodInvocation {

    public boolean before(RequestParams param);

    public void after(String errorMsg);
}
