/*
 * Hosts InboxDetailFragment_ in a plain container, with an up button that closes the screen.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.os.Bundle;
import android.view.MenuItem;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

/**
 * One received file. The extras id1 (recFileId) and id2 (sendId) from InboxListAdapter become
 * InboxDetailFragment_'s arguments; id3 stays 0, the inbox.
 */
public class InboxFileDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras read as 0.
        id1 = getIntent().getIntExtra("id1", 0);
        id2 = getIntent().getIntExtra("id2", 0);
        CloudOALog.d("id1 = " + id1 + ", id2 = " + id2);

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, InboxDetailFragment_.builder().id1(id1).id2(id2).build())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button only finishes, which returns to the screen that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

