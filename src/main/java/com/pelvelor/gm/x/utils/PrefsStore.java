package com.pelvelor.gm.x.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One SharedPreferences file, opened through LocaleUtils' context on each use, so an instance can
 * be created before LocaleUtils.init.
 */
public class PrefsStore {
    private static final Map<String, PrefsStore> stores = new HashMap<>();

    private final String name;

    private PrefsStore(String name) {
        this.name = name;
    }

    public static synchronized PrefsStore getInstance(String name) {
        PrefsStore store = stores.get(name);
        if (store == null) {
            store = new PrefsStore(name);
            stores.put(name, store);
        }
        return store;
    }

    private SharedPreferences prefs() {
        return LocaleUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    /**
     * @param isCommit true writes to disk before returning (commit), false writes in the
     *                 background (apply)
     */
    public void putBoolean(String key, boolean value, boolean isCommit) {
        SharedPreferences.Editor editor = prefs().edit().putBoolean(key, value);
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * false when the key is absent.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * -1 when the key is absent.
     */
    public int getInt(String key) {
        return prefs().getInt(key, -1);
    }
}
