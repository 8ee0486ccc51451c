package com.bratalor.openvpn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences, and the signed-in user of this run.
 */
public class ConfigManager {
    private static final String PREFS_NAME = "config";
    private static final String KEY_AUTO_LAUNCH = "autoLaunch";
    private static final String KEY_USER_PREFIX = "user.";

    /** Set by a successful sign-in and cleared by sign-out; not kept across starts. */
    public static boolean isLoginned = false;
    public static String activeUserName;
    public static String activePasswdOfUser;

    private static ConfigManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private ConfigManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance for the application. A new application, as after a restart, starts signed out.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ConfigManager(app);
            isLoginned = false;
            activeUserName = null;
            activePasswdOfUser = null;
        }
        return instance;
    }

    public boolean prefBoolForKey(String key) {
        return prefs.getBoolean(key, false);
    }

    public String prefStringForKey(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The password kept for this user, or null.
     */
    public String getUserObject(String user) {
        return prefs.getString(KEY_USER_PREFIX + user, null);
    }

    public void setUserObject(String user, String passwd) {
        setPrefString(KEY_USER_PREFIX + user, passwd);
    }

    public static boolean autoLaunchOnBoot(Context context) {
        return getInstance(context).prefBoolForKey(KEY_AUTO_LAUNCH);
    }

    public static void setAutoLaunchOnBoot(Context context, boolean autoLaunch) {
        getInstance(context).setPrefBool(KEY_AUTO_LAUNCH, autoLaunch);
    }
}
