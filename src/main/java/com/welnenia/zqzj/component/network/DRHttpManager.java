/*
 * Sends the app's HTTP requests with OkHttp. Every post overload wraps the caller's key-value rows
 * under "paras", adds device options, a millisecond "utime" and an MD5 "sign", and then
 * startSendPost enqueues the result as a JSON body. POST and upload replies, and every failure,
 * are packed into a MsgObj and posted to the shared static handler, which calls onSuccess or
 * onError on the thread that handler is bound to. GET replies skip the handler and reach the
 * callback on OkHttp's worker thread, while downLoadBitmap blocks the calling thread.
 */
package com.welnenia.zqzj.component.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.BaseParamerBean;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.utils.AppDataUtil;
import com.welnenia.zqzj.utils.CommonUtil;
import com.welnenia.zqzj.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DRHttpManager {
    /**
     * Pairs a callback with its response so one Message can carry both to the handler; as a
     * non-static inner class, each instance also holds its DRHttpManager.
     */
    private class MsgObj{
        DRRequestCallBack callBack;
        DRResponseBean drResponseBean;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads this class. That thread must already have a Looper, or Handler throws and class
     * initialization fails.
     */
    public static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 0 and 1 both go to onSuccess and 2 goes to onError; any other value is dropped.
            if(msg.what==0) {//got  a messge
                MsgObj mgo = (MsgObj)msg.obj;
                mgo.callBack.onSuccess(mgo.drResponseBean);
            } else if(msg.what == 1) {
                MsgObj mgo = (MsgObj)msg.obj;
                mgo.callBack.onSuccess(mgo.drResponseBean);
            } else if(msg.what == 2) {//the request failed
                MsgObj mgo = (MsgObj)msg.obj;
                mgo.callBack.onError(mgo.drResponseBean);
            }
        }
    };

    public void get(String urlKey,final DRRequestCallBack callBack){
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(UrlManager.getUrl(urlKey))
                .build();
        Call call =okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                sendError(callBack);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body into memory. The callback runs here on OkHttp's
                // worker thread, not through the handler, so it must not touch views.
                String jsonStr =response.body().string();
                DRResponseBean bean =new DRResponseBean(jsonStr);
                callBack.onSuccess(bean);
            }
        });
    }

    public  void post(Context context, final String urlKey, String[][] params,final DRRequestCallBack callBack
            ,boolean hasToken){
        // Without a network only a toast is shown; no request is made and the callback is never
        // called.
        if(!CommonUtil.checkNetWork(context)){
            Toast.makeText(context,"网络不给力",Toast.LENGTH_SHORT).show();
        }else {
            BaseParamerBean baseParamerBean =new BaseParamerBean();
            JSONObject optionsJsb =new JSONObject();
            JSONObject parasJsb=new JSONObject();
            JSONObject requestJson =new JSONObject();

            try {
                //设置
                if(params != null) {
                    // Each row is read as [key, value]. A repeated key overwrites the earlier one
                    // in the JSON, while md5Sign still concatenates both.
                    for (int i = 0; i < params.length; i++) {
                        parasJsb.put(params[i][0], params[i][1]);
                    }
                    requestJson.put("paras", parasJsb);
                }
                //初始化自己的参数
                optionsJsb.put("appVersion", baseParamerBean.getAppVersion());
                optionsJsb.put("fromSource", baseParamerBean.getFromSource());
                optionsJsb.put("deviceInfo", baseParamerBean.getDeviceInfo());
                requestJson.put("options", optionsJsb);

                //进行sign

                String time =getSystermTime();
                requestJson.put("utime", time);
                // With hasToken set, token and sign are added only when a stored token exists; an
                // empty token sends the request with neither field. With hasToken false, the sign
                // covers params and utime only.
                if (hasToken){
                    if(!TextUtils.isEmpty(AppDataUtil.getTonken())){
                        requestJson.put("token", AppDataUtil.getTonken());
                        requestJson.put("sign", md5Sign(params, time, AppDataUtil.getTonken()));
                    }
                } else{
                    requestJson.put("sign", md5Sign(params, time));
                }
                startSendPost(urlKey, requestJson, callBack);
            } catch (JSONException e) {
                // The exception is only printed, so the request is not sent and the callback is
                // not called.
                e.printStackTrace();
            }
        }
    }
    public  void post(final String urlKey, String[][] params,final DRRequestCallBack callBack){
        BaseParamerBean baseParamerBean =new BaseParamerBean();
        JSONObject optionsJsb =new JSONObject();
        JSONObject parasJsb=new JSONObject();
        JSONObject requestJson =new JSONObject();

        try {
        //设置
        if(params != null) {
            for (int i = 0; i < params.length; i++) {
                parasJsb.put(params[i][0], params[i][1]);
            }
            requestJson.put("paras", parasJsb);
        }
        //初始化自己的参数
            optionsJsb.put("appVersion", baseParamerBean.getAppVersion());
            optionsJsb.put("fromSource", baseParamerBean.getFromSource());
            optionsJsb.put("deviceInfo", baseParamerBean.getDeviceInfo());
            requestJson.put("options", optionsJsb);
        //进行sign

        String time =getSystermTime();
        requestJson.put("utime", time);
        // This overload has no network check and never includes a token.
        requestJson.put("sign",md5Sign(params,time));

        startSendPost(urlKey, requestJson, callBack);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public  void post( String urlKey, String[][] params,String[][] md5Str, final DRRequestCallBack callBack){
        BaseParamerBean baseParamerBean =new BaseParamerBean();
        JSONObject optionsJsb =new JSONObject();
        JSONObject parasJsb=new JSONObject();
        JSONObject requestJson =new JSONObject();

        try {
            //设置
            if(params != null) {
                for (int i = 0; i < params.length; i++) {
                    parasJsb.put(params[i][0], params[i][1]);
                }
                requestJson.put("paras", parasJsb);
            }
            //初始化自己的参数
            optionsJsb.put("appVersion", baseParamerBean.getAppVersion());
            optionsJsb.put("fromSource", baseParamerBean.getFromSource());
            optionsJsb.put("deviceInfo", baseParamerBean.getDeviceInfo());
            requestJson.put("options", optionsJsb);
            //进行sign

            String time =getSystermTime();
            requestJson.put("utime", time);
            // The sign is computed from md5Str rather than params, so the signed rows may differ
            // from the rows sent under paras.
            requestJson.put("sign",md5Sign(md5Str,time));

            startSendPost(urlKey, requestJson, callBack);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void startSendPost(final String urlKey, JSONObject requestJson,final DRRequestCallBack callBack) {
        //开始发起网络请求
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder formBulider =new FormEncodingBuilder();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The whole request object is sent as one JSON body, not as form fields.
        RequestBody requestBody =RequestBody.create(JSON,requestJson.toString());
        Request request=null;
        // A urlKey containing ?token= is still looked up whole in UrlManager, and the current
        // token is appended to the address that lookup returns.
        if (!urlKey.contains("?token=")){
            request =new Request.Builder()
                    .url(UrlManager.getUrl(urlKey))
                    .post(requestBody)
                    .build();
        } else{

            request =new Request.Builder()
                    .url(UrlManager.getUrl(urlKey) + AppDataUtil.getTonken())
                    .post(requestBody)
                    .build();
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                sendError(callBack);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String jsonStr = response.body().string();
                Log.e("jsonStr", jsonStr);
                // what 1 routes to onSuccess. The bean is built from the raw body here on the
                // worker thread; only the callback runs on the handler's thread.
                Message msg = new Message();
                MsgObj mgo =new MsgObj();
                mgo.drResponseBean = new DRResponseBean(jsonStr);
                mgo.callBack = callBack;
                msg.obj = mgo;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });


    }

    public void upLoadImg(final String urlKey, List<String> paths,final DRRequestCallBack callBack){
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png; charset=utf-8");
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBuilder builder =new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        for (String path:paths) {
            // ".png" is appended to each path both for the part's file name and for the file that
            // is read, so paths are given without the extension. Every file goes under the same
            // form field name.
            builder.addFormDataPart("uploadFile",path+".png", RequestBody.create(MEDIA_TYPE_PNG, new File(path+".png")));
        }
        RequestBody requestBody =builder.build();
        // urlKey is used here as the full address, not looked up in UrlManager.
        Request request = new Request.Builder()
                .url(urlKey)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                sendError(callBack);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String jsonStr = response.body().string();
                    Log.e("jsonStr", jsonStr);
                    Message msg = new Message();
                    MsgObj mgo =new MsgObj();
                    mgo.drResponseBean = new DRResponseBean(jsonStr);
                    mgo.callBack = callBack;
                    msg.obj = mgo;
                    msg.what = 1;
                    handler.sendMessage(msg);
            }
        });

    }

    /** Hands a failed request to the callback's onError, on the main thread as a reply would be. */
    private void sendError(DRRequestCallBack callBack) {
        Message msg = new Message();
        MsgObj mgo =new MsgObj();
        // The bean is created empty, so onError receives no body or status from the failed call.
        mgo.drResponseBean = new DRResponseBean();
        mgo.callBack = callBack;
        msg.obj = mgo;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void upLoadFile(){

    }
    /**
     * Example: rows {"page","1"},{"rows","10"} with time "1000" give page=1&rows=10&utime=1000,
     * whose MD5 is the sign. Values are not escaped, so an & or = inside a value changes the
     * signed string.
     */
    private String md5Sign(String[][] params,String time){
        String paramerStr="";
        if(params!=null) {
            for (int i = 0; i < params.length; i++) {
                paramerStr = paramerStr + params[i][0] + "=" + params[i][1] + "&";
            }
        }
        return MD5Util.MD5Encode(paramerStr + "utime="+time, "utf-8");
    }
    private String md5Sign(String[][] params,String time,String token){
        String paramerStr="";
        if(params!=null) {
            for (int i = 0; i < params.length; i++) {
                paramerStr = paramerStr + params[i][0] + "=" + params[i][1] + "&";
            }
        }
        // Builds the same string as the two-argument form with &token=<token> appended, e.g.
        // page=1&utime=1000&token=abc.
        return MD5Util.MD5Encode(paramerStr + "utime="+time + "&" + "token="+token, "utf-8");
    }
    private String getSystermTime() {
        // Milliseconds since the epoch as a decimal string. The same value is sent as utime and
        // signed, so both must come from one call.
        Long time =System.currentTimeMillis();
        return String.valueOf(time);
    }
    public DRResponseBean downLoadBitmap(String imgUrl){
        DRResponseBean bean = null;
        try {
            OkHttpClient client = new OkHttpClient();
            Request request =new Request.Builder().url(imgUrl).build();
            // execute blocks, so this must run off the main thread, where Android throws
            // NetworkOnMainThreadException. Any exception, including a network error, turns into a
            // null return.
            Response response =  client.newCall(request).execute();
            InputStream inputStream = response.body().byteStream();
            // decodeStream returns null for data it cannot decode, so a non-null bean may still
            // hold a null bitmap. Only the bitmap is set, not the URL.
            Bitmap bm = BitmapFactory.decodeStream(inputStream);
            response.body().close();
            bean = new DRResponseBean();
            bean.setmBitmap(bm);
        } catch (Exception e){
            bean = null;
        }
        return bean;
    }
}
