package cn.belnovia.manager.http;

public class CommonResponse implements BaseResponse {
    private boolean result;
    private String reason;
    /**
     * The error code is kept as text, as received.
     */
    private String errorcode;

    public String getErrorcode() {
        return errorcode;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isResult() {
        return result;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void setResult(boolean result) {
        this.result=result;
    }
}
