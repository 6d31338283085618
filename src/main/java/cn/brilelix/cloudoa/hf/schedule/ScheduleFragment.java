/*
 * Builds a one-page view pager holding a TwoLineListFragment and titles the activity.
 * ScheduleFragment_ calls init only after the toolbar, tabs and pager views are bound.
 */
package cn.brilelix.cloudoa.hf.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.bbs.TwoLineListFragment;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 日程安排: a single read-only page listing the user's schedule entries.
 */
@EFragment(R.layout.include_list_no_tablayout_nui)
public class ScheduleFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle("日程安排");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);

        Fragment fragment = new TwoLineListFragment();
        Bundle args = new Bundle();
        // SCHEDULE_LIST is the only difference from the work record page, which is built the same
        // way.
        args.putString("code", TwoLineListFragment.SCHEDULE_LIST);
        fragment.setArguments(args);

        adapter.addFragment(fragment, "日程安排");
        // The page is added before the adapter is attached, so the pager shows it at once.
        viewPager.setAdapter(adapter);
    }
}
