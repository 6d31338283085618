/*
 * Navigation screen for notices: it sets the activity title and puts a single
 * CategoryListFragment_ page, with id1 0 in its arguments, into the inherited view pager.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.include_list_no_tablayout_nui)
public class NoticeFragment extends BaseNaviFragment {



    @AfterViews
    void init() {
        getActivity().setTitle(getString(R.string.notice));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);

        Fragment fragment = new CategoryListFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("id1", 0);
        fragment.setArguments(bundle);

        // The only page gets an empty tab title.
        adapter.addFragment(fragment, "");
        viewPager.setAdapter(adapter);
    }
}
