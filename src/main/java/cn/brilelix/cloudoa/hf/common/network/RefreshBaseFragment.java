package cn.brilelix.cloudoa.hf.common.network;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.brilelix.cloudoa.hf.R;

/**
 * BaseFragment with a pull-to-refresh layout (R.id.swipeRefreshLayout) when its view has one.
 * stacklevel counts the child screens opened over it.
 */
public class RefreshBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    public int nextPage = 0;
    public int stacklevel = 0;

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

    public void dismissProgressContainer() {
        hideProgressContainer();
    }
}
