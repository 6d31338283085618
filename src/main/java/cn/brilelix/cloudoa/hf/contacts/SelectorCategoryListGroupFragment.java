/*
 * Shows the selectable contact groups in a RecyclerView, and shows a
 * SelectorPersonListGroupFragment for a chosen group in a child container. onCreate starts the
 * group request, with abType 1 when the "id1" argument is 1 and 0 otherwise. parseJson builds the
 * adapter when the response tagged with HOST_DATA arrives. onItemSelected raises stacklevel, adds
 * the child to the back stack and swaps the list for the content area with a pop control, and
 * tapping pop reverses all of this. onResume restores whichever state stacklevel records, then
 * either reuses loaded data or starts a request when none is in flight.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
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

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class SelectorCategoryListGroupFragment extends RefreshBaseFragment implements ListCallbacks {
    private SelectorCategoryListGroupAdapter mAdapter;
    private RecyclerView rv;
    List<SelectorPersonGroupItem.DataEntity> data;
    /**
     * Set to 1 when id1 is 1 and 0 otherwise. It goes into the request URL and is passed to the
     * child fragment as "id2".
     */
    int abType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists, and onResume or parseJson attaches the
        // adapter once data is there.
        id1 = getArguments().getInt("id1");
        loadData();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CloudOALog.d("");
        View view = inflater.inflate(R.layout.fragment_selector_catogery_list, container, false);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        setupRecyclerView(rv);
        return view;
    }

    private void setupRecyclerView(RecyclerView view) {
        CloudOALog.d("setupRecyclerView");
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefreshLayout();
    }

    public void loadData(){
        RequestParams params = new RequestParams();
        params.put("pageSize", "10");
        params.put("action", "get_select_user");
        try {
            // If reading the unit id throws, the stack trace is printed and the request goes out
            // without parentId.
            params.put("parentId", Global.sPerson.getData().getUnitId());
        }catch(Exception e){
            e.printStackTrace();
        }

        CloudOALog.d("id = " + id1);
        if (id1 != 1) {
            abType = 0;
        } else {
            abType = 1;
        }
        // The action and abType travel in the URL query while the other values go in the params.
        // With abType 1 the URL ends "abType=1&scope=0&groupId=", and this string is also the tag
        // that parseJson compares.
        HOST_DATA = Global.HOST + String.format("?action=get_addressbook_groupList&abType=%d&scope=0&groupId=", abType);
        postRequest(HOST_DATA, params, HOST_DATA);
        // While this is true, onResume neither rebinds nor refreshes, and parseJson binds the
        // result when it arrives.
        isLoading = true;
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        CloudOALog.d("data = " + data +", stacklevel = " + stacklevel);
        // A positive stacklevel means a child fragment still occupies the content area, so the
        // child-showing layout and the pop listener are put back.
        if(stacklevel > 0){
            getView().findViewById(R.id.pop).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.divider).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            getView().findViewById(R.id.pop).setOnClickListener(v -> {
                CloudOALog.d("v -> " + v);
                stacklevel --;
                getChildFragmentManager().popBackStack();
                getView().findViewById(R.id.pop).setVisibility(View.GONE);
                getView().findViewById(R.id.divider).setVisibility(View.GONE);
                getView().findViewById(R.id.content).setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                // Unlike the listener in onItemSelected, this one also rebinds the loaded data or
                // requests it again after popping.
                if(!isLoading){
                    if(data != null) {
                        mAdapter = new SelectorCategoryListGroupAdapter(getActivity(), this, data);
                        rv.setAdapter(mAdapter);
                    }else{
                        onRefresh();
                    }
                }
            });
        }else{
            // With no request in flight, either the loaded data is bound or onRefresh sends a new
            // request.
            if(!isLoading){
                if(data != null){
                    mAdapter = new SelectorCategoryListGroupAdapter(getActivity(), this, data);
                    rv.setAdapter(mAdapter);
                }else{
                    onRefresh();
                }
            }
        }
    }

    @Override
    public void parseJson(int statusCode, JSONObject response, String requestTag) {
        try {
            // Only the response tagged with the current HOST_DATA is handled, and any other
            // response is ignored.
            if (HOST_DATA.equals(requestTag)) {
                isLoading = false;
                setRefreshing(false);
                SelectorPersonGroupItem item = gson.fromJson(response.toString(), SelectorPersonGroupItem.class);
                data = item.getData();
                CloudOALog.d("checkLogin = " + response.optBoolean("checkLogin"));

                // When the response carries no data, the adapter already set stays in place.
                if(data!=null){
                    mAdapter = new SelectorCategoryListGroupAdapter(getActivity(), this, data);
                    rv.setAdapter(mAdapter);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(String name,int...ids) {
        SelectorPersonListGroupFragment newFragment = new SelectorPersonListGroupFragment();
        stacklevel ++;
        Bundle args = new Bundle();
        args.putInt("id1", ids[0]);
        args.putInt("id2", abType);
        newFragment.setArguments(args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        CloudOALog.v("getChildFragmentManager -> " + getChildFragmentManager());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Uses add rather than replace, so this list fragment stays, and the back-stack entry lets
        // popBackStack remove the child.
        transaction.add(R.id.content, newFragment).addToBackStack(null).commit();
        CloudOALog.v("newFragment -> " + newFragment);
        getView().findViewById(R.id.pop).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.divider).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
        // Pop lowers stacklevel so that onResume no longer restores the child layout.
        getView().findViewById(R.id.pop).setOnClickListener(v -> {
            CloudOALog.d("v -> " + v);
            stacklevel --;
            getChildFragmentManager().popBackStack();
            getView().findViewById(R.id.pop).setVisibility(View.GONE);
            getView().findViewById(R.id.divider).setVisibility(View.GONE);
            getView().findViewById(R.id.content).setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
        });
    }
}
