/*
 * Loads the groups of the address book given by argument id1 and lists them in a RecyclerView.
 * onCreate reads the argument and posts the request, and a pull-to-refresh posts the same request
 * again. parseJson accepts only the reply whose tag matches HOST_DATA; it stops the spinner, shows
 * or hides the nodata view, and installs a new adapter. The adapter reports taps through
 * onItemSelected, which opens that group's people.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.DividerItemDecoration;
import cn.brilelix.cloudoa.hf.common.ListCallbacks;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseFragment;
import cn.brilelix.cloudoa.hf.model.SelectorPersonGroupItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * The groups of one address book (argument id1 = abType: 1 单位, 0 个人). A tap opens the group's
 * people in PersonListGroupActivity.
 */
public class ContactGroupListFragment extends RefreshBaseFragment implements ListCallbacks {
    private RecyclerView rv;
    private View nodata;
    List<SelectorPersonGroupItem.DataEntity> data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id1 = getArguments().getInt("id1");
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_refresh, container, false);
        nodata = view.findViewById(R.id.nodata);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        return view;
    }

    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("action", "get_addressbook_groupList");
        params.put("abType", id1);
        params.put("scope", 0);

        // The URL, with its new timestamp, doubles as the request tag, so parseJson ignores
        // replies to any earlier request.
        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void parseJson(int statusCode, JSONObject response, String requestTag) {
        try {
            if (HOST_DATA.equals(requestTag)) {
                // This runs before parsing, so the spinner stops even when the JSON is malformed.
                setRefreshing(false);
                data = gson.fromJson(response.toString(), SelectorPersonGroupItem.class).getData();
                CloudOALog.d("abType = " + id1 + ", data = " + data);

                // A null or empty list shows nodata. For example, zero groups gives VISIBLE, and
                // three groups gives GONE.
                nodata.setVisibility(data != null && data.size() > 0 ? View.GONE : View.VISIBLE);
                // A null list is fine here, because the adapter counts it as zero rows.
                rv.setAdapter(new SelectorCategoryListGroupAdapter(getActivity(), this, data));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(String name, int... ids) {
        Intent intent = new Intent(getActivity(), PersonListGroupActivity.class);
        // The adapter passes exactly one id, the group id, which PersonListGroupActivity receives
        // as id1.
        intent.putExtra("id1", ids[0]);
        intent.putExtra("title", name);
        startActivity(intent);
    }
}
