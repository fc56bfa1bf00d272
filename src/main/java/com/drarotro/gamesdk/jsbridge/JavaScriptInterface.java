/*
 * Exposes SDK actions to a page in a WebView. The page calls @JavascriptInterface methods, which
 * either read or write shared SDK state and return strings or numbers at once, or post a message
 * code to NotLeakHandler to open popups, dialogs or login. Rain views are handled through
 * runOnUiThread and kept in a static id-to-view map shared by every instance. The handler is built
 * with the no-argument Handler constructor, so the interface must be created on a thread with a
 * Looper, normally the UI thread, where handleMessage then runs.
 */
package com.drarotro.gamesdk.jsbridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.drarotro.gamesdk.ApiUrls;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.utils.ImageUtil;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.utils.StringUtils;
import com.drarotro.gamesdk.view.AuthDialog;
import com.drarotro.gamesdk.view.CreateWebView;
import com.drarotro.gamesdk.weixin.login.LoginApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message codes below are the what values matched in NotLeakHandler.handleMessage; each sender
 * passes its code through Message.obtain.
 */
public class JavaScriptInterface {

    //分享URL
    private static final int APP_OPEN_SHARE_VIEW = 0x6;

    //退出应用
    private static final int APP_EXIT = 0x1;

    //显示Toast
    private static final int APP_SHOW_TOAST = 0x2;

    //复制文本
    private static final int APP_COPY_TEXT = 0x3;

    //绑定手机号
    private static final int APP_BIND_MOBILE = 0x4;

    //打开系统Web页面
    private static final int APP_OPEN_SYS_WEBVIEW = 0x5;

    //代表换号
    private static final int APP_OPEN_CHANGE_ACC_VIEW = 7;

    //绑定微信
    private static final int APP_OPEN_BIND_WECHAT_VIEW = 8;

    //修改密码
    private static final int APP_OPEN_UPDATE_PSW_VIEW = 10;

    //玩法介绍
    private static final int APP_OPEN_NAME_AUTH_VIEW = 11;

    //是否实名认证
    private static final int APP_OPEN_NAME_IS_AUTH_VIEW = 12;

    private Activity activity;

    private WebView webView;

    private Handler handler;

    /**
     * Static, so views created through one instance can be removed through another. The first
     * constructor creates it, and it is never reset.
     */
    public static HashMap<Integer, CreateWebView> map;

    /**
     * true  提现
     * false h5绑定微信
     */
    public static boolean isToTiXian= false;

