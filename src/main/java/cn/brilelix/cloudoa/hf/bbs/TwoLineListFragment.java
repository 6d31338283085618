/*
 * Pages through a list action ten rows at a time, showing each row as a title over a subtitle that
 * depends on the action. loadData posts with HOST_DATA as callback id; parseJson matches the
 * reply, advances nextPage and either builds the adapter or appends to it. A footer loads the next
 * page while pages remain. For the forum, the menu fetches plates, a dialog picks one and the
 * write screen opens; its return refreshes from page 0.
 */
package cn.brilelix.cloudoa.hf.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only paged list with title / subtitle rows, used by the forum, schedule and work record
 * screens. The argument "code" is the list action. For the forum list the options menu offers 发帖.
 */
public class TwoLineListFragment extends RefreshBaseListFragment {

    public static final String BBS_LIST = "get_bbs_list";
    public static final String SCHEDULE_LIST = "get_schedule_list";
    public static final String WORK_RECORD_LIST = "get_work_record_list";

    static final int REQUEST_NEW_THREAD = 1;

    /**
     * Rebuilt per plate request and used as its callback id, so parseJson can tell plate replies
     * from page replies.
     */
    String HOST_PLATES = "";

    List<Map<String, String>> list;
    SimpleAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getArguments().getString("code");
        CloudOALog.d("code = " + code);
        // Only the forum list gets the 发帖 menu.
        setHasOptionsMenu(BBS_LIST.equals(code));

        footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
        footer.setOnClickListener(v -> loadData());

        // The first page is requested before the view exists; the progress container is found only
        // in onViewCreated, so showProgressContainer does nothing this time.
        loadData();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        nextPage = 0;
        // A page load still in flight is superseded: its reply no longer matches HOST_DATA.
        isLoading = false;
        loadData();
    }

    void clearData() {
        isRefreshing = false;

        // list is null before the first reply and after a clear; the footer is removed only when a
        // list was shown.
        if (list != null) {
            list.clear();
            list = null;
            getListView().removeFooterView(footer);
        }
    }

    public void loadData() {
        // One page request at a time: a footer tap while one is pending is dropped.
        if (!isLoading) {
            isLoading = true;
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("action", code);
            params.put("pageSize", "10");
            params.put("pageIndex", nextPage);

            // A reply to an earlier request whose timestamp differs fails the HOST_DATA check in
            // parseJson.
            HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);
        }
    }

    private String subtitle(JSONObject item) {
        // Forum rows join plate, author and date with " · ", schedules join start and end with " -
        // ", and any other code, such as work records, shows only createDate; missing fields
        // become empty strings.
        if (BBS_LIST.equals(code)) {
            return item.optString("plateName") + " · " + item.optString("createPersonName")
                    + " · " + item.optString("createDate");
        } else if (SCHEDULE_LIST.equals(code)) {
            return item.optString("startTime") + " - " + item.optString("endTime");
        }
        return item.optString("createDate");
    }

    @Override
    public void parseJson(int statusCode, JSONObject jo, String url) {
        try {
            if (HOST_DATA.equals(url)) {
                if (isRefreshing) {
                    // Emptying list here makes the code below build a new adapter for this page 0
                    // reply.
                    clearData();
                }

                isLoading = false;
                setRefreshing(false);
                dismissProgressContainer();

                JSONObject page = jo.getJSONObject("data");
                CloudOALog.v(page.optInt("pageIndex") + "/" + page.optInt("pageCount"));

                // Same paging as AnnounceListFragment: nextPage wraps to 0 after the last page.
                nextPage++;
                // Example, pageCount 3: replies move nextPage from 0 to 1, from 1 to 2, then from
                // 2 to 3, which wraps to 0. With pageCount 1, or 0 when the field is missing, the
                // first reply leaves it at 0.
                if (nextPage >= page.optInt("pageCount")) {
                    nextPage = 0;
                }

                List<Map<String, String>> rows = new ArrayList<>();
                JSONArray items = page.getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    row.put("title", item.optString("title"));
                    row.put("subtitle", subtitle(item));
                    rows.add(row);
                }

                if (list == null) {
                    list = rows;
                    getView().findViewById(R.id.nodata).setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    mAdapter = new SimpleAdapter(getActivity(), list, R.layout.list_item_two_line,
                            new String[]{"title", "subtitle"}, new int[]{R.id.title, R.id.subtitle});
                    getListView().setAdapter(mAdapter);

                    // With pageCount 3 the footer appears after page 0; with pageCount 1 it never
                    // appears.
                    if (nextPage > 0) {
                        getListView().addFooterView(footer);
                    }
                } else {
                    list.addAll(rows);
                    mAdapter.notifyDataSetChanged();

                    // nextPage back at 0 means the last page arrived, so the footer goes.
                    if (nextPage == 0) {
                        getListView().removeFooterView(footer);
                    }
                }
            } else if (HOST_PLATES.equals(url)) {
                showPlateDialog(jo.getJSONArray("data"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bbs, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_thread) {
            loadPlates();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 发帖: the plates are fetched first, the user picks one, then the write screen opens.
     */
    void loadPlates() {
        HOST_PLATES = Global.HOST + "?action=get_bbs_plate_list&etc=" + Util.getTimestamp();
        postRequest(HOST_PLATES, new RequestParams(), HOST_PLATES);
    }

    private void showPlateDialog(JSONArray plates) {
        String[] names = new String[plates.length()];
        for (int i = 0; i < names.length; i++) {
            // names and plates share indexes, so which in the click picks the matching id.
            names[i] = plates.optJSONObject(i).optString("name");
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("选择版块")
                .setSingleChoiceItems(names, -1, (dialog, which) -> {
                    dialog.dismiss();
                    String plateId = plates.optJSONObject(which).optString("id");
                    CloudOALog.d("plateId = " + plateId);
                    // The plate id goes to the write screen as id1.
                    WriteBbsThreadActivity_.intent(this).id1(plateId).startForResult(REQUEST_NEW_THREAD);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The write screen finishes without a result, so any return reloads the list from page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_THREAD) {
            onRefresh();
        }
    }
}
