/*
 * String checks and masking. checkChinese matches the whole name against the common CJK character
 * range. The two hide helpers share one masker that keeps a head and a tail and replaces the
 * middle with stars.
 */
package com.drarotro.gamesdk.utils;

public class RegexUtil {

    /**
     * Only Chinese characters, at least one.
     */
    public static boolean checkChinese(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * 身份证号: the first 4 and last 4 characters stay, the rest become '*'.
     */
    public static String idHide(String id) {
        return hide(id, 4, 4);
    }

    /**
     * 手机号: the first 3 and last 4 digits stay, the rest become '*'.
     */
    public static String phoneNoHide(String mobile) {
        return hide(mobile, 3, 4);
    }

    private static String hide(String text, int head, int tail) {
        // With head 3 and tail 4, abcdefghijk keeps abc and hijk around four stars, giving
        // abc****hijk; a null or 7-character text comes back unchanged.
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }
}
