/*
 * Process-wide settings and session state held in static fields: the server base URLs, the
 * preferences name, debug flags and the logged-in Person. HOST, HOST_DESKTOP and FILE_SERVER are
 * not final, and a successful login overwrites FILE_SERVER and sPerson. logout clears the saved
 * account, closes the main and desktop screens, and reopens login.
 */
package cn.brilelix.cloudoa.hf;

import android.content.Intent;

import cn.brilelix.cloudoa.hf.desktop.DesktopActivity;
import cn.brilelix.cloudoa.hf.model.AccountInfo;
import cn.brilelix.cloudoa.hf.model.Person;

public class Global {
    public static final String TAG = "CloudOA";
    public static String HOST =
            "http://203.0.113.10:8108/mobile";
    public static String HOST_DESKTOP = "http://203.0.113.10:8108/";
    public static String FILE_SERVER = "http://10.12.4.56:8000";
    public static final String PRF_NAME = "cn.brilelix.cloudoa.hf";

    public static final boolean DISABLE_POP_MENU = false;

    public static final boolean sIsDebug = false;

    /**
     * Null until LoginActivity parses a successful login response into it.
     */
    public static Person sPerson;

    public static void logout(){
        AccountInfo.logout();

        //退出主界面
        MainActivity.exit();
        //退出桌面
        DesktopActivity.exit();

        Intent intent = new Intent(App.getContext(),LoginActivity_.class);
        // The application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
}
