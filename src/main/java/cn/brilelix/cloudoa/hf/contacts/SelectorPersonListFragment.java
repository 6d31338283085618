/*
 * Loads the members of one node in a dialog and lists them with SelectorPersonListAdapter. The
 * "id1" argument, stored in id, is sent as parentId; "id2" is stored for
 * SelectorPersonListGroupFragment. loadData is guarded by isLoading and shows the progress
 * container, and parseJson clears both. parseJson then checks entries already in
 * SelectorFragment.sChoosedUserMap, shows or hides the empty-group message and sets a new adapter.
 * onResume reuses the cached datas, or reloads when nothing is cached and no request is pending.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseDialogFragment;
import cn.brilelix.cloudoa.hf.model.SelectorPersonItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Dialog listing the people under one parent. It has its own static chooseUser and
 * sChoosedUserMap, which nothing uses: parseJson, the adapter and the radio listener all use
 * SelectorFragment's.
 */
public class SelectorPersonListFragment extends BaseDialogFragment {

  List<SelectorPersonItem.DataEntity> datas;

  public static TextView chooseUser;

  /**
   * Keyed by entity id. Not read: entries of SelectorFragment.sChoosedUserMap are pre-checked.
   */
  public static LinkedHashMap<String, SelectorPersonItem.DataEntity> sChoosedUserMap = new LinkedHashMap<>();

  String HOST = Global.HOST_DESKTOP
      + "treeNode/getNodes?scope=0&isContainsExternal=false"
      + "&IsAjax=1";

  /**
   * Fixed when the fragment is created, so every load from this instance uses the same timestamp;
   * the subclass overwrites it.
   */
  String HOST_DATA = HOST + "&etc=" + Util.getTimestamp();
  RadioGroup radioGroup;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without a parent, so no layout parameters from the container are applied.
    return inflater.inflate(R.layout.fragment_base_list_no_swiprefresh, null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    id = getArguments().getInt("id1");
    id2 = getArguments().getInt("id2");
    loadData();
  }

  public void loadData() {
    // A call made while a request is pending is ignored.
    if (!isLoading) {
      isLoading = true;
      showProgressContainer();

      RequestParams params = new RequestParams();
      params.put("pageSize", "10");
      params.put("action", "get_select_user");
      // getInt without a default gives 0 when "id1" is missing from the arguments.
      params.put("parentId", id);
      postRequest(HOST_DATA, params, HOST_DATA);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    CloudOALog.v("data -> "+datas);
    // If the reply has not arrived yet, nothing happens here; parseJson sets the adapter when it
    // does.
    if (!isLoading) {
      dismissProgressContainer();
      if (datas != null) {
        try {
          ListView listView = (ListView) getView().findViewById(android.R.id.list);
          listView.setAdapter(new SelectorPersonListAdapter(getActivity(),datas));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        loadData();
      }
    }
  }

  @Override
  public void parseJson(int statusCode, JSONObject object, final String url) {
    try {

      // The loading state is cleared for every reply, whatever its URL.
      isLoading = false;
      dismissProgressContainer();


      SelectorPersonItem sitem = gson.fromJson(object + "", SelectorPersonItem.class);
      CloudOALog.d("data ->" + sitem.getData());
      datas = sitem.getData();

      if (datas == null || datas.size() <= 0) {
        getView().findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.nodata)).setText("分组为空");
      } else {
        getView().findViewById(R.id.nodata).setVisibility(View.GONE);
      }

      for (SelectorPersonItem.DataEntity d : datas) {
        CloudOALog.d("name = " + d.getName());

        // Keeps entries selected elsewhere shown as checked.
        if (SelectorFragment.sChoosedUserMap.containsKey(d.getId())) {
          d.setChecked(true);
        }

      }

      try {
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setAdapter(new SelectorPersonListAdapter(getActivity(),datas));
      } catch (Exception e) {
        e.printStackTrace();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void setupRadios() {

    // Removing the old views first means a repeated call does not duplicate rows; each entry gets
    // a 1-pixel grey divider above its button.
    radioGroup = (RadioGroup) getView().findViewById(R.id.radios);
    radioGroup.removeAllViews();
    getView().findViewById(R.id.radiosContainer).setVisibility(View.VISIBLE);
    int buttonId = View.NO_ID;

    for (SelectorPersonItem.DataEntity d : datas) {

      RadioButton radio = new RadioButton(getActivity());
      if (d.isChecked()) {
        buttonId = radio.getId();
      }
      radio.setTextSize(18);
      radio.setTag(d);
      radio.setPadding(8,16,8,16);
      ViewGroup.LayoutParams llp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
      View line = new View(getActivity());
      ViewGroup.LayoutParams lineParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
      line.setBackgroundColor(getResources().getColor(R.color.md_grey_500));
      radioGroup.addView(line,lineParam);
      radioGroup.addView(radio,llp);

      radio.setText(d.getName());

    }

    radioGroup.check(buttonId);

    radioGroup.setOnCheckedChangeListener((group, id) -> {

      CloudOALog.v("group -> "+group);
      CloudOALog.v("tag -> " + group.findViewById(id).getTag());

      // The tag set on each button leads back from the checked button to its entity.
      SelectorPersonItem.DataEntity entity = (SelectorPersonItem.DataEntity) group.findViewById(id).getTag();

      // Single choice: the map is emptied before the new entity goes in, so it holds one entry and
      // the loop below writes one name with no comma.
      SelectorFragment.sChoosedUserMap.clear();
      SelectorFragment.sChoosedUserMap.put(entity.getId(), entity);

      // 设置页面显示的内容
      if (SelectorFragment.chooseUser != null) {
        SelectorFragment.chooseUser.setText("");

        int index = 0;
        for (Object key : SelectorFragment.sChoosedUserMap.keySet()) {

          if (index != 0) {
            SelectorFragment.chooseUser.append(",");
          }
          index++;

          SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(key).getName());
        }
      }//end if

    });
  }

  // 清空
  public void clear() {
    try {
      if (datas == null) return;
      for (SelectorPersonItem.DataEntity d : datas) {
        CloudOALog.d("name = " + d.getName());
        d.setChecked(false);
      }

      // Only the checked flags change here; entries in the shared selection map remain.
      View view = getView().findViewById(android.R.id.list);

      if (view != null) {
        ((BaseAdapter) ((ListView) view).getAdapter()).notifyDataSetChanged();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
