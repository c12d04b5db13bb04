/*
 * Stateless string helpers for random digit strings, formatting and comparing dates, hex and
 * Base64 conversion, and turning fen into yuan. The date helpers use the China locale and build a
 * fresh SimpleDateFormat on each call, because that class keeps parse state.
 */
package com.aldatra.mobilesdk.commonlib;

import android.text.TextUtils;
import android.util.Base64;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringTool {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的随机数字串(请求流水号)
     */
    public static String randomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(10) yields one digit from 0 to 9, so randomStr(4) may give "0739" with the
            // leading zero kept; a length of 0 returns "".
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 按格式获取当前时间
     */
    public static String getNowTimeStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * 比较两个时间: a 不早于 b 时返回值 >= 0, a 早于 b 或无法解析时返回值 < 0
     */
    public static int isBefore(String a, String b, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            return format.parse(a).compareTo(format.parse(b));
        } catch (ParseException e) {
            // A value that cannot be parsed counts as earlier, the same as a real negative
            // comparison.
            return -1;
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking to 0..255 turns each byte into exactly two lowercase digits, so byte -1
            // becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 十六进制串转字节, 奇数位时前补0
     */
    public static byte[] hexStringToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            // For example, "abc" becomes "0abc" and decodes to {0x0a, 0xbc}; a pair that is not
            // hex throws NumberFormatException.
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] base64Decode(String text) {
        // DEFAULT accepts line breaks in the input; badly formed Base64 throws
        // IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * 时间格式转换, 空串或无法解析时返回 ""
     */
    public static String formatTimeStr(String time, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(time);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 分转元, 保留两位小数
     */
    public static String changeF2Y(int fen) {
        // 150 fen becomes "1.50" and -5 becomes "-0.05"; toPlainString avoids exponent notation.
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }
}
