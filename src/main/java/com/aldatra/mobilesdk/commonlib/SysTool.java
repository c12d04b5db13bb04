/*
 * Looks up the named package with its signatures, hashes the bytes of the first certificate with
 * MD5 and returns lowercase hex through StringTool. An unknown package, no signatures or a missing
 * MD5 provider each give an empty string.
 */
package com.aldatra.mobilesdk.commonlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 系统信息工具类
 */
public class SysTool {

    /**
     * 获取应用签名证书的MD5(十六进制), 无签名时返回 ""
     */
    @SuppressWarnings("deprecation")
    public static String getSignMD5(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first certificate counts; later certificates never change the result.
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            return StringTool.bytesToHexString(digest);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
