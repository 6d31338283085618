package cn.brilelix.cloudoa.hf.common;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.cloudoa.hf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of MainActivity: its own toolbar, and tabs over a pager of fragments. The generated
 * subclass binds toolbar, tabs and viewpager and then calls setupViews(); subclasses add their
 * pages in setupViewPager after calling super.
 */
public class BaseNaviFragment extends Fragment {
    protected Toolbar toolbar;
    protected TabLayout tabs;
    protected ViewPager viewpager;
    protected Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_list_no_tablayout_nui, container, false);
    }

    /**
     * Makes the toolbar the activity's action bar, with the drawer indicator as home (MainActivity
     * opens the drawer on android.R.id.home), fills the pager and ties the tabs to it. A single
     * page shows no tabs.
     */
    public void setupViews() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(toolbar.getContext()));

        setupViewPager(viewpager);
        tabs.setupWithViewPager(viewpager);
        tabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    protected void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
    }

    /**
     * Pages in the order added, with their tab titles.
     */
    public static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
