/*
 * A singleton the game calls for setup, login, account switching, payment and role reporting; it
 * also holds the session state those flows share. initSDK must come first. It reads the game
 * identity and channel, restores a saved token and posts a startup request whose success sets
 * sdkInited. It also registers activity lifecycle callbacks that track the resumed activity, the
 * list of created activities and a started-minus-stopped count. login checks sdkInited before
 * opening AuthActivity, while pay and the role reports check that a user ID is set. swichLogin
 * registers a local receiver that toSwichAcccount triggers, and onDestroy releases the float view,
 * the listeners and the receiver.
 */
package com.drarotro.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.http.HttpService;
import com.drarotro.gamesdk.modules.SwichLoginReceiver;
import com.drarotro.gamesdk.modules.login.AuthActivity;
import com.drarotro.gamesdk.modules.pay.PayActivity;
import com.drarotro.gamesdk.open.UGameListener;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.open.UGameState;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.utils.SharedPreferencesUtils;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.StringUtils;
import com.drarotro.gamesdk.utils.Utils;
import com.drarotro.gamesdk.view.FloatView;
import com.drarotro.gamesdk.view.GameExitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*@desc SDK类
*
*/
public class UuuoSDK {

    /**
     * Created lazily by getInstance.
     */
    private static UuuoSDK instance;

    private String gameName;
    private String gameId;
    private String gameKey;
    private String channel;
    private Activity currentActivity;// 当前Activity
    private UGameListener<String> loginListener = null; // 登录回调监听接口
    private UGameListener<String> swichListener = null; // 切换账号监听接口

    /**
     * Empty until setUserID is called; pay and the role-report methods treat an empty value as not
     * logged in.
     */
    private String userId = "";// 用户ID
    private boolean isFirstPlay = true;
    /**
     * Mirrors isFirstPlay as "1" or "0" and is the value passed to postAppStartup.
     */
    private String firstPlayState = "1";
    private UGameOrientation orientation = UGameOrientation.LANDSCAPE;

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so two starts and one stop
     * leave it at 1. Activities started before initSDK registered the callbacks are not counted.
     */
    private int resumeCount = 0;
    /**
     * Set true only in the startup request's success callback; login refuses to run while it is
     * false.
     */
    private boolean sdkInited = false;//SDK是否初始化


    /**
     * Grows in onActivityCreated and shrinks in onActivityDestroyed, inside the callbacks
     * registered by initSDK.
     */
    public List<Activity> activityList = new ArrayList<>();    // 打开的Activity列表
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;    // 已注册的回调，每次initSDK换新
    public FloatView floatView = null;                        // 浮标
    private String sessionToken;
    private SwichLoginReceiver receiver;


    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each creating an object.
     */
    public static final UuuoSDK getInstance() {
        if (instance == null) {
            synchronized (UuuoSDK.class) {
                if (instance == null) {
                    instance = new UuuoSDK();
                }
            }
        }
        return instance;
    }

    public void onCreate() {

    }

    public void onRestart() {

    }

    /**
     * 创建浮标
     *
     * @param activity
     * @return
     */
    public FloatView createFloat(Activity activity) {
        // Only the first call builds and shows a float view; later calls return the existing one,
        // even when they pass a different activity.
        if (null == floatView) {
            floatView = new FloatView(activity);
            floatView.initAndShow();
        }
        return floatView;
    }

    public void onStart() {

    }

