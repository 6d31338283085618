/*
 * Loads the notice categories once the view is ready and shows them in a refreshable list,
 * toggling a nodata view when the server sends no list. There is no paging: each load asks for
 * page 0 and replaces the adapter.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.view.View;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.model.NoticeCategoryItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class CategoryListFragment extends RefreshBaseListFragment {

    private List<NoticeCategoryItem.DataEntity.ListEntity> datas;

    /**
     * Assigned from R.id.nodata in CategoryListFragment_.onViewChanged before init runs.
     */
    @ViewById View nodata;

    @AfterViews
    void init() {
        // Runs once the views are bound, so nodata is set when the reply arrives.
        loadData();
    }

    @Override
    public void onRefresh() {
        // A refresh sends the same request again. It is skipped while isLoading is set, and
        // parseJson stops the refresh spinner.
        loadData();
    }

    public void loadData() {

        if (!isLoading) {
            isLoading = true;
            showProgressContainer();

            RequestParams params = new RequestParams();
            params.put("pageSize", "10");
            params.put("action", "get_notice");
            params.put("typeId", "0");
            params.put("pageIndex", "0");
            params.put("noticeId", 5821);

            HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);
        }
    }

    @Override
    public void parseJson(int statusCode, JSONObject jo, String url) throws JSONException {

        try {
            if (HOST_DATA.equals(url)) {
                // Loading and refresh state are cleared before mapping, so a mapping error does
                // not leave them set.
                isLoading = false;
                dismissProgressContainer();
                setRefreshing(false);

                // 获取数据

                NoticeCategoryItem responseData = gson.fromJson(jo.toString(), NoticeCategoryItem.class);
                // A reply without a data section yields null here rather than throwing.
                datas = responseData.getData() == null ? null : responseData.getData().getList();
                CloudOALog.v("datas = " + datas);

                // A null list, or no data section, shows nodata. An empty, non-null list hides it
                // and sets an empty adapter.
                if(datas != null) {
                    nodata.setVisibility(View.GONE);
                    setListAdapter(new CategoryListAdapter(getActivity(), datas));
                } else  {
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
