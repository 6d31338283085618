package cn.brilelix.cloudoa.hf.common.network;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.brilelix.cloudoa.hf.R;

/**
 * List fragment on R.layout.fragment_base_list: the list inside a pull-to-refresh layout, a nodata
 * text and the progress container. footer and pageInfo serve paged lists.
 */
public class RefreshBaseListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The "load more" row that paged lists add below their rows.
     */
    public LinearLayout footer;

    /**
     * The page last received and the number of pages.
     */
    public PageInfo pageInfo = new PageInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefreshLayout();
    }

    protected void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Screens that can reload override this; here the pull just ends.
     */
    @Override
    public void onRefresh() {
        setRefreshing(false);
    }

    public static class PageInfo {
        public int pageIndex;
        public int pageCount;
    }
}
