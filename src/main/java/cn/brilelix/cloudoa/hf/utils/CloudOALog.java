package cn.brilelix.cloudoa.hf.utils;

import android.util.Log;

import cn.brilelix.cloudoa.hf.Global;

/**
 * Logs under Global.TAG, each message prefixed with the calling class and method.
 */
public class CloudOALog {
    public static final String TAG = Global.TAG;

    public static void d(String msg) {
        Log.d(TAG, caller() + msg);
    }

    public static void v(String msg) {
        Log.v(TAG, caller() + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, caller() + msg);
    }

    /**
     * Frame 0 is this method, 1 the d/v/e above, 2 their caller.
     */
    private static String caller() {
        StackTraceElement frame = new Throwable().getStackTrace()[2];
        String className = frame.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + frame.getMethodName() + ": ";
    }
}
