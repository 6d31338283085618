/*
 * Loads a list of contact categories from the server and shows it as a checkable ListView, or as a
 * RadioGroup when the dialog is single-pick. onCreate starts the request. parseJson receives the
 * reply, marks entries already in sChoosedUserMap as checked and builds whichever view isMulti
 * asks for. onResume redraws from the cached datas or loads again. Picks go straight into
 * SelectorFragment's shared map, and clear() resets the entries' flags and the visible checks.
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
import cn.brilelix.cloudoa.hf.model.ContactCategoryItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectorGroupListFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list_no_swiprefresh, null);
    }

    List<ContactCategoryItem.DataEntity> datas;
    /**
     * The query values are fixed in this string; the dialog's scope and isContainsExternal fields
     * do not reach this request.
     */
    String HOST = Global.HOST_DESKTOP + "treeNode/getNodes?scope=1&isContainsExternal=false&IsAjax=1";

    /**
     * The timestamp is taken once, when the fragment is constructed, so every reload from this
     * instance uses the same URL. The URL also serves as the request tag.
     */
    String HOST_DATA = HOST + "&etc=" + Util.getTimestamp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the "id1" argument that setupViewPager sets on every page.
        id = getArguments().getInt("id1");

        loadData();
    }

    public void loadData() {
        // isLoading blocks a second request while one is pending; parseJson resets it.
        if (!isLoading) {
            isLoading = true;
            showProgressContainer();

            RequestParams requestParams = new RequestParams();
            requestParams.put("pageSize", "10");
            requestParams.put("action", "get_select_user");
            try {
                // If the current person or its unit id cannot be read, the exception is printed
                // and the request goes out without parentId.
                requestParams.put("parentId", Global.sPerson.getData().getUnitId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            postRequest(HOST_DATA, requestParams, HOST_DATA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CloudOALog.v("data -> " + datas);
        // Shows the cached data when the fragment comes back, as a list or as radios like
        // parseJson does. It only loads again if nothing has arrived yet.
        if (!isLoading) {
            dismissProgressContainer();

            if (datas != null) {
                if (SelectorFragment.getInstance().isMulti())
                    ((ListView) getView().findViewById(android.R.id.list)).setAdapter(new SelectorGroupListAdapter(getActivity(), datas));
                else
                    setupRadios();
            } else {
                loadData();
            }
        }
    }

    @Override
    public void parseJson(int statusCode, JSONObject json, String requestTag) throws JSONException {
        try {
            isLoading = false;
            dismissProgressContainer();

            ContactCategoryItem contactItem = gson.fromJson("" + json, ContactCategoryItem.class);
            CloudOALog.d("data ->" + contactItem.getData());

            datas = contactItem.getData();
            if (datas != null && datas.size() > 0)
                getView().findViewById(R.id.nodata).setVisibility(View.GONE);
            else {
                getView().findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.nodata)).setText("分组为空");
            }
            // Restores check marks for entries picked earlier, whether on this page or another,
            // since the map is keyed by the same id used here.
            for (ContactCategoryItem.DataEntity person : datas) {
                CloudOALog.d("name = " + person.getName());

                if (SelectorFragment.sChoosedUserMap.containsKey(person.getId())) {
                    person.setIsChecked(true);
                }
            }

            // In single-pick mode the radios are shown instead of the list. The inner catch keeps
            // a view failure from discarding the data already stored in datas.
            try {
                if (SelectorFragment.getInstance().isMulti())
                    ((ListView) getView().findViewById(android.R.id.list)).setAdapter(new SelectorGroupListAdapter(getActivity(), datas));
                else
                    setupRadios();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RadioGroup radioGroup;

    /**
     * 设置Radios
     */
    private void setupRadios() {
        // Rebuilt from scratch on each call: old radios are removed first, so a repeat call from
        // onResume does not duplicate rows. Each entry gets a 1-pixel divider above its radio, and
        // the entry is stored as the radio's tag for the listener to read back.
        radioGroup = (RadioGroup) getView().findViewById(R.id.radios);
        radioGroup.removeAllViews();
        (getView().findViewById(R.id.radiosContainer)).setVisibility(View.VISIBLE);

        for (ContactCategoryItem.DataEntity person : datas) {
            RadioButton radioItem = new RadioButton(getActivity());
            radioItem.setTag(person);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            View divider = new View(this.getActivity());
            ViewGroup.LayoutParams paramsDivider = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, 1);
            divider.setBackgroundColor(getResources().getColor(R.color.md_grey_500));
            radioGroup.addView(divider, paramsDivider);

            radioGroup.addView(radioItem, params);
            radioItem.setText(person.getName());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck() calls this with no checked id.
                if (checkedId == View.NO_ID) {
                    return;
                }
                CloudOALog.v("group -> " + group);
                CloudOALog.v("tag -> " + group.findViewById(checkedId).getTag());

                ContactCategoryItem.DataEntity p = (ContactCategoryItem.DataEntity) group.findViewById
                        (checkedId).getTag();

                // Single pick: the map is emptied before the new entry goes in, so it then holds
                // exactly this one, and the label shows "Name, ".
                SelectorFragment.sChoosedUserMap.clear();
                SelectorFragment.sChoosedUserMap.put(p.getId(), p.toSelectorPerson());

                if (SelectorFragment.chooseUser != null) {
                    SelectorFragment.chooseUser.setText("");
                    for (Iterator iterator = SelectorFragment.sChoosedUserMap.keySet().iterator(); iterator.hasNext(); ) {
                        Object k = iterator.next();
                        SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(k).getName() + ", ");
                    }
                }
            }
        });
    }

    /**
     * Unchecks every cached entry, then refreshes whichever view is showing. In multi-pick mode
     * the list adapter is told the data changed; otherwise the radio group's check is cleared,
     * which calls the listener with NO_ID. Does nothing if no data has arrived yet.
     */
    public void clear() {
        try {
            if (datas != null) {
                for (ContactCategoryItem.DataEntity person : datas) {
                    CloudOALog.d("name = " + person.getName());

                    person.setIsChecked(false);
                }

                View listView = getView().findViewById(android.R.id.list);
                if (SelectorFragment.getInstance().isMulti()) {
                    if (listView != null)
                        ((BaseAdapter) ((ListView) listView).getAdapter()).notifyDataSetChanged();
                } else {
                    if (radioGroup != null)
                        radioGroup.clearCheck();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
