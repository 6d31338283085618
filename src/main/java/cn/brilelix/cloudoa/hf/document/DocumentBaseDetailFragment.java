package cn.brilelix.cloudoa.hf.document;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.model.DocumentAttachItem;
import cn.brilelix.cloudoa.hf.model.DocumentInquiryReceivedDetailItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.ToastUtils;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only document page (get_document_show): the fields as list rows through
 * DocumentDetailAdapter, the attachments below them, and one menu item per action the document
 * offers, with id = the action key's hashCode(). DocumentDealDetailFragment answers those items.
 * <p>
 * Reply data: the DataEntity (hiddenList, fieldList) plus attachList (DocumentAttachItem.DataEntity
 * objects) and actions: [{key, name}].
 */
public class DocumentBaseDetailFragment extends RefreshBaseListFragment {

    int id3;

    DocumentInquiryReceivedDetailItem.DataEntity data;
    DocumentDetailAdapter documentDetailAdapter;

    /**
     * The actions of the last loaded document; onCreateOptionsMenu turns each into an item.
     */
    private JSONArray actions;
    private LinearLayout attachFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The activity hands its extras over as arguments: id1 recordId, id2 typeId, id3 taskId.
        if (getArguments() != null) {
            id1 = getArguments().getInt("id1");
            id2 = getArguments().getInt("id2");
            id3 = getArguments().getInt("id3");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attachments sit below the fields, so the footer goes in before any adapter is set.
        attachFooter = new LinearLayout(getActivity());
        attachFooter.setOrientation(LinearLayout.VERTICAL);
        getListView().addFooterView(attachFooter, null, false);
        // Rows hold edit fields.
        getListView().setItemsCanFocus(true);

        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    void loadData() {
        CloudOALog.v("recordId " + id1 + ", typeId = " + id2);

        if (isLoading) {
            return;
        }
        isLoading = true;
        setRefreshing(false);
        showProgressContainer();

        RequestParams params = new RequestParams();
        params.put("pageSize", "10");
        params.put("action", "get_document_show");
        params.put("typeId", id2);
        params.put("pageIndex", nextPage);
        params.put("recordId", id1);
        params.put("showType", "view");

        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (actions == null) {
            return;
        }
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            MenuItem item = menu.add(Menu.NONE, action.optString("key").hashCode(), i, action.optString("name"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public void parseJson(int statusCode, JSONObject json, String url) {
        // Every reply ends the running request, whichever it answers.
        isLoading = false;
        setRefreshing(false);
        dismissProgressContainer();

        try {
            if (HOST_DATA.equals(url)) {
                if (json.optInt("status") == 1) {
                    JSONObject d = json.getJSONObject("data");
                    data = gson.fromJson("" + d, DocumentInquiryReceivedDetailItem.DataEntity.class);

                    documentDetailAdapter = new DocumentDetailAdapter(getActivity(), this, data.getFieldList());
                    setListAdapter(documentDetailAdapter);
                    getView().findViewById(R.id.nodata).setVisibility(documentDetailAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);

                    List<DocumentAttachItem.DataEntity> attachs = gson.fromJson("" + d.optJSONArray("attachList"),
                            new TypeToken<List<DocumentAttachItem.DataEntity>>() {
                            }.getType());
                    showAttachs(attachs);

                    actions = d.optJSONArray("actions");
                    getActivity().invalidateOptionsMenu();
                } else {
                    ToastUtils.showShort(json.optString("desc"));
                }
            }
        } catch (Exception e) {
            CloudOALog.e("Exception");
            e.printStackTrace();
        }
    }

    /**
     * Fills the footer with one attachment row each; a tap downloads and opens the file.
     */
    private void showAttachs(List<DocumentAttachItem.DataEntity> attachs) {
        attachFooter.removeAllViews();
        AttachListAdapter attachListAdapter = new AttachListAdapter(getActivity(), this, attachs);
        if (attachListAdapter.isEmpty()) {
            return;
        }

        TextView header = new TextView(getActivity());
        header.setText("附件");
        header.setPadding(24, 16, 24, 8);
        attachFooter.addView(header);
        for (int i = 0; i < attachListAdapter.getCount(); i++) {
            attachFooter.addView(attachListAdapter.getView(i, null, attachFooter));
        }
    }
}
