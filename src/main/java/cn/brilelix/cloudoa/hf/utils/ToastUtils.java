package cn.brilelix.cloudoa.hf.utils;

import android.widget.Toast;

import cn.brilelix.cloudoa.hf.App;

/**
 * Toasts on the application context, so they need no activity. Call them on the main thread.
 */
public class ToastUtils {
    public static void showShort(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
