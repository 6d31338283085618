/*
 * Shows a two-tab pager, 收文 and 发文, where each tab is an InquiryListFragment that is told by its
 * id2 argument which list to fetch. Each list posts a paged request for ten rows and parses the
 * reply into the received or sent model. It appends the rows to one list shared with
 * CategoryInquiryListAdapter, and fetches the next page when the RecyclerView is scrolled to its
 * end. A pull-to-refresh restarts from page 0 and replaces the rows once the new reply arrives.
 */
package cn.brilelix.cloudoa.hf.document;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;
import cn.brilelix.cloudoa.hf.common.DividerItemDecoration;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseFragment;
import cn.brilelix.cloudoa.hf.model.DocumentInquiryReceivedItem;
import cn.brilelix.cloudoa.hf.model.DocumentInquirySentItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

/**
 * 公文查询: tabs 收文 and 发文, each a paged list. A tap (handled by CategoryInquiryListAdapter)
 * opens the document read-only.
 */
@EFragment(R.layout.include_list_no_tablayout_nui)
public class DocumentInquiryFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle("公文查询");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);

        // The order of the pages decides each tab's type: the first tab gets 0 and the second gets
        // 1.
        adapter.addFragment(newListFragment(0), "收文");
        adapter.addFragment(newListFragment(1), "发文");
        viewPager.setAdapter(adapter);
    }

    /**
     * Passes the type through the id2 argument, which InquiryListFragment.onCreate reads back;
     * without arguments it falls back to 0, the received list.
     */
    private Fragment newListFragment(int type) {
        Fragment fragment = new InquiryListFragment();
        Bundle args = new Bundle();
        args.putInt("id2", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Argument id2: 0 lists received documents (get_document_received), 1 sent ones
     * (get_document_sent). Scrolling to the end loads the next page.
     */
    public static class InquiryListFragment extends RefreshBaseFragment {

        RecyclerView rv;
        View nodata;
        /**
         * Only the list matching id2 is ever filled, and the other stays null. Null also means the
         * next reply must build a new list and adapter.
         */
        List<DocumentInquiryReceivedItem.DataEntity.Item> receivedList;
        List<DocumentInquirySentItem.DataEntity.Item> sentList;
        CategoryInquiryListAdapter mAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            id2 = getArguments() != null ? getArguments().getInt("id2") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_recycler_refresh, container, false);
            nodata = view.findViewById(R.id.nodata);
            rv = (RecyclerView) view.findViewById(R.id.recyclerview);
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
            rv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // Loads more only when scrolling down, when pages remain (nextPage above 0) and the
            // list cannot scroll further. Repeated scroll events while a request is pending are
            // stopped by loadData's isLoading check.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && nextPage > 0 && !recyclerView.canScrollVertically(1)) {
                        loadData();
                    }
                }
            });
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Fields outlive the view, so they are reset here; the first reply then starts at page
            // 0 and binds a fresh adapter to the new RecyclerView.
            receivedList = null;
            sentList = null;
            nextPage = 0;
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

        void loadData() {
            if (!isLoading) {
                isLoading = true;
                showProgressContainer();
                RequestParams params = new RequestParams();
                // Any id2 other than 0 requests sent documents.
                params.put("action", id2 == 0 ? "get_document_received" : "get_document_sent");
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
                    isLoading = false;
                    setRefreshing(false);
                    dismissProgressContainer();
                    // With the lists set to null, the branch below creates a new list and adapter,
                    // so refreshed rows replace the old ones instead of being appended to them.
                    if (isRefreshing) {
                        isRefreshing = false;
                        receivedList = null;
                        sentList = null;
                    }

                    if (id2 == 0) {
                        DocumentInquiryReceivedItem.DataEntity page = gson.fromJson("" + jo, DocumentInquiryReceivedItem.class).getData();
                        updateNextPage(page.getPageCount());
                        if (receivedList == null) {
                            receivedList = new ArrayList<>();
                            // The adapter gets the live list, so pages added to it later show
                            // after notifyDataSetChanged; the other list argument is null.
                            mAdapter = new CategoryInquiryListAdapter(receivedList, null);
                            rv.setAdapter(mAdapter);
                        }
                        if (page.getData() != null) {
                            receivedList.addAll(page.getData());
                        }
                        // nodata is checked again after every page, so it hides as soon as any
                        // rows exist.
                        nodata.setVisibility(receivedList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        DocumentInquirySentItem.DataEntity page = gson.fromJson("" + jo, DocumentInquirySentItem.class).getData();
                        updateNextPage(page.getPageCount());
                        if (sentList == null) {
                            sentList = new ArrayList<>();
                            mAdapter = new CategoryInquiryListAdapter(null, sentList);
                            rv.setAdapter(mAdapter);
                        }
                        if (page.getData() != null) {
                            sentList.addAll(page.getData());
                        }
                        nodata.setVisibility(sentList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same paging as AnnounceListFragment: nextPage 0 means no more pages.
         */
        private void updateNextPage(int pageCount) {
            // With pageCount 2, the first reply sets nextPage to 1, so scrolling to the end loads
            // page 1. That reply raises it to 2, which wraps to 0 and stops further loads on
            // scroll.
            nextPage++;
            if (nextPage >= pageCount) {
                nextPage = 0;
            }
            CloudOALog.v("id2 = " + id2 + ", nextPage = " + nextPage);
        }
    }
}
