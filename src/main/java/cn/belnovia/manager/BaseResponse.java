/*
 * Contract every response type meets: a success flag and a failure reason.
 */
package cn.belnovia.manager;

/**
 * 请求结果类都需要实现这个接口
 * 
 * 
 */
public interface BaseResponse {

    public boolean isResult();

    public String getReason();
}
