/*
 * Holds one server reply: a status flag, a numeric code, a message and a data payload kept as
 * text. HttpTask builds it from the response body with JsonTool.toBean and passes it to an
 * HttpListener, which gets onSuccess only when code is 0.
 */
package com.drarotro.gamesdk.entity.http;

/**
 * description：    HTTP请求回调   实体类
 */

public class HttpResult<T> {
    /** 返回状态 */
    private boolean status;
    /** 返回代码 */
    private int code;
    /** 返回消息 */
    private String message = "";
    /** 返回数据 */
    private String data;


    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * getSubjects and setSubjects read and write the data field.
     */
    public String getSubjects() {
        return  data;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setSubjects(String subjects) {
        this.data = subjects;
    }

    @Override
    public String toString() {
        // The text labels code as errno and message as msg.
        return "HttpResult{" +
                "status=" + status +
                ", errno=" + code +
                ", msg='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
