/*
 * Shows the app's label and version name and makes this screen's toolbar the activity's action
 * bar. init needs toolbar, appName and version already bound, so it must not run before they are
 * set.
 */
package cn.brilelix.cloudoa.hf.about;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 关于: the app's name and version.
 */
@EFragment(R.layout.fragment_about)
public class AboutFragment extends Fragment {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView appName;
    @ViewById
    TextView version;

    @AfterViews
    void init() {
        // MainActivity has no action bar of its own: the toolbar becomes it, and its home button
        // opens the drawer.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().setTitle("关于");

        PackageManager pm = getActivity().getPackageManager();
        // The label comes from the application info through the package manager, so it follows the
        // manifest's android:label.
        appName.setText(getActivity().getApplicationInfo().loadLabel(pm));

        String versionName = null;
        try {
            versionName = pm.getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CloudOALog.e("package not found: " + e);
        }
        // When the lookup fails, versionName stays null and the text reads "版本 null".
        version.setText("版本 " + versionName);
    }
}
