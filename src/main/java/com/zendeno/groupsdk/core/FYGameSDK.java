/*
 * Wraps UuuoSDK behind one shared instance that a game calls for init, login, payment, role
 * reporting, lifecycle events and exit. initSDK must run first: it stores the activity and init
 * callback, loads channel ids through ChannelInfo, starts UuuoSDK in the orientation from manifest
 * meta-data, registers the account-switch listener and fetches the role limit flag. Login and pay
 * each pass through UuuoSDK and the backend in turn: login hands UuuoSDK's user id and token to
 * ChannelInfo.login, while pay first creates the order with ChannelInfo.pay and then opens UuuoSDK
 * payment with its reply. submitRole gates role reports with values cached in SPUtils.
 */
package com.zendeno.groupsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.open.UGameListener;
import com.drarotro.gamesdk.open.UGameOrientation;
import com.drarotro.gamesdk.open.UGameState;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most lifecycle methods forward straight to UuuoSDK; onConfigurationChanged,
 * onRequestPermissionsResult and openLogout do nothing.
 */
public class FYGameSDK {
    /**
     * Set by initSDK; realSubmitRole, exitSDK and showFloatButton do nothing while it is null.
     */
    private Activity mActivity;
    /**
     * Receives switch-user and logout events; null until initSDK runs.
     */
    private FYInitCallback fyInitCallback;
    //外部提供单例使用
    private static FYGameSDK fyGameSDK = null;

    /**
     * Lazily creates the instance under a class lock, so concurrent first calls still share one
     * object.
     */
    public static FYGameSDK defaultSDK() {
        synchronized (FYGameSDK.class) {
            if (fyGameSDK == null) {
                fyGameSDK = new FYGameSDK();
            }
        }
        return fyGameSDK;
    }

    public void initSDK(Activity activity, final FYInitCallback initCallback) {
        this.mActivity = activity;
        this.fyInitCallback = initCallback;
        Utils.init(activity);

        // 获取渠道信息
        ChannelInfo.getChannelInfo(activity);

        // Stays true only if the package lookup fails; a bundle without the "portrait" key yields
        // false from getBoolean, which means landscape.
        boolean portrait = true;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            portrait = appInfo.metaData.getBoolean("portrait");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UGameOrientation orientation;
        if (portrait) {
            orientation = UGameOrientation.PORTRAIT;
        } else
            orientation = UGameOrientation.LANDSCAPE;
        //横竖屏设置
        UuuoSDK.getInstance().initSDK(activity.getApplicationContext(), orientation,
                new UGameListener<String>() {
                    /**
                     * <p>初始化回调</p>
                     * @param state 状态码
                     * @param msg 描述
                     */
                    @Override
                    public void callback(int state, String msg, String data) {
                        //初始化失败
                        if (state == UGameState.FAIL) {
                            // Only FAIL and SUCCESS states reach the init callback; other states
                            // are ignored.
                            initCallback.initFailure();
                            Log.e("TAG", "initFailure");
                        } else if (state == UGameState.SUCCESS) {
                            initCallback.initSuccess();
                            Log.e("TAG", "initSuccess");
                        }
                    }
                });

        //注册切换账号监听
        UuuoSDK.getInstance().swichLogin(activity,
                new UGameListener<String>() {
                    /**
                     * <p>切换账号回调</p>
                     *
                     * @param state 状态码
                     * @param msg   描述
                     */
                    @Override
                    public void callback(int state, String msg, String data) {
                        // Uses the stored field, so the callback from the latest initSDK call
                        // receives the switch.
                        if (state == UGameState.SWICH) {
                            fyInitCallback.switchUser();
                            Log.e("TAG", "switchUser");
                        }
                    }
                });
        // Until its reply stores a value, submitRole reads the default limit of 1.
        ChannelInfo.getLimitInfo();
    }

