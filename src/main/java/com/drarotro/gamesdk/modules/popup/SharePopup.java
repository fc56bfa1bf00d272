/*
 * Offers two ways to share the game from a full-screen popup: a WeChat share and copying text to
 * the clipboard. The WeChat path creates an IWXAPI and sets WXUtil.shareUrl. It then loads
 * SdkConfig.sharePicUrl with Glide as a bitmap, scales it to 100×100 when both sides exceed 100
 * px, and hands it with the SdkConfig title and content to WXUtil.share; a failed load shows an
 * error message instead. The copy path joins the share content and game URL and reports whether
 * AppInfoUtil.copyToClipboard succeeded. On dismiss the floating window is re-shown, then closed
 * unless the close icon cleared closeFloatPopup.
 */
package com.drarotro.gamesdk.modules.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoApplication;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.utils.ShowMessageUtils;
import com.drarotro.gamesdk.utils.WXUtil;

public class SharePopup extends PopupWindow {

    private Activity activity;

    private View rootView;

    private RelativeLayout wechatLayout;
    private RelativeLayout linkLayout;

    /**
     * Replaced on each WeChat tap. The Glide callback reads the field when the image arrives, so
     * after two quick taps both shares use the newer instance.
     */
    private IWXAPI wxApi;
    /**
     * Only the close icon sets this false before dismissing, and showAtLocation sets it back to
     * true.
     */
    private boolean closeFloatPopup = true; // 关闭时是否一并关闭悬浮球窗口 false 表示保留悬浮球窗口
    public interface ShareHost {

    }

    public SharePopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // 获取布局文件并设置
        rootView = LayoutInflater.from(activity).inflate(AppInfoUtil.getResId(SharePopup.this.activity, "layout", "new_uuuo_view_share"), null);
        setContentView(rootView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setBackgroundDrawable(new ColorDrawable(0));

        initViews();
    }

    public SharePopup withHost(ShareHost host) {
        return this;
    }

    private void initViews() {
        // 初始化控件
        this.wechatLayout = rootView.findViewById(AppInfoUtil.getResId(SharePopup.this.activity, "id", "share_wechat_lay"));
        this.linkLayout = rootView.findViewById(AppInfoUtil.getResId(SharePopup.this.activity, "id", "share_link_lay"));

        // 关闭分享窗口
        rootView.findViewById(AppInfoUtil.getResId(SharePopup.this.activity, "id", "close_share_iv")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the icon leaves the floating window open.
                closeFloatPopup = false;
                dismiss();
            }
        });

        // weixin
        wechatLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new IWXAPI is created on every tap, using the app id from SdkConfig.
                // WXUtil.shareUrl is set before the share call, so the link comes from the current
                // SdkConfig.shareGameUrl.
                wxApi = WXAPIFactory.createWXAPI(UuuoApplication.getInstance().getApplicationContext(), SdkConfig.getAppId(),true);
                WXUtil.shareUrl = SdkConfig.shareGameUrl;

                // Loading is asynchronous: the popup stays open, and the share starts only when
                // the bitmap arrives; on failure an error message appears instead.
                Glide.with(UuuoSDK.getInstance().getsActivity()).asBitmap().load(SdkConfig.sharePicUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Glide keeps the loaded bitmap for reuse; only a scaled copy made here is recycled.
                        Bitmap loaded = resource;
                        //压缩图片为100X100
                        if (resource.getHeight() > 100 && resource.getWidth() > 100) {
                            // Both sides must exceed 100 px and the result is exactly 100×100
                            // whatever the shape: 400×200 becomes 100×100, while 400×80 is passed
                            // on unscaled.
                            resource = Bitmap.createScaledBitmap(resource, 100, 100, true);
                        }
                        WXUtil.share(wxApi, UuuoSDK.getInstance().getsActivity(), false, SdkConfig.shareTitle, SdkConfig.shareContent, resource);
                        // The recycle comes after the share call, so WXUtil.share must be finished
                        // with the bitmap before it returns.
                        if (resource != loaded) {
                            resource.recycle();
                        }
                    }
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed load makes no share call; another tap starts a fresh load.
                        ShowMessageUtils.show(activity, "分享内容获取失败,请稍后重试！");
                    }
                });
            }
        });

        // 复制分享内容
        linkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is the share content, a newline, then the game URL, so the link sits on
                // its own line.
                String shareStr = SdkConfig.shareContent+"\n"+SdkConfig.shareGameUrl;
                // 复制成功
                if(AppInfoUtil.copyToClipboard(activity,shareStr)){
                    ShowMessageUtils.show(activity, "分享内容已复制成功");
                }else{
                    ShowMessageUtils.show(activity, "分享内容复制失败,请稍候重试");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The manager's reference is cleared right after the window closes.
        PopupManager.sharePopup = null;
        // 显示悬浮球
        if(UuuoSDK.getInstance().getFloatView()!=null){
            if(UuuoSDK.getInstance().getFloatView().getPopup()!=null){
                // 显示悬浮球窗口
                UuuoSDK.getInstance().getFloatView().getPopup().showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
            }
        }
        // 需要时关闭悬浮球窗口
        if(UuuoSDK.getInstance().getFloatView()!=null && UuuoSDK.getInstance().getFloatView().getPopup()!=null && this.closeFloatPopup){
            // This runs after the show above, so only a close-icon dismiss leaves the floating
            // window visible.
            UuuoSDK.getInstance().getFloatView().getPopup().dismiss();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Resetting on every show stops a close tap from an earlier showing from carrying over.
        this.closeFloatPopup = true;
        super.showAtLocation(parent, gravity, x, y);
    }

}
