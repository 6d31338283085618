/*
 * Hosts the document-circulation screen as a tabbed pager. After views are bound it sets the
 * activity title. It then fills the base class's pager adapter with a single inbox list tab, whose
 * "id1" argument is 0, before giving that adapter to the pager.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 公文传阅的TabFragment
 */
@EFragment(R.layout.include_list_no_tablayout_nui)
public class FileDPFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle(getString(R.string.filedp));
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        CloudOALog.d("viewPager = " + viewPager);
        // The base setup runs before the inbox tab is added. The tab is added to the inherited
        // adapter before the pager receives it, so the tab is present on the first layout.
        super.setupViewPager(viewPager);
        Fragment fragment = new InboxListFragment_();
        Bundle args = new Bundle();
        args.putInt("id1", 0);
        fragment.setArguments(args);
        adapter.addFragment(fragment, "收件箱");

        viewPager.setAdapter(adapter);
    }
}