    public void onResume() {
        if (null != floatView) {
            floatView.resume();
        }
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {
        if (null != floatView) {
            floatView.destory();
        }

        if (null != loginListener) {
            loginListener = null;
        }
        if (null != swichListener) {
            swichListener = null;
        }

        // Clearing the field after unregistering lets a later swichLogin call register a fresh
        // receiver instead of skipping registration.
        if (getInstance().getReceiver() != null) {
            LocalBroadcastManager.getInstance(UuuoApplication.getInstance()).unregisterReceiver(getInstance().getReceiver());
            getInstance().setReceiver(null);
        }
        // Drops the last resumed activity; the next onActivityResumed sets it again.
        currentActivity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {

    }

    /***
     * 初始化SDK
     *
     * @param orientation 屏幕方向
     * @param listener    初始化成功、失败监听器
     */
    public void initSDK(final Context context, UGameOrientation orientation, UGameListener<String> listener) {

        String processName = Utils.getProcessName(context);
        // Returns before any state is touched, so in that process sdkInited stays false and the
        // listener is never called.
        if (processName.contains("dexopt")) {
            //dexopt进程中不初始化SDK
            return;
        }

        gameKey = AppInfoUtil.getAppKey(context);
        gameId = AppInfoUtil.getAppId(context);
        gameName = AppInfoUtil.getAppName(context);

        // All three values must be non-empty. Otherwise the listener gets FAIL and nothing else is
        // set up, including the lifecycle callbacks.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameName) || TextUtils.isEmpty(gameKey)) {
            if (null != listener) {
                listener.callback(UGameState.FAIL, "请在manifest完善游戏信息", "");
            }
            return;
        }
        String uoChannel = AppInfoUtil.getChannelFromApk(context);
        // An empty channel read from the APK falls back to the default name.
        channel = TextUtils.isEmpty(uoChannel) ? "uoandroidapp" : uoChannel;
        LogUtils.d("channel:" + channel);
        this.orientation = orientation;

        ApiUrls.baseUrl = SdkConfig.isDebug ? "http://api.example/" : "https://api.example/";
        //初始化是必须获取的数据
        String sessionToken = SharedPreferencesUtils.getString(context, "token");
        if (!StringUtils.isEmpty(sessionToken)) {
            this.setSessionToken(sessionToken);
        }

        // Runs only after baseUrl has been chosen from SdkConfig.isDebug just above.
        ApiUrls.initUrls();
        AppInfoUtil.screenshotDir = context.getFilesDir().getAbsolutePath();
        // 判断是否第一次进入游戏
        String isFirst = SharedPreferencesUtils.getString(context, "is_first");
        // Only the absence of a saved "is_first" value counts as a first launch; this method reads
        // that value but never writes it.
        if (TextUtils.isEmpty(isFirst)) {
            isFirstPlay = true;
            firstPlayState = "1";
        } else {
            isFirstPlay = false;
            firstPlayState = "0";
        }
        // The listener is answered later, from the network callback, after initSDK has already
        // returned; a failure leaves sdkInited false.
        HttpService.postAppStartup(context, firstPlayState, new UGameNetListener<String>() {
            @Override
            public void authSuccess(String resp) {
                sdkInited = true;
                if (null != listener) {
                    listener.callback(UGameState.SUCCESS, "初始化成功", "");
                }
            }

            @Override
            public void authFail(String resp) {
                if (null != listener) {
                    listener.callback(UGameState.FAIL, "初始化失败", "");
                }
            }
        });

        // A later initSDK call replaces the callback set registered before, so activities are
        // counted once in resumeCount and activityList.
        Application app = (Application) context.getApplicationContext();
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Assigning the new callbacks to the field as they are registered keeps the reference that
        // the next initSDK call will unregister.
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                resumeCount--;
                LogUtils.d("Stopped resumeCount " + resumeCount + ", now activity:" + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                resumeCount++;
                LogUtils.d("Started resumeCount " + resumeCount + ", now activity:" + activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Tracks the most recently resumed activity, which getsActivity returns.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }
        });

    }


    /**
     * 获取SDK版本
     *
     * @return
     */
    public String getSDKVersion() {
        return "10.1";
    }

    /***
     * 登录
     *
     * @param context 上下文
     */
    public void login(Context context, boolean mFastLogin, UGameListener<String> loginListener) {
        // Login is refused until the startup request has succeeded; since loginListener is called
        // directly here, callers must pass a non-null one.
        if(!sdkInited){
            loginListener.callback(UGameState.FAIL, "SDK还未初始化", "");
            return;
        }
        // The float view is torn down before the login screen opens, but the field still holds the
        // object.
        if (null != getFloatView()) {
            getFloatView().destory();
        }
        // Stored so the login result can be delivered later through getLoginListener.
        this.loginListener = loginListener;
        Intent intent = new Intent(context, AuthActivity.class);
        // The fast-login choice reaches AuthActivity as the "FAST_LOGIN" extra.
        intent.putExtra("FAST_LOGIN", mFastLogin);
        context.startActivity(intent);
    }

    public void toSwichAcccount() {
        // The action must match the filter that swichLogin registers. Sending through
        // LocalBroadcastManager keeps the broadcast inside this process.
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.putExtra("data", "swichLogin");
        LocalBroadcastManager.getInstance(UuuoApplication.getInstance()).sendBroadcast(intent);
    }

    public void swichLogin(Context context, UGameListener switchlistner) {
        // The listener is replaced on every call, even when a receiver is already registered.
        swichListener = switchlistner;
        if (receiver == null) //防止多次调用时重复注册
        {
            receiver = new SwichLoginReceiver();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            IntentFilter filter = new IntentFilter("android.intent.action.INSERT");
            localBroadcastManager.registerReceiver(receiver, filter);

        }
    }


    public void exitGame(Context context, UGameListener<String> exitListener) {
        new GameExitDialog(context, exitListener).show();
    }


    /***
     * 支付
     *
     * @param context     上下文
     * @param pay_params  传入参数
     */
    public void pay(Context context, HashMap<String, String> pay_params) {
        // Two checks must pass before PayActivity opens: a user ID must be set, and the first
        // entry of the loaded pay info must be non-null. A null list, an empty list and a null
        // first entry all show the same maintenance message.
        if (TextUtils.isEmpty(getInstance().getUserID())) {
            ShowMessageUtils.show(context, "请先登录！");
            return;
        }
        if (UserLoadInfo.getInstance().getPay_info() != null && UserLoadInfo.getInstance().getPay_info().size() > 0) {
            if (UserLoadInfo.getInstance().getPay_info().get(0) != null) {
                Intent intent = new Intent(context, PayActivity.class);
                // HashMap is Serializable, so the whole parameter map travels as a single intent
                // extra.
                intent.putExtra("PAY_PARA", pay_params);
                context.startActivity(intent);
            } else {
                ShowMessageUtils.show(context, "当前支付通道维护中！");
            }
        } else {
            ShowMessageUtils.show(context, "当前支付通道维护中！");
        }

    }

