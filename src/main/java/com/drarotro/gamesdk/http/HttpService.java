/*
 * Client calls from a game SDK to its backend: logins, password changes, startup configuration,
 * orders, role logs, real-name checks, account binding, SMS codes, notices and share content.
 * Every login path first runs reSetLoginTimeAndUoCode, which refreshes AppInfoUtil.launchTime and
 * deviceCode before the request map is built. On success, each login copies the parsed user into
 * the UserLoadInfo singleton, UuuoSDK and the stored "token" preference, then calls authRealName
 * to load today's played seconds into PlayTimeLimiter. The WeChat login takes no listener and
 * continues through notifyLogin instead, which either fetches a notice with getNotice or goes
 * straight to notifyLoginGame; that method reports to the SDK login listener and finishes the
 * activity. The two bind calls expect an earlier login to have set bind_status, because they
 * change its flags in place and then refresh the bind popups.
 */
package com.drarotro.gamesdk.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.drarotro.gamesdk.ApiUrls;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.IdcardInfo;
import com.drarotro.gamesdk.entity.RoleInfo;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.entity.http.HttpResult;
import com.drarotro.gamesdk.jsbridge.JavaScriptInterface;
import com.drarotro.gamesdk.jsbridge.JniObject;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.modules.playtime.PlayTimeLimiter;
import com.drarotro.gamesdk.open.UGameNetListener;
import com.drarotro.gamesdk.open.UGameState;
import com.drarotro.gamesdk.utils.DeviceIdUtil;
import com.drarotro.gamesdk.utils.HttpUtils;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.utils.SharedPreferencesUtils;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.StringUtils;
import com.drarotro.gamesdk.utils.Utils;
import com.drarotro.gamesdk.view.NoticeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method posts one request built from AppInfoUtil.getDeviceInfo plus its own fields and a
 * "time" value. It then maps the HttpListener callbacks to UGameNetListener authSuccess and
 * authFail, or to on-screen messages and PopupManager hooks.
 */
public class HttpService {

    /**
     * Values sent as "log_type" by postLogAccept. Its success branch compares update_type against
     * these with equals, so callers should pass these same strings. Any value other than
     * ROLE_CREATE or ROLE_LOGIN takes the upgrade branch and calls PopupManager.refreshLevel.
     */
    public static String ROLE_CREATE = "1";
    /**
     * Any update_type that is neither "1" nor "3" falls into the same branch as this one.
     */
    public static String ROLE_UPGRADE = "2";
    /**
     * Selects the PopupManager.reloadWebView hook after a successful report.
     */
    public static String ROLE_LOGIN = "3";

