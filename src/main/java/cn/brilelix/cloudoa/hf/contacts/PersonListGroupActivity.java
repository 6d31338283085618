/*
 * Shows a paged list of contacts for one group, taking the group id from the "id1" intent extra
 * and loading ten per page through postRequest, with results arriving in parseJson. loadData uses
 * isLoading to block overlapping requests and sends nextPage as pageIndex. parseJson advances
 * nextPage and wraps it to 0 after the last page, and that value decides whether the "load more"
 * footer is shown. The first response creates the list and adapter, and later responses append to
 * the same list. A pull-to-refresh sets isRefreshing and resets the page, so the next response
 * clears the old rows first.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.RefreshBaseActivity;
import cn.brilelix.cloudoa.hf.model.PersonGroupItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class PersonListGroupActivity extends RefreshBaseActivity{

    /**
     * The etc query value is a timestamp, and the same string serves as both the request URL and
     * the request tag.
     */
    String HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();

    /**
     * Set when a request is sent and cleared in parseJson; while it is set, loadData sends
     * nothing.
     */
    boolean isLoading = false;
    PersonListGroupAdapter mAdapter;
    List<PersonGroupItem.DataEntity.Item> datas;

    LinearLayout footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_person_list);
        id1 = getIntent().getIntExtra("id1", 0);

        title = getIntent().getStringExtra("title");
        setTitle(title);
        CloudOALog.d(" title =" + title + ", id = " + id1);
        initRefreshLayout();

        // Tapping the footer row requests the next page.
        footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(view -> loadData());

        loadData();
    }

    public void loadData() {
        CloudOALog.d("id = " + id1 + ", isLoading = " + isLoading);
        if (!isLoading) {
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("pageSize", 10);
            params.put("pageIndex", nextPage);
            params.put("action", "get_addressbook_contactList");
            params.put("groupId", id1);
            // Rebuilds the URL with a fresh timestamp so each request's URL differs.
            HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);
        }
    }

    @Override
    public void parseJson(int statusCode, JSONObject response, String requestTag) {
        try{
            // Clearing happens here rather than in onRefresh, so the old rows stay visible until
            // the new page arrives.
            if(isRefreshing){
                clearData();
            }
            isLoading = false;
            setRefreshing(false);
            dismissProgressContainer();
            PersonGroupItem item = gson.fromJson("" + response, PersonGroupItem.class);
            CloudOALog.d("data ->" + item.getData());
            CloudOALog.v(item.getData().getPageIndex() + "/" + item.getData().getPageCount());
            // With a pageCount of 3, nextPage goes from 0 to 1, then to 2, then to 3, which is at
            // least 3, so it becomes 0. A value of 0 means no pages remain, and a single-page
            // result reaches 0 on the first response.
            if (++nextPage >= item.getData().getPageCount()) {
                nextPage = 0;
            }
            CloudOALog.v("nextPage = " + nextPage);
            // A null list means this is the first page or a refresh has just cleared it. The
            // response's own list becomes the adapter's backing list, so later addAll calls reach
            // the adapter.
            if (null == datas) {
                datas = item.getData().getData();
                // The footer is added only when more pages remain.
                if (nextPage > 0) {
                    ((ListView) findViewById(android.R.id.list)).addFooterView(footer);
                }
                for(PersonGroupItem.DataEntity.Item item1: datas){
                    CloudOALog.d("name = " + item1.getName());
                }
                mAdapter = new PersonListGroupAdapter(this, datas);
                ((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
            } else {
                // The last page has arrived, so the load-more footer is taken away.
                if (nextPage == 0) {
                    ((ListView) findViewById(android.R.id.list)).removeFooterView(footer);
                }
                datas.addAll(item.getData().getData());
                mAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Resets the page so the request asks for page 0.
        isRefreshing = true;
        nextPage = 0;
        loadData();
    }

    /**
     * Nulling datas sends the next parseJson into the first-page branch, which builds a new
     * adapter and decides again whether to add the footer, so the footer is removed here.
     */
    void clearData() {
        isRefreshing = false;
        if(null!=datas){
            datas.clear();
            datas = null;
            ((ListView) findViewById(android.R.id.list)).removeFooterView(footer);
        }
    }
}
