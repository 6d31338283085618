package cn.brilelix.cloudoa.hf.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 通讯录: tabs 单位通讯簿 and 个人通讯簿 (address-book groups, abType 1 / 0) and 本单位 (the unit's
 * people).
 */
@EFragment(R.layout.include_list_no_tablayout_nui)
public class ContactsFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle("通讯录");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);

        adapter.addFragment(groupList(1), "单位通讯簿");
        adapter.addFragment(groupList(0), "个人通讯簿");
        adapter.addFragment(new UnitPersonListFragment(), "本单位");

        // All three pages keep their views, so no page has to rebuild its list when shown again.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    private Fragment groupList(int abType) {
        Fragment fragment = new ContactGroupListFragment();
        Bundle args = new Bundle();
        args.putInt("id1", abType);
        fragment.setArguments(args);
        return fragment;
    }
}
