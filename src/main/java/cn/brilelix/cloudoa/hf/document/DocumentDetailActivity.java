package cn.brilelix.cloudoa.hf.document;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

/**
 * Hosts one document: with a task (extra id3) the deal screen, otherwise the read-only one. The
 * extras id1, id2, id3 and title become the fragment's arguments.
 */
public class DocumentDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        title = getIntent().getStringExtra("title");
        id3 = getIntent().getIntExtra("id3", 0);
        setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CloudOALog.d("title = " + title + ", id3 = " + id3);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = id3 != 0 ? new DocumentDealDetailFragment() : new DocumentBaseDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
