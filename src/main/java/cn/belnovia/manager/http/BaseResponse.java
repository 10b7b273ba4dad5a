package cn.belnovia.manager.http;

public interface BaseResponse extends cn.belnovia.manager.BaseResponse {
    /**
     * Success flag of a response; getReason carries its message.
     */
    boolean isResult();
    void setResult(boolean result);
    String getReason();
}
