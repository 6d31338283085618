/*
 * Shows one notice or announcement by picking a detail fragment from the code extra and passing
 * every extra on as its arguments. The code is read once in onCreate and also decides whether the
 * options menu is inflated, so isNotice gives both the same answer.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

/**
 * One notice or announcement. The extras (id1, id2, title, code and, from NoticeListAdapter, the
 * notice item) become the fragment's arguments: NoticeDetailFragment for Notice_* codes,
 * AnnounceDetailFragment otherwise.
 */
public class NoticeDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        code = getIntent().getStringExtra("code");
        setTitle(getIntent().getCharSequenceExtra("title"));
        CloudOALog.d("code = " + code);

        // Only on a fresh start: after recreation the fragment manager restores the old fragment,
        // and adding again would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment = isNotice() ? new NoticeDetailFragment() : new AnnounceDetailFragment();
            // The Bundle copy keeps the fragment's arguments separate from the intent's extras.
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
    }

    private boolean isNotice() {
        // A null code counts as an announcement; "Notice_5" is a notice but "notice_5" is not,
        // since the match is case-sensitive.
        return code != null && code.startsWith("Notice_");
    }

    /**
     * Notices get 回复 and 转发, which NoticeDetailFragment handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isNotice()) {
            getMenuInflater().inflate(R.menu.menu_notice_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