    /**
     * 游客登陆
     *
     * @param context
     */
    public static void loginByTourist(Context context, final UGameNetListener onAuthListener) {
        //登录时间
        reSetLoginTimeAndUoCode(context);

        // Built only after reSetLoginTimeAndUoCode has run, so the map is created after launchTime
        // and deviceCode already hold the values for this login.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        // Login requests send launchTime, the seconds value just stored by
        // reSetLoginTimeAndUoCode, instead of reading the clock again. This keeps "time" equal to
        // the number mixed into deviceCode. For example, with launchTime 1700000000 both carry
        // that same value.
        authMap.put("time", String.valueOf(AppInfoUtil.launchTime));
        // Every branch of this listener ends in one authSuccess or authFail call on
        // onAuthListener, so the caller always hears back from success, failure or exception.
        HttpUtils.post(context, true, ApiUrls.visitorUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                UserLoadInfo userLoadInfo = null;
                // With no subjects there is no user object; the failure is reported once, here.
                if (!TextUtils.isEmpty(result.getSubjects())) {
                    // subjects holds the user as JSON text. Gson fills the UserLoadInfo fields by
                    // name, and the result is used only as a source to copy from below.
                    userLoadInfo = new Gson().fromJson(result.getSubjects(), UserLoadInfo.class);
                } else {
                    LogUtils.i("游客登录失败：实体类转化失败");
                    onAuthListener.authFail(result.getMessage());
                    return;
                }

                //登录成功
                if (result.getCode() == 0 && userLoadInfo != null) {
                    //保存Token，下次直接用此Token登陆
                    SharedPreferencesUtils.setString(context, "token", userLoadInfo.getToken());
                    // After this block the token is held in three places: the "token" preference,
                    // the UuuoSDK session token (read later by notifyLoginGame and bindByWeiXin),
                    // and the UserLoadInfo singleton.
                    UuuoSDK.getInstance().setSessionToken(userLoadInfo.getToken());
                    // Fields are copied one by one into the shared singleton rather than replacing
                    // it, so code that holds UserLoadInfo.getInstance() sees the new values.
                    UserLoadInfo.getInstance().setToken(userLoadInfo.getToken());
                    UserLoadInfo.getInstance().setFloat_show(userLoadInfo.getFloat_show());
                    UserLoadInfo.getInstance().setUser_id(userLoadInfo.getUser_id());
                    UuuoSDK.getInstance().setUserID(userLoadInfo.getUser_id());
                    UserLoadInfo.getInstance().setIdcard_info(userLoadInfo.getIdcard_info());
                    UserLoadInfo.getInstance().setPay_info(userLoadInfo.getPay_info());
                    // bindByMobile and bindByWeiXin later change flags on this same object, so
                    // they depend on a login having set it here.
                    UserLoadInfo.getInstance().setBind_status(userLoadInfo.getBind_status());
                    UserLoadInfo.getInstance().setIs_reg(userLoadInfo.getIs_reg());
                    // Must stay after setIdcard_info and setUserID. authRealName reads
                    // getIdcard_info() without a null check, and readConfigPlayTime builds its
                    // preference key from getUserID(). It also runs before authSuccess, so today's
                    // play time is loaded before the caller continues.
                    authRealName();       //配置限制游戏时长
                    // The listener receives the whole HttpResult, not the parsed UserLoadInfo.
                    onAuthListener.authSuccess(result);
                    LogUtils.i("游客登陆成功");
                } else {
                    // A reply whose subjects parsed but whose code is not 0 still counts as a
                    // failed login, and nothing is stored.
                    LogUtils.i("游客登陆失败" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                // Transport and server failures both end in authFail with the server message, so
                // the caller cannot tell them apart from this argument alone.
                super.onFailure(result);
                LogUtils.i("游客登陆失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("游客登陆异常" + message);
                onAuthListener.authFail(message);
            }
        });

    }

    /**
     * 手机号/账号 登陆
     *
     * @param context
     */
    public static void loginByMobileAccount(Context context, String account, String password, final UGameNetListener onAuthListener) {
        //登录时间
        reSetLoginTimeAndUoCode(context);

        // Same flow as the visitor login. The only difference is the account and password fields
        // added on top of the device map.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        // put replaces any device-map entry with the same key, so these caller values win over
        // getDeviceInfo.
        authMap.put("account", account);
        authMap.put("password", password);
        authMap.put("time", String.valueOf(AppInfoUtil.launchTime));
        HttpUtils.post(context, true, ApiUrls.accountLoginUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                UserLoadInfo userLoadInfo = null;
                if (!TextUtils.isEmpty(result.getSubjects())) {
                    userLoadInfo = new Gson().fromJson(result.getSubjects(), UserLoadInfo.class);
                } else {
                    LogUtils.i("账号登录失败：实体类转化失败");
                    onAuthListener.authFail(result.getMessage());
                    return;
                }

                //登录成功
                if (result.getCode() == 0 && userLoadInfo != null) {
                    LogUtils.i("账号登录成功");
                    //保存Token，下次直接用此Token登陆
                    SharedPreferencesUtils.setString(context, "token", userLoadInfo.getToken());
                    UuuoSDK.getInstance().setSessionToken(userLoadInfo.getToken());
                    UserLoadInfo.getInstance().setToken(userLoadInfo.getToken());
                    UserLoadInfo.getInstance().setFloat_show(userLoadInfo.getFloat_show());
                    UserLoadInfo.getInstance().setUser_id(userLoadInfo.getUser_id());
                    UuuoSDK.getInstance().setUserID(userLoadInfo.getUser_id());
                    UserLoadInfo.getInstance().setIdcard_info(userLoadInfo.getIdcard_info());
                    UserLoadInfo.getInstance().setPay_info(userLoadInfo.getPay_info());
                    UserLoadInfo.getInstance().setBind_status(userLoadInfo.getBind_status());
                    UserLoadInfo.getInstance().setIs_reg(userLoadInfo.getIs_reg());
                    // Keeps the same order as the visitor login: state is stored, then
                    // authRealName runs, then authSuccess is called.
                    authRealName();       //配置限制游戏时长
                    onAuthListener.authSuccess(result);
                } else {
                    LogUtils.i("账号登录失败" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("账号登录失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("账号登录异常" + message);
                onAuthListener.authFail(message);
            }
        });

    }

    /**
     * Token登陆
     *
     * @param context
     * @param onAuthListener
     */
    public static void loginByToken(Context context, final UGameNetListener onAuthListener) {
        //登录时间
        reSetLoginTimeAndUoCode(context);

        // No token field is added here. The request carries only the device map and the login
        // time.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("time", String.valueOf(AppInfoUtil.launchTime));
        HttpUtils.post(context, true, ApiUrls.loginByTokenUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                UserLoadInfo userLoadInfo = null;
                if (!TextUtils.isEmpty(result.getSubjects())) {
                    userLoadInfo = new Gson().fromJson(result.getSubjects(), UserLoadInfo.class);
                } else {
                    LogUtils.i("Token登录失败：实体类转化失败");
                    onAuthListener.authFail(result.getMessage());
                    return;
                }

                //登录成功
                if (result.getCode() == 0 && userLoadInfo != null) {
                    //保存Token，下次直接用此Token登陆
                    SharedPreferencesUtils.setString(context, "token", userLoadInfo.getToken());
                    UuuoSDK.getInstance().setSessionToken(userLoadInfo.getToken());
                    UserLoadInfo.getInstance().setToken(userLoadInfo.getToken());
                    UserLoadInfo.getInstance().setFloat_show(userLoadInfo.getFloat_show());
                    UserLoadInfo.getInstance().setUser_id(userLoadInfo.getUser_id());
                    UuuoSDK.getInstance().setUserID(userLoadInfo.getUser_id());
                    UserLoadInfo.getInstance().setIdcard_info(userLoadInfo.getIdcard_info());
                    UserLoadInfo.getInstance().setPay_info(userLoadInfo.getPay_info());
                    UserLoadInfo.getInstance().setBind_status(userLoadInfo.getBind_status());
                    UserLoadInfo.getInstance().setIs_reg(userLoadInfo.getIs_reg());
                    // Token login stores the returned token again, so the saved "token" preference
                    // is replaced by whatever the server returns on each success.
                    authRealName();       //配置限制游戏时长
                    onAuthListener.authSuccess(result);
                    LogUtils.i("Token登陆成功");
                } else {
                    LogUtils.i("Token登陆失败" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("Token登陆 失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("Token登陆 异常" + message);
                onAuthListener.authFail(message);
            }
        });
    }

    /**
     * 手机号+验证码登陆
     *
     * @param context
     * @param mobile          手机号
     * @param code            验证码
     * @param onAuthListener
     */
    public static void loginByMobileCode(Context context, String mobile, String code, final UGameNetListener onAuthListener) {
        //登录时间
        reSetLoginTimeAndUoCode(context);

        // Mobile login adds "mobile" and "sms_code". The SMS code is requested beforehand through
        // getMobileCode.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("mobile", mobile);
        authMap.put("sms_code", code);
        authMap.put("time", String.valueOf(AppInfoUtil.launchTime));
        HttpUtils.post(context, false, ApiUrls.loginByMobileUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                UserLoadInfo userLoadInfo = null;
                if (!TextUtils.isEmpty(result.getSubjects())) {
                    userLoadInfo = new Gson().fromJson(result.getSubjects(), UserLoadInfo.class);
                } else {
                    LogUtils.i("手机验证码登陆失败：实体类转化失败");
                    onAuthListener.authFail(result.getMessage());
                    return;
                }

                //登录成功
                if (result.getCode() == 0 && userLoadInfo != null) {
                    //保存Token，下次直接用此Token登陆
                    SharedPreferencesUtils.setString(context, "token", userLoadInfo.getToken());
                    UuuoSDK.getInstance().setSessionToken(userLoadInfo.getToken());
                    UserLoadInfo.getInstance().setToken(userLoadInfo.getToken());
                    UserLoadInfo.getInstance().setFloat_show(userLoadInfo.getFloat_show());
                    UserLoadInfo.getInstance().setUser_id(userLoadInfo.getUser_id());
                    UuuoSDK.getInstance().setUserID(userLoadInfo.getUser_id());
                    UserLoadInfo.getInstance().setIdcard_info(userLoadInfo.getIdcard_info());
                    UserLoadInfo.getInstance().setPay_info(userLoadInfo.getPay_info());
                    UserLoadInfo.getInstance().setBind_status(userLoadInfo.getBind_status());
                    UserLoadInfo.getInstance().setIs_reg(userLoadInfo.getIs_reg());
                    // As in the other logins, authRealName runs before the success callback.
                    authRealName();       //配置限制游戏时长
                    onAuthListener.authSuccess(result);
                    LogUtils.i("手机验证码登陆成功");
                } else {
                    LogUtils.i("手机验证码登陆失败：" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("手机验证码登陆失败：" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("手机验证码登陆异常：" + message);
                onAuthListener.authFail(message);
            }
        });
    }

    /**
     * 忘记密码 修改密码
     *
     * @param context
     * @param mobile          手机号
     * @param code            验证码
     * @param new_pwd        修改密码
     * @param onAuthListener
     */
    public static void forgetPswUpdate(Context context, String mobile, String code ,String new_pwd, final UGameNetListener onAuthListener) {
        // Unlike the login methods, this does not call reSetLoginTimeAndUoCode. "time" is the
        // current clock in seconds: currentTimeMillis 1700000000123 gives "1700000000".
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("mobile", mobile);
        authMap.put("sms_code", code);
        authMap.put("new_password", new_pwd);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, true, ApiUrls.forgetPasswordUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                // Only code 0 is checked. subjects is not read, and no stored user state changes
                // on success.
                if (result.getCode() == 0 ) {
                    LogUtils.i("修改密码成功");

                    onAuthListener.authSuccess(result);
                } else {
                    LogUtils.i("修改密码失败" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("修改密码失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("修改密码异常" + message);
                onAuthListener.authFail(message);
            }
        });
    }
    /**
     * 密码修改
     *
     * @param context
     * @param old_pwd            密码
     * @param new_pwd            新密码
     * @param onAuthListener
     */
    public static void updatePassWord(Context context, String old_pwd, String new_pwd, final UGameNetListener onAuthListener) {
        // Same shape as forgetPswUpdate, but the user is identified by the old password instead of
        // a mobile number and SMS code.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("password", old_pwd);
        authMap.put("new_password", new_pwd);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, true, ApiUrls.changePasswordUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if (result.getCode() == 0 ) {
                    LogUtils.i("修改密码成功");

                    // The listener receives the HttpResult, so its message is available to the
                    // caller on success too.
                    onAuthListener.authSuccess(result);
                } else {
                    LogUtils.i("修改密码失败" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("修改密码失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("修改密码异常" + message);
                onAuthListener.authFail(message);
            }
        });
    }

    /**
     * APP启动初始化数据
     *
     * @param context
     * @param is_first           是否登陆过游戏
     * @param onAuthListener
     */
    public static void postAppStartup(Context context, String is_first, final UGameNetListener onAuthListener) {
        // Startup request. Its reply can switch ApiUrls.baseUrl and set the H5 page URL used
        // later.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        // getMacAddress is given the application context rather than the activity passed in.
        authMap.put("mac", AppInfoUtil.getMacAddress(context.getApplicationContext()));
        authMap.put("is_first", is_first);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        HttpUtils.post(context, false, ApiUrls.bootStartupUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                try {
                    // With empty subjects the whole config block is skipped, and only the result
                    // code decides success.
                    if (!TextUtils.isEmpty(result.getSubjects())) {
                        JSONObject subjects = new JSONObject(result.getSubjects());
                        // Reading "debug" comes first. If that key is missing, the catch skips the
                        // base URL switch and indexPageUrl stays unchanged, but the code check below
                        // still runs.
                        ApiUrls.defaultFlag = subjects.getString("debug");
                        // The base URL depends only on the local SdkConfig.isDebug. The server's
                        // debug value is just stored in ApiUrls.defaultFlag.
                        if (SdkConfig.isDebug) {
                            ApiUrls.baseUrl = "http://sdk.vendor.example/";
                        } else {
                            ApiUrls.baseUrl = "https://sdk.vendor.example/";
                        }
                        // Called only after baseUrl is assigned. indexPageUrl is set after it, so
                        // whatever initUrls does, the server's "url" value is what indexPageUrl
                        // ends up holding.
                        ApiUrls.initUrls();
                        // If "url" is missing, getString throws after baseUrl and initUrls have
                        // already run. The catch only logs, so the base switch stays in effect.
                        ApiUrls.indexPageUrl = subjects.getString("url");//H5URL
                        LogUtils.d("H5 url:" + subjects.getString("url"));
                    }
                } catch (JSONException e) {
                    LogUtils.i("初始化获取H5失败");
                }

                // This check runs even when subjects failed to parse, so a code 0 reply still
                // reports success with the previous URLs.
                if (result.getCode() == 0) {
                    //初始化成功
                    onAuthListener.authSuccess(result.getMessage());
                    LogUtils.i("APP启动初始化数据 成功");
                } else {
                    onAuthListener.authFail(result.getMessage());
                    LogUtils.i("APP启动初始化数据 失败" + result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                onAuthListener.authFail(result.getMessage());
                LogUtils.i("APP启动初始化数据 失败" + result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                onAuthListener.authFail(message);
                LogUtils.i("APP启动初始化数据 异常" + message);
            }
        });
    }

    /**
     * 提交订单
     *
     * @param context
     * @param onAuthListener
     * @param paramsMap
     */
    public static void postOrder(Context context, Map<String, String> paramsMap, final UGameNetListener onAuthListener) {
        // The device map is copied first so the order parameters can be layered on top of it.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);
        // Caller entries replace device entries with the same key. "time" is put afterwards, so a
        // caller-supplied "time" is always overwritten with the current seconds.
        authMap.putAll(paramsMap);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, true, ApiUrls.payCenterUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if (result.getCode() == 0) {
                    // The caller reads the order details from the HttpResult.
                    onAuthListener.authSuccess(result);
                } else {
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                // Only for code 11046 does authFail receive the code itself as the text "11046".
                // Every other failure passes the server message, so callers compare the argument
                // against "11046" to detect this case.
                if (result.getCode() == 11046){
                    onAuthListener.authFail("11046");       //只为11046状态码，返回失败
                }else{
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                onAuthListener.authFail(message);
            }
        });
    }

    /**
     * 订单查询
     *
     * @param context
     * @param orderNo
     * @param onAuthListener
     */
    public static void selectOrder(Context context, String orderNo, final UGameNetListener onAuthListener) {
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        // Looks up one order by its number, sent as "order_sn".
        authMap.put("order_sn", orderNo);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, false, ApiUrls.queryOrderUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if (result.getCode() == 0) {
                    onAuthListener.authSuccess(result);
                } else {
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                onAuthListener.authFail(message);
            }
        });
    }

    /**
     * 游戏调用创建/升级角色
     *
     * @param context
     * @param update_type
     */
    public static void postLogAccept(final Context context, final String update_type) {
        //角色信息
        if (RoleInfo.getInstance() == null) {
            // Without role info there is nothing to report, so the method returns before any
            // request.
            LogUtils.i("role info is null");
            return;
        }
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);
        authMap.put("log_type", update_type);    //日志类型 1-创建角色  2-角色升级  3-角色登录
        // user_id comes from RoleInfo as set by the game, not from UuuoSDK.
        authMap.put("user_id", RoleInfo.getInstance().getUser_id());
        authMap.put("server_id", RoleInfo.getInstance().getServer_id());
        authMap.put("server_name", RoleInfo.getInstance().getSever_name());
        authMap.put("role_id", RoleInfo.getInstance().getRole_id());
        authMap.put("role_level", RoleInfo.getInstance().getRole_level());
        authMap.put("role_name", RoleInfo.getInstance().getRole_name());
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        // Fire-and-forget report: no listener is passed in, and failures are only logged.
        HttpUtils.post(context, false, ApiUrls.reportLogUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                if (result.getCode() == 0) {
                    LogUtils.i("角色日志上报成功");
                    // Chooses exactly one PopupManager hook. "3" calls reloadWebView, "1" calls
                    // refreshRoleStatus, and "2" or any other value falls to the else branch and
                    // calls refreshLevel.
                    if ((update_type.equals(ROLE_CREATE)) || (update_type.equals(ROLE_LOGIN))) {
                        if (update_type.equals(ROLE_LOGIN)) {
                            PopupManager.reloadWebView();
                        }
                        if (update_type.equals(ROLE_CREATE)) {
                            PopupManager.refreshRoleStatus();
                        }
                    } else {
                        PopupManager.refreshLevel();
                    }
                } else {
                    // A non-zero code runs no PopupManager hook at all.
                    LogUtils.i("角色日志上报失败：" + result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("角色日志上报失败：" + result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("角色日志上报失败：" + message);
            }
        });

    }

    /**
     * 实名认证
     *
     * @param context
     * @param name
     * @param card
     * @param onAuthListener
     */
    public static void postRealNameAuth(Context context, String name, String card, final UGameNetListener onAuthListener) {
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("real_name", name);
        authMap.put("idcard", card);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, true, ApiUrls.idcardBindUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);

                // Stays null when subjects is empty. The code check below then fails and authFail
                // is called with the server message.
                IdcardInfo idcardInfo = null;
                if (!TextUtils.isEmpty(result.getSubjects())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getSubjects());
                        // getString on a nested object returns its JSON text, which Gson then maps
                        // to IdcardInfo. A missing "idcard_info" key throws and lands in the
                        // catch, which reports the failure once.
                        idcardInfo = new Gson().fromJson(jsonObject.getString("idcard_info"), IdcardInfo.class);
                    } catch (JSONException e) {
                        // After a parse failure the method returns early, so authFail is reached
                        // only once on this path.
                        e.printStackTrace();
                        LogUtils.i("实名认证失败：实体类转化失败");
                        onAuthListener.authFail(result.getMessage());
                        return;
                    }

                }

