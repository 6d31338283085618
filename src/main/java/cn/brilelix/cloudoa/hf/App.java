package cn.brilelix.cloudoa.hf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {
    /**
     * Key of the server address (a base such as http://127.0.0.1:8108) in Global.PRF_NAME.
     */
    private static final String KEY_SERVER_ADDRESS = "server_address";

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        String base = prefs().getString(KEY_SERVER_ADDRESS, null);
        if (base != null) {
            applyServerAddress(base);
        }
    }

    /**
     * Points Global.HOST and Global.HOST_DESKTOP at the server and saves the address.
     */
    public static void applyServerAddress(String base) {
        Global.HOST = base + "/mobile";
        Global.HOST_DESKTOP = base + "/";
        prefs().edit().putString(KEY_SERVER_ADDRESS, base).apply();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(Global.PRF_NAME, Context.MODE_PRIVATE);
    }
}
