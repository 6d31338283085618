package cn.brilelix.cloudoa.hf.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.brilelix.cloudoa.hf.App;
import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.ToastUtils;

/**
 * Shows and saves the server address (a base such as http://127.0.0.1:8108). Saving applies it at
 * once to Global.HOST and Global.HOST_DESKTOP.
 */
public class SettingsActivity extends BaseActivity {

    EditText serverAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Without a saved address, the one in use is shown: HOST_DESKTOP without its trailing "/".
        String address = getSharedPreferences(Global.PRF_NAME, MODE_PRIVATE).getString("server_address", null);
        if (address == null) {
            address = Global.HOST_DESKTOP.endsWith("/")
                    ? Global.HOST_DESKTOP.substring(0, Global.HOST_DESKTOP.length() - 1)
                    : Global.HOST_DESKTOP;
        }

        serverAddress = (EditText) findViewById(R.id.serverAddress);
        serverAddress.setText(address);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trailing "/" is dropped, since "/mobile" and "/" are appended to the base.
                String text = serverAddress.getText().toString().trim().replaceAll("/+$", "");
                if (text.isEmpty()) {
                    ToastUtils.showShort("请输入服务器地址");
                    return;
                }
                App.applyServerAddress(text);
                CloudOALog.d("HOST = " + Global.HOST);
                ToastUtils.showShort("已保存");
            }
        });
    }
}
