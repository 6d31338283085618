/*
 * Pages through the people of the user's unit, ten per request, into a ListView. loadData posts
 * page nextPage unless a request is already in flight. parseJson appends each page, advances
 * nextPage and wraps it to 0 after the last page. It shows the footer while more pages remain. A
 * pull-to-refresh restarts at page 0 and sets isRefreshing, so the next reply first clears the old
 * rows.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.model.PersonItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 本单位: the people of the current user's unit, paged like AnnounceListFragment.
 */
public class UnitPersonListFragment extends RefreshBaseListFragment {

    PersonListAdapter mAdapter;
    List<PersonItem.DataEntity> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer is created once with no parent, since it is only attached later as a list
        // footer. A tap on it loads the next page.
        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(v -> loadData());

        loadData();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        nextPage = 0;
        // A page load still in flight is superseded: its reply no longer matches HOST_DATA.
        isLoading = false;
        loadData();
    }

    /**
     * Dropping list makes parseJson treat the next reply as a first page. That reply builds a new
     * adapter and decides afresh whether the footer is needed.
     */
    void clearData() {
        isRefreshing = false;

        if (list != null) {
            list.clear();
            list = null;
            getListView().removeFooterView(footer);
        }
    }

    public void loadData() {
        // Repeated footer taps while a page is loading are dropped here.
        if (!isLoading) {
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("action", "get_unit_person_list");
            params.put("pageSize", "10");
            params.put("pageIndex", nextPage);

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

                // A reply without a data object throws after this line, so loading can still be
                // retried.
                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                // data: {pageIndex, pageCount, pageSize, total, data: [PersonItem.DataEntity]}
                JSONObject page = jo.getJSONObject("data");
                CloudOALog.v(page.optInt("pageIndex") + "/" + page.optInt("pageCount"));
                List<PersonItem.DataEntity> rows = gson.fromJson(page.getJSONArray("data").toString(),
                        new TypeToken<List<PersonItem.DataEntity>>() {}.getType());

                // With pageCount 3, nextPage goes 1, 2, then 3, which wraps to 0. A missing
                // pageCount reads as 0, so the first reply wraps nextPage to 0 at once.
                nextPage++;
                if (nextPage >= page.optInt("pageCount")) {
                    nextPage = 0;
                }

                if (list == null) {
                    list = rows;
                    getView().findViewById(R.id.nodata).setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    mAdapter = new PersonListAdapter(getActivity(), list);
                    getListView().setAdapter(mAdapter);

                    // The footer is added only when more pages remain.
                    if (nextPage > 0) {
                        getListView().addFooterView(footer);
                    }
                } else {
                    list.addAll(rows);
                    mAdapter.notifyDataSetChanged();

                    // Once the last page has been appended, the footer goes.
                    if (nextPage == 0) {
                        getListView().removeFooterView(footer);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure leaves the rows already shown untouched.
            ex.printStackTrace();
        }
    }
}
