/*
 * Sends POST requests through a NetworkImpl bound to the fragment and receives the replies in
 * getNetwork or parseJson. Both do nothing here until a subclass overrides them. The progress
 * container is looked up once the view exists and is shown or hidden on request.
 */
package cn.brilelix.cloudoa.hf.common.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment with the network and progress helpers of BaseActivity.
 */
public class BaseFragment extends Fragment implements NetworkCallback {
    /**
     * Created in onCreate, so postRequest must not be called before then.
     */
    protected NetworkImpl networkImpl;

    private LinearLayout progressContainer;   //进度条容器

    public Gson gson = new Gson();

    public int id1;
    public int id2;
    public String title;

    public boolean isRefreshing = false;
    public boolean isLoading = false;

    /**
     * Built once at construction from Global.HOST as it is at that moment; a server address
     * applied later reaches it only if a subclass rebuilds it.
     */
    public String HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkImpl = new NetworkImpl(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initProgressContainer();
    }

    /**
     * The third argument comes back to parseJson as its callback id.
     */
    public void postRequest(String host, RequestParams params, String callbackId) {
        networkImpl.loadData(host, params, callbackId);
    }

    @Override
    public void getNetwork(String result, String callbackId) {

    }

    @Override
    public void parseJson(int responseCode, JSONObject jsonObj, String callbackId) throws JSONException {

    }

    protected final void initProgressContainer() {
        // Stays null when the layout has no progressContainer, and the show and hide calls then do
        // nothing.
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
    }

    public void showProgressContainer() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressContainer() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }
}
