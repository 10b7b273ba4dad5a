/*
 * Sends API calls as form POSTs through one shared AsyncHttpClient and turns each JSON reply into
 * the caller's response class or a callback failure. There are two routes. The plain route
 * (handleMethod, handleMethodNoSecret) posts the parameters as they are. The secret route
 * (handleMethodWithSecret) first makes sure a server-issued Secret with "pk" and "sid" is held in
 * ApiConstants.ConversationSync.secret, fetching one through getPKKey if needed. doRequest then
 * encrypts the parameters and decrypts the reply. A request that runs starts with doBefore, which
 * a MethodInvocation can use to cancel it, and ends with doAfter receiving the response text or
 * error details. The static client, the singleton and the global secret are shared by all calls.
 */
package cn.belnovia.manager.http;

import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.ApiConstants;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.exception.HttpException;
import cn.belnovia.model.Encrypt;
import cn.belnovia.model.Secret;
import cn.belnovia.utils.ClickUtils;
import cn.belnovia.utils.crypto.AesCipher;
import cn.belnovia.utils.crypto.RsaCipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class BelnoviaManagerSource implements IQiuyinManagerSource
{
   // 私有化私有化
    private BelnoviaManagerSource()
    {
    }

    /**
     * Created lazily by getHttpClient and reused by every request, so the timeout set there
     * applies to all of them.
     */
    private static AsyncHttpClient httpClient = null;
    /**
     * Holder for the singleton handed out by getInstance; the constructor is private, so this is
     * the only way to get an instance.
     */
    private static BelnoviaManagerSource instance = null;
    
    /**
     * Builds the client on first use with a 30000 ms (30 second) timeout; later calls return the
     * same object.
     */
    private static AsyncHttpClient getHttpClient()
    {
        if(httpClient==null)
        {
            httpClient = new AsyncHttpClient();
            httpClient.setTimeout(30000);
        }
        return httpClient;
    }

    @Override
    public RequestParams getRealRequestParams(Map<String, String> requestParams)
    {
        // Copies each map entry into RequestParams; a null map gives empty params, so the POST is
        // still sent with no fields.
        RequestParams params = new RequestParams();
        if (requestParams != null)
        {
            Iterator<String> keys = requestParams.keySet().iterator();  

            while (keys.hasNext())
            {
                String key = keys.next();
                params.put(key, requestParams.get(key));
            }
        }
        return params;
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static BelnoviaManagerSource getInstance()
    {
        if (instance == null)
        {
            instance = new BelnoviaManagerSource();
        }
        return instance;
    }

    @Override
    public <T extends BaseResponse> void handleMethod(String url, Map<String, String> requestParams, Class<T> tClazz,
            final ICallBack<T> callback, MethodInvocation methodInvocation)
    {
        // Only this plain route maps the url through ApiConstants.url; handleMethodWithSecret
        // posts to the url it is given.
        handleMethodNoSecret(ApiConstants.url(url), requestParams, tClazz, callback, methodInvocation);
    }
   
    
    public <T extends BaseResponse> void handleMethodNoSecret(String url, Map<String, String> requestParams, final Class<T> tClazz, final ICallBack<T> callback, final MethodInvocation methodInvocation)
    {
        // With no MethodInvocation the request always runs; if before() returns false nothing is
        // posted and neither the callback nor doAfter is called.
        boolean isRun = doBefore(requestParams, methodInvocation);

        if(isRun)
        {
            final RequestParams realRequestParams = getRealRequestParams(requestParams);
            getHttpClient().post(url, realRequestParams, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                {
                    super.onSuccess(statusCode, headers, response);
                    String callBackResult = "";
                    try
                    {
                        // callBackResult keeps the raw reply text so doAfter still receives it
                        // when parsing or the result check fails further down.
                        String responseString = new String(response, "UTF-8");
                        callBackResult = responseString;
                        BaseResponse responseResult = JSON.parseObject(responseString, tClazz);
                        // A reply whose result flag is false becomes an HttpException of type 0
                        // carrying the server's reason, so the caller gets onFail(0, reason).
                        if (!responseResult.isResult())
                        {
                            throw new HttpException(0, responseResult.getReason());
                        }
                        
                        // The cast matches because the object was parsed with tClazz.
                        processCallback((T) responseResult, callback, methodInvocation);
                    } catch (HttpException ex)
                    {
                        // Each catch appends ",异常信息：" and the error detail to the text passed to
                        // doAfter. HttpException passes its own type and message to onFail; the
                        // other catches send -1 with a fixed message.
                        callBackResult = callBackResult + ",异常信息：" + ex.getMessage();
                        ex.printStackTrace();
                        callback.onFail(ex.getType(), ex.getMessage());
                        
                    }catch(JSONException e){
                        callBackResult = callBackResult + ",异常信息：" + e.getMessage();
                        e.printStackTrace();
                        callback.onFail(-1, "网络异常，请重试");
                    } catch (UnsupportedEncodingException e)
                    {
                        callBackResult = callBackResult + ",异常信息：" + e.getMessage();
                        e.printStackTrace();
                        callback.onFail(-1, "数据编码格式错误");
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // For unexpected errors the full stack trace, not just the message, is
                        // added to the text given to doAfter.
                        callBackResult = callBackResult + ",异常信息：" + ClickUtils.getStackTraceString(e);
                        callback.onFail(-1, "请求异常");
                    } finally
                    {
                        // Runs after whichever branch was taken, so doAfter is called exactly once
                        // per successful HTTP response.
                        doAfter(callBackResult, methodInvocation);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    super.onFailure(statusCode, headers, responseBody, error);

                    // Connection errors and error HTTP statuses arrive here instead of onSuccess
                    // and are reported through processFail.
                    processFail(error.getMessage(), callback, methodInvocation);
                }
            });
        }
    }
    
    /**
     * 创建一个密钥
     * 
     * @throws Exception
     */
    private void createLocalSecret(Secret secret) throws Exception
    {
        // The new AES key is stored in the Secret before it is serialized, so the copy saved under
        // "secret_preference" and the global secret both include it.
        String KEY = AesCipher.generateKey();
        secret.setPrivateKey(KEY);
        App.getInstance().preferences.putString("secret_preference", JSON.toJSONString(secret));
        ApiConstants.ConversationSync.secret = secret;
    }

    /**
     * 处理失败
     */
    private <T extends BaseResponse> void processFail(String log, final ICallBack<T> callback, final MethodInvocation methodInvocation)
    {
        // The caller always gets -1 "连接服务器失败" whatever the underlying error was. The error message
        // is recorded to the server log only when debugMode is off, and is always passed to
        // doAfter.
        callback.onFail(-1, "连接服务器失败");
        if (!ApiConstants.ApiUrls.debugMode)
        {
            ServerLogActivity.record(log);
        }
        doAfter(log, methodInvocation);
    }

    /**
     * 处理回调
     */
    private <T extends BaseResponse> void processCallback(T result, ICallBack<T> callback, MethodInvocation methodInvocation) throws HttpException
    {
        // Callers invoke this inside their try blocks, so an exception thrown from onSuccess lands
        // in their catch clauses and is turned into an onFail call.
        callback.onSuccess(result);
    }
    
    /**
     * 带密钥的请求
     * 
     */
    public <T extends BaseResponse> void handleMethodWithSecret(String url, Map<String, String> requestParams, Class<T> tClazz, final ICallBack<T> callback, final MethodInvocation methodInvocation)
    {

        // The secret counts as usable only when it, its data map, and both its "pk" and "sid"
        // entries are non-empty. Otherwise a key is fetched first, and getPKKey continues into
        // doRequest.
        if (ApiConstants.ConversationSync.secret == null || ApiConstants.ConversationSync.secret.getData() == null
                || TextUtils.isEmpty((CharSequence) ApiConstants.ConversationSync.secret.getData().get("pk"))
                || TextUtils.isEmpty((CharSequence) ApiConstants.ConversationSync.secret.getData().get("sid"))
                )
        {
            getPKKey(url, requestParams, tClazz, callback, methodInvocation);
        } else
        {
            doRequest(url, requestParams, tClazz, callback, methodInvocation);
         // 密钥存在，进行后续操作
        }
    }
    
    private <T extends BaseResponse> void doRequest(String url, Map<String, String> requestParams, final Class<T> tClazz,
            final ICallBack<T> callback, final MethodInvocation methodInvocation){
        
        // When reached from getPKKey, before() has already run once for the same call, so a
        // MethodInvocation sees it twice on that route.
        boolean isRun = doBefore(requestParams, methodInvocation);

        try
        {
            if(isRun)
            {
                String returnStr = "";
                // With no local AES key yet, a key is generated and added to the caller's map as
                // "secretKey", and the whole map is RSA-encrypted with the server's "pk" so the
                // server learns the key. Later requests are AES-encrypted with that stored key.
                if(TextUtils.isEmpty(ApiConstants.ConversationSync.secret.getPrivateKey()))
                {
                    this.createLocalSecret(ApiConstants.ConversationSync.secret);
                    requestParams.put("secretKey", ApiConstants.ConversationSync.secret.getPrivateKey());
                    returnStr = RsaCipher.encrypt(JSON.toJSONString(requestParams), ApiConstants.ConversationSync.secret.getData().get("pk"));
                }else{
                    // AES 加密
                    returnStr = AesCipher.encrypt(JSON.toJSONString(requestParams), ApiConstants.ConversationSync.secret.getPrivateKey());
                }

                // The body carries only the ciphertext and the "sid"; the original parameters
                // travel inside encryptData.
                RequestParams params = new RequestParams();
                params.put("encryptData", returnStr);
                params.put("sid", ApiConstants.ConversationSync.secret.getData().get("sid"));
            
                
                getHttpClient().post(url, params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response)
                    {
                        super.onSuccess(statusCode, headers, response);
                        String callBackResult = "";
                        try
                        {
                            String responseStr = new String(response, "UTF-8");
                            Encrypt encrypt = JSON.parseObject(responseStr, Encrypt.class);
                            // Here doAfter receives the envelope's data field (ciphertext or error
                            // payload), not the raw response text.
                            callBackResult = encrypt.getData();
                            if(encrypt!=null)
                            {
                                if(encrypt.isResult())
                                {
                                    // 解密结果
                                    String temp = AesCipher.decrypt(encrypt.getData(),
                                            ApiConstants.ConversationSync.secret.getPrivateKey(), "UTF-8");
                                    BaseResponse baseResponse = null;

                                    baseResponse = JSON.parseObject(temp, tClazz);

                                    // If the decrypted JSON parses to null, no callback method
                                    // runs; only doAfter in the finally block is called.
                                    if (baseResponse != null)
                                    {
                                        // The result flag is forced to true because the outer
                                        // envelope has already reported success.
                                        baseResponse.setResult(true);
                                        processCallback((T) baseResponse, callback, methodInvocation);   
                                    }   
                                }else{
                                    // An empty error code, or one not listed below, is reported
                                    // as "请求异常". A non-numeric code throws NumberFormatException,
                                    // which is also reported as "请求异常".
                                    if(TextUtils.isEmpty(encrypt.getErrorcode()))
                                        throw new HttpException(-1, "请求异常");
                                    if(!TextUtils.isEmpty(encrypt.getErrorcode()))
                                    {
                                        // Maps the server's error code to an HttpException type
                                        // and message. For example, errorcode "404" leads to
                                        // onFail(404, "没有这个API接口") through the HttpException
                                        // catch.
                                        switch (Integer.parseInt(encrypt.getErrorcode()))
                                        {
                                            case 511:
                                                //加密失败
                                                throw new HttpException(511, "加密响应错误");
                                            case 510:
                                                throw new HttpException(510, "解密请求错误");
                                            case 400:
                                                throw new HttpException(400, "缺少必须的请求参数");
                                            // For 402 the data field holds a replacement Secret,
                                            // which becomes global, and the request is resent.
                                            // Unless that Secret carries a private key, the resend
                                            // takes the RSA branch and generates a fresh AES key,
                                            // overwriting "secretKey" in the map.
                                            case 402:
                                                // 重新生成密钥
                                                ApiConstants.ConversationSync.secret = JSON.parseObject(encrypt.getData(), Secret.class);
                                                doRequest(url, requestParams, tClazz, callback, methodInvocation);
                                                break;
                                            case 500:
                                                throw new HttpException(500, "服务器异常");
                                            case 404:
                                                throw new HttpException(404, "没有这个API接口");
                                            default:
                                                throw new HttpException(-1, "请求异常");
                                        }
                                    }
                                    
                                }
                            }
                        } catch (HttpException ex)
                        {
                            callBackResult = callBackResult + ",异常信息：" + ex.getMessage();
                            ex.printStackTrace();
                            callback.onFail(ex.getType(), ex.getMessage());
                            
                        }catch(JSONException e){
                            callBackResult = callBackResult + ",异常信息：" + e.getMessage();
                            e.printStackTrace();
                            callback.onFail(-1, "网络异常，请重试");
                        } catch (UnsupportedEncodingException e)
                        {
                            callBackResult = callBackResult + ",异常信息：" + e.getMessage();
                            e.printStackTrace();
                            callback.onFail(-1, "数据编码格式错误");
                        } catch (Exception e)
                        {
                            // Unlike the plain route, this catch adds nothing to callBackResult,
                            // so doAfter gets only the data text.
                            e.printStackTrace();
                            callback.onFail(-1, "请求异常");
                        } finally
                        {
                            doAfter(callBackResult, methodInvocation);
                        }
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        super.onFailure(statusCode, headers, responseBody, error);
    
                        processFail(error.getMessage(), callback, methodInvocation);
                    }
                });   
              } 
            } catch (Exception e)
                {
                    // Catches failures before anything is sent, such as key generation or RSA/AES
                    // encryption errors. It reports -1 "请求异常" and passes the stack trace to
                    // doAfter.
                    e.printStackTrace();
                    callback.onFail(-1, "请求异常");
                    doAfter("异常信息：" + ClickUtils.getStackTraceString(e), methodInvocation);
                } 
    }

    /**
     * 根据地址获取KEY的操作
     * 
     */
    private <T extends BaseResponse> void getPKKey(final String url, final Map<String, String> requestParams, final Class<T> tClazz, final ICallBack<T> callback, final MethodInvocation methodInvocation)
    {
        boolean isRun = doBefore(requestParams, methodInvocation);
        if(isRun)
        {
            // The key request posts the parameters built for "userService.getRSAKey" to the same
            // url, not the caller's own parameters.
            Map<String, String> params = BelnoviaManager.getInstance().getRequestParams("userService.getRSAKey");
            getHttpClient().post(url, getRealRequestParams(params), new AsyncHttpResponseHandler()
            {
  
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                {
                    super.onSuccess(statusCode, headers, response);
                    String callBackResult = "";
                    try
                    {
                        String responseStr = new String(response, "UTF-8");
                        callBackResult = responseStr;
                        // An empty key response is reported to the caller as a failure.
                        if (!TextUtils.isEmpty(responseStr))
                        {
                            // 获取一个秘钥
                            Secret secret = JSON.parseObject(responseStr, Secret.class);
                            // On success the returned Secret becomes global and the original
                            // request continues through doRequest. If the reason is null or blank,
                            // the failure message falls back to "未知错误".
                            if(secret.isResult())
                            {
                                ApiConstants.ConversationSync.secret = secret;
                                doRequest(url, requestParams, tClazz, callback, methodInvocation);
                            }else{
                                //获取秘钥失败
                                throw new HttpException((secret.getReason()!=null && !TextUtils.isEmpty(secret.getReason().trim()))?secret.getReason():"未知错误");  
                            }
                            
                        }else{
                            throw new HttpException(-1, "网络异常，请重试");
                        }
                    } catch (HttpException ex)
                    {
                        ex.printStackTrace();
                        callback.onFail(ex.getType(), ex.getMessage());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        callback.onFail(-1, "请求异常");
                    } finally
                    {
                        // Runs for the key response itself; a successful fetch then continues into
                        // doRequest, which calls doAfter again, so after() fires twice on that
                        // route.
                        doAfter(callBackResult, methodInvocation);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    super.onFailure(statusCode, headers, responseBody, error);
                
                    processFail(error.getMessage(), callback, methodInvocation);
                }
            });
        }
    }

    /**
     * 请求方法结束之后的回调操作
     */
    private void doAfter(String callBackResult, MethodInvocation methodInvocation)
    {
        // With no MethodInvocation there is nothing to notify, so the result text is dropped.
        if (methodInvocation != null)
            methodInvocation.after(callBackResult);
    }

    /**
     * 请求方法之前的操作
     */
    private boolean doBefore(Map<String, String> requestParams, MethodInvocation methodInvocation)
    {
        // A null MethodInvocation means the request always proceeds; otherwise its before()
        // decides, and it sees the caller's map before any "secretKey" is added.
        return (methodInvocation != null ? methodInvocation.before(requestParams) : true);
    }

}