    /**
     * Two-step login: UuuoSDK login first, then the backend exchange in ChannelInfo.login, whose
     * callback delivers the final result.
     */
    public void login(final Activity activity, final FYLoginCallback loginCallback) {
        Log.e("TAG", "login");
        UuuoSDK.getInstance().login(activity, true,
                new UGameListener<String>() {
                    @Override
                    public void callback(int state, String msg, String data) {
                        if (state == UGameState.FAIL) {
                            FYResultInfo<String> errorInfo = new FYResultInfo<>();
                            // The failure code is the UuuoSDK state written as a string.
                            errorInfo.setCode("" + state);
                            errorInfo.setMsg(msg);
                            //登录失败
                            loginCallback.loginFailure(errorInfo);
                        } else if (state == UGameState.SUCCESS) {
                            if (UuuoSDK.getInstance() != null) {
                                String user_id = UuuoSDK.getInstance().getUserID();
                                String token = UuuoSDK.getInstance().getSessionToken();
                                FYUserInfo userInfo = new FYUserInfo();
                                userInfo.setSign(token);
                                userInfo.setUserid(user_id);
                                ChannelInfo.login(activity, userInfo, loginCallback);
                            }
                        }
                    }
                });
    }

    /**
     * Backend success is not forwarded to payCallback; it leads on to UuuoSDK payment, while
     * failure and cancel are passed straight through.
     */
    public void pay(final Activity activity, final FYPayInfo payInfo, final FYPayCallback payCallback) {
        Log.e("TAG", "pay");

        //调用聚合后台接口获取订单号和透传信息
        ChannelInfo.pay(activity, payInfo, new FYPayCallback() {
            @Override
            public void paySuccess(FYResultInfo resultInfo) {
                FYPayInfo data = (FYPayInfo) resultInfo.getData();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("subject", data.getProductDesc());
                // total_fee and game_sn come from the backend reply, not from the payInfo sent in
                // the request.
                hashMap.put("total_fee", "" + data.getMoney());
                hashMap.put("game_sn", data.getAttach());
                hashMap.put("game_param", "游戏额外信息");

                // getServerId holds the server name here; an empty one is replaced by the fixed
                // fallback string below.
                String serverName = data.getServerId();
                if (TextUtils.isEmpty(serverName)){
                    serverName = "172.0.0.1";
                }

                // The first run of digits in the name becomes server_id, e.g. "S12 East" gives
                // "12" and the fallback gives "172"; a name without digits is used whole.
                Pattern p = Pattern.compile("\\d+");
                String serverId = serverName;
                Matcher m = p.matcher(serverId);
                if (m.find()) {
                    serverId = m.group();
                }

                hashMap.put("server_id", serverId);
                hashMap.put("server_name", serverName);

                // The same role string fills both role_id and role_name, with a fixed placeholder
                // when empty.
                String role = data.getRole();
                if (TextUtils.isEmpty(role)) {
                    role = "未知";
                }
                hashMap.put("role_id", role);
                hashMap.put("role_name", role);

                String level = data.getLevel();
                if (TextUtils.isEmpty(level)) {
                    level = "1";
                }
                hashMap.put("role_level", level);

                //调起支付
                UuuoSDK.getInstance().pay(activity, hashMap);
            }

            @Override
            public void payFailure(FYResultInfo resultInfo) {
                payCallback.payFailure(resultInfo);
            }

            @Override
            public void payCancel(FYResultInfo resultInfo) {
                payCallback.payCancel(resultInfo);
            }
        });
    }

    /**
     * Submits a role to the backend only when its level differs from the copy saved for this
     * cpUid, or none is saved, and the saved limit timestamp is 0 or has passed. The limit flag
     * then decides whether UuuoSDK is told as well.
     */
    public void submitRole(final RoleInfo roleInfo) {
        boolean isSubmit = false;
        Log.e("TAG", "role: " + roleInfo.toString());
        try {
            String saveResult = SPUtils.getInstance().getString(roleInfo.getCpUid()+"roleInfo");
            long saveTimeStamp = SPUtils.getInstance().getLong(roleInfo.getCpUid()+"timeStamp",0);
            // A missing or empty saved string parses to null, so the first report for a user
            // qualifies by level.
            RoleInfo saveRoleInfo = JSON.parseObject(saveResult, RoleInfo.class);

            // Seconds, to match the limit_timestamp saved by ChannelInfo.submitRole.
            long currentTime = System.currentTimeMillis() / 1000;

            // Example: saved level "3", new "4", saved stamp 0, so it is saved and submitted;
            // calling again with "4" is then skipped.
            if (saveRoleInfo == null || !saveRoleInfo.getRoleLevel().equals(roleInfo.getRoleLevel())){
                if (saveTimeStamp == 0 || currentTime >= saveTimeStamp){
                    // Saved before the request is sent, so a repeat at the same level is skipped
                    // even if that request fails.
                    SPUtils.getInstance().put(roleInfo.getCpUid()+"roleInfo", JSON.toJSONString(roleInfo));
                    isSubmit = true;
                }
            }

            if (isSubmit){
                ChannelInfo.submitRole(roleInfo);
            }
        }catch (Exception e){

        }

        // An exception in the block above is swallowed and this check still runs with whatever
        // isSubmit had reached; the limit defaults to 1 when none is stored.
        int limit = SPUtils.getInstance().getInt("limit", 1);

        if (limit == 1) {
            if (isSubmit) {
                realSubmitRole(roleInfo);
            }
        } else if (limit == 0) {
            realSubmitRole(roleInfo);
        }
    }

