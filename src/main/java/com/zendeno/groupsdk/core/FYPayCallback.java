/*
 * The payment outcome; success, failure and cancel each carry the backend reply.
 */
package com.zendeno.groupsdk.core;

public interface FYPayCallback {
    void paySuccess(FYResultInfo resultInfo);

    void payFailure(FYResultInfo resultInfo);

    void payCancel(FYResultInfo resultInfo);
}
