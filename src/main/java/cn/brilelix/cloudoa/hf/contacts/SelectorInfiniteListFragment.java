/*
 * Shows one level of a unit tree as a list, and lets the user go back up it with the pop button.
 * loadData posts a request for the children of parentId. parseJson receives the reply together
 * with the URL string that was used as the request key. It stores the entries in data, checks
 * those already in SelectorFragment.sChoosedUserMap and builds a new adapter. lastParentId is a
 * stack of earlier parent ids, and the pop button is visible only while it has entries. isLoading
 * is set by each request and cleared by a matching reply, so onResume touches the list only when
 * no request is outstanding.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.DividerItemDecoration;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseFragment;
import cn.brilelix.cloudoa.hf.model.SelectorInfinitetem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectorInfiniteListFragment extends RefreshBaseFragment {
  List<SelectorInfinitetem.DataEntity> data;
  Button pop;
  /**
   * Used as a stack whose last element is the parent to return to; an empty list hides the pop
   * button and makes it do nothing.
   */
  List<Integer> lastParentId = new ArrayList<>();
  /**
   * -1 means no parent is known; loadData then sends an empty parentId.
   */
  int parentId = -1;
  String OWNER_UNIT_API = "/treeNode/getNodes?scope=0&isContainsExternal=false";

  /**
   * Rebuilt with a fresh timestamp by every loadData. parseJson compares the callback URL with the
   * current value, so an older reply is ignored once a newer request has gone out with a different
   * timestamp.
   */
  String HOST_DATA = Global.HOST_DESKTOP + OWNER_UNIT_API + "&etc=" + Util.getTimestamp();

  private RecyclerView rv;
  private SelectorInfiniteListAdapter mAdapter;

  boolean isLoading = false;

  public SelectorInfiniteListFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // An id1 of 0, which is also the default when the argument is absent, starts at the signed-in
    // person's own unit. If that unit id cannot be parsed as an integer, the exception is printed
    // and parentId stays -1.
    id1 = getArguments().getInt("id1", 0);
    if (id1 == 0) {
      try {
        parentId = Integer.parseInt(Global.sPerson.getData().getUnitId());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The request starts here, so onResume, which runs later, normally finds isLoading true and
    // does not send a second one.
    loadData();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    CloudOALog.d("");
    View view = inflater.inflate(R.layout.fragment_selector_infinit_list, container, false);
    rv = (RecyclerView) view.findViewById(R.id.recyclerview);
    setupRecyclerView(rv);
    return view;
  }

  private void setupRecyclerView(RecyclerView recyclerView) {
    CloudOALog.d("setupRecyclerView");
    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    pop = (Button) view.findViewById(R.id.pop);
    pop.setOnClickListener(v -> {
      if (lastParentId.size() > 0) {
        // Restores the previous level: a stack of [5, 12] sets parentId to 12, leaves [5] and
        // reloads.
        parentId = lastParentId.remove(lastParentId.size() - 1);
        loadData();
      }
    });
    initRefreshLayout();
  }

  public void loadData() {
    RequestParams params = new RequestParams();
    params.put("pageSize", "10");
    params.put("action", "get_select_user");
    try {
      // -1 is sent as an empty string; any other value is sent as the integer.
      params.put("parentId", parentId == -1 ? "" : Integer.valueOf(parentId));
    } catch (Exception e) {
      e.printStackTrace();
    }

    HOST_DATA = Global.HOST_DESKTOP + OWNER_UNIT_API + "&etc=" + Util.getTimestamp();
    postRequest(HOST_DATA, params, HOST_DATA);
    // Set after the request is posted; only a reply whose URL equals the current HOST_DATA clears
    // it.
    isLoading = true;
  }

  @Override public void onRefresh() {
    loadData();
  }

  @Override
  public void onResume() {
    CloudOALog.d("data = " + data);
    // Nothing is done while a request is pending.
    if (!isLoading) {
      // Data from an earlier load is shown again without a request; with no data yet, onRefresh
      // sends one.
      if (data != null) {
        mAdapter = new SelectorInfiniteListAdapter(getActivity(), data, this);
        rv.setAdapter(mAdapter);
        if (pop != null) {
          if (lastParentId.size() > 0) {
            pop.setVisibility(View.VISIBLE);
          } else {
            pop.setVisibility(View.GONE);
          }
        }
      } else {
        onRefresh();
      }
    }
    super.onResume();
  }

  @Override
  public void parseJson(int statusCode, JSONObject object, final String url) {
    try {
      if (HOST_DATA.equals(url)) {
        isLoading = false;

        if(pop !=null)
        {
          if (lastParentId.size() > 0) {
            pop.setVisibility(View.VISIBLE);
          } else {
            pop.setVisibility(View.GONE);
          }
        }

        // Replaces the entries of the previous level; if the parsed list is null, the old adapter
        // stays in place.
        data = gson.fromJson(object + "", SelectorInfinitetem.class).getData();

        if (object != null)
          CloudOALog.d("checkLogin = " + object.optBoolean("checkLogin"));

        if (data != null) {
          for (SelectorInfinitetem.DataEntity d : data) {
            // The shared map is keyed by entity id, so entries chosen earlier stay checked when
            // their level is loaded again.
            if (SelectorFragment.sChoosedUserMap.containsKey(d.getId())) {
              d.setChecked(true);
            }
          }

          mAdapter = new SelectorInfiniteListAdapter(getActivity(), data, this);
          rv.setAdapter(mAdapter);
        }

        setRefreshing(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 清空
  public void clear() {
    try {
      // Unchecks only this level's entries and leaves the shared selection map as it is; the
      // existing adapter is redrawn only if both rv and mAdapter exist.
      if (data == null) return;
      for (SelectorInfinitetem.DataEntity d : data) {
        CloudOALog.d("name = " + d.getName());
        d.setChecked(false);
      }
      if (rv != null && mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
