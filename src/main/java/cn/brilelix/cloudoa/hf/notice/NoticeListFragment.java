/*
 * Shows one notice category page by page, ten rows per request, with the category taken from the
 * fragment arguments. loadData posts get_notice_list with pageIndex set to nextPage and the code
 * argument, under a fresh HOST_DATA. parseJson accepts only the reply whose URL still equals
 * HOST_DATA. It resets the loading flags, advances nextPage, and then builds the adapter from a
 * first page or appends a later one. onRefresh restarts at page 0, and clearData removes the old
 * rows once the new first page arrives.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.model.NoticeThreadItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * Paged list of one Notice_* category (id1, code), paged like AnnounceListFragment. A row tap
 * (NoticeListAdapter) opens NoticeDetailActivity with the notice item.
 */
public class NoticeListFragment extends RefreshBaseListFragment {

    NoticeListAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Arguments are read on attach, before the first loadData in onCreate, so code is in place
        // when the first request is built. Without arguments, id1 and code keep their prior
        // values.
        if (getArguments() != null) {
            id1 = getArguments().getInt("id1");
            code = getArguments().getString("code");
        }

        CloudOALog.d("id = " + id1 + ", code = " + code);
    }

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
        // The old rows are cleared only when the response arrives. A page load still in flight is
        // superseded: its reply no longer matches HOST_DATA.
        nextPage = 0;
        isLoading = false;
        loadData();
    }

    void clearData() {
        isRefreshing = false;

        // Nulling list sends the next reply down the first-page branch, which adds the footer back
        // when more pages remain. Removing it here avoids a second copy.
        if (list != null) {
            list.clear();
            list = null;
            getListView().removeFooterView(footer);
        }
    }

    /**
     * Null until a first page arrives. While it is null, parseJson takes the first-page branch and
     * sets a new adapter.
     */
    List<NoticeThreadItem.DataEntity.Item> list;

    void loadData() {

        // Only one request runs at a time: footer taps during a pending load are ignored.
        if (!isLoading) {
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("action", "get_notice_list");
            params.put("pageSize", "10");
            params.put("pageIndex", nextPage);
            // typeId is fixed at "0"; code is the only per-category value sent.
            params.put("typeId", "0");
            params.put("code", code);

            // A new timestamp gives each request a distinct URL, so replies to superseded requests
            // fail the equality check in parseJson.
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

                // The flags are reset before parsing, so a reply that then fails to parse still
                // leaves a later load free to run.
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                // The whole reply is mapped, and the page numbers and rows sit under its data
                // object.
                NoticeThreadItem responseData = gson.fromJson(jo.toString(), NoticeThreadItem.class);
                CloudOALog.v(responseData.getData().getPageIndex() + "/" + responseData.getData().getPageCount());
                pageInfo.pageIndex = responseData.getData().getPageIndex();
                pageInfo.pageCount = responseData.getData().getPageCount();

                // nextPage wraps to 0 after the last page, and 0 then means no more pages.
                nextPage++;
                // With pageCount 2, the first reply makes nextPage 1 and the footer appears. The
                // second reply makes it 2, which wraps to 0 and removes the footer. With pageCount
                // 1 or 0, nextPage wraps at once and no footer is added.
                if (nextPage >= responseData.getData().getPageCount()) {
                    nextPage = 0;
                }

                CloudOALog.v("nextPage = " + nextPage + ", list = " + list);

                if (list == null) {
                    list = responseData.getData().getData();
                    if (list != null && list.size() > 0) {
                        getView().findViewById(R.id.nodata).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                    mAdapter = new NoticeListAdapter(getActivity(), list);
                    getListView().setAdapter(mAdapter);

                    if (nextPage > 0) {
                        getListView().addFooterView(footer);
                    }
                } else {
                    list.addAll(responseData.getData().getData());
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
