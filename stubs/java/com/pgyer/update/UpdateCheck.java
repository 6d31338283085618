// Stand-in for the Pgyer update check: a plain class that always answers "no update".
package com.pgyer.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UpdateCheck {
    /**
     * Reports "no update" by running onDone on the main thread once the caller has returned.
     */
    public static void check(Activity activity, Runnable onDone) {
        new Handler(Looper.getMainLooper()).post(onDone);
    }
}
