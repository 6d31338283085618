/*
 * Runs a full-screen dialog whose ViewPager and TabLayout hold one to four contact-selection
 * pages; OK dismisses it and Clear wipes every selection. The set of pages is decided once, in
 * setupViewPager during onCreateView, from isOrgan, isInDeptUser and isCrossDept, so the setters
 * must be called before the view is created. The picks are not held by the dialog but in the
 * static sChoosedUserMap, which the page adapters write to directly and mirror as names in the
 * static chooseUser label. The adapters reach the live dialog through sInstance to read isMulti,
 * and the chosen tab index survives recreation in mCurrentPosition.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseDialogFragment;
import cn.brilelix.cloudoa.hf.model.SelectorPersonItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectorFragment extends BaseDialogFragment {

    private static final boolean DEBUG = true;
    protected Adapter adapter;

    /**
     * Index of the selected tab. The page listener in init updates it, onSaveInstanceState saves
     * it as "pos", and init uses it to reselect the tab when the view is rebuilt.
     */
    protected int mCurrentPosition = 0;
    /**
     * When true the pages show check boxes and keep many picks; when false they show radio buttons
     * and keep one.
     */
    boolean isMulti = true;
    /**
     * 外部可人员选择
     */
    boolean isContainsExternal = false;
    /**
     * 人员选择范围
     */
    int scope = 0;

    /**是否选择机构*/
    boolean isOrgan = false;

    /**
     * 跨科室选择
     */
    boolean isCrossDept = false;

    /**
     * 选择本单位人员
     */
    boolean isInDeptUser = false;

    /**
     * Shared selection keyed by item id. It is static, so it outlives a dismissed dialog until
     * something clears it. Being a LinkedHashMap, it iterates in the order items were first
     * picked, which is the order names appear in chooseUser. Putting an id that is already present
     * replaces the value but keeps its position.
     */
    public static LinkedHashMap<String, SelectorPersonItem.DataEntity> sChoosedUserMap = new LinkedHashMap<>();
    /**
     * Each use in these classes checks it for null first, so selecting still works when no label
     * is set.
     */
    public static TextView chooseUser;

    /**
     * Set in onCreate, so it always points to the most recently created dialog, and cleared when
     * that dialog is destroyed. The adapters read isMulti through it and need a live dialog.
     */
    static SelectorFragment sInstance;

    public static SelectorFragment getInstance() {
        return sInstance;
    }

    public boolean isInDeptUser() {
        return isInDeptUser;
    }

    public void setInDeptUser(boolean inDeptUser) {
        isInDeptUser = inDeptUser;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setIsMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }

    public boolean isContainsExternal() {
        return isContainsExternal;
    }

    public void setIsContainsExternal(boolean containsExternal) {
        isContainsExternal = containsExternal;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public boolean isOrgan() {
        return isOrgan;
    }

    public void setIsOrgan(boolean organ) {
        isOrgan = organ;
    }

    public boolean isCrossDept() {
        return isCrossDept;
    }

    public void setCrossDept(boolean crossDept) {
        isCrossDept = crossDept;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (DEBUG) CloudOALog.d("mCurrentPosition :" + mCurrentPosition);
        // Saved under "pos" and read back in both onCreate and onViewStateRestored. The flags that
        // pick the pages and the mode are saved too, so a recreated dialog has the same tabs.
        outState.putInt("pos", mCurrentPosition);
        // scope and isContainsExternal are not among these keys, so a recreated dialog falls back
        // to their field defaults, 0 and false.
        outState.putBoolean("isMulti", isMulti);
        outState.putBoolean("isOrgan", isOrgan);
        outState.putBoolean("isInDeptUser", isInDeptUser);
        outState.putBoolean("isCrossDept", isCrossDept);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The saved value wins; with no bundle the field keeps its current value.
        if (savedInstanceState != null)
            mCurrentPosition = savedInstanceState.getInt("pos", mCurrentPosition);

        if (DEBUG)
            CloudOALog.d("savedInstanceState = " + savedInstanceState + ", " +
                    "mCurrentPosition = " + mCurrentPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;

        // Normal dialog style with the full-screen selector theme
        setStyle(STYLE_NORMAL, R.style.DialogFullScreenSelectors);
        setHasOptionsMenu(true);

        if (DEBUG) CloudOALog.d("savedInstanceState = " + savedInstanceState);
        // Restores the tab index and the page-choosing flags before onCreateView builds the pages,
        // so a recreated dialog rebuilds the same tab set. A fresh dialog keeps whatever its
        // setters assigned.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("pos", mCurrentPosition);
            isMulti = savedInstanceState.getBoolean("isMulti", isMulti);
            isOrgan = savedInstanceState.getBoolean("isOrgan", isOrgan);
            isInDeptUser = savedInstanceState.getBoolean("isInDeptUser", isInDeptUser);
            isCrossDept = savedInstanceState.getBoolean("isCrossDept", isCrossDept);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) CloudOALog.d("this = " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) CloudOALog.d("this = " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference only if no newer dialog has replaced it. Destroying an old dialog
        // after a new one exists therefore leaves the new one reachable.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) CloudOALog.v("onCreateView");
        View view = inflater.inflate(R.layout.include_list_selector_pager, container, false);
        init(view);
        return view;

    }

    /**
     * The pager gets its adapter before the tabs are wired, because setupWithViewPager takes its
     * tabs from the adapter's page titles.
     */
    protected void init(View view) {

        if (DEBUG)
            CloudOALog.v("view = " + view);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        if (DEBUG)
            CloudOALog.v("view = " + view);
        if (viewPager != null)
            setupViewPager(viewPager);

        Button btnOk = (Button) view.findViewById(R.id.ok);
        Button btnClear = (Button) view.findViewById(R.id.clear);

        // OK only dismisses; the picks stay in sChoosedUserMap for code that reads them
        // afterwards.
        btnOk.setOnClickListener(v -> {
            if (DEBUG) CloudOALog.v("v -> " + v);
            dismiss();
        });

        btnClear.setOnClickListener(v -> {
            if (DEBUG) CloudOALog.v("v -> " + v);

            clearAll();
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        if (DEBUG)
            CloudOALog.d("tabLayout = " + tabLayout + ", mCurrentPosition = " + mCurrentPosition);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // Selecting the restored index puts the pager back on the tab the user left. The count
            // check skips this when no tabs were created.
            if (tabLayout.getTabCount() > 0) {
                tabLayout.getTabAt(mCurrentPosition).select();
            }
        }

        // Keeps mCurrentPosition in step with swipes and tab taps, so onSaveInstanceState stores
        // the page actually on screen.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the page list by priority. If isOrgan is set, it adds one group-list page; otherwise,
     * if isInDeptUser is set, it adds one infinite-list page; otherwise it adds three pages, or
     * four with isCrossDept. Every page gets an "id1" argument that its fragment reads in
     * onCreate. Example: with isOrgan false, isInDeptUser false and isCrossDept true, tabs 0..3
     * carry id1 values 3, 0, 1 and 2.
     */
    protected void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
        if (isOrgan()) {
            Fragment organFragment = new SelectorGroupListFragment();
            Bundle b = new Bundle();
            b.putInt("id1", 0);
            organFragment.setArguments(b);
            adapter.addFragment(organFragment, "本单位");
        } else {

            if (isInDeptUser()) {
                Fragment organFragment = new SelectorInfiniteListFragment();
                Bundle b = new Bundle();
                b.putInt("id1", 0);
                organFragment.setArguments(b);
                adapter.addFragment(organFragment, "本单位");

            } else {

                Fragment otherGroupFragment = new SelectorCategoryListGroupFragment();
                Bundle b1 = new Bundle();
                b1.putInt("id1", 1);
                otherGroupFragment.setArguments(b1);

                Fragment groupFragment = new SelectorCategoryListGroupFragment();
                Bundle b2 = new Bundle();
                b2.putInt("id1", 2);
                groupFragment.setArguments(b2);

                Fragment organFragment = new SelectorInfiniteListFragment();
                Bundle b = new Bundle();
                b.putInt("id1", 0);
                organFragment.setArguments(b);

                // Added first, so the cross-department page is tab 0 and the other three move to
                // 1..3. That makes four tabs instead of three, so a saved "pos" needs this flag,
                // which onSaveInstanceState saves with it.
                if (isCrossDept()) {
                    Fragment crossFragment = new SelectorInfiniteListFragment();
                    Bundle b3 = new Bundle();
                    b3.putInt("id1", 3);
                    crossFragment.setArguments(b3);
                    adapter.addFragment(crossFragment, "全部通讯录");
                }

                adapter.addFragment(organFragment, "本单位");
                adapter.addFragment(otherGroupFragment, "单位通讯簿");
                adapter.addFragment(groupFragment, "个人通讯簿");
            }
        }
        // Attached only after every page is added, since the pager takes its page count from the
        // adapter.
        viewPager.setAdapter(adapter);
        if (DEBUG)
            CloudOALog.v("viewPager = " + viewPager + ", adapter = " + adapter + ", ChildFragmentManager = " + getChildFragmentManager());
    }

    /**
     * 清空所有人员选择
     */
    public static void clearAllStatic() {
        // Static, so adapters can reset the shared state without a dialog. It touches only the map
        // and the label, not the check flags held in each page's data.
        sChoosedUserMap.clear();

        if (chooseUser != null) {
            chooseUser.setText("");
        }
    }

    /**
     * Clears in two steps: first the shared map and label, then each page. Top-level pages of type
     * SelectorInfiniteListFragment get clear(). Then every non-null fragment nested one level
     * inside any page is cast to SelectorPersonListFragment and cleared. The check flags live in
     * each page's data, so without this walk rows would still show as checked after the map is
     * emptied.
     */
    protected void clearAll() {
        clearAllStatic();

        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (DEBUG) {
            CloudOALog.v("fragments -> " + fragments);
        }

        if (fragments != null) {

            // 1st
            for (Fragment fragment : fragments) {
                if (DEBUG)
                    CloudOALog.v("1st Fragment -> " + fragment);

                if (fragment instanceof SelectorInfiniteListFragment) {
                    ((SelectorInfiniteListFragment) fragment).clear();
                }

                // 2nd
                List<Fragment> fragments2 = fragment.getChildFragmentManager().getFragments();
                if (DEBUG) {
                    CloudOALog.v("2nd fragments -> " + fragments2);
                }
                if (fragments2 != null && fragments2.size() > 0) {
                    for (Fragment fragment2 : fragments2) {
                        if (DEBUG)
                            CloudOALog.v("2nd Fragment -> " + fragment2);

                        if (fragment2 != null)
                            ((SelectorPersonListFragment) fragment2).clear();
                    }
                }
            }
        }
    }

    /**
     * Pager adapter backed by two parallel lists, so title i always belongs to page i. Pages must
     * be added before the adapter is attached to the pager.
     */
    public class Adapter extends FragmentPagerAdapter {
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
            // Returns the prebuilt instance rather than creating one. FragmentPagerAdapter calls
            // this only when no fragment is already stored for that position.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (DEBUG) {
                CloudOALog.v("title = " + mFragmentTitles.get(position));
            }

            return mFragmentTitles.get(position);
        }
    }
}