    public JavaScriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The handler keeps only a weak reference to the Activity, so messages that arrive after
        // the Activity is collected are dropped.
        handler = new NotLeakHandler(this.activity);
        if(map==null){
            map= new HashMap<>();
        }
    }

    /**
     * 创建红包雨view
     * @param json
     */

    @JavascriptInterface
    public void createRainView(String json){
        LogUtils.d("xxxsH5 创建红包雨View");
        try{
            // Expects JSON such as
            // {"id":2,"width":300,"height":200,"x":0,"y":0,"times":3,"url":"..."}. Text that is
            // not JSON, or lacks a key, throws JSONException, which is logged and creates nothing.
            // An empty string is ignored.
            if(!StringUtils.isEmpty(json)){
                final JSONObject response = new JSONObject(json);
                final int id = response.getInt("id");
                final double width = response.getDouble("width");
                final double height = response.getDouble("height");
                final double x = response.getDouble("x");
                final double y = response.getDouble("y");
                final int times = response.getInt("times");
                final String url = response.getString("url");

                // Values are parsed on the calling bridge thread and captured as finals; the view
                // work happens on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Called on the UI thread, removeAllRainView clears at once, so every
                        // earlier view is deleted before the new one is stored. After each call
                        // the map holds only this view.
                        removeAllRainView();
                        CreateWebView view = new CreateWebView(activity,width,height,x,y,times,url);
                        view.showView();
                        map.put(id,view);
                    }
                });

            }

        }catch (JSONException e){
            e.printStackTrace();
            LogUtils.d("xxxsH5 创建红包雨View 失败");
        }
    }

    /**
     * 移除所有红包雨view
     */
    @JavascriptInterface
    public void removeAllRainView(){
        LogUtils.d("xxxsH5 移除所有红包雨View"+ map);
        // A page's call comes on the bridge thread; the views go on the UI thread, at once when
        // already there (as from createRainView).
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletes each stored view and then empties the map; with no views it does
                    // nothing.
                    if(map!=null && map.size()>0){
                        for(Integer key : map.keySet()){
                            if(map.get(key)!=null){
                                map.get(key).deleteView();
                            }

                        }
                        map.clear();
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 移除单个view
     * @param id
     */
    @JavascriptInterface
    public void removeRainView(int id){
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The int id autoboxes to Integer, which matches the keys stored by
                    // createRainView; an unknown id does nothing.
                    if(map.get(id)!=null){
                        map.get(id).deleteView();
                        map.remove(id);
                    }
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * 绑定手机号
     */
    @JavascriptInterface
    public void bindPhoneApp() {
        // The handler does not read the empty string passed as obj; the what code alone selects
        // the popup.
        Message msg = Message.obtain(handler, APP_BIND_MOBILE, "");
        msg.sendToTarget();
    }
    /**
     * 打开H5 绑定微信
     */
    @JavascriptInterface
    public void bingWechatApp(boolean states) {
        // Stored before the message is posted, so the flag is already set when the handler starts
        // the WeChat login.
        isToTiXian= states;
        LogUtils.d("xxxs states ::"+states);
        Message msg = Message.obtain(handler, APP_OPEN_BIND_WECHAT_VIEW, "");
        msg.sendToTarget();
    }

    /**
     * 换号
     */
    @JavascriptInterface
    public void changeAccountApp() {
        Message msg = Message.obtain(handler, APP_OPEN_CHANGE_ACC_VIEW, "");
        msg.sendToTarget();
    }

    /**
     * 修改密码
     */
    @JavascriptInterface
    public void editPasswordApp(String mobile) {

        // Only a non-empty mobile overwrites AppInfoUtil.boundMobile; an empty or null one keeps
        // the earlier value.
        if(!StringUtils.isEmpty(mobile)){
            AppInfoUtil.boundMobile = mobile;
        }

        Message msg = Message.obtain(handler, APP_OPEN_UPDATE_PSW_VIEW, "");
        msg.sendToTarget();
    }

    /**
     * 主播玩法
     */
    @JavascriptInterface
    public void celebrityUsersApp() {
        Message.obtain(handler, APP_OPEN_NAME_AUTH_VIEW, "").sendToTarget();
    }

    /**
     * 判断是否显示小红点
     */
    @JavascriptInterface
    public void getDotApp(String appId) {

        LogUtils.d("红点状态 显示小红点");

        // Runs on the calling thread without going through the handler; if no float view exists it
        // does nothing.
        if(UuuoSDK.getInstance().getFloatView()!=null){
            UuuoSDK.getInstance().getFloatView().setHasUnreadIV(true);
        }

    }

    @JavascriptInterface
    public void doneCelebrityUsersApp(String name,String idCard){
        // Same rule as editPasswordApp: empty values keep the stored name or ID number, and the
        // certified popup is posted either way.
        if(!StringUtils.isEmpty(name)){
            AppInfoUtil.certifiedName = name;
        }

        if(!StringUtils.isEmpty(idCard) ){
            AppInfoUtil.certifiedIdCard = idCard;
        }
        Message.obtain(handler, APP_OPEN_NAME_IS_AUTH_VIEW, "").sendToTarget();
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    public void closeView() {
        // No obj is attached. APP_EXIT finishes the Activity held by the handler.
        Message msg = Message.obtain(handler, APP_EXIT);
        msg.sendToTarget();
    }

    /**
     * 显示Toast
     *
     * @param toast_Msg
     */
    @JavascriptInterface
    public void showToast(String toast_Msg) {
        // The text travels as obj, and the handler shows it in a single-button AuthDialog.
        Message msg = Message.obtain(handler, APP_SHOW_TOAST, toast_Msg);
        msg.sendToTarget();
    }

    /**
     * 获取接口返回的用户数据
     */
    @JavascriptInterface
    public String getRoleInfoApp() {

        // Three possible results: "" when there is no RoleInfo instance, "{}" if building the JSON
        // fails, otherwise an object with keys user_id, game_id, sid, sever_name, role_id,
        // role_level and role_name.
        if(null == RoleInfo.getInstance()){
            return  "";
        }
        String roleData = "{}";
        JSONObject jsObj = new JSONObject();
        try {

            jsObj.put("user_id",RoleInfo.getInstance().getUser_id());
            jsObj.put("game_id", RoleInfo.getInstance().getGame_id());
            // The server id goes under the key sid.
            jsObj.put("sid", RoleInfo.getInstance().getServer_id());
            jsObj.put("sever_name",RoleInfo.getInstance().getSever_name());
            jsObj.put("role_id",RoleInfo.getInstance().getRole_id());
            jsObj.put("role_level", RoleInfo.getInstance().getRole_level());
            jsObj.put("role_name", RoleInfo.getInstance().getRole_name());


            roleData = jsObj.toString();

        } catch (JSONException e) {

            LogUtils.d("getRoleInfoApp(): send JSON string Err");
        }
        return roleData;
    }

    /**
     * 用户是否是新注册用户，读取后重置为0
     */

    @JavascriptInterface
    public int getUserReg(){

        // Read then reset: if is_reg is 1, the first call returns 1 and later calls return 0 until
        // something sets it again.
        int isReg = UserLoadInfo.getInstance().getIs_reg();

        UserLoadInfo.getInstance().setIs_reg(0);

        return isReg;
    }

    /**
     * 复制文本
     * @param unionid
     */
    @JavascriptInterface
    public  void copyTextApp(String unionid){
        // The handler copies the text, then also fetches share content and opens the share popup.
        Message msg = Message.obtain(handler, APP_COPY_TEXT, unionid);
        msg.sendToTarget();
    }

    @JavascriptInterface
    /**
     * JS获取请求签名参数
     */
    public String getNetParamsApp(String params) {
        LogUtils.d("getNetParamsApp() params:" + params);
        String send = "fail";
        String uuuoSign;
        JSONObject pushNetParams;
        try {

            Map<String,String> map = new HashMap<>();
            // Only input containing the substring data is parsed. For {"data":{"a":1,"b":"x"}} the
            // map becomes {a="1", b="x"}, since each value is turned into its string form. Input
            // without data signs the common parameters alone. Invalid JSON, or a missing data
            // object, throws JSONException and the method returns "fail".
            if (!StringUtils.isEmpty(params) && params.contains("data")) {

                JSONObject json = new JSONObject(params);

                json = json.getJSONObject("data");

                Iterator it = json.keys();

                while (it.hasNext())
                {
                    String key=(String)it.next();
                    String value = json.get(key).toString();
                    map.put(key,value);
                }
            }
            // Uses the bridge's own Activity and passes true, where HttpTask passes false.
            map = AppInfoUtil.putCommonParams(activity,map,true);

            LogUtils.d("map value:"+map);
            // Signing matches HttpTask: the joined sorted values go to the native signer.
            String sortedValues = AppInfoUtil.joinSortedValues(map);
            LogUtils.d("sortValue:"+sortedValues);
            uuuoSign = JniObject.getSignString(sortedValues);
            LogUtils.d("uuuoSign:"+uuuoSign);
            pushNetParams = new JSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
            return send;
        }
        // pushNetParams is always assigned by now, since the first catch returns. The page
        // receives only time and sign, as {"time":...,"sign":"..."}, or "{}" if that JSON cannot
        // be built. time is AppInfoUtil.requestTime as it stands after putCommonParams.
        try {
            pushNetParams.put("time", AppInfoUtil.requestTime);
            pushNetParams.put("sign", uuuoSign);
            send = pushNetParams.toString();
        } catch (JSONException e) {
            send = "{}";
            LogUtils.d("getNetParamsApp(): send JSON string Err");
        }

        return send;
    }

    @JavascriptInterface
    /**
     * H5判断是否注入
     */
    public String injectionApp() {
        String inject = "0";
        if ("1".equals(ApiUrls.defaultFlag) || SdkConfig.isInjected) {
            inject = "1";
        } else {
            inject = "0";
        }
        return inject;
    }

    @JavascriptInterface
    public void shareGameApp() {
        Message msg = Message.obtain(handler, APP_OPEN_SHARE_VIEW, "");
        msg.sendToTarget();
    }

    @JavascriptInterface
    public String saveImageApp(String url){
        String back = "fail";

        // The image is fetched and saved on the calling bridge thread, so the page's call waits
        // until both finish.
        Bitmap bitmap = ImageUtil.getBitmapByUrl(url);


        // Success needs both a bitmap and a non-null result from saveAlbum. PNG is lossless, so
        // the quality of 100 has no effect. The bitmap is recycled after the attempt in either
        // branch.
        if(bitmap != null && ImageUtil.saveAlbum(activity, bitmap, Bitmap.CompressFormat.PNG, 100, true) != null){
            back = "success";
            bitmap.recycle();
        }else{
            back = "fail";
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return back;
    }

    /**
     * The implicit super() uses the deprecated no-argument Handler constructor, hence the
     * suppression; the handler runs on the Looper of the thread that built the
     * JavaScriptInterface.
     */
    @SuppressWarnings("deprecation")
    static class NotLeakHandler extends Handler {
        private WeakReference<Activity> mWeakReference;

        public NotLeakHandler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the Activity is collected is dropped without any
            // effect.
            final Activity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                //退出
                case APP_EXIT:
                    activity.finish();
                    break;

                //Toast
                case APP_SHOW_TOAST:

                    // The dialog is attached to UuuoSDK's current activity rather than the
                    // handler's, and either button only dismisses it.
                    final AuthDialog dialog = new AuthDialog(UuuoSDK.getInstance().getsActivity());
                    dialog.set_title("提示")
                            .set_message(msg.obj.toString())
                            .set_is_single(true)
                            .setOnClickBottomListener(new AuthDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    dialog.dismiss();

                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();

                                }
                            })
                            .show();

                    break;
                //获取分享内容
                case APP_COPY_TEXT:
                    // The page's text is copied first; the share popup follows as for shareGameApp.
                    AppInfoUtil.copyToClipboard(activity, (String) msg.obj);
                    // The share popup appears only when share content arrives. authFail shows
                    // nothing, but the text has already been copied.
                    HttpService.getShareContent(activity, new UGameNetListener() {
                        @Override
                        public void authSuccess(Object o) {
                            PopupManager.showSharePopup(UuuoSDK.getInstance().getsActivity());
                        }

                        @Override
                        public void authFail(String msg) {

                        }
                    });
                    break;

                //绑定手机号
                case APP_BIND_MOBILE:
                    PopupManager.showBindMobilePopup(activity);
                    break;
                //换号
                case APP_OPEN_CHANGE_ACC_VIEW:
                    PopupManager.showChangeAccountPopup(activity);
                    break;
                //打开H5 绑定微信
                case APP_OPEN_BIND_WECHAT_VIEW:
                    // Cleared before login() so the login flow starts with isWechatLogin false.
                    SdkConfig.isWechatLogin=false;
                    LoginApi.getInstance(activity).init().login();
                    break;
                //分享视图
                case APP_OPEN_SHARE_VIEW:
                    // Unlike APP_COPY_TEXT, this popup uses the handler's own activity; a failed
                    // fetch shows nothing.
                    HttpService.getShareContent(activity, new UGameNetListener() {
                        @Override
                        public void authSuccess(Object o) {
                            PopupManager.showSharePopup(activity);
                        }

                        @Override
                        public void authFail(String msg) {

                        }
                    });
                    break;
                //打开三方浏览器
                case APP_OPEN_SYS_WEBVIEW:
                    // Expects the URL as obj.
                    AppInfoUtil.openUrlInBrowser(activity, msg.obj.toString());
                    break;

                //玩法介绍
                case APP_OPEN_NAME_AUTH_VIEW:
                    PopupManager.showRealNameAuthPopup(activity);
                    break;
                //是否实名认证
                case APP_OPEN_NAME_IS_AUTH_VIEW:
                    PopupManager.showCertifiedPopup(activity);
                    break;
                //修改密码
                case APP_OPEN_UPDATE_PSW_VIEW:
                    PopupManager.showUpdatePasswordPopup(activity);
                    break;

                default:
                    break;
            }
        }
    }
}
