package cn.brilelix.cloudoa.hf.common;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.brilelix.cloudoa.hf.R;

/**
 * BaseActivity with a pull-to-refresh layout (R.id.swipeRefreshLayout). Up (home) closes it.
 */
public class RefreshBaseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Call after setContentView. Also finds the progress container.
     */
    protected void initRefreshLayout() {
        initProgressContainer();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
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

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
