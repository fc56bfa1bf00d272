/*
 * Reads the channel's agent and app ids from the manifest meta-data, then uses them as the last
 * two path segments of each backend request it sends: account login, order creation, role
 * submission and limit lookup. getChannelInfo must run first; until then both ids stay 0 and
 * requests go to paths ending in 0/0. Each request is posted through OkHttpUtil with a Callback,
 * and only login and pay post their success or toast outcome back to the UI thread with
 * runOnUiThread. submitRole and getLimitInfo report nothing to a caller and instead store server
 * values in SPUtils, where FYGameSDK.submitRole reads them.
 */
package com.zendeno.groupsdk.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the ids loaded by one getChannelInfo call are shared by every later
 * request in the process.
 */
public class ChannelInfo {
    /**
     * Read from GROUP_AGENTID meta-data; forms the final path segment of each request URL, e.g.
     * login_url + appId + "/" + agentId.
     */
    private static int agentId;
    /**
     * Read from GROUP_APPID meta-data; placed before agentId in each URL.
     */
    private static int appId;

    /**
     * Loads both ids from the app's own manifest meta-data; Bundle.getInt yields 0 for an absent
     * key, so a missing entry gives id 0 rather than an error.
     */
    public static void getChannelInfo(Activity activity) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            agentId = appInfo.metaData.getInt("GROUP_AGENTID");
            appId = appInfo.metaData.getInt("GROUP_APPID");

        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught here; the ids then keep their previous values,
            // 0 if never set.
            e.printStackTrace();
        }
    }

    /**
     * Exchanges the user id and session token from the UuuoSDK login for the backend's user
     * record, sending the sign as token; FYGameSDK.login calls it after UuuoSDK reports success.
     */
    protected static void login(final Activity activity, final FYUserInfo userInfo, final FYLoginCallback loginCallback) {
        Map<String, String> params = new HashMap<>();
        String url = NetConstant.login_url + appId + "/" + agentId;
        String userId = userInfo.getUserid();
        String sign = userInfo.getSign();
        params.put("user_id", userId);
        params.put("token", sign);
        OkHttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures carry the exception message in msg and are reported straight
                // away on the callback's thread, without runOnUiThread.
                FYResultInfo<String> resultInfo = new FYResultInfo<>();
                resultInfo.setMsg(e.getMessage());
                loginCallback.loginFailure(resultInfo);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    Log.e("TAG", result);

                    // fastjson fills the generic data field as FYUserInfo through the
                    // TypeReference; a body that parses to null reaches the second branch below.
                    final FYResultInfo<FYUserInfo> resultInfo = JSON.parseObject(result, new TypeReference<FYResultInfo<FYUserInfo>>() {
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code "1" is the only success value and passes just the data part on;
                            // any other code shows the server's msg in a short toast.
                            if (resultInfo != null && "1".equals(resultInfo.getCode())) {
                                loginCallback.loginSuccess(resultInfo.getData());
                            } else if (resultInfo == null) {
                                // An empty reply has no msg to show; it fails the login.
                                loginCallback.loginFailure(new FYResultInfo<String>());
                            } else {
                                Toast.makeText(activity, resultInfo.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Read and parse failures are reported on the network thread, not the UI
                    // thread.
                    FYResultInfo<String> resultInfo = new FYResultInfo<>();
                    resultInfo.setMsg(e.getMessage());
                    loginCallback.loginFailure(resultInfo);
                }
            }
        });
    }

    /**
     * 支付
     */
    public static void pay(final Activity activity, FYPayInfo info, final FYPayCallback callback) {
        // Creates an order on the backend; the reply's data, parsed as FYPayInfo, carries what
        // FYGameSDK.pay hands on to UuuoSDK.pay. Numeric fields are sent as strings through
        // String.valueOf.
        String url = NetConstant.order_url + appId + "/" + agentId;

        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(info.getUserId()));
        params.put("attach", info.getAttach());
        params.put("money", String.valueOf(info.getOrderMoney()));
        params.put("server", String.valueOf(info.getServerId()));
        params.put("role", String.valueOf(info.getRole()));
        params.put("ip", info.getIp());
        params.put("title", info.getProductName());
        params.put("sign", info.getSign());
        params.put("level", info.getLevel());
        OkHttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FYResultInfo<String> resultInfo = new FYResultInfo<>();
                // Unlike login, the failure text goes into data, not msg.
                resultInfo.setData(e.getMessage());
                callback.payFailure(resultInfo);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    // The whole FYResultInfo, not only its data, goes to paySuccess; FYGameSDK.pay
                    // casts getData back to FYPayInfo.
                    final FYResultInfo<FYPayInfo> resultInfo = JSON.parseObject(result, new TypeReference<FYResultInfo<FYPayInfo>>() {
                    });
                    Log.e("TAG", result);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same rule as login: "1" succeeds, and any other non-null reply only
                            // shows its msg.
                            if (resultInfo != null && "1".equals(resultInfo.getCode())) {
                                callback.paySuccess(resultInfo);
                            } else if (resultInfo == null) {
                                // An empty reply has no msg to show; it fails the order.
                                callback.payFailure(new FYResultInfo<String>());
                            } else {
                                Toast.makeText(activity, resultInfo.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    FYResultInfo<String> resultInfo = new FYResultInfo<>();
                    // Read or parse errors are reported on the callback's thread with the message
                    // in data.
                    resultInfo.setData(e.getMessage());
                    callback.payFailure(resultInfo);
                }
            }
        });
    }

    /**
     * 提交角色数据
     */
    public static void submitRole(final RoleInfo info) {
        // Reports role data to the backend; the reply is used only to store a per-user limit
        // timestamp, and nothing is passed back to the caller.
        String url = NetConstant.submit_role_url + appId + "/" + agentId;
        Map<String,String> params = new HashMap<>();
        params.put("user_id",info.getCpUid());
        params.put("type",String.valueOf(info.getDataType()));
        params.put("role_id",info.getRoleId());
        params.put("role_name",info.getRoleName());
        params.put("server_id",info.getServerID());
        params.put("server_name",info.getServerName());
        params.put("role_level",info.getRoleLevel());
        params.put("union",info.getUnion());

        OkHttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike login and pay, an IOException while reading the body is thrown out of
                // onResponse instead of caught.
                String result = response.body().string();
                Log.e("TAG", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // With code 1, data.limit_timestamp is saved under cpUid + "timeStamp", e.g.
                    // user "42" gives key "42timeStamp"; FYGameSDK.submitRole compares it with the
                    // current time in seconds.
                    if (1 == jsonObject.getInt("code")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        long timeStamp = data.getLong("limit_timestamp");
                        Log.e("TAG","timeStamp-->"+timeStamp);
                        try {
                            // Storage errors are swallowed so they cannot escape the callback.
                            SPUtils.getInstance().put(info.getCpUid()+"timeStamp",timeStamp);

                        }catch (Exception e){

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the backend whether role reporting to UuuoSDK is limited, posting with null params, and
     * stores is_limit under "limit"; FYGameSDK.initSDK calls it as its last step.
     */
    public static void getLimitInfo() {
        String url = NetConstant.limit_submit_url + appId + "/" + agentId;
        OkHttpUtil.getInstance().post(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("TAG", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (1 == jsonObject.getInt("code")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        int limit = data.getInt("is_limit");
                        Log.e("TAG","limit-->"+limit);
                        // Stored as int; FYGameSDK.submitRole treats 1 as report only when the
                        // role was submitted, 0 as always report, and any other value as never.
                        SPUtils.getInstance().put("limit",limit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
