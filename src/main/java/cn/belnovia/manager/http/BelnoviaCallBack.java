package cn.belnovia.manager.http;

import cn.belnovia.App;

public abstract class BelnoviaCallBack<T extends BaseResponse> implements ICallBack<T> {

    @Override
    public void onFail(int code, String message) {
        // By default a failure only shows its message as a toast.
        App.showToast(message);
    }

    @Override
    public void onSuccess(T response) {
    }
}
