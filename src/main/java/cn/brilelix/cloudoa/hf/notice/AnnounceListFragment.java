/*
 * Shows a paged, pull-to-refresh list of notices for one category and opens the detail screen when
 * a row is tapped. loadData posts a request for nextPage. parseJson maps the reply and advances
 * nextPage, then either builds the adapter on the first page or appends to the shared list. A
 * footer view works as a load-more button and stays in the list only while pages remain. onRefresh
 * resets paging, so the next reply replaces the list through clearData.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.ListCallbacks;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.model.AnnounceThreadItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class AnnounceListFragment extends RefreshBaseListFragment implements ListCallbacks {

    AnnounceListAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Id and code come from the arguments; without arguments they keep their inherited values.
        if (getArguments() != null) {
            id1 = getArguments().getInt("id1");
            code = getArguments().getString("code");
        }

        CloudOALog.d("id = "+id1+", code = "+code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer is inflated once here, then added to or removed from the list view as paging
        // requires.
        footer = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // Loading starts in onCreate, but parseJson uses getView() and getListView(), so the reply
        // must arrive after the view exists.
        loadData();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // The old rows are cleared only when the response arrives, so the list stays visible until
        // then. A page load still in flight is superseded: its reply no longer matches HOST_DATA.
        nextPage = 0;
        // isLoading is cleared so the guard in loadData does not drop the refresh request.
        isLoading = false;
        loadData();
    }

    void clearData() {
        isRefreshing = false;

        // Setting list to null sends the next reply down parseJson's first-page branch, which
        // builds a new adapter.
        if(list != null) {
            list.clear();
            list = null;
            getListView().removeFooterView(footer);
        }
    }

    /**
     * Shared with the adapter by reference: later pages are appended here and shown through
     * notifyDataSetChanged.
     */
    List<AnnounceThreadItem.DataEntity.Item> list;

    public void loadData() {

        if (!isLoading) {
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("action", "get_notice_list");
            params.put("pageSize", "10");
            // nextPage is zero-based and wraps to 0 once the last page has arrived.
            params.put("pageIndex", nextPage);
            params.put("typeId", "0");
            params.put("code", code);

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

                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                AnnounceThreadItem responseData = gson.fromJson(jo.toString(), AnnounceThreadItem.class);
                CloudOALog.v(responseData.getData().getPageIndex() + "/" + responseData.getData().getPageCount());
                pageInfo.pageIndex = responseData.getData().getPageIndex();
                pageInfo.pageCount = responseData.getData().getPageCount();
                CloudOALog.d("checkLogin = "+jo.optBoolean("checkLogin"));

                // Example with pageCount 3: the first reply moves nextPage to 1 and the footer
                // click fetches page 1, which moves it to 2. Page 2 moves it to 3, which wraps to
                // 0. With pageCount 1 the first reply wraps straight to 0.
                nextPage++;
                if (nextPage >= responseData.getData().getPageCount()) {
                    nextPage = 0;
                }

                CloudOALog.v("nextPage = " + nextPage + ", list = " + list);

                // Handles the first page, or the first page after a refresh: the reply's list
                // becomes the backing list, and the nodata view shows when it is null or empty.
                if (list == null) {
                    list = responseData.getData().getData();
                    if (list != null && list.size() > 0) {
                        getView().findViewById(R.id.nodata).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                    mAdapter = new AnnounceListAdapter(getActivity(), this, list);
                    getListView().setAdapter(mAdapter);

                    // The footer is added only when more pages remain after this one.
                    if (nextPage > 0) {
                        getListView().addFooterView(footer);
                    }
                } else {
                    // Later pages are appended to the existing list; when nextPage has wrapped,
                    // removing the footer ends load-more.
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

    // go to notice details
    @Override
    public void onItemSelected(String title, int... args) {

        // The detail screen gets the host activity's title rather than the row title, both ids
        // from the adapter, and this list's category code.
        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
        intent.putExtra("title", getActivity().getTitle());
        intent.putExtra("id1", args[0]);
        intent.putExtra("id2", args[1]);
        intent.putExtra("code", code);

        getActivity().startActivity(intent);
    }
}
