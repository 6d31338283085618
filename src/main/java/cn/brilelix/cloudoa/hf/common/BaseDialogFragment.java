/*
 * Base dialog fragment that mirrors BaseActivity. In onCreate it builds an inflater, a NetworkImpl
 * bound to the host activity with this fragment as the callback, and a non-cancelable progress
 * dialog. onCreateDialog removes the window title. postRequest marks isLoading and shows the
 * in-layout progress container before the request is sent. Replies arrive through the getNetwork
 * and parseJson overrides, which do nothing here. Nothing in this class resets isLoading or hides
 * the container again.
 */
package cn.brilelix.cloudoa.hf.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.NetworkCallback;
import cn.brilelix.cloudoa.hf.common.network.NetworkImpl;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialogFragment extends DialogFragment implements NetworkCallback {

    protected NetworkImpl networkImpl;
    protected LayoutInflater mInflater;
    private ProgressDialog mProgressDialog;

    private LinearLayout progressContainer; //进度条容器

    public Gson gson = new Gson();

    public int id;
    public int id2;
    public int id3;
    public String title;

    public boolean isRefreshing = false;

    public boolean isLoading = false;

    public boolean isPaused = false;

    public String HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        // getActivity is usable here because onCreate runs while the fragment is attached.
        // getNetworkImpl rebuilds the object the same way if it is null.
        networkImpl = new NetworkImpl(getActivity(), this);

        CloudOALog.d("networkImpl = " + networkImpl + ", mInflater = " + mInflater);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must be called before the dialog gets its content, so it runs
        // straight after the dialog is created and before the view is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container lookup needs the fragment's view, so it can only happen once the view
        // exists. That is why it is done here and not in onCreate.
        initProgressContainer();
    }

    @Override
    public void getNetwork(String result, String callbackId) {

    }

    @Override
    public void parseJson(int responseCode, JSONObject jsonObj, String callbackId) throws JSONException {

    }

    public void postRequest(String host, RequestParams params, String callbackId) {
        isLoading = true;
        // Shows the container before the request goes out. This does nothing when the layout has
        // no progressContainer.
        showProgressContainer();
        getNetworkImpl().loadData(host, params, callbackId);
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null) {
            // Dismissed before super.onDestroy so the dialog's window does not outlive the
            // fragment.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    public NetworkImpl getNetworkImpl() {
        if (null == networkImpl) {
            networkImpl = new NetworkImpl(getActivity(), this);
        }
        return networkImpl;
    }

    protected final void initProgressContainer() {
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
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

    @Override
    public void onPause() {
        super.onPause();
        // Logs the instance on pause and on resume to trace the fragment's lifecycle.
        CloudOALog.v("this = " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CloudOALog.v("this = " + this);
    }
}
