/*
 * Wraps one private SharedPreferences file, named at construction. Each write opens an editor and
 * commits it at once. Each read falls back to null, 0 or false for a missing key.
 */
package com.torlerel.hisenseplus.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file: values are committed at once.
 */
public class SharepreferenceUtil {
    private final SharedPreferences sp;

    public SharepreferenceUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void commitString(String key, String value) {
        // commit writes to disk on the calling thread and returns whether it worked; that result
        // is dropped here.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void commitInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        // A stored 0 and a missing key read the same.
        return sp.getInt(key, 0);
    }

    public void commitBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        // A stored false and a missing key read the same.
        return sp.getBoolean(key, false);
    }
}
