/*
 * Forum screen: one pager page holding a TwoLineListFragment for the thread list, under the 论坛
 * title.
 */
package cn.brilelix.cloudoa.hf.bbs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 论坛: a single page listing the forum threads. Its 发帖 menu item lives on the page.
 */
@EFragment(R.layout.include_list_no_tablayout_nui)
public class BbsFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle("论坛");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        // super creates a fresh adapter on the child fragment manager, so pages added before this
        // call would be lost.
        super.setupViewPager(viewPager);

        Fragment fragment = new TwoLineListFragment();
        Bundle args = new Bundle();
        // BBS_LIST makes the list fetch forum threads and turn on its 发帖 options menu.
        args.putString("code", TwoLineListFragment.BBS_LIST);
        fragment.setArguments(args);

        adapter.addFragment(fragment, "论坛");
        viewPager.setAdapter(adapter);
    }
}
