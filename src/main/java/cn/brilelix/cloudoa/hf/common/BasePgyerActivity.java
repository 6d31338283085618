package cn.brilelix.cloudoa.hf.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import com.pgyer.update.UpdateCheck;

/**
 * Asks the Pgyer update check at start; next() runs when the check has ended, unless the activity
 * is closing by then.
 */
public class BasePgyerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateCheck.check(this, () -> {
            if (!isFinishing()) {
                next();
            }
        });
    }

    /**
     * The update check has ended. Subclasses go on from here, after calling super.
     */
    public void next() {
        CloudOALog.d("update check done");
    }
}
