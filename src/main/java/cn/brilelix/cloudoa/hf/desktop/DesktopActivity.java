package cn.brilelix.cloudoa.hf.desktop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.MainActivity;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.settings.SettingsActivity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面: a grid of the drawer's modules. A tap opens MainActivity with the module's title as
 * "id1"; MainActivity selects the drawer item whose title contains it.
 */
public class DesktopActivity extends BaseActivity {
    // 静态只为了退出
    private static DesktopActivity sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop);

        sInstance = this;

        if (Global.sPerson != null) {
            setTitle(Global.sPerson.getData().getPersonName());
        }

        // The cells are the drawer's own items, so their titles match it exactly. 首页 (this
        // screen) and 注销 are left out.
        MenuBuilder menu = new MenuBuilder(this);
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        final List<MenuItem> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.nav_home || item.getItemId() == R.id.action_sign_out) {
                continue;
            }
            items.add(item);
            titles.add(item.getTitle().toString());
        }

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_two_line, R.id.title, titles));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = items.get(position);
                CloudOALog.d("title = " + item.getTitle());
                // 设置 is an activity of its own: through MainActivity it would open again on
                // every resume, since it never becomes the checked drawer item.
                if (item.getItemId() == R.id.nav_settings) {
                    startActivity(new Intent(DesktopActivity.this, SettingsActivity.class));
                    return;
                }
                Intent intent = new Intent(DesktopActivity.this, MainActivity.class);
                intent.putExtra("id1", item.getTitle().toString());
                startActivity(intent);
            }
        });
    }

    public static void exit() {
        CloudOALog.v("sInstance = " + sInstance);
        if (sInstance != null) {
            sInstance.finish();
        }
    }
}
