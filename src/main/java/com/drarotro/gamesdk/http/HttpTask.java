/*
 * Runs one signed HTTP request off the UI thread and reports the outcome to an HttpListener.
 * onPreExecute runs on the UI thread: it calls onStart, may show a progress dialog, builds the
 * user agent and adds a sign to the parameters. doInBackground then sends a GET or a form POST and
 * returns the body or null. onPostExecute dismisses the dialog, parses the body into HttpResult
 * and calls onSuccess, onFailure or onExcetion, each followed by onFinish. State passes between
 * these steps through the fields, so one instance serves one execution.
 */
package com.drarotro.gamesdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.jsbridge.JniObject;
import com.drarotro.gamesdk.utils.JsonTool;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.view.CustomProgrssDialog;
import com.github.kevinsawicki.http.HttpRequest;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * description：    HTTP请求基类
 */
public class HttpTask extends AsyncTask<Void, Void, String> {
    /** Get的请求方式 */
    public static final int GET = 0;
    /** Post的请求方式 */
    public static final int POST = -1;

    /** OK 正常 */
    public final static int OK = 0;
    /** 弱引用的内容 */
    private WeakReference<Context> mWeakReference;
    /** 是否显示加载框 */
    protected boolean is_Show_Progress = false;
    /** 转圈加载图 */
    CustomProgrssDialog dialog;

    /** 请求地址 */
    private String _url;
    /** 请求参数 */
    private Map<String, String> _params;
    /** 请求类型  Get = 0， Post =-1 */
    private int _http_Type;
    /** 请求回调 */
    private HttpListener _listener;

    /**
     * Set in onPreExecute, which AsyncTask runs before doInBackground, so the header is ready when
     * the request is built.
     */
    private String userAgent;

    /**
     * Only a weak reference to the context is kept, so a pending task does not hold the Activity.
     * params may be null; onPreExecute replaces it with an empty map. An http_type other than GET
     * or POST sends nothing and ends in onExcetion.
     */
    public HttpTask(Context context, boolean is_Show_Progress, String url, Map<String, String> params, int http_type, HttpListener listener) {
        mWeakReference = new WeakReference<>(context);
        this.is_Show_Progress = is_Show_Progress;
        _url = url;
        _params = params;
        _http_Type = http_type;
        _listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // 如果是get 则将参数 拼接到URL后面
            if (_http_Type == GET) {
                // With params {a=x y, sign=s}, the loop builds "?&a=x+y&sign=s", and
                // deleteCharAt(1) drops the first "&" to give "?a=x+y&sign=s". The pairs follow
                // the map's iteration order.
                StringBuffer params_ = new StringBuffer("?");
                try {
                    for (String key : this._params.keySet()) {
                        String result_value = this._params.get(key);
                        // 对参数值进行URL编码
                        String real_value = URLEncoder.encode(new String(result_value.getBytes(), "UTF-8"), "UTF-8");
                        params_.append("&").append(key).append("=").append(real_value);
                    }
                    // On an empty map the buffer is just "?", so deleteCharAt(1) throws. The catch
                    // below swallows this and the URL is sent unchanged. A null value throws at
                    // getBytes and likewise leaves _url without any query.
                    params_.deleteCharAt(1);
                    // _url itself is changed, so the log in onPostExecute shows the full query
                    // string.
                    this._url = this._url + params_.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Timeouts are 10 s for reading and 6 s for connecting. ok() is true only for
                // status 200, so any other status or an empty body makes the method return null.
                HttpRequest mHttpRequest = HttpRequest.get(_url).readTimeout(10 * 1000).connectTimeout(6 * 1000).userAgent(userAgent);

                if (mHttpRequest.ok()) {

                    String result_value = mHttpRequest.body();

                    if (!TextUtils.isEmpty(result_value)) {
                        return result_value;
                    }
                }

            } else if (this._http_Type == POST) {

                // form sends the map as a URL-encoded body, including the sign added in
                // onPreExecute.
                HttpRequest mHttpRequest = HttpRequest.post(_url).readTimeout(10 * 1000).connectTimeout(6 * 1000).userAgent(userAgent).form(_params);

                if (mHttpRequest.ok()) {

                    String result_value = mHttpRequest.body();

                    if (!TextUtils.isEmpty(result_value)) {
                        return result_value;
                    }
                }
            }
        } catch (Exception e) {
            // Request errors are only logged here; the null return lets onPostExecute report them
            // through onExcetion.
            Log.d("xxx Exception", e.getMessage());
        }

        return null;

    }

