/*
 * Lets the user write a forum thread, with a title and a body, under the plate whose id arrives as
 * the extra id1, and send it to the server. Tapping send hides the soft keyboard, reads both text
 * views and shows the progress dialog. It then posts through BaseActivity.postRequest, using the
 * request URL as the callback id. parseJson hides the dialog and closes the screen with a centred
 * toast only when the reply's status is 1. id1 survives recreation through the saved-instance
 * bundle.
 */
package cn.brilelix.cloudoa.hf.bbs;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseActivity;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_write_bbs_thread)
public class WriteBbsThreadActivity extends BaseActivity {
    /*
    * id1 -- plateId
    * */
    @Extra
    String id1;
    @ViewById
    TextView title;
    @ViewById
    TextView content;
    @ViewById
    Button send;

    @OptionsItem(R.id.home)
    void onClickUp() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that the launch extra uses, so onRestoreInstanceState brings
        // the plate id back after recreation.
        outState.putString("id1", id1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        id1 = savedInstanceState.getString("id1");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_write_bbs_thread_pop, menu);
        return true;
    }

    @Click(R.id.send)
    void commitThread() {
        Util.hideSoftInput(this);
        String strTitle = title.getText().toString();
        String strContent = content.getText().toString();
        postThread(strTitle, strContent);
    }

    private void postThread(String title, String content) {
        showProgressBar(true);
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("content", content);
        // A null id1 is concatenated as the text "null". Title and content travel as body
        // parameters, not in the query string.
        String url = Global.HOST + "?pageSize=10" + "&action=save_post" + "&plateId=" + id1 + "&etc=" + Util.getTimestamp();
        postRequest(url, params, url);
    }

    @Override
    public void parseJson(int responseCode, JSONObject jsonObj, String callbackId) {
        hideProgressBar();
        try {
            // optInt yields 0 when status is missing. On failure the dialog is hidden but the
            // screen stays open with no message.
            if (jsonObj.optInt("status") == 1) {
                showMiddleToast("发表成功");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
