/*
 * Wraps one private preferences file: the logged-in user is stored as a Gson JSON string under
 * "user", and other values under caller-chosen keys. Writes use apply(), so they update memory at
 * once and reach disk later.
 */
package cc.fenvetia.communitydoctor.util;

import android.content.Context;
import android.content.SharedPreferences;

import cc.fenvetia.communitydoctor.entity.UserEntity;

import com.google.gson.Gson;

/**
 * SharedPreferences 存取：登录用户（JSON）和简单键值
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "community_doctor";
    private static final String KEY_USER = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 当前登录用户，未登录时为 null */
    public static UserEntity getUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        // Gson rebuilds the user on every call, so each caller gets a new object, and changes to
        // it are not kept until saveUser.
        return json == null ? null : new Gson().fromJson(json, UserEntity.class);
    }

    public static void saveUser(Context context, UserEntity user) {
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void clearUser(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false here and as null in getString.
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
