/*
 * Keeps one SharedPreferences file in a process-wide singleton and stores string values by key
 * through put, get, remove and removeAll.
 */
package com.aldatra.mobilesdk.commonlib;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStoreTool {
    private static SharedPreferences mPreferences;
    private static LocalStoreTool mLocalStoreTool;

    private LocalStoreTool(Context context, String key) {
        mPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's key picks the file; later calls return the existing instance whatever
     * key they pass.
     */
    public static LocalStoreTool getInstance(Context context, String key) {
        if (mLocalStoreTool == null) {
            mLocalStoreTool = new LocalStoreTool(context, key);
        }
        return mLocalStoreTool;
    }

    public void put(String key, String values) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(key, values);
        // apply updates memory at once and writes to disk asynchronously, so a get right after
        // sees the new value.
        edit.apply();
    }

    public String get(String key) {
        // Missing keys read as an empty string, indistinguishable from a stored empty string.
        return mPreferences.getString(key, "");
    }

    public void remove(String key) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(key);
        edit.apply();
    }

    public void removeAll() {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.clear();
        edit.apply();
    }
}
