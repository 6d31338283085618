/*
 * Fetches one notice from the server and shows its title and HTML body. onCreate reads the ids,
 * code and title from the arguments and calls loadData at once, before any view exists. The reply
 * comes back through parseJson, which writes straight into the title and content TextViews, so
 * getView() must be non-null by then. The inherited isLoading flag stops a second request from
 * starting while one is pending.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.BaseFragment;
import cn.brilelix.cloudoa.hf.model.AnnounceItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceDetailFragment extends BaseFragment {

    /**
     * Category code sent with the request; it stays empty when the arguments lack "id1".
     */
    private String code = "";

    AnnounceItem.DataEntity data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only "id1" is checked; id2, code and title are read on the assumption that they travel
        // with it. getArguments() must be non-null here.
        if (getArguments().containsKey("id1")) {
            id1 = getArguments().getInt("id1");
            id2 = getArguments().getInt("id2");
            code  = getArguments().getString("code");
            this.title =  getArguments().getString("title");
        }
        loadData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_annouce_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initProgressContainer();
    }

    private void loadData() {

        CloudOALog.d(", id = "+id1+", code  = "+code+", receivedId = "+id2);

        // isLoading is set here and cleared only in parseJson, so repeated calls send one request
        // until a reply is handled.
        if (!isLoading) {
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("pageSize", "10");
            params.put("action", "get_notice_show");
            params.put("pageIndex", "0");
            params.put("id", id1);
            params.put("code", code);
            params.put("page_active", "notice_show");

            // The timestamp query makes each request URL unique. The same string is stored in
            // HOST_DATA and passed as the tag, so parseJson can match the reply to this request.
            HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);
        }
    }

    @Override
    public void parseJson(int statusCode, JSONObject jo, String url) throws JSONException {

        try {

            // A reply whose url is not the latest HOST_DATA is ignored.
            if (HOST_DATA.equals(url)) {

                if (isRefreshing) {
                    clearData();
                }

                isLoading = false;
                hideProgressContainer();

                // 获取数据
                AnnounceItem responseData = gson.fromJson(jo.toString(), AnnounceItem.class);
                CloudOALog.d("data ->"+ data);

                data = responseData.getData();
                if(data != null) {

                    CloudOALog.d("title ->"+ data.getTitle());
                    CloudOALog.d("content ->" + data.getContent());
                    String content = data.getContent();

                    ((TextView)getView().findViewById(R.id.title)).setText(data.getTitle());
                    ((TextView)getView().findViewById(R.id.content)).setText(data.getCreatePersonName());

                    // A null, empty or whitespace-only body shows a grey "无正文" placeholder; any
                    // other body is rendered as HTML.
                    if(content == null || content.trim().isEmpty()) {
                        ((TextView)getView().findViewById(R.id.content)).setText("无正文");
                        ((TextView)getView().findViewById(R.id.content)).setTextColor(getResources().getColor(R.color.md_grey_500));
                    } else {
                        ((TextView)getView().findViewById(R.id.content)).setText(Html.fromHtml(content));
                    }

                }
            }
        } catch (Exception ex) {
            // Any exception, such as a JSON mapping error or a missing view, is printed and
            // swallowed, and the screen stays as it was.
            ex.printStackTrace();
        }
    }

    /**
     * Called from parseJson when a refresh is pending; it resets the flag and drops the previous
     * notice before the new one is mapped.
     */
    void clearData() {
        isRefreshing = false;

        data = null;
    }

}
