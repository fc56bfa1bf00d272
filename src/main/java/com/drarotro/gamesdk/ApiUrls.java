/*
 * Holds the SDK's server endpoints as static strings, each built by appending a fixed path to
 * baseUrl. baseUrl must be assigned before initUrls runs, and until then every endpoint field is
 * null. Each value is computed once when initUrls runs, so initUrls has to be called again if
 * baseUrl changes later.
 */
package com.drarotro.gamesdk;

public class ApiUrls {
    public static String indexPageUrl;          // 首页

    /**
     * Shared prefix for every endpoint. It is concatenated with no separator, so it must end with
     * a slash: a prefix ending in "api/" gives "api/boot/startup". If it is still null, Java
     * string concatenation yields paths that begin with the text "null".
     */
    public static String baseUrl;
    public static void initUrls(){
        bootStartupUrl = baseUrl+"boot/startup";
        visitorUrl = baseUrl + "user/visitor";
        wechatLoginUrl = baseUrl+"user/wechat_login";
        wechatBindUrl = baseUrl+"user/wechat_bind";
        loginByTokenUrl = baseUrl+"user/login_by_token";
        sendCodeUrl = baseUrl+"user/send_code";
        isBindUrl = baseUrl+"user/is_bind";
        loginByMobileUrl = baseUrl+"user/login_by_mobile";
        reportLogUrl = baseUrl+"report/report_log";
        mobileBindUrl = baseUrl+"user/mobile_bind";
        accountLoginUrl = baseUrl+"user/account_login";
        changePasswordUrl = baseUrl+"user/change_password";
        idcardBindUrl = baseUrl+"user/idcard_bind";
        forgetPasswordUrl = baseUrl+"user/forget_password";
        shareLinkUrl = baseUrl+"share/link";
        messageStartupUrl = baseUrl+"message/startup";
        // The payment endpoints sit under the versioned pay/v2 path, unlike the user, report,
        // share and message paths.
        payCenterUrl = baseUrl+"pay/v2/center";
        queryOrderUrl = baseUrl+"pay/v2/query_order";

        // The index page is the base address plus a URL fragment ("#/index"), not a separate
        // server path like the endpoints above.
        indexPageUrl = baseUrl+"#/index";
    }
    public static String payCenterUrl;

    public static String bootStartupUrl;


    public  static String messageStartupUrl ;

    // 游客/设备注册
    public static String visitorUrl;    // baseUrl + "user/visitor"
    // 微信登录
    public static String wechatLoginUrl;// baseUrl+"user/wechat_login";
    // 实名认证
    public static String idcardBindUrl;// baseUrl+"user/idcard_bind";
    // 账号绑定微信
    public static String wechatBindUrl;// baseUrl+"user/wechat_bind";
    // token登录
    public static String loginByTokenUrl;// baseUrl+"user/login_by_token";
    // 发送短信验证码
    public static String sendCodeUrl;// baseUrl+"user/send_code";
    // 检查账号当前绑定状态
    public static String isBindUrl;// baseUrl+"user/is_bind";
    // 手机号登录
    public static String loginByMobileUrl;// baseUrl+"user/login_by_mobile";
    // 日志上报
    public static String reportLogUrl;// baseUrl+"report/report_log";
    // 账号绑定手机号
    public static String mobileBindUrl;// baseUrl+"user/mobile_bind";
    // 账号+密码登录
    public static String accountLoginUrl;// baseUrl+"user/account_login";
    // 修改密码
    public static String changePasswordUrl;// baseUrl+"user/change_password";
    // 忘记密码
    public static String forgetPasswordUrl;// baseUrl+"user/forget_password";
    // 获取分享链接
    public static String shareLinkUrl;// baseUrl+"share/link";
    //查询订单情况
    public static String queryOrderUrl;// baseUrl+"pay/v2/query_order";
    public static String defaultFlag = "0";
}
