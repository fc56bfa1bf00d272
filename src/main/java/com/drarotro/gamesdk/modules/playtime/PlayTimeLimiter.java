/*
 * Counts play time on a Handler in fixed ticks and acts when a limit is reached. Message 4 stamps
 * the current date and starts the tick chain once. Message 5 then re-posts itself every
 * tickSeconds, adds the tick to both counters while under the limit, and saves the date and total
 * per user. At or over the limit it sends 2 when the idcard status is 1, which shows a one-time
 * dialog whose buttons send 1 to finish all activities and exit; for any other status it sends 3,
 * which opens real-name authentication. getInstance must first run on a thread with a Looper,
 * since the no-argument Handler constructor binds to the calling thread.
 */
package com.drarotro.gamesdk.modules.playtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drarotro.gamesdk.SdkConfig;
import com.drarotro.gamesdk.UuuoSDK;
import com.drarotro.gamesdk.entity.UserLoadInfo;
import com.drarotro.gamesdk.modules.PopupManager;
import com.drarotro.gamesdk.modules.realnameauth.view.RealNameAuthActivity;
import com.drarotro.gamesdk.utils.LogUtils;
import com.drarotro.gamesdk.utils.SharedPreferencesUtils;
import com.drarotro.gamesdk.view.AuthDialog;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayTimeLimiter extends Handler {//防沉迷功能
    private static PlayTimeLimiter instance;
    public static int unverifiedPlayedSeconds=0;//未认证状态下累计时间
    public static boolean limitTriggered = false;
    public static String lastPlayDate = "";
    private boolean isDialogShowing = false;
    private boolean limitDialogShown = false;
    public boolean isCounting = false;
    private int tickSeconds = 15;//防沉迷计时周期
    public static int playedSeconds = 0;
    /**
     * Default of one hour; every tick replaces it with play_max_sec from the user's idcard info.
     */
    private int maxPlaySeconds = 60*60;
    /**
     * Set only by message 4, so saved records keep the date of the last start even if play runs
     * past midnight.
     */
    Date currentDate;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private SoftReference<Activity> activityRef = null;


    public static final PlayTimeLimiter getInstance() {
        if (instance == null) {
            synchronized (PlayTimeLimiter.class) {
                if (instance == null) {
                    instance = new PlayTimeLimiter();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 1://结束所有页面并退出进程
                removeMessages(5);
                for (Activity activity : UuuoSDK.getInstance().activityList) {
                    activity.finish();
                }
                System.exit(0);
                break;
            case 2://已认证 达到时长上限
                // Every tick at the limit sends this again; the dialog is shown once.
                if (limitDialogShown) {
                    break;
                }
                limitDialogShown = true;
                showAuthDialog("防沉迷提示", "18周岁以下未成年用户，每日游戏时长累计不可超过限定时间，您今日已经达到系统限制时间。\n请您合理安排游戏时间，注意休息!" ,true);
                break;
            case 3://未认证 达到时长上限
                Intent intent=new Intent(UuuoSDK.getInstance().getsActivity(),RealNameAuthActivity.class);
                UuuoSDK.getInstance().getsActivity().startActivity(intent);
                break;
            case 4://启动计时
                currentDate = new Date(System.currentTimeMillis());
                // The flag stops a second message 4 from starting a parallel tick chain; such a
                // message only refreshes currentDate.
                if (!isCounting) {
                    isCounting = true;
                    sendEmptyMessage(5);
                }
                break;
            case 5://计时
                // If user or idcard info is missing, nothing is re-posted, so counting stops;
                // isCounting stays true, so message 4 cannot restart it.
                if (UserLoadInfo.getInstance()!=null && UserLoadInfo.getInstance().getIdcard_info()!=null){
                    maxPlaySeconds = UserLoadInfo.getInstance().getIdcard_info().getPlay_max_sec();
                    LogUtils.d("Userid:"+UuuoSDK.getInstance().getUserID()+" 计时:"+ playedSeconds+" Max时间："+maxPlaySeconds);

                    if (!isDialogShowing && UserLoadInfo.getInstance().getIdcard_info().getStatus()==0) {
                        // Checked before this tick is added: starting from 0 with 15-second ticks,
                        // the test first passes once 81 ticks have added 1215 seconds.
                        if(unverifiedPlayedSeconds>20*60){

                            //判断是否已经超20分钟
                            isDialogShowing = true;
                            limitTriggered = true;
                            SdkConfig.playEnabled = false;
                            PopupManager.showRealNameAuthPopup(UuuoSDK.getInstance().getsActivity());
                        }
                    }
                    // Also checked before adding: with a limit of 3600 the 240th tick brings the
                    // total to 3600, and the next tick sends the limit message instead of adding.
                    if(playedSeconds >= maxPlaySeconds){
                        if (UuuoSDK.getInstance().getResumeCount()>0){
                            if (!UuuoSDK.getInstance().getsActivity().getLocalClassName().contains("AuthActivity")){
                                if (maxPlaySeconds>=0){
                                    // The chain keeps running, so while these conditions hold
                                    // message 3 is sent again every tick; message 2 repeats too,
                                    // but its dialog shows once.
                                    sendEmptyMessage(UserLoadInfo.getInstance().getIdcard_info().getStatus()==1?2:3);
                                }
                            }
                        }
                    }
                    else{
                        playedSeconds += tickSeconds;
                        unverifiedPlayedSeconds += tickSeconds;

                        // Stored under today_paly_time_ plus the user ID as the formatted date, a
                        // bar and the total, for example the date followed by |900 after 60 ticks.
                        SharedPreferencesUtils.setString_apply(UuuoSDK.getInstance().getsActivity(),"today_paly_time_"+UuuoSDK.getInstance().getUserID(),dateFormat.format(currentDate)+"|"+ playedSeconds);
                    }
                    sendEmptyMessageDelayed(5,tickSeconds *1000);
                }
                break;
            case 6:
                    if (UserLoadInfo.getInstance().getFloat_show()==1){
                        UuuoSDK.getInstance().createFloat(UuuoSDK.getInstance().getsActivity());
                    }
                break;
        }
    }

    private void showAuthDialog(String title,String message,boolean is_single){
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            activity = UuuoSDK.getInstance().getsActivity();
        }
        AuthDialog dialog = new AuthDialog(activity);
        dialog.set_title(title).set_message(message).set_is_single(is_single).setOnClickBottomListener(new AuthDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
               sendEmptyMessage(1);
            }

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                sendEmptyMessage(1);
            }
        }).show();
    }

}
