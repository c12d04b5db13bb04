package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Alipay SDK's OpenAuthTask (a sign-in service, so a plain stand-in). execute
 * authorises: it posts to the main looper code 9000, memo "授权成功" and a Bundle with
 * result_code "SUCCESS" and a new random auth_code. Only a test can make it answer otherwise,
 * through answerNextWith.
 */
public class OpenAuthTask {

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private static boolean hasNext;
    private static int nextCode;
    private static String nextMemo;
    private static Bundle nextBundle;

    public OpenAuthTask(Activity activity) {
    }

    /**
     * Test-only: sets the answer of the next execute call only; later calls authorise again.
     */
    public static synchronized void answerNextWith(int resultCode, String memo, Bundle bundle) {
        hasNext = true;
        nextCode = resultCode;
        nextMemo = memo;
        nextBundle = bundle;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean showLoading) {
        final int code;
        final String memo;
        final Bundle bundle;
        synchronized (OpenAuthTask.class) {
            if (hasNext) {
                hasNext = false;
                code = nextCode;
                memo = nextMemo;
                bundle = nextBundle;
            } else {
                code = 9000;
                memo = "授权成功";
                bundle = new Bundle();
                bundle.putString("result_code", "SUCCESS");
                bundle.putString("auth_code", UUID.randomUUID().toString().replace("-", ""));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, memo, bundle));
    }
}
