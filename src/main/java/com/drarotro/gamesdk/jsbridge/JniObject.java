/*
 * Loads the native library ugame when the class initializes, before either native method can run;
 * both methods are implemented in native code.
 */
package com.drarotro.gamesdk.jsbridge;

/**
 * description：接口签名工具类
 */

public class JniObject {

    static {
        System.loadLibrary("ugame");
    }

    public native static String getSignString(String sortValue);

    public native static String getCodeString(String sortValue);

}
