/*
 * Base activity for the app's screens. In onCreate it creates a NetworkImpl with itself as the
 * callback, plus a non-cancelable indeterminate ProgressDialog. It also offers toast helpers and
 * an optional in-layout progress container. Subclasses send work with postRequest and receive
 * replies by overriding getNetwork or parseJson, whose versions here do nothing. The callbackId
 * passed out comes back to tell replies apart. onCreate also uses reflection to turn off the
 * permanent-menu-key flag.
 */
package cn.brilelix.cloudoa.hf.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.NetworkCallback;
import cn.brilelix.cloudoa.hf.common.network.NetworkImpl;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements NetworkCallback {
    /**
     * Rebuilt on demand by getNetworkImpl, so postRequest works even when onCreate has not created
     * it yet.
     */
    private NetworkImpl networkImpl;

    private ProgressDialog mProgressDialog;

    private LinearLayout progressContainer;   //进度条容器

    final public Gson gson = new Gson();

    public int id1;
    public int id2;
    public String title;
    public int nextPage = 0;

    public boolean isRefreshing = false;

    public String code = "";

    /**
     * Built once, when the instance is constructed. Subclasses may reassign it to a different URL.
     */
    public String HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkImpl = new NetworkImpl(this, this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Sets the private sHasPermanentMenuKey flag of ViewConfiguration to false, so the
            // action bar shows an overflow menu even on devices with a hardware menu key. Any
            // reflection failure is ignored, and the default behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    public NetworkImpl getNetworkImpl() {
        if (null == networkImpl) {
            networkImpl = new NetworkImpl(this, this);
        }
        return networkImpl;
    }

    public void postRequest(String host, RequestParams params, String callbackId) {
        // The callbackId is passed through unchanged, so the subclass's parseJson can tell which
        // request a reply belongs to.
        getNetworkImpl().loadData(host, params, callbackId);
    }

    public int id3 = -1;

    @Override
    public void getNetwork(String result, String callbackId) {

    }

    @Override
    public void parseJson(int responseCode, JSONObject jsonObj, String callbackId) throws JSONException {

    }

    protected void showProgressBar(boolean visible) {
        showProgressBar(visible, "");
    }

    protected void showProgressBar(boolean visible, String msg) {
        // After onDestroy the dialog is null, so a late reply only logs a warning.
        if (mProgressDialog == null) {
            Log.w(CloudOALog.TAG, "showProgressBar: mProgressDialog is null");
            return;
        }
        if (visible) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        } else {
            // Hide keeps the dialog for reuse. Only onDestroy dismisses and releases it.
            mProgressDialog.hide();
        }
    }

    protected void hideProgressBar() {
        showProgressBar(false);
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            // Dismissed before super.onDestroy so the dialog's window is not left attached to a
            // finished activity.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    protected void showProgressBar(boolean visible, int msgId) {
        showProgressBar(visible, getString(msgId));
    }

    protected void showProgressBar(int msgId) {
        showProgressBar(true, getString(msgId));
    }

    protected void showBottomToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showBottomToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showMiddleToast(String text) {
        final Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected final void initProgressContainer() {
        // Must be called after the layout containing progressContainer is set. Until then, or if
        // the layout has no such view, show and dismiss do nothing.
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
    }

    public void showProgressContainer() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressContainer() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }
}
