/*
 * Hosts one list fragment in the container layout and closes when the action bar's up arrow is
 * tapped. The intent extras are copied into the id1, code and title fields, shown as the screen
 * title and logged before the fragment is chosen from code.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

/**
 * One notice category's list. Extras id1, code and title (CategoryListAdapter) become the list
 * fragment's arguments: NoticeListFragment for Notice_* codes, AnnounceListFragment otherwise.
 */
public class NoticeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing id1 extra reads as 0.
        id1 = getIntent().getIntExtra("id1", 0);
        code = getIntent().getStringExtra("code");
        title = getIntent().getStringExtra("title");
        setTitle(title);
        CloudOALog.d("id1 = " + id1 + ", code = " + code + ", title = " + title);

        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("id1", id1);
            args.putString("code", code);
            args.putString("title", title);

            // A null code falls to AnnounceListFragment. For example "Notice_x" gives
            // NoticeListFragment, and "" gives AnnounceListFragment.
            Fragment fragment = code != null && code.startsWith("Notice_")
                    ? new NoticeListFragment() : new AnnounceListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up ends this screen, so the user returns to the one that started it. No parent
            // activity is resolved.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