    /***
     * 创建角色
     *
     * @param context     上下文
     * @param role_params  传入参数
     */

    public void postCreateRole(Context context, Map<String, String> role_params) {
        if (TextUtils.isEmpty(getInstance().getUserID())) {
            ShowMessageUtils.show(context, "请登录后调用角色上报接口");
            return;
        }
        // Fills the shared RoleInfo from the current user, the game ID and the caller's map, then
        // posts it tagged ROLE_CREATE. Keys missing from the map set null fields. The login and
        // upgrade reports below use the same keys and differ only in the tag.
        RoleInfo.getInstance().setUser_id(getInstance().getUserID());
        RoleInfo.getInstance().setGame_id(getInstance().getGameID());
        RoleInfo.getInstance().setServer_id(role_params.get("sid"));
        RoleInfo.getInstance().setSever_name(role_params.get("sever_name"));
        RoleInfo.getInstance().setRole_id(role_params.get("role_id"));
        RoleInfo.getInstance().setRole_level(role_params.get("role_level"));
        RoleInfo.getInstance().setRole_name(role_params.get("role_name"));
        HttpService.postLogAccept(context, HttpService.ROLE_CREATE);
    }

    /***
     * 登录角色(角色数据上报)
     *
     * @param context    上下文
     * @param role_params 传入参数
     */
    public void postLoginRole(Context context, Map<String,String> role_params) {
        if (TextUtils.isEmpty(getInstance().getUserID())) {
            ShowMessageUtils.show(context, "请登录后调用角色上报接口");
            return;
        }
        RoleInfo.getInstance().setUser_id(getInstance().getUserID());
        RoleInfo.getInstance().setGame_id(getInstance().getGameID());
        RoleInfo.getInstance().setServer_id(role_params.get("sid"));
        RoleInfo.getInstance().setSever_name(role_params.get("sever_name"));
        RoleInfo.getInstance().setRole_id(role_params.get("role_id"));
        RoleInfo.getInstance().setRole_level(role_params.get("role_level"));
        RoleInfo.getInstance().setRole_name(role_params.get("role_name"));
        HttpService.postLogAccept(context, HttpService.ROLE_LOGIN);
    }

    /***
     * 升级角色
     *
     * @param context    上下文
     * @param role_params 传入参数
     */
    public void postUpLevelRole(Context context, Map<String,String> role_params) {
        if (TextUtils.isEmpty(getInstance().getUserID())) {
            ShowMessageUtils.show(context, "请登录后调用角色上报接口");
            return;
        }
        RoleInfo.getInstance().setUser_id(getInstance().getUserID());
        RoleInfo.getInstance().setGame_id(getInstance().getGameID());
        RoleInfo.getInstance().setServer_id(role_params.get("sid"));
        RoleInfo.getInstance().setSever_name(role_params.get("sever_name"));
        RoleInfo.getInstance().setRole_id(role_params.get("role_id"));
        RoleInfo.getInstance().setRole_level(role_params.get("role_level"));
        RoleInfo.getInstance().setRole_name(role_params.get("role_name"));
        HttpService.postLogAccept(context, HttpService.ROLE_UPGRADE);
    }


    public FloatView getFloatView() {
        return floatView;
    }

    public UGameListener<String> getLoginListener() {
        return loginListener;
    }

    public String getChannel() {
        return channel;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public String getGameName() {
        return gameName;
    }


    public String getGameID() {
        return gameId;
    }

    public String getGameKEY() {
        return gameKey;
    }

    public UGameListener<String> getSwichListener() {
        return swichListener;
    }

    public void setUserID(String user_id) {
        this.userId = user_id;
    }

    public String getUserID() {
        return userId;
    }

    public boolean getIsFirstPlay() {
        return isFirstPlay;
    }

    public void setFirstPlay(boolean firstPlay) {
        isFirstPlay = firstPlay;
    }

    public void setOrientation(UGameOrientation orientation) {
        this.orientation = orientation;
    }

    public UGameOrientation getOrientation() {
        return orientation;
    }

    public void setReceiver(SwichLoginReceiver receiver) {
        this.receiver = receiver;
    }

    public SwichLoginReceiver getReceiver() {
        return receiver;
    }

    /**
     * Returns the last resumed activity, or null before any resume or after onDestroy.
     */
    public Activity getsActivity() {
        return currentActivity;
    }

    /**
     * Also called from initSDK with the saved "token" value when that value is non-empty.
     */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
