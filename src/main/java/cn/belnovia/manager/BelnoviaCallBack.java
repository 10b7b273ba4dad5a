/*
 * Adapter over ICallBack that drops the raw JSON and failure text and forwards to simpler
 * onSuccess and onFail methods. By default, success does nothing and failure shows errorMsg as a
 * toast.
 */
package cn.belnovia.manager;

import cn.belnovia.App;

/**
 * ICallBack的子类
 * <p>
 * 在实现比较简单，代码易读
 * </p>
 * <p>
 * 可以子类可以选择性的重写onFail(int, String) 和onSuccess(BaseResponse)方法。重写后将覆盖默认实现 <p>
 * 
 * 
 */
public abstract class BelnoviaCallBack<T extends BaseResponse> implements
        ICallBack<T> {

    public void onSuccess(T result) {
    }

    public void onFail(int errorType, String errorMsg) {
        App.showToast(errorMsg);
    }

    @Override
    public void onSuccess(T result, String resultJson) {
        onSuccess(result);
    }

    @Override
    public void onFail(int errorType, String errorMsg, String failText) {
        onFail(errorType, errorMsg);
    }

}
