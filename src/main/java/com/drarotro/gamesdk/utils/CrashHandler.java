/*
 * Saves crash details and ends the process. The handler is an eagerly created singleton that init
 * installs as the default handler for uncaught exceptions, keeping the application context. On a
 * crash, it writes a text file under AppInfoUtil.rootDir/log/ holding the time, app version, OS
 * and device fields, and the stack trace. It then prints the trace and kills the process. No file
 * is written while external storage is not mounted.
 */
package com.drarotro.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.drarotro.gamesdk.AppInfoUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常捕获,保存崩溃信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String logDir = AppInfoUtil.rootDir + "/log/";
	private static CrashHandler instance = new CrashHandler();
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Must run before any crash can be recorded. Crashes in any thread reach uncaughtException
		// from then on.
		Thread.setDefaultUncaughtExceptionHandler(this);
		// The application context is kept so the handler does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {

			saveCrashLog(ex);
			afterDump();

		} catch (IOException e) {
			e.printStackTrace();
		}

		ex.printStackTrace();
		// Ending the process stops the app right after the log is saved. Any failure while saving
		// has already been logged or printed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void writeDeviceInfo(PrintWriter writer) {

		PackageManager pm = context.getPackageManager();

		try {
			// If the package lookup fails, the version line is left out, but the OS and device
			// lines are still written.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

			writer.print("App Version: ");
			writer.print(pi.versionName);
			writer.print('_');
			// Written as versionName_versionCode, for example "1.2_12".
			writer.println(pi.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		writer.print("OS Version: ");
		writer.print(Build.VERSION.RELEASE);
		writer.print("_");
		writer.println(Build.VERSION.SDK_INT);

		writer.print("Vendor: ");
		writer.println(Build.MANUFACTURER);

		writer.print("Model: ");
		writer.println(Build.MODEL);

		writer.print("CPU ABI: ");
		writer.println(Build.CPU_ABI);

	}

	/**
	 * dump异常堆栈信息到文件中
	 * 
	 * @throws IOException
	 */
	private void saveCrashLog(Throwable ex) throws IOException {
		String state = Environment.getExternalStorageState();
		// Any state other than mounted skips the dump with a logcat message.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ShowMessageUtils.showInLogCat("CrashHandler", "sdcard unmounted,skip dump exception");
			return;
		}
		File dir = new File(logDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		long current = System.currentTimeMillis();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(current));
		// One file per second of crash time; a second crash in the same second overwrites it,
		// because FileWriter truncates. The name has no colons, which shared storage refuses.
		File file = new File(logDir + "crash" + time.replace(":", "-") + ".txt");
		try {
			// Layout of the file: timestamp, device lines, a blank line, then the stack trace. Any
			// write error is caught and logged, and the handler carries on.
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			writer.println(time);
			writeDeviceInfo(writer);
			writer.println();
			ex.printStackTrace(writer);
			writer.close();

		} catch (Exception e) {
			Log.e("CrashHandler", "dump crash info failed");
		}
	}

	private void afterDump() {
	}

}
