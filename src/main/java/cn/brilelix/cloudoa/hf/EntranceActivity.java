/*
 * Shows the entrance layout and plays the entrance animation on its container once the views are
 * bound. The animation's end only writes a log line, so leaving this screen waits for next().
 * next() opens the login screen with a fade transition.
 */
package cn.brilelix.cloudoa.hf;

import android.content.Intent;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.brilelix.cloudoa.hf.common.BasePgyerActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EActivity(R.layout.activity_entrance)
public class EntranceActivity extends BasePgyerActivity {
    @ViewById
    RelativeLayout container;
    @AnimationRes
    Animation entrance;
    @AfterViews
    void init() {
        entrance.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("Entrance", "wait for the Pgyer Update Check");
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        container.startAnimation(entrance);
    }

    @Override
    public void next() {
        super.next();
        startActivity(new Intent(this, LoginActivity_.class));
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        // Finishing here takes the entrance screen off the back stack, so pressing back on the
        // login screen does not return to it.
        finish();
    }
}
