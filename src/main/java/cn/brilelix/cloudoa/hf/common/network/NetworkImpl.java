package cn.brilelix.cloudoa.hf.common.network;

import android.content.Context;

import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * POSTs requests for one callback. All instances share one client and its cookies, so the session
 * that checkLogin opens is sent with every later request (and with BaseListFragment's downloads).
 * Replies arrive on the thread that called loadData (the main thread).
 */
public class NetworkImpl {
    static final AsyncHttpClient sClient = new AsyncHttpClient() {
        // Each request gets its own context over the shared one (which holds the cookie store): in
        // one shared context, requests running at once would read each other's connection.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    static {
        sClient.setCookieStore(new BasicCookieStore());
    }

    private final Context context;
    private final NetworkCallback callback;

    public NetworkImpl(Context context, NetworkCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadData(String url, RequestParams params, final String callbackId) {
        CloudOALog.d("url = " + url + ", params = " + params);
        sClient.post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                Object value = null;
                try {
                    value = new JSONTokener(body == null ? "" : body).nextValue();
                } catch (JSONException e) {
                    // not JSON: handed over as text below
                }
                try {
                    if (value instanceof JSONObject) {
                        callback.parseJson(statusCode, (JSONObject) value, callbackId);
                    } else {
                        callback.getNetwork(body, callbackId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                CloudOALog.e("url = " + callbackId + ", status = " + statusCode + ", error = " + error);
                ToastUtils.showShort("网络错误，请稍后重试");
            }
        });
    }
}
