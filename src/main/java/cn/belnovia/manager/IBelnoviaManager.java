package cn.belnovia.manager;

import com.loopj.android.http.RequestParams;

/**
 * 网络请求接口
 * <p>
 * 请求参数通过 RequestParams 传入，可由
 * BelnoviaManager.getInstance().getRequestParams(...) 生成，也可自己创建
 * </p>
 * 
 */
public interface IBelnoviaManager {

    public <T extends BaseResponse> void handleMethod(String url,
            RequestParams param, Class<T> clz, ICallBack<T> callback,
            MethodInvocation methodInvocation);
}
