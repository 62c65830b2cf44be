package com.solrivex.light.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrivex.light.MyApplication;

/**
 * The app's SharedPreferences; values are kept as strings (the groups are saved as JSON).
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences() {
        return MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        getPreferences().edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(String key, Object defaultValue) {
        return getPreferences().getString(key, String.valueOf(defaultValue));
    }
}
