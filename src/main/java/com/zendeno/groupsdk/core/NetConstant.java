/*
 * Builds the backend endpoint URLs by appending each path to the base that is_debug selects;
 * ChannelInfo then appends appId and agentId to them.
 */
package com.zendeno.groupsdk.core;

public abstract class NetConstant {
    private static boolean is_debug = false;
    public static String debug_base_url = "https://debug-api.example/v1/";
    public static String base_url = "https://api.example/api/v1/";
    /**
     * Computed once at class load, so a later change to is_debug or a base URL does not alter
     * these fields.
     */
    public static String login_url = getBaseUrl()+"login/";
    public static String order_url = getBaseUrl()+"order/";
    public static String order_Update_url = getBaseUrl()+"orderUpdate/";
    public static String submit_role_url = getBaseUrl()+"create_role2/";
    public static String limit_submit_url = getBaseUrl()+"is_limit_agent/";

    public static String getBaseUrl(){
        return is_debug?debug_base_url:base_url;
    }
}
