// Stand-in for the game SDK's core (no registry serves it): SharedPreferences by file name.
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public class WASharedPrefHelper {
    private final SharedPreferences prefs;

    private WASharedPrefHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static WASharedPrefHelper newInstance(Context context, String name) {
        return new WASharedPrefHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