    /**
     * Only data types 5, 1 and 2 reach UuuoSDK; other types, or no activity from initSDK, send
     * nothing.
     */
    private void realSubmitRole(RoleInfo roleInfo) {
        Map<String, String> hashMap = new HashMap<>();
        String sid = roleInfo.getServerID();

        String serverName = roleInfo.getServerName();

        // An empty server name falls back to the server id.
        if (TextUtils.isEmpty(serverName)){
            serverName = sid;
        }

        String roleId = roleInfo.getRoleId();
        String roleName = roleInfo.getRoleName();
        String roleLevel = roleInfo.getRoleLevel();

        hashMap.put("sid", sid);
        hashMap.put("sever_name", serverName);
        hashMap.put("role_id", roleId);
        hashMap.put("role_level", roleLevel);
        hashMap.put("role_name", roleName);

        int dataType = roleInfo.getDataType();
        if (mActivity != null) {
            if (dataType == 5) {
                //创建角色
                UuuoSDK.getInstance().postCreateRole(mActivity, hashMap);
            } else if (dataType == 1) {
                //进入游戏
                UuuoSDK.getInstance().postLoginRole(mActivity, hashMap);
            } else if (dataType == 2) {
                //等级提升
                UuuoSDK.getInstance().postUpLevelRole(mActivity, hashMap);
            }
        }
    }

    /**
     * Lifecycle methods ignore the activity argument and call UuuoSDK's matching method.
     */
    public void onCreate(Activity activity) {
        UuuoSDK.getInstance().onCreate();
    }

    public void onConfigurationChanged(Configuration newConfig, Activity activity) {
    }

    public void onResume(Activity activity) {
        UuuoSDK.getInstance().onResume();
    }

    public void onRestart(Activity activity) {
        UuuoSDK.getInstance().onRestart();
    }

    public void onStart(Activity activity) {
        UuuoSDK.getInstance().onStart();
    }

    public void onPause(Activity activity) {
        UuuoSDK.getInstance().onPause();
    }

    public void onStop(Activity activity) {
        UuuoSDK.getInstance().onStop();
    }

    public void onDestroy(Activity activity) {
        UuuoSDK.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent, Activity activity) {
        UuuoSDK.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UuuoSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开注销界面
     */
    public void openLogout() {
    }

    /**
     * 切换账号
     */
    public void switchUser() {
        // Before initSDK there is no callback, so this does nothing.
        if (fyInitCallback != null) {
            fyInitCallback.switchUser();
        }
    }

    /**
     * 退出
     */
    public void exitSDK() {
        // Only a SUCCESS reply from UuuoSDK exits: logout is reported when a callback exists, the
        // activity is finished, and System.exit(0) ends the process.
        if (mActivity != null) {
            UuuoSDK.getInstance().exitGame(mActivity, new UGameListener<String>() {
                @Override
                public void callback(int code, String data, String extra) {
                    if (code == UGameState.SUCCESS) {
                        if (fyInitCallback != null) {
                            fyInitCallback.logout();
                            Log.e("TAG", "logout: ");
                        }
                        mActivity.finish();
                        System.exit(0);
                    }
                }
            });

        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatButton() {
        if (mActivity != null) {
            UuuoSDK.getInstance().createFloat(mActivity);
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloatButton() {
        // Does nothing when UuuoSDK has no float view.
        if (null != UuuoSDK.getInstance().getFloatView()) {
            UuuoSDK.getInstance().getFloatView().destory();
        }
    }

    /**
     * 获取游戏SDK版本
     */
    public String getVersion() {
        return UuuoSDK.getInstance().getSDKVersion();
    }
}
