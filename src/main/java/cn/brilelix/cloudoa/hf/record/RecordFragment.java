/*
 * Fills the navigation fragment's view pager with one TwoLineListFragment and titles the activity.
 * RecordFragment_ calls init only after it binds the toolbar, tabs and pager views.
 */
package cn.brilelix.cloudoa.hf.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.bbs.TwoLineListFragment;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 工作记录: a single read-only page listing the user's work records.
 */
@EFragment(R.layout.include_list_no_tablayout_nui)
public class RecordFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle("工作记录");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);

        Fragment fragment = new TwoLineListFragment();
        Bundle args = new Bundle();
        // WORK_RECORD_LIST is the only thing that sets this page apart from the schedule page,
        // which is built the same way.
        args.putString("code", TwoLineListFragment.WORK_RECORD_LIST);
        fragment.setArguments(args);

        adapter.addFragment(fragment, "工作记录");
        // The adapter is attached after the page is added, so the pager starts with its single
        // page.
        viewPager.setAdapter(adapter);
    }
}
