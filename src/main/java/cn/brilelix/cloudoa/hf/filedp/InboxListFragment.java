/*
 * Shows the received-file list page by page, ten rows per request. loadData posts get_filedp_list
 * with pageIndex set to nextPage under a fresh HOST_DATA. parseJson accepts only the reply whose
 * URL still equals HOST_DATA: it resets the loading flags and advances nextPage. It then builds
 * the adapter from a first page or appends a later page to list. onRefresh restarts at page 0, and
 * clearData drops the old rows once the new first page arrives.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.model.FileInboxListItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

/**
 * 收件箱: the received files, paged like AnnounceListFragment. A row tap (InboxListAdapter) opens
 * InboxFileDetailActivity.
 */
@EFragment
public class InboxListFragment extends RefreshBaseListFragment {
    /**
     * Used only in the log line of loadData; it is not sent with the request.
     */
    @FragmentArg
    int id1;

    InboxListAdapter mAdapter;
    /**
     * Null until the first page of a load arrives. While it is null, parseJson builds a new
     * adapter instead of appending.
     */
    List<FileInboxListItem.DataEntity> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer is added while pages remain and loads the next one.
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        loadData();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // The old rows are cleared only when the response arrives.
        nextPage = 0;
        // A page load still in flight is superseded: its reply no longer matches HOST_DATA.
        isLoading = false;
        loadData();
    }

    /**
     * Setting list to null sends the next reply down the first-page branch, which adds the footer
     * again when more pages remain. Removing the footer here keeps a second copy off the list.
     */
    void clearData() {
        isRefreshing = false;

        if (list != null) {
            list.clear();
            list = null;
            getListView().removeFooterView(footer);
        }
    }

    void loadData() {
        CloudOALog.d("id1 = " + id1 + ", nextPage = " + nextPage);

        // Only one page request runs at a time, so footer taps while one is pending do nothing.
        if (!isLoading) {
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("action", "get_filedp_list");
            params.put("pageSize", "10");
            params.put("pageIndex", nextPage);

            // The timestamp gives each request its own URL, so a reply to an earlier request fails
            // the equality check in parseJson.
            HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);
        }
    }

    @Override
    public void parseJson(int statusCode, JSONObject jo, String url) {

        try {

            if (HOST_DATA.equals(url)) {

                if (isRefreshing) {
                    clearData();
                }

                // The flags are reset before parsing. A reply that then fails to parse, for
                // example one without a data key, still leaves isLoading false, so the footer can
                // try again.
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                // The paging fields sit on the reply's data object itself.
                FileInboxListItem responseData = gson.fromJson(jo.getJSONObject("data").toString(), FileInboxListItem.class);
                CloudOALog.v(responseData.getPageIndex() + "/" + responseData.getPageCount());
                pageInfo.pageIndex = responseData.getPageIndex();
                pageInfo.pageCount = responseData.getPageCount();

                // nextPage wraps to 0 after the last page, and 0 then means no more pages.
                nextPage++;
                // With pageCount 3, the replies raise nextPage to 1, then 2, then 3. The third
                // value is not below 3, so nextPage wraps to 0 and the footer is removed. With
                // pageCount 1 or 0, the first reply wraps at once.
                if (nextPage >= responseData.getPageCount()) {
                    nextPage = 0;
                }

                CloudOALog.v("nextPage = " + nextPage + ", list = " + list);

                if (list == null) {
                    list = responseData.getData();
                    if (list != null && list.size() > 0) {
                        getView().findViewById(R.id.nodata).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                    mAdapter = new InboxListAdapter(getActivity(), list);
                    getListView().setAdapter(mAdapter);

                    // A first page adds the footer only when more pages follow.
                    if (nextPage > 0) {
                        getListView().addFooterView(footer);
                    }
                } else {
                    list.addAll(responseData.getData());
                    mAdapter.notifyDataSetChanged();

                    if (nextPage == 0) {
                        getListView().removeFooterView(footer);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
