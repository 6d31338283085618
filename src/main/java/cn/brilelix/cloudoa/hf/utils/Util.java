package cn.brilelix.cloudoa.hf.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util {
    private static long sLastTimestamp;

    /**
     * The current time in milliseconds, but never the same value twice: screens tell replies apart
     * by urls that differ only in this stamp, so two requests in one millisecond must not share it.
     */
    public static synchronized long getTimestamp() {
        sLastTimestamp = Math.max(System.currentTimeMillis(), sLastTimestamp + 1);
        return sLastTimestamp;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * null gives "".
     */
    public static String formattedStr(String str) {
        return str == null ? "" : str;
    }
}
