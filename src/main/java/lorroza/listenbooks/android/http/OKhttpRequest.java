/*
 * Sends the app's GET, form POST and multipart upload requests through OkHttpUtils and routes each
 * reply to either an HttpActionHandle or a per-call CallBack. Every request resolves its address
 * with getUrl, attaches a fresh header map from headParmas or headParmas2, and logs both the
 * request and the reply through MLog. Replies are parsed with Gson into BaseResponse, ImageBean or
 * ImageListBean, and the parsed success flag picks the success or error path. Several non-success
 * paths pass the reply code to AbnormalReturn, which posts an error report when that code is 0 and
 * reuses the instance field params for it. Methods that call actionHandle need the handle
 * constructor, because the no-argument one leaves it null.
 */
package lorroza.listenbooks.android.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.AnalyticsConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.bean.ImageBean;
import lorroza.listenbooks.android.bean.ImageListBean;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.callback.CallBack;
import lorroza.listenbooks.android.callback.HttpActionHandle;
import lorroza.listenbooks.android.url.UrlUtils;
import lorroza.listenbooks.android.utils.AppUtils;
import lorroza.listenbooks.android.utils.MLog;
import lorroza.listenbooks.android.utils.NetworkUtil;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.android.utils.ScreenUtil;
import lorroza.listenbooks.android.utils.ToastUtil;
import lorroza.listenbooks.android.utils.Util;

/**
 * The Callback overrides at the end of the class have empty bodies; each request instead builds
 * its own StringCallback, which delivers the reply body as a String.
 */
public class OKhttpRequest implements Callback {
    /**
     * Receives results for every method that takes no CallBack argument. Only post and postBind
     * check it for null before use.
     */
    private HttpActionHandle actionHandle;

    /**
     * Scratch map for AbnormalReturn. It is created on first use and cleared before each report,
     * so it is shared by all reports sent from the same instance.
     */
    private Map<String,String> params;



    /**
     * Use this constructor for any method that reports through actionHandle.
     */
    public OKhttpRequest(HttpActionHandle handle) {
        this.actionHandle = handle;
    }
    /**
     * Leaves actionHandle null, so only the CallBack overloads, post and postBind can be used
     * without a null dereference in the reply callback.
     */
    public OKhttpRequest() {
    }

    /**
     * Reports the raw JSON body rather than a typed object. Success passes the body string to
     * handleActionSuccess. A re-login reply clears the token and calls AppUtils.isLogin, and the
     * handler is not called on that path. Any other reply shows its message, calls
     * handleActionError with the body and goes to AbnormalReturn.
     */
    public void get(final String action, String url,Map<String,String> map ){
        if(map == null){
            // A null map becomes an empty map, so params() and toString() below have something to
            // work on; the log then shows "{}" after the URL.
            map = new IdentityHashMap<>();

        }
        // The anonymous callback can only capture effectively final locals, and map is reassigned
        // above, so it is copied into a final variable for use inside onResponse.
        final Map params = map;
        MLog.i(action+"---get-->请求参数",getUrl(url)+ map.toString());
        // Headers are built per call, so the timestamp and the sign computed from it match the
        // moment the request is made.
        OkHttpUtils.get().url(getUrl(url)).params(map).headers(headParmas(action)).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception exception) {
                // Transport failures deliver the Exception object itself to the handler, while a
                // reply the server rejects delivers the body string.
                exception.printStackTrace();
                actionHandle.handleActionError(action,exception);
            }

