/*
 * Follows the same request flow as BaseFragment. postRequest goes through a NetworkImpl made in
 * onCreate, replies reach getNetwork or parseJson (both empty here), and the progress container is
 * found in onViewCreated. It also holds the paging state subclasses use: code, nextPage, isLoading
 * and isRefreshing. downloadFile saves an attachment to the app's files directory and, on success,
 * hands it to openFile, which starts a viewer app for it.
 */
package cn.brilelix.cloudoa.hf.common.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.App;
import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.FileUtils;
import cn.brilelix.cloudoa.hf.utils.ToastUtils;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.google.gson.Gson;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base list fragment with the network and progress helpers of BaseActivity, and the attachment
 * download that the attachment adapters call.
 */
public class BaseListFragment extends ListFragment implements NetworkCallback {
    /**
     * Declared by the manifest's FileProvider, which shares the app's files (R.xml.file_paths).
     */
    private static final String FILE_PROVIDER_AUTHORITY = "cn.brilelix.cloudoa.hf.fileprovider";

    /**
     * Null until onCreate, so postRequest needs the fragment created first.
     */
    protected NetworkImpl networkImpl;

    private LinearLayout progressContainer;   //进度条容器

    public Gson gson = new Gson();

    public int id1;
    public int id2;
    public String code = "";
    public String title;
    /**
     * Starts at 0, the first page; subclasses advance it as pages arrive.
     */
    public int nextPage = 0;

    public boolean isRefreshing = false;
    public boolean isLoading = false;

    /**
     * Fixed at construction from the Global.HOST of that moment.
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

    /**
     * Downloads the file into the app's files (under its last path segment) and then opens it.
     */
    public void downloadFile(String url) {
        CloudOALog.d("url = " + url);
        // Example: a url ending in /files/report.pdf is saved as report.pdf in the files
        // directory, so two urls with the same last segment map to the same file.
        File file = new File(App.getContext().getFilesDir(), Uri.parse(url).getLastPathSegment());
        ToastUtils.showShort("正在下载...");
        // The download goes through NetworkImpl's shared client, with the app context rather than
        // the fragment's activity.
        NetworkImpl.sClient.get(App.getContext(), url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                openFile(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                CloudOALog.e("status = " + statusCode + ", error = " + throwable);
                // On failure only a toast shows; nothing is opened.
                ToastUtils.showShort("下载失败");
            }
        });
    }

    /**
     * Shows the file in an app that views its MIME type, through a content uri from SDK 24 on.
     */
    private void openFile(File file) {
        // The app context keeps working after the fragment has left its activity. Starting an
        // activity from it needs FLAG_ACTIVITY_NEW_TASK, set below.
        Context context = App.getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // The MIME type decides which apps can show the file.
            intent.setDataAndType(uri, new FileUtils().getMIMEType(file));
            CloudOALog.d("uri = " + uri + ", type = " + intent.getType());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("无法打开文件：" + file.getName());
        }
    }
}
