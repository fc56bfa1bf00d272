/*
 * A generic reply holder whose code and message are text and whose payload is typed by T. Because
 * code is a String, a success check compares it with the text "1", not with a number.
 */
package com.zendeno.groupsdk.core;

/**
 * A group backend reply: code "1" is success.
 */
public class FYResultInfo<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