    @Override
    protected void onPostExecute(String result_value) {
        super.onPostExecute(result_value);
        // The dialog is dismissed before any listener call, whatever the outcome.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        if(LogUtils.OPEN_LOG) System.out.println("url=" + _url + " " + "params=" + _params.toString() + "\n" + " response=" + result_value);
        // A null or empty body, from a failed request or a non-200 status, gets a generic message
        // and onFinish, and the method stops before parsing.
        if (TextUtils.isEmpty(result_value)) {
            {
                if (_listener != null) {
                    _listener.onExcetion("数据异常，请稍后再试");
                    _listener.onFinish();
                }
            }
            return;
        }
        try {
            if (!TextUtils.isEmpty(result_value)) {
                HttpResult mHttpResult = JsonTool.toBean(result_value, HttpResult.class);
                // Comparing the code's text with "0" equals testing code == 0. For example, a
                // reply with code 1001 goes to onFailure with the parsed result.
                if (TextUtils.equals(mHttpResult.getCode()+"", OK+"")) {
                    if (_listener != null) {
                        _listener.onSuccess(mHttpResult);
                    }
                } else {

                    if (_listener != null) {
                        _listener.onFailure(mHttpResult);
                    }
                }
            } else {
                if (_listener != null) {
                    _listener.onExcetion("返回数据为空");
                }
            }
        } catch (Exception e) {
            // An exception while parsing, or thrown inside onSuccess or onFailure, is reported
            // through onExcetion, and onFinish below still runs.
            if (_listener != null) {
                _listener.onExcetion("异常错误：" + e.getMessage());
                LogUtils.d(e.getMessage());
            }
            e.printStackTrace();
        }
        if (_listener != null) {
            _listener.onFinish();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (_listener != null) {
            _listener.onStart();
        }
        //显示圆圈
        if (is_Show_Progress) {
            try {
                // The cast needs an Activity. Any other Context throws ClassCastException, which
                // is caught below, and the request goes on without a dialog.
                Activity mActivity = (Activity) mWeakReference.get();
                if (mActivity == null || mActivity.isFinishing()) {
                    LogUtils.e("BaseTask--dialog : Activity is finishing"); //Activity is finishing
                    return;
                }
                dialog = new CustomProgrssDialog(mActivity);
                dialog.setCancelable(true);
                dialog.show();
            } catch (Exception ex) {
                dialog = null;
                LogUtils.e("BaseTask--dialog-Error: " + ex.getMessage());
            }
        }

        // This runs before the sign is added, so a null params map still receives one.
        if (null == _params) {
            _params = new HashMap<>();
        }

        userAgent = AppInfoUtil.buildLogInfo(UuuoApplication.getInstance().getApplicationContext());

        // The signature is computed on a copy. The common parameters join only the copy, while
        // _params, which is what gets sent, gains just the sign.
        Map<String, String> map = new HashMap<>();
        map.putAll(_params);
        map = AppInfoUtil.putCommonParams(UuuoApplication.getInstance().getApplicationContext(), map,false);


        LogUtils.d("android http  map value ："+map);
        // The joined sorted values go to native code for signing. The sign key is added to _params
        // only afterwards, so it is never part of its own input.
        String sortedValues = AppInfoUtil.joinSortedValues(map);
        String sign = JniObject.getSignString(sortedValues);


        _params.put("sign", sign);

        LogUtils.d("android http  sort sortValue ："+sortedValues);
        LogUtils.d("android http  sign ："+sign);
    }
}
