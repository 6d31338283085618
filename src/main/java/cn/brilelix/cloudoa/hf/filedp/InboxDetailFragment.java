/*
 * Shows the detail of one circulated document and lets the user forward it. The detail is a header
 * with title, recipients, sender, date and HTML detail, plus the attachment list. init adds the
 * header, prepares the refresh and progress UI, and calls loadData. loadData posts to a
 * timestamped URL that also serves as the request tag. parseJson tells the two kinds of reply
 * apart by comparing the tag with HOST_FILE_FORWARD or HOST_DATA. The forward dialog and
 * postForward share state with SelectorFragment through its static chooseUser view and
 * sChoosedUserMap.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.contacts.SelectorFragment;
import cn.brilelix.cloudoa.hf.model.FileDpInboxItemDetail;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.ToastUtils;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.json.JSONObject;

@EFragment
public class InboxDetailFragment extends RefreshBaseListFragment {
    /**
     * This is the recFileId sent when id3 is 0.
     */
    @FragmentArg
    int id1;
    /**
     * This is the sendId, used by the sent-document detail request and by forwarding.
     */
    @FragmentArg
    int id2;
    /**
     * It selects the detail endpoint: 0 means the received-file request, and any other value means
     * the sent-file request.
     */
    @FragmentArg
    int id3;

    private LinearLayout header;
    /**
     * This URL doubles as the tag for forward replies. postForward replaces it with a fresh
     * timestamp before each request, so parseJson matches the latest forward reply.
     */
    String HOST_FILE_FORWARD = Global.HOST + "?etc="
            + Util.getTimestamp();
    /**
     * This holds the last parsed detail. clearData sets it to null before a refreshed response is
     * parsed.
     */
    FileDpInboxItemDetail data;

    @AfterViews
    void init() {
        setHasOptionsMenu(true);
        // The header is added here, before parseJson sets the list adapter, because older ListView
        // versions reject addHeaderView after setAdapter.
        header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recfile_detail_header,
                null);
        getListView().addHeaderView(header);
        initRefreshLayout();
        initProgressContainer();
        loadData();
    }

    @Override
    public void onRefresh() {
        // Setting this flag makes the next detail reply call clearData before the new data is
        // parsed.
        isRefreshing = true;
        loadData();
    }

    private void clearData() {
        // The flag is reset so that only the first reply after a pull-to-refresh clears the old
        // data.
        isRefreshing = false;
        data = null;
    }

    Menu actionMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_file_forward_pop, menu);
        actionMenu = menu;
    }

    @OptionsItem(R.id.action_forward)
    void showForwardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("转发", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postForward();
            }
        });
        builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_forward, null);
        builder.setView(view);
        // The dialog's text view is stored in SelectorFragment's static field, where
        // SelectorFragment's static members can reach it. Tapping it opens the selector.
        SelectorFragment.chooseUser = (TextView) view.findViewById(R.id.choosed);
        SelectorFragment.chooseUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectorFragment();
            }
        });
        // updateChoosedUser display
        if (SelectorFragment.chooseUser != null) {
            SelectorFragment.chooseUser.setText("");
            // Each chosen user's name is appended followed by ", ". For example, users A and B
            // display as "A, B, ".
            for (Object key : SelectorFragment.sChoosedUserMap.keySet()) {
                SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(key).getName() + ", ");
            }
        }

        builder.create().show();
    }

    private void showSelectorFragment() {
        SelectorFragment selectorFragment = new SelectorFragment();
        // The child fragment manager ties the selector dialog's lifecycle to this fragment.
        selectorFragment.show(getChildFragmentManager(), "selectors");
    }

    /**
     * The detail text goes through Html.fromHtml only when it is non-empty. A null or empty value
     * is set as it is.
     */
    private void refreshHeader(FileDpInboxItemDetail data) {
        ((TextView) header.findViewById(R.id.title)).setText(data.getFileTitle());
        ((TextView) header.findViewById(R.id.recPersonNames)).setText(data.getRecPersonNames());
        ((TextView) header.findViewById(R.id.sendPersonName)).setText(data.getCreatePersonName());
        ((TextView) header.findViewById(R.id.sendDate)).setText(data.getSendDate());
        ((TextView) header.findViewById(R.id.detailInfo)).setText(
                data.getDetailInfo() == null || data.getDetailInfo().isEmpty()
                        ? data.getDetailInfo()
                        : Html.fromHtml(data.getDetailInfo())
        );
    }

    private void loadData() {
        CloudOALog.d("recFileId = "+id1);
        // This prevents overlapping requests. parseJson clears isLoading when any reply arrives.
        if (isLoading) {
            return;
        }

        isLoading = true;
        showProgressContainer();

        RequestParams params = new RequestParams();
        // 文件详情的两个接口不太一样
        if (id3 == 0) {
            params.put("action", "get_filedp_show");
            params.put("recFileId", String.valueOf(id1));
        } else {
            params.put("action", "get_send_filedp_show");
            params.put("sendId", String.valueOf(id2));
        }
        // A new timestamp gives each load a distinct URL. The same string is passed as the tag, so
        // parseJson's equals check matches only this load.
        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
        CloudOALog.d("HOST_DATA = " + HOST_DATA);
        networkImpl.loadData(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void parseJson(int statusCode, JSONObject response, String url) {
        try {
            // Loading and spinner state is reset before the tags are compared, so both kinds of
            // reply stop the progress UI, even if parsing throws later.
            isLoading = false;
            setRefreshing(false);
            dismissProgressContainer();

            if (HOST_FILE_FORWARD.equals(url)) {
                CloudOALog.d("HOST_FILE_FORWARD ->" + response);
                // A status of 1 means the forward succeeded. Otherwise the server's desc is shown
                // if present, or a default message if not.
                if (response.getInt("status") == 1) {
                    ToastUtils.showShort("转发成功!");
                } else {
                    String desc = response.optString("desc", null);
                    ToastUtils.showShort(desc == null ? "转发失败!" : desc);
                }
            } else if (url.equals(HOST_DATA)) {
                if (isRefreshing) {
                    clearData();
                }

                if (response.getInt("status") == 1) {
                    JSONObject dataJson = response.getJSONObject("data");
                    // Concatenating with "" turns the JSONObject into its JSON text for Gson. A
                    // new adapter is built on every load and is given this fragment so it can
                    // handle download clicks.
                    data = gson.fromJson("" + dataJson, FileDpInboxItemDetail.class);
                    setListAdapter(new AttachListAdapter(getActivity(), this, data.getAttachs()));
                    CloudOALog.v("title = " + data.getFileTitle());
                    for (FileDpInboxItemDetail.AttachesEntity ae : data.getAttachs()) {
                        CloudOALog.v("FileName:"+ae.getFileName());
                    }
                    // refresh header
                    refreshHeader(data);

                } else {
                    String desc = response.optString("desc", null);
                    ToastUtils.showShort(desc == null ? "转发失败!" : desc);
                }
            }
        } catch (Exception ex) {
            // Any JSON or parse error is printed and swallowed, so the previous list and header
            // stay on screen.
            ex.printStackTrace();
        }
    }

    private void postForward() {
        StringBuilder content = new StringBuilder();
        content.append("[");
        if (SelectorFragment.sChoosedUserMap == null || SelectorFragment.sChoosedUserMap.isEmpty()) {
            // no valid users choosed...
        } else {
            int i = 0;
            for(Object key : SelectorFragment.sChoosedUserMap.keySet()) {
                content.append(gson.toJson(SelectorFragment.sChoosedUserMap.get(key).toDocumentUser()));
                i++;
                if (i < SelectorFragment.sChoosedUserMap.keySet().size()) {
                    content.append(",");
                }
            }
        }

        content.append("]");

        RequestParams params = new RequestParams();
        params.put("pageSize", "10");
        params.put("action", "forwardFile");
        params.put("sendId", id2);
        params.put("receivers", content.toString());

        // The field is reassigned before posting, so the reply tag matches the value that
        // parseJson compares against.
        HOST_FILE_FORWARD = Global.HOST + "?etc=" + Util.getTimestamp();
        postRequest(HOST_FILE_FORWARD, params, HOST_FILE_FORWARD);
        // Clearing the shared selection makes the next forward dialog start with no users chosen.
        SelectorFragment.sChoosedUserMap.clear();
    }
}
