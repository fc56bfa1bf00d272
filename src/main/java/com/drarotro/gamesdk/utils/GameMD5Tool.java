/*
 * Computes MD5 digests as 32 lowercase hex characters. MD5(String) hashes the platform
 * default-charset bytes and returns null on any error. calcMD5 takes either a string with an
 * explicit charset or raw bytes. Both MD5 and calcMD5 give the same text for the same bytes.
 */
package com.drarotro.gamesdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * GameMD5工具
 * 
 */
public final class GameMD5Tool
{
	public static String MD5(final String src) {
	    final char[] rawDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
          '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	    try {
          // getBytes() uses the default charset, so for non-ASCII text the result can differ from
          // calcMD5 with a named charset.
          final byte[] btInput = src.getBytes();
          // 获得MD5摘要算法的 MessageDigest 对象
          final MessageDigest mdInst = MessageDigest.getInstance("MD5");
          // 使用指定的字节更新摘要
          mdInst.update(btInput);
          // 获得摘要
          final byte[] md = mdInst.digest();
          // 把摘要转换成十六进制的字符串形式
          final int j = md.length;
          final char[] sb = new char[j * 2];
          int k = 0;
          for (int i = 0; i < j; i++) {
              final byte byte0 = md[i];
              // The byte is widened to a sign-extended int, and the mask keeps its high nibble.
              // For example, byte 0xAB (-85) gives 0xA here and 0xB below, so "AB", which becomes
              // "ab" after lowercasing.
              sb[k++] = rawDigit[byte0 >>> 4 & 0xf];
              sb[k++] = rawDigit[byte0 & 0xf];
          }
          return new String(sb).toLowerCase();

      }
      catch (Exception e) {
          e.printStackTrace();
      }
      return null;
	}
    
    //按指定字符集计算MD5
    public static String calcMD5(String source, String charset) {
        try {
            byte[] bsource = source.getBytes(charset);
            return calcMD5(bsource);
          
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception instead of a return value.
            throw new RuntimeException(e);
        }
    }
    
    public static String calcMD5(byte[] bsource) {
        
        byte[] bsign = null;
    
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bsource);
            bsign = md.digest();
        } catch (NoSuchAlgorithmException e) {
            // Returns "" when MD5 is unavailable, whereas MD5(String) returns null.
            return "";
        }
    
        StringBuffer szSign = new StringBuffer();
        for (int i = 0; i < bsign.length; i++) {
            int bit = bsign[i] & 0xFF;
            // Integer.toString gives one digit below 0x10, so a zero is added first. For example,
            // 0x0a becomes "0a" and 0xff stays "ff".
            if (bit < 0x10)
                szSign.append("0");
    
            szSign.append(Integer.toString(bit, 16));
        }
    
        return szSign.toString().toLowerCase();
    }
}
