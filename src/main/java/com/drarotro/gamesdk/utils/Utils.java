/*
 * Unrelated static helpers with no shared state. The time helpers get their Calendar from
 * Calendar.getInstance, so their results follow the default time zone and the device clock.
 */
package com.drarotro.gamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Calendar;
import java.util.Random;

public class Utils {

    /**
     * Name of the process this code runs in, or "" when it cannot be found.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // Walks the running app processes, looking for the entry whose pid matches this
            // process.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * 16 random letters and digits.
     */
    public static String getStringRandom() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // A new Random on each call; each of the 16 characters is drawn uniformly from the 62
        // letters and digits.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Whether the current time of day, in minutes from midnight, lies in [begin, end). A scope
     * whose end is before its begin wraps midnight: (1320, 480) is 22:00 to 08:00.
     */
    public static boolean isCurrentInTimeScope(int beginMinute, int endMinute) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // At 23:30, minute is 1410. For the scope (1320, 480) the range wraps, so 1410 >= 1320
        // puts 23:30 inside, while 12:00 (720) is outside. When begin equals end, this plain
        // branch returns false for every minute.
        if (beginMinute <= endMinute) {
            return minute >= beginMinute && minute < endMinute;
        }
        return minute >= beginMinute || minute < endMinute;
    }

    /**
     * 中国大陆手机号: 11 digits starting with 1 and 3-9.
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Whether two times in milliseconds fall on the same calendar day.
     */
    public static boolean isSameData(String millis1, String millis2) {
        // Both days are judged in the default time zone. Null or non-numeric text makes parseLong
        // throw NumberFormatException, which gives false.
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(Long.parseLong(millis1));
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(Long.parseLong(millis2));
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
