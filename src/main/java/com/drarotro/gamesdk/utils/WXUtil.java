/*
 * Builds a WeChat web-page share from the static shareUrl plus the given title and description,
 * then sends it through the caller's IWXAPI. shareUrl must therefore be set before share is
 * called.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信分享: sends shareUrl as a web page to a chat or to the moments timeline.
 */
public class WXUtil {
    public static String shareUrl;

    public static void share(IWXAPI api, Context context, boolean timeline, String title, String desc, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            // The thumbnail is scaled to 120 by 120 pixels whatever its source size; a null thumb
            // sends the message without one.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction carries the send time, so each request gets its own tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
