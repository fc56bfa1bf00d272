/*
 * Sets up process-wide state when the app process starts. It keeps a static reference to itself
 * and picks the storage roots for SDK files and sample games, then runs the directory setup. It
 * also starts the QbSdk X5 web core and installs the crash handler when a manifest flag asks for
 * it. Other classes reach the application through getInstance, which returns null until onCreate
 * has run.
 */
package com.drarotro.gamesdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.tencent.smtt.sdk.QbSdk;
import com.drarotro.gamesdk.utils.CrashHandler;
import com.drarotro.gamesdk.utils.LogUtils;

import java.util.HashMap;

/**
 * APP自定义的Application继承类
 *
 */
public class UuuoApplication extends Application {

    private static UuuoApplication instance;

    public static long _send_code_last_time = 0L;//记录获取验证码的时间戳
    public static long _send_code_update_psw_time = 0L;//记录获取修改密码验证码的时间戳

    public static UuuoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // From API 29 the paths come from the app-specific external files directory; older
        // releases build them directly under the shared external storage root.
        if (Build.VERSION.SDK_INT >= 29) {
            AppInfoUtil.rootDir = instance.getExternalFilesDir("UGameSdk").getPath() + "/";
            SdkConfig.gamesDir = instance.getExternalFilesDir("SampleGames").getPath() + "/";
        } else {
            AppInfoUtil.rootDir = (Environment.getExternalStorageDirectory() + "/UGameSdk/");
            SdkConfig.gamesDir = (Environment.getExternalStorageDirectory() + "/SampleGames/");
        }
        // Called only after both rootDir and gamesDir have been assigned above.
        AppInfoUtil.initDirs();
        SdkConfig.initSdkDirs();

        initTbsX5();

        try {
            String pkg = getPackageName();
            ApplicationInfo app = getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // A missing flag reads as false. If the application declares no meta-data at all,
            // metaData is null, and the catch below logs the resulting exception so startup
            // continues without the handler.
            if (app.metaData.getBoolean("UGAME_ENABLE_CRASH_HANDLER")) {
                //由meta-data开关决定是否捕获全局异常
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTbsX5() {
        HashMap<String, Object> map = new HashMap<>();
        // The settings map and the download flag are applied before initX5Environment, so they are
        // already in place when the core starts loading.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtils.i("腾讯X5 onCoreInitFinished ");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                LogUtils.i("腾讯X5 onViewInitFinished is " + b);
            }
        };
        // The callbacks only log; nothing in this class waits for the X5 core to finish.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

}