            @Override
            public void onResponse(String response) {
                MLog.i(action+"请求结果-->", response.toString());
                try {
                    // A body Gson cannot parse, or one that parses to null, throws here or at
                    // isSuccess and is handled by the catch below.
                    BaseResponse baseResponse = new Gson().fromJson(response,
                            BaseResponse.class);
                    if (baseResponse.isSuccess()) {
                        actionHandle.handleActionSuccess(action, response);

                    } else if (baseResponse.reLogin()) {
                        /*
						 * 清除token后跳转登录界面
						 */
                        AppUtils.clearToken();
                        AppUtils.isLogin(MyApplication.getInstance());
                    } else {
                        // The toast appears only when the server sent a non-empty message; the
                        // error callback runs either way.
                        if (!TextUtils.isEmpty(baseResponse.getMessage()))
                            ToastUtil.showLong(baseResponse.getMessage());
                        actionHandle.handleActionError(action, response);
                        // AbnormalReturn receives the url exactly as the caller passed it, before
                        // any prefix is added, and the action name as its msg.
                        AbnormalReturn(baseResponse.getCode(),url, params.toString(),baseResponse.toString(),action);

                    }
                } catch (Exception e) {
                    // The try also covers handleActionSuccess, so an exception thrown inside the
                    // caller's success handler is reported to the same caller as an error carrying
                    // the body.
                    e.printStackTrace();
                    actionHandle.handleActionError(action,response);
                }
            }


        });
    }
    /**
     * The typed variant deserializes the whole body into t on success. Unlike the untyped get, it
     * has no re-login branch and shows no toast.
     */
    public <T>void get(final Class<T> t, final String action, String url, Map<String,String> map){
        if(map == null){
            map = new IdentityHashMap<>();
        }
        final Map params = map;
        MLog.i(action+"---get-->请求参数",getUrl(url)+ params.toString());
        OkHttpUtils.get().url(getUrl(url)).params(params).headers(headParmas(action)).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception exception) {
                exception.printStackTrace();
                actionHandle.handleActionError(action,exception);
            }

            @Override
            public void onResponse(String response) {
                MLog.i(action+"请求结果-->", response);
                try {
                    BaseResponse baseResponse = new Gson().fromJson(response,
                            BaseResponse.class);
                    if (baseResponse.isSuccess()) {
                        // The body is parsed twice: once as BaseResponse to read the status, then
                        // again as the caller's type.
                        actionHandle.handleActionSuccess(action, new Gson().fromJson(response,t));


                    } else {
                        actionHandle.handleActionError(action, response);
                        AbnormalReturn(baseResponse.getCode(),url, params.toString(),baseResponse.toString(),action);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    actionHandle.handleActionError(action,response);
                }
            }
        });
    }
    /**
     * Unlike get, the parsed status is never checked. Every parseable body reaches
     * handleActionSuccess as t, and only a parse failure reaches handleActionError.
     */
    public <T>void getDemo(final Class<T> t, final String action, String url, Map<String,String> map){
        if(map == null){
            map = new IdentityHashMap<>();
        }
        final Map params = map;
        MLog.i(action+"---get-->请求参数",getUrl(url)+ params.toString());
        OkHttpUtils.get().url(getUrl(url)).params(params).headers(headParmas(action)).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception exception) {
                exception.printStackTrace();
                actionHandle.handleActionError(action,exception);
            }

            @Override
            public void onResponse(String response) {
                MLog.i(action+"请求结果-->", response);
                try {
                    BaseResponse baseResponse = new Gson().fromJson(response,
                            BaseResponse.class);
                    actionHandle.handleActionSuccess(action, new Gson().fromJson(response,t));
                } catch (Exception e) {
                    e.printStackTrace();
                    actionHandle.handleActionError(action,response);
                }
            }
        });
    }
    /**
     * Reports through the given CallBack instead of actionHandle, so it works with the no-argument
     * constructor.
     */
    public <T>void get(final Class<T> t, final String action, String url, Map<String,String> map
    , final CallBack result){
        if(map == null){
            map = new IdentityHashMap<>();
        }
        final Map params = map;
        MLog.i(action+"---get-->请求参数",getUrl(url)+ params.toString());
        OkHttpUtils.get().url(getUrl(url)).params(params).headers(headParmas(action)).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception exception) {
                exception.printStackTrace();
                // On a transport failure, fail receives the Exception. On a rejected reply it
                // receives the deserialized t, and when parsing fails it receives the parse
                // exception.
                result.fail(action,exception);
            }

            @Override
            public void onResponse(String response) {
                MLog.i(action+"请求结果-->", response);
                try {
                    BaseResponse baseResponse = new Gson().fromJson(response, BaseResponse.class);
                    if (baseResponse.isSuccess()) {
                        result.success(action, new Gson().fromJson(response, t));
                    }else {
                        // The failure path still deserializes the body into t, so the caller can
                        // read error fields from its own type.
                        result.fail(action, new Gson().fromJson(response, t));
                        AbnormalReturn(baseResponse.getCode(),url, params.toString(),baseResponse.toString(),action);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.fail(action,e);
                }
            }


        });
    }


    /**
     * The map must not be null, because map.toString() in the log line below runs before anything
     * else. Each handler call is guarded, so an instance without a handle silently drops results.
     */
    public <T>void post(final Class<T> t, final String action, final String url, final Map<String,String> map){
        PostFormBuilder builder = OkHttpUtils.post();
        MLog.i(action+"---post-->请求",getUrl(url)+ map.toString());
        builder.url(getUrl(url))
                .params(map)
                .headers(headParmas(action))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        exception.printStackTrace();
                        if(actionHandle!=null) {
                            actionHandle.handleActionError(action, exception);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        MLog.i(action+"请求结果-->", response);
                        try {
                            BaseResponse baseResponse = new Gson().fromJson(response,
                                    BaseResponse.class);
                            // When the parse yields null, the else branch is taken, getCode()
                            // throws, and the catch reports the exception rather than the body.
                            if (baseResponse != null && baseResponse.isSuccess()) {
                                if(actionHandle!=null) {
                                    actionHandle.handleActionSuccess(action, new Gson().fromJson(response, t));
                                }
                            } else {
                                if(actionHandle!=null) {
                                    actionHandle.handleActionError(action, response);
                                    // The error report is sent only when a handler exists, because
                                    // it sits inside the same null check.
                                    AbnormalReturn(baseResponse.getCode(),url, map.toString(),baseResponse.toString(),action);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(actionHandle!=null) {
                                actionHandle.handleActionError(action, e);
                            }
                        }
                    }

                });
    }


    /**
     * CallBack form of post. On a rejected reply, fail receives the parsed BaseResponse rather
     * than the raw body or t.
     */
    public <T>void post(final Class<T> t,final String action,final String url, final Map<String,String> map,final CallBack c){
        PostFormBuilder builder = OkHttpUtils.post();
        MLog.i(action+"---post-->请求",getUrl(url)+ map.toString());
        builder.url(getUrl(url))
                .params(map)
                .headers(headParmas(action))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        exception.printStackTrace();
                        c.fail(action,exception);
                    }

                    @Override
                    public void onResponse(String response) {
                        MLog.i(action+"请求结果-->", response);
                        try {
                            BaseResponse baseResponse = new Gson().fromJson(response,
                                    BaseResponse.class);
                            if (baseResponse.isSuccess()) {
                                c.success(action, new Gson().fromJson(response, t));
                            } else {
                                c.fail(action, baseResponse);
                                AbnormalReturn(baseResponse.getCode(),url, map.toString(),baseResponse.toString(),action);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            c.fail(action, e);
                        }
                    }

                });
    }
    /**
     * 绑定接口传参token2
     * @param t
     * @param action
     * @param url
     * @param map
     * @param <T>
     */
    public <T>void postBind(final Class<T> t, final String action, final String url, final Map<String,String> map){
        // Identical to post apart from the header builder. headParmas2 sends the value stored
        // under "token2" whenever "token" is empty.
        PostFormBuilder builder = OkHttpUtils.post();
        MLog.i(action+"---post-->请求",getUrl(url)+ map.toString());
        builder.url(getUrl(url))
                .params(map)
                .headers(headParmas2(action))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        exception.printStackTrace();
                        if(actionHandle!=null) {
                            actionHandle.handleActionError(action, exception);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        MLog.i(action+"请求结果-->", response);
                        try {
                            BaseResponse baseResponse = new Gson().fromJson(response,
                                    BaseResponse.class);
                            if (baseResponse != null && baseResponse.isSuccess()) {
                                if(actionHandle!=null) {
                                    actionHandle.handleActionSuccess(action, new Gson().fromJson(response, t));
                                }
                            } else {
                                if(actionHandle!=null) {
                                    actionHandle.handleActionError(action, response);
                                    AbnormalReturn(baseResponse.getCode(),url, map.toString(),baseResponse.toString(),action);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(actionHandle!=null) {
                                actionHandle.handleActionError(action, e);
                            }
                        }
                    }
                });
    }

    /**
     * 支持批量传
     *
     * @param action
     * @param url
     * @param map
     */
    public void upLoadImagePost(final String action,final String url,Map<String, String> map,
                                Map<Integer,File> files,final CallBack result ) {
        // The files map is read by index from 0 up to size()-1. Its keys must therefore be exactly
        // 0..n-1, or get(i) returns null and toString() throws before the request is sent.
        PostFormBuilder builder = OkHttpUtils.post();
        if(null==map){
            map=new HashMap<String, String>();
        }
        for (int i = 0; i < files.size(); i++) {
            // Every file goes into the same multipart field "imgfile[]", so the server receives
            // them as one array. The part's filename is whatever Util.getExtensionName derives
            // from the file's path.
            builder.addFile("imgfile[]" , Util.getExtensionName(files.get(i).toString()),files.get(i));

        }

        // files must not be null. It is dereferenced both in the loop above and here.
        MLog.i(action+"---post-->请求",getUrl(url)+ map.toString()+"image_path="+files.toString());
        builder.url(getUrl(url)).params(map).headers(headParmas(action)).build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Request call, Exception e) {
                        e.printStackTrace();
                        // Network errors are reported through fail with the exception.
                        result.fail(action, e);
                    }

                    @Override
                    public void onResponse(String s) {
                        MLog.i(action+"请求结果-->", s);
                        try {
                            ImageListBean imageBean = new Gson().fromJson(
                                    s.toString(), ImageListBean.class);
                            // Both branches call success with the parsed list, so a caller must
                            // check isSuccess itself to detect a server-side rejection.
                            if (imageBean.isSuccess()) {

                                result.success(action, imageBean);
                            } else {
                                result.success(action, imageBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.fail(action, e);
                        }

                    }
                });
    }

    /**
     * Uploads one file under the form field called name, always with the filename "1.jpg" and the
     * fixed params app=1 and name=1.jpg.
     */
    public void upLoadImagePost(final String action,String url,String name,String filePath ) {
        PostFormBuilder builder = OkHttpUtils.post();

        // For a relative url, the logged address uses UrlUtils.weixin_login as its prefix, while
        // the actual request below is built with getUrl(url) and so uses REQUEST_INTERFACE.
        MLog.i(action+"---post-->请求参数",getUrl(url,UrlUtils.weixin_login)+",image_path = "+filePath);
        builder.url(getUrl(url)).addParams("app", "1").addParams("name", "1.jpg").addFile(name, "1.jpg", new File(filePath)).headers(headParmas(action)).build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Request call, Exception e) {
                        e.printStackTrace();
                        // Transport errors reach the handler as e.toString(), not as the Exception
                        // object; parse errors below pass the Exception itself.
                        actionHandle.handleActionError(action, e.toString());
                    }

                    @Override
                    public void onResponse(String s) {
                        MLog.i(action+"请求结果-->", s);
                        try {
                            ImageBean imageBean = new Gson().fromJson(
                                    s.toString(), ImageBean.class);
                            if (imageBean.isSuccess()) {
                                // Success passes the raw body string; the parsed ImageBean serves
                                // only to read the status.
                                actionHandle.handleActionSuccess(action, s);
                            } else {
                                actionHandle.handleActionError(action, s);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            actionHandle.handleActionError(action, e);

                        }

                    }
                });
    }
    /**
     * 上传图片, 附带 format=json 参数
     * @param action
     * @param url
     * @param name
     * @param filePath
     */
    public void upLoadImagePostBack(final String action,String url,String name,String filePath ) {
        PostFormBuilder builder = OkHttpUtils.post();

        MLog.i(action+"---post-->请求参数",getUrl(url,UrlUtils.weixin_login)+",image_path = "+filePath);
        builder.url(getUrl(url)).addParams("app", "1").addParams("format", "json").addParams("name", "1.jpg").addFile(name, "1.jpg", new File(filePath)).headers(headParmas(action)).build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Request call, Exception e) {
                        e.printStackTrace();
                        actionHandle.handleActionError(action, e.toString());
                    }

                    @Override
                    public void onResponse(String s) {
                        MLog.i(action+"请求结果-->", s);
                        try {
                            ImageBean imageBean = new Gson().fromJson(
                                    s.toString(), ImageBean.class);
                            if (imageBean.isSuccess()) {
                                actionHandle.handleActionSuccess(action, s);
                            } else {
                                actionHandle.handleActionError(action, s);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            actionHandle.handleActionError(action, e);
                        }
                    }
                });
    }
    /**
     * 上传录音专用(+url)
     * @param action
     * @param name
     * @param filePath
     */
    public void upLoadFilePost(final String action,String name,String filePath ) {
        // The address is fixed and built by plain concatenation, bypassing getUrl; there is no url
        // parameter.
        String requestUrl=UrlUtils.REQUEST_INTERFACE+UrlUtils.UP_File;
        PostFormBuilder builder = OkHttpUtils.post();
        MLog.i(action+"---post-->请求参数",requestUrl+";filePath = "+filePath+"; fileName = "+name);
        // The form sends ext=m4a and name, and the file goes in the "content-file" part using name
        // as its filename.
        builder.url(requestUrl).addParams("ext","m4a").addParams("name", name).addFile("content-file", name, new File(filePath)).headers(headParmas(action)).build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Request call, Exception e) {
                        e.printStackTrace();
                        actionHandle.handleActionError(action, e.toString());
                    }

                    @Override
                    public void onResponse(String s) {
                        MLog.i(action+"请求结果-->", s);
                        try {
                            ImageBean voiceBean = new Gson().fromJson(
                                    s.toString(), ImageBean.class);
                            // Only a reply that parses and reports success reaches the handler. A
                            // parsed reply with isSuccess false calls neither handler method.
                            if (voiceBean.isSuccess()) {
                                actionHandle.handleActionSuccess(action, voiceBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            actionHandle.handleActionError(action, e);
                        }
                    }
                });
    }

    /**
     * 上传语音
     * @param action
     * @param url
     * @param map
     * @param filePath
     * @param fileName
     */
    public void upLoadVoiceFilePost(final String action, String url, Map<String, String> map, String filePath,String fileName) {
        // url is always treated as relative and appended to REQUEST_INTERFACE, with no check for
        // an absolute address.
        String requestUrl=UrlUtils.REQUEST_INTERFACE+url;
        PostFormBuilder builder = OkHttpUtils.post();
        MLog.i(action+"---post-->请求参数",requestUrl+ map.toString()+"file="+filePath.toString());
        // The file part is named "audio" and carries the literal filename "m4a". map must be
        // non-null for params and the log line.
        builder.url(requestUrl).params(map)
                .headers(headParmas(action)).addFile("audio", "m4a", new File(filePath)).build().execute(
                new StringCallback() {
                    @Override
                    public void onError(Request call, Exception e) {
                        e.printStackTrace();
                        actionHandle.handleActionError(action, e.toString());
                    }

                    @Override
                    public void onResponse(String s) {
                        MLog.i(action+"请求结果-->", s);
                        try {
                            BaseResponse baseResponse = new Gson().fromJson(
                                    s.toString(), BaseResponse.class);
                            // As in upLoadFilePost, a reply whose isSuccess is false triggers no
                            // handler call.
                            if (baseResponse.isSuccess()) {
                                actionHandle.handleActionSuccess(action,baseResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            actionHandle.handleActionError(action, e);
                        }
                    }
                });
    }

    /**
     * Sends a report only for code 0; any other code returns without doing anything. The report
     * goes to getUrl("track_error"), which means REQUEST_INTERFACE followed by "track_error". Its
     * result is only logged, and all failures are swallowed, so reporting never affects the
     * caller.
     */
    public  void AbnormalReturn(int code , String url,String req, String resp, String msg){
        if(code == 0){
            try {
                if (params == null)
                    params = new HashMap<>();
                // Clearing ensures no key left over from an earlier report on this instance is
                // sent again.
                if(params.size()!= 0){
                    params.clear();
                }
                params.put("action", url);
                params.put("para",req);
                // resp is already a string, so toJson wraps it as a JSON string literal: abc
                // becomes "abc" with quotes, and inner quotes are escaped.
                params.put("ret",new Gson().toJson(resp));
                // Epoch seconds by integer division, e.g. 1234567 ms becomes "1234".
                params.put("time", System.currentTimeMillis() / 1000 + "");
                params.put("msg", msg);
                // Headers come from headParmas like every other request; the Chinese action label
                // passed here is not used in any header value.
                OkHttpUtils.post().url(getUrl("track_error")).params(params).headers(headParmas("异常回传"))
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String s) {
                        MLog.i("异常回传请求结果-->", s);
                    }
                });
            }catch (Exception e){
            e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {

    }

    /**
     * Builds a new header map on every call. The identity-keyed map compares keys by reference,
     * and since each key here is a distinct literal, each put adds one entry. The token is "" when
     * none is stored. timestamp and sign derive from the same seconds value, and pixel is
     * formatted as "height width".
     */
    public static Map<String, String> headParmas(String action) {
        final Map headers = new IdentityHashMap<>();
        // Seconds since the epoch; the same string feeds sign(), so the two headers always agree.
        String time = (System.currentTimeMillis() / 1000 + "");
        String token = PreferenceHelper.getString("token", "");
        headers.put("client-id", "YOUR_CLIENT_ID");
        headers.put("timestamp", time);
        headers.put("version", Util.getVersionName());
        headers.put("channel", AnalyticsConfig.getChannel(MyApplication.getInstance()));
        headers.put("sign", sign(time));
        headers.put("sn",Util.getUUid().toString());
        headers.put("token", token);
        headers.put("imei", Util.getid());
        headers.put("mac", Util.getMacAddr());
        headers.put("os", Build.VERSION.RELEASE);
        headers.put("system","Android");
        headers.put("system-version", Build.VERSION.RELEASE);
        headers.put("device", Build.MODEL);
        headers.put("location", Locale.getDefault().getCountry());
        headers.put("language", Locale.getDefault().getLanguage());
        headers.put("nstat", NetworkUtil.getNetWorkTypeName(MyApplication.getInstance()));
        headers.put("pixel", ScreenUtil.getScreenHeight()+" "+ScreenUtil.getScreenWidth());
        MLog.d("headParmas","----->"+headers.toString());
        return headers;
    }

    /**
     * Same headers as headParmas, except for the token: when the stored "token" is empty, the
     * value stored under "token2" is sent instead, and it is "" if that is missing too.
     */
    public static Map<String, String> headParmas2(String action) {
        final Map headers = new IdentityHashMap<>();
        String time = (System.currentTimeMillis() / 1000 + "");
        String token = PreferenceHelper.getString("token", "");
        if (TextUtils.isEmpty(token)){
            Log.d("bindSuccess","token为空将token2传入接口");
           token = PreferenceHelper.getString("token2", "");
        }
        headers.put("client-id", "YOUR_CLIENT_ID");
        headers.put("timestamp", time);
        headers.put("version", Util.getVersionName());
        headers.put("channel", AnalyticsConfig.getChannel(MyApplication.getInstance()));
        headers.put("sign", sign(time));
        headers.put("sn",Util.getUUid().toString());
        headers.put("token", token);
        headers.put("imei", Util.getid());
        headers.put("mac", Util.getMacAddr());
        headers.put("os", Build.VERSION.RELEASE);
        headers.put("system","Android");
        headers.put("system-version", Build.VERSION.RELEASE);
        headers.put("device", Build.MODEL);
        headers.put("location", Locale.getDefault().getCountry());
        headers.put("language", Locale.getDefault().getLanguage());
        headers.put("nstat", NetworkUtil.getNetWorkTypeName(MyApplication.getInstance()));
        headers.put("pixel", ScreenUtil.getScreenHeight()+" "+ScreenUtil.getScreenWidth());
        MLog.d("headParmas","----->"+headers.toString());
        return headers;
    }

    /**
     * Builds "client_id=…&timestamp=T&url=<UTF-8 encoded base>&version=V" and appends the secret
     * with no separator, then returns its MD5. For example, T=100 gives
     * "…&timestamp=100&url=…&version=V" followed by the secret. The order of the pieces decides
     * the hash.
     */
    public static String sign(String time) {
        // If anything in the try throws, the catch only logs it, and the MD5 is still taken over
        // whatever was appended up to that point.
        StringBuilder sing = new StringBuilder();
        try {
            sing.append("client_id=YOUR_CLIENT_ID");
            sing.append("&timestamp="
                    + time);
            // Only REQUEST_INTERFACE_CENTER is signed here, whatever address the request actually
            // goes to.
            sing.append("&url="
                    + URLEncoder.encode(UrlUtils.REQUEST_INTERFACE_CENTER,
                    "UTF-8"));
            sing.append("&version=" + Util.getVersionName());
            sing.append("YOUR_APP_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The digest covers only the timestamp, version and fixed strings, never the request
        // parameters.
        return Util.Md5(sing.toString());
    }


    /**
     * A url that starts with "http" is returned untouched. Any other url gets pre prepended, or
     * REQUEST_INTERFACE when pre is null or empty. For example, "book/list" with a null pre
     * becomes REQUEST_INTERFACE + "book/list". A null url throws at startsWith.
     */
    public String getUrl(String url,String pre){
        if(!url.startsWith("http")){
            url = (TextUtils.isEmpty(pre)?UrlUtils.REQUEST_INTERFACE:pre)+url;
        }
        return url;
    }

    /**
     * Shorthand that always uses the default REQUEST_INTERFACE prefix for relative paths.
     */
    public String getUrl(String url){
        return getUrl(url,null);
    }

}
