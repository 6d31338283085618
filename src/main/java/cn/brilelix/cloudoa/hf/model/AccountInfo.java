/*
 * Reads and writes the saved uid, password and remember flag in one private SharedPreferences
 * file, and logout also clears the global signed-in person. getAccount, saveAccount and logout
 * share the same keys, so a password saved by saveAccount survives logout only while the remember
 * flag is true.
 */
package cn.brilelix.cloudoa.hf.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.brilelix.cloudoa.hf.App;
import cn.brilelix.cloudoa.hf.Global;

/**
 * The saved login (uid, password) and the remember flag, kept in the SharedPreferences named
 * Global.PRF_NAME.
 */
public class AccountInfo {
    private static final String KEY_UID = "uid";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REMEMBER = "remember_password";

    public String uid;
    public String password;

    public static AccountInfo getAccount() {
        AccountInfo info = new AccountInfo();
        // Missing keys read as empty strings rather than null.
        info.uid = prefs().getString(KEY_UID, "");
        info.password = prefs().getString(KEY_PASSWORD, "");
        return info;
    }

    public static void saveAccount(String uid, String password) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putString(KEY_UID, uid).putString(KEY_PASSWORD, password).apply();
    }

    public static boolean rememberPassword() {
        return prefs().getBoolean(KEY_REMEMBER, false);
    }

    public static void rememberPassword(boolean remember) {
        prefs().edit().putBoolean(KEY_REMEMBER, remember).apply();
    }

    /**
     * Ends the session. The password is forgotten unless the user asked to remember it.
     */
    public static void logout() {
        Global.sPerson = null;
        if (!rememberPassword()) {
            // Only the password is removed; the uid stays stored.
            prefs().edit().remove(KEY_PASSWORD).apply();
        }
    }

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(Global.PRF_NAME, Context.MODE_PRIVATE);
    }
}