                //认证成功
                if (result.getCode() == 0 && idcardInfo != null) {
                    LogUtils.i("实名认证成功");
                    // The caller receives the parsed IdcardInfo rather than the HttpResult. This
                    // method does not write it into the UserLoadInfo singleton.
                    onAuthListener.authSuccess(idcardInfo);
                } else {
                    LogUtils.i("实名认证失败" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("实名认证失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("实名认证异常" + message);
                onAuthListener.authFail(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Placed in onFinish rather than the success branch, so the bind popup is
                // refreshed whether the check passed or failed.
                PopupManager.refreshBindStatus();
            }
        });

    }

    /**
     * 手机号换绑
     *
     * @param context
     * @param mobile
     * @param code
     * @param pwd
     * @param onAuthListener
     */
    public static void bindByMobile(Context context, String mobile, String code, String pwd, final UGameNetListener onAuthListener) {
        // Sends the mobile number, SMS code and a password together as one bind request.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("mobile", mobile);
        authMap.put("sms_code", code);
        authMap.put("password", pwd);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, true, ApiUrls.mobileBindUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);

                if (result.getCode() == 0) {
                    LogUtils.i("手机绑定 成功");
                    // Changes the mobile flag on the bind_status object that a login stored, so a
                    // login must have set bind_status before this runs.
                    UserLoadInfo.getInstance().getBind_status().setMobile(1);

                    // The account bind popup may not be open, so it is refreshed only when it
                    // exists.
                    if(PopupManager.accountBindPopup != null){
                        PopupManager.accountBindPopup.refreshBindStatus();
                    }

                    onAuthListener.authSuccess(result);
                } else {
                    LogUtils.i("手机绑定 失败" + result.getMessage());
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("手机绑定 失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("手机绑定 异常" + message);
                onAuthListener.authFail(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Refreshes the general bind status for every outcome, in addition to the popup
                // refresh that runs on success.
                PopupManager.refreshBindStatus();
            }
        });
    }

    /**
     * 手机查询绑定状态
     *
     * @param context
     * @param mobile
     * @param onAuthListener
     */
    public static void getMobileBindStatus(Context context, String mobile, final UGameNetListener onAuthListener) {
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("mobile", mobile);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The caller reads the bind state from the returned HttpResult. Non-zero codes go to
        // authFail without logging.
        HttpUtils.post(context, true, ApiUrls.isBindUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);

                if (result.getCode() == 0) {
                    LogUtils.i("获取成功");
                    onAuthListener.authSuccess(result);
                } else {
                    onAuthListener.authFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("获取失败" + result.getMessage());
                onAuthListener.authFail(result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("获取异常" + message);
                onAuthListener.authFail(message);
            }
        });

    }

    /**
     * 获取短信验证码
     *
     * @param context
     * @param mobile
     */
    public static void getMobileCode(final Context context, String mobile) {
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);

        authMap.put("mobile", mobile);
        // client_type is always "android" for this request.
        authMap.put("client_type", "android");
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, false, ApiUrls.sendCodeUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);

                if (result.getCode() == 0) {
                    LogUtils.i("获取验证码 成功");
                }
                // The server message is shown whether or not the code is 0. There is no listener,
                // so the user sees the outcome only through this message.
                ShowMessageUtils.show(context, result.getMessage());
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("获取验证码 失败" + result.getMessage());
                ShowMessageUtils.show(context, result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("获取验证码 异常" + message);
                ShowMessageUtils.show(context, message);
            }
        });
    }

    /**
     * 微信登陆
     *
     * @param code
     */
    public static void loginByWeiXin(String code) {
        //登录时间
        reSetLoginTimeAndUoCode(UuuoSDK.getInstance().getsActivity());

        // Every Context here comes from UuuoSDK.getsActivity, so an activity must be registered
        // with UuuoSDK before this is called.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(UuuoSDK.getInstance().getsActivity());

        authMap.put("wx_code", code);
        // Unlike the other logins, adds app key, package name and channel fields to the device
        // map.
        authMap.put("appkey", AppInfoUtil.getAppKey(UuuoSDK.getInstance().getsActivity()));
        authMap.put("package_name", AppInfoUtil.getPackageName(UuuoSDK.getInstance().getsActivity()));
        authMap.put("uid", AppInfoUtil.getChannelName(UuuoSDK.getInstance().getsActivity()));
        authMap.put("suid", AppInfoUtil.getChannelSuffix());
        authMap.put("time", String.valueOf(AppInfoUtil.launchTime));
        HttpUtils.post(UuuoSDK.getInstance().getsActivity(), true, ApiUrls.wechatLoginUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                // The code is checked here and again below. A non-zero code shows the fixed
                // failure text, empty subjects show the same text, and only code 0 with a parsed
                // user reaches the storage block.
                if (result.getCode() == 0) {
                    UserLoadInfo userLoadInfo = null;
                    if (!TextUtils.isEmpty(result.getSubjects())) {
                        userLoadInfo = new Gson().fromJson(result.getSubjects(), UserLoadInfo.class);
                    } else {
                        LogUtils.i("微信登录失败：实体类转化失败");
                        // Each failure path shows the same fixed text. The server message goes
                        // only to the log.
                        ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "微信登录失败");
                        return;
                    }

                    //登录成功
                    if (result.getCode() == 0 && userLoadInfo != null) {
                        LogUtils.i("微信登录 成功");
                        //保存Token，下次直接用此Token登陆
                        SharedPreferencesUtils.setString(UuuoApplication.getInstance().getApplicationContext(), "token", userLoadInfo.getToken());
                        UuuoSDK.getInstance().setSessionToken(userLoadInfo.getToken());
                        UserLoadInfo.getInstance().setToken(userLoadInfo.getToken());
                        UserLoadInfo.getInstance().setFloat_show(userLoadInfo.getFloat_show());
                        UserLoadInfo.getInstance().setUser_id(userLoadInfo.getUser_id());
                        UuuoSDK.getInstance().setUserID(userLoadInfo.getUser_id());
                        UserLoadInfo.getInstance().setIdcard_info(userLoadInfo.getIdcard_info());
                        UserLoadInfo.getInstance().setPay_info(userLoadInfo.getPay_info());
                        UserLoadInfo.getInstance().setBind_status(userLoadInfo.getBind_status());
                        UserLoadInfo.getInstance().setIs_reg(userLoadInfo.getIs_reg());
                        authRealName();       //配置限制游戏时长
                        // With no listener to call, success continues through notifyLogin, which
                        // decides on the notice and then reports to the SDK login listener.
                        notifyLogin(UuuoSDK.getInstance().getsActivity());
                    } else {
                        ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "微信登录失败");
                        LogUtils.i("微信登录失败" + result.getMessage());
                    }
                } else {
                    LogUtils.i("微信登录失败：" + result.getMessage());
                    ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "微信登录失败");
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("微信登录失败：" + result.getMessage());
                ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "微信登录失败");
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("微信登录失败：" + message);
                ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), "微信登录失败");
            }

            @Override
            public void onFinish() {
                // Nothing beyond the base behaviour runs after this request.
                super.onFinish();
            }
        });

    }

    /**
     * 微信绑定
     *
     * @param code
     */
    public static void bindByWeiXin(String code) {
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(UuuoSDK.getInstance().getsActivity());

        authMap.put("wx_code", code);
        authMap.put("appkey", AppInfoUtil.getAppKey(UuuoSDK.getInstance().getsActivity()));
        authMap.put("package_name", AppInfoUtil.getPackageName(UuuoSDK.getInstance().getsActivity()));
        // The session token comes from UuuoSDK, so this needs a prior login that stored it.
        authMap.put("token", UuuoSDK.getInstance().getSessionToken());
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        HttpUtils.post(UuuoSDK.getInstance().getsActivity(), true, ApiUrls.wechatBindUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);

                if (result.getCode() == 0) {
                    LogUtils.d("获取微信信息");
                    // Changes the weixin flag on the stored bind_status in place, as bindByMobile
                    // does for mobile.
                    UserLoadInfo.getInstance().getBind_status().setWeixin(1);
                    if(PopupManager.accountBindPopup != null){
                        PopupManager.accountBindPopup.refreshBindStatus();
                    }
                }

                // The server message is shown for both success and non-zero codes.
                ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), result.getMessage());
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs for every outcome. When JavaScriptInterface.isToTiXian is set, an extra
                // refresh follows the general one.
                PopupManager.refreshBindStatus();
                if (JavaScriptInterface.isToTiXian) {
                    PopupManager.refreshBindStatusToRegRedpack();
                }
            }
        });

    }

    /**
     * 微信解绑
     */
    private static void unWechat() {
        // Sends only the device map and the current time. The current session is not named in any
        // field added here.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(UuuoSDK.getInstance().getsActivity());
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        // The address is a literal, so changes that postAppStartup makes to ApiUrls.baseUrl do not
        // affect it.
        HttpUtils.post(UuuoSDK.getInstance().getsActivity(), true, "https://sdk.vendor.example/user/wechat_un", authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);

                // Only code 0 shows the message. A non-zero code inside onSuccess shows nothing.
                if (result.getCode() == 0) {
                    ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), result.getMessage());
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                ShowMessageUtils.show(UuuoSDK.getInstance().getsActivity(), message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                PopupManager.refreshBindStatus();
            }
        });
    }

    /*开启防沉迷且有游戏时长限制时，读取今日已玩时长并通知更新*/
    private static void authRealName() {
        // Both conditions must hold. With plat_auth 1 and play_max_sec 7200, the played seconds
        // are loaded and message 4 is queued. With plat_auth 0, or play_max_sec -1, nothing
        // happens.
        if (UserLoadInfo.getInstance().getIdcard_info().getPlat_auth() == 1) {
            //判断是否开启防沉迷

            //配置限制游戏时长
            if (UserLoadInfo.getInstance().getIdcard_info().getPlay_max_sec() != -1) {
                // playedSeconds is set before message 4 is queued, so when the limiter handles the
                // message it sees the loaded value.
                readConfigPlayTime();
                //更新游戏时长通知
                PlayTimeLimiter.getInstance().sendEmptyMessage(4);
            }

        }
    }

    /**
     * Reads the per-user record in the form "yyyyMMdd|seconds". If the date part equals today's
     * formatted date, as in "D|1800" with D being today, the value 1800 is used. Any other date,
     * or a value with no "|", gives 0.
     */
    private static void readConfigPlayTime() {
        Date today = new Date(System.currentTimeMillis());
        // Uses the device's default time zone, so "today" follows the device clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // The key ends with the user ID that a login set through UuuoSDK.setUserID, so each user
        // keeps a separate record. lastPlayDate holds the whole raw string, not just the date.
        PlayTimeLimiter.lastPlayDate = SharedPreferencesUtils.getString(UuuoSDK.getInstance().getsActivity(), "today_paly_time_" + UuuoSDK.getInstance().getUserID());
        if (PlayTimeLimiter.lastPlayDate.contains("|")) {
            try {
                // split takes a regular expression. The pipe must be escaped; an unescaped "|"
                // would split between every character.
                String[] splitStrings = PlayTimeLimiter.lastPlayDate.split("\\|");
                if (dateFormat.format(today).equals(splitStrings[0])) {
                    // A non-numeric seconds part throws NumberFormatException, and a missing part
                    // throws an index error. Both land in the catch, which sets 0.
                    PlayTimeLimiter.playedSeconds = Integer.valueOf(splitStrings[1]);
                } else {
                    PlayTimeLimiter.playedSeconds = 0;
                }
            } catch (Exception e) {
                PlayTimeLimiter.playedSeconds = 0;
            }
        } else {
            PlayTimeLimiter.playedSeconds = 0;
        }
    }

    /**
     * Called at the start of each login so the timestamp and device code are fresh for that
     * request.
     */
    private static void reSetLoginTimeAndUoCode(Context context) {
        // Stored in seconds. Later login requests send this same value as "time".
        AppInfoUtil.launchTime = System.currentTimeMillis() / 1000;
        // Must follow the launchTime assignment, because the input joins the device UUID with the
        // new seconds value. UUID "abc" with launchTime 1700000000 passes "abc1700000000" to
        // getCodeString.
        AppInfoUtil.deviceCode = JniObject.getCodeString(DeviceIdUtil.getDeviceUUId(context) + String.valueOf(AppInfoUtil.launchTime));
        LogUtils.d("uuuo UUID:" + DeviceIdUtil.getDeviceUUId(context));
        LogUtils.d("uuuoCode:" + AppInfoUtil.deviceCode);
    }

    //获取当前客户端公告
    public static void getNotice(final Context context) {

        // A notice request carries only the device map and the current time.
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, false, ApiUrls.messageStartupUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);

                // Empty subjects mean no notice to show, so the login is reported at once.
                if (TextUtils.isEmpty(result.getSubjects())) {
                    LogUtils.i("获取公告失败" + result.getMessage());
                    notifyLoginGame(context);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getSubjects());
                        String url = jsonObject.getString("url");
                        String title = jsonObject.getString("title");
                        // Stores the current milliseconds. notifyLogin reads this value to decide
                        // whether to request the notice again.
                        SharedPreferencesUtils.setString(context, "notice_time", String.valueOf(System.currentTimeMillis()));
                        // On this path this method does not call notifyLoginGame. Only the
                        // no-notice and error paths do.
                        new NoticeDialog(context, url, title).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply missing "url" or "title" skips the dialog and reports the login
                        // directly.
                        notifyLoginGame(context);
                    }
                }

            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                LogUtils.i("获取公告失败" + result.getMessage());
                // Failures never block the login: both the failure and exception paths still call
                // notifyLoginGame.
                notifyLoginGame(context);
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                LogUtils.i("获取公告异常" + message);
                notifyLoginGame(context);
            }
        });
    }

    //公告是否需要显示
    public static void notifyLogin(Context context) {
        ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeAllViews();
        // An empty value means no notice time has been recorded yet, so a notice is requested.
        String time = SharedPreferencesUtils.getString(context, "notice_time");
        if (!StringUtils.isEmpty(time)) {
            // Compares the stored milliseconds with now. When Utils.isSameData returns false the
            // notice is requested again; otherwise the notice step is skipped.
            boolean isSame = Utils.isSameData(time, String.valueOf(System.currentTimeMillis()));
            if (!isSame) {
                getNotice(context);
            } else {
                notifyLoginGame(context);
            }
        } else {
            getNotice(context);
        }
    }

    /**
     * Casts context to Activity to finish it, so it must be given an Activity.
     */
    public static void notifyLoginGame(Context context) {
        if (UuuoSDK.getInstance().getLoginListener() == null) {
            LogUtils.d("loginlistener is null");
        }
        // With no login listener registered nothing is reported, and the activity is not finished.
        if (UuuoSDK.getInstance().getLoginListener() != null) {
            String msg;
            int code;
            String token;
            // A null user gives FAIL with an empty token. Otherwise the result is SUCCESS with the
            // session token stored at login.
            if (UserLoadInfo.getInstance() == null) {
                code = UGameState.FAIL;
                msg = "用户数据获取失败";
                token = "";
            } else {
                code = UGameState.SUCCESS;
                // The success text is looked up by resource name "login_success" through
                // AppInfoUtil.getResId.
                msg = context.getString(AppInfoUtil.getResId(context, "string", "login_success"));
                token = UuuoSDK.getInstance().getSessionToken();
            }

            // The callback runs first, and then the activity is finished.
            UuuoSDK.getInstance().getLoginListener().callback(code, msg, token);
            ((Activity) context).finish();
        }
    }

    /**
     * Fills the SdkConfig share fields from the server and signals the caller only when all four
     * are read.
     */
    public static void getShareContent(final Context context, UGameNetListener onAuthListener){
        Map<String, String> authMap = AppInfoUtil.getDeviceInfo(context);
        authMap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtils.post(context, false, ApiUrls.shareLinkUrl, authMap, new HttpListener() {
            @Override
            public void onSuccess(HttpResult result) {
                super.onSuccess(result);
                // A non-zero code inside onSuccess does nothing: no message and no listener call.
                if (result.getCode() == 0) {
                    LogUtils.i("获取成功");
                    if (!StringUtils.isEmpty(result.getSubjects())) {
                        try {
                            JSONObject subjects = new JSONObject(result.getSubjects());
                            // Fields are set one at a time. If "content" is missing, title and
                            // game_url are already updated while content and pic_url keep their
                            // old values, and authSuccess is not called.
                            SdkConfig.shareTitle = subjects.getString("title");
                            SdkConfig.shareGameUrl = subjects.getString("game_url");
                            SdkConfig.shareContent = subjects.getString("content");
                            SdkConfig.sharePicUrl = subjects.getString("pic_url");
                            onAuthListener.authSuccess(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowMessageUtils.show(context,"获取分享内容失败");
                        }
                    }else {
                        ShowMessageUtils.show(context,"获取分享内容失败");
                    }
                }
            }

            @Override
            public void onExcetion(String message) {
                super.onExcetion(message);
                ShowMessageUtils.show(context,"获取分享内容失败");
            }

            @Override
            public void onFailure(HttpResult result) {
                super.onFailure(result);
                // Failure and exception paths show the fixed text and never call onAuthListener.
                ShowMessageUtils.show(context,"获取分享内容失败");
            }
        });

    }
}
