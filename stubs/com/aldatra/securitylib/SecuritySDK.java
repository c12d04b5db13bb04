package com.aldatra.securitylib;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the maker's key store (securitylib), which is not available here. It answers
 * this deployment's settings from the plain file securitysdk.properties (shipped in stubs/):
 * service roots on this machine, its own RSA signing keys and the local-store DES key.
 * The licence keys KEY_ENABLE_PACK_NAME and KEY_ENABLE_PACK_SIGN_MD5 are never answered,
 * whatever the file says, so the package and signature gate of JQRCodeActivity stays in force.
 */
public final class SecuritySDK {
    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = SecuritySDK.class.getClassLoader().getResourceAsStream("securitysdk.properties")) {
            if (in != null) SETTINGS.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("securitysdk.properties unreadable", e);
        }
    }

    private SecuritySDK() {
    }

    public static String getValue(String key) {
        if ("KEY_ENABLE_PACK_NAME".equals(key) || "KEY_ENABLE_PACK_SIGN_MD5".equals(key)) {
            return null;
        }
        return SETTINGS.getProperty(key);
    }
}
