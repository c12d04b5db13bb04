/*
 * Writes every message to the Android log under one fixed tag. n (info) and json (debug) print
 * only while the public FORCE_LOG flag is true, while both e methods always print at error level.
 */
package com.aldatra.mobilesdk.commonlib;

import android.util.Log;

/**
 * 日志工具类. n/json 只在 FORCE_LOG 打开时输出, e 总是输出.
 */
public class LoggerTool {
    private static final String TAG = "mobilesdk";

    public static boolean FORCE_LOG = false;

    public static void n(String msg) {
        if (FORCE_LOG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void json(String json) {
        if (FORCE_LOG) {
            Log.d(TAG, String.valueOf(json));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
