package com.drarotro.gamesdk.http;

import com.drarotro.gamesdk.entity.http.HttpResult;

/**
 * description：    HTTP请求回调
 */
public class HttpListener {
    /** 开始 */
    public void onStart() {

    }

    /** 失败 例如errno!=0 */
    public void onFailure(HttpResult result) {

    }

    /** 成功,errno==0情况下 */
    public void onSuccess(HttpResult result) {

    }

    /** 异常 */
    public void onExcetion(String e) {

    }

    /** 结束 */
    public void onFinish() {

    }
}
