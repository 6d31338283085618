/*
 * Shows one notice's details and lets the user reply to it or forward it. onCreate reads the ids,
 * code and listed item from the arguments and calls loadData, which posts to the data URL.
 * parseJson later matches each response's URI against the data, reply and forward URLs, then
 * either fills the header and attachment list or toasts the outcome. The options menu starts
 * either the reply flow (prepareShowReplyDialog, then the meeting or text dialog, then postReply)
 * or the forward dialog. The forward dialog shares a selection map and a chooser text view held in
 * static fields of SelectorFragment, which are cleared after a forward is posted and when the
 * fragment is destroyed.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.contacts.SelectorFragment;
import cn.brilelix.cloudoa.hf.model.NoticeItem;
import cn.brilelix.cloudoa.hf.model.NoticeThreadItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.ToastUtils;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailFragment extends RefreshBaseListFragment {

    /**
     * Starts without an API path; postReply replaces it with the endpoint URL before each reply,
     * and parseJson compares response URIs against its current value.
     */
    String HOST_REPLY = Global.HOST + "?etc=" + Util.getTimestamp();
    /**
     * The listed notice from the "notice" argument. Its flags decide whether a reply is allowed
     * and which dialog and endpoint are used. It stays null when the arguments lack id1.
     */
    NoticeThreadItem.DataEntity.Item item;
    /**
     * Detail data from the latest load response, set in parseJson.
     */
    NoticeItem.DataEntity data;
    /**
     * Receives the notice fields in parseJson, so onViewCreated must have added it before the load
     * response is handled.
     */
    LinearLayout header;
    /**
     * Sent only with meeting replies. It becomes 1 when the user picks attend, and 0 when they
     * pick decline.
     */
    int isAttend = 0;

    String NOTICE_FORWARD_API = "/notice/personalForward";
    /**
     * The timestamp is fixed when the fragment is built, so every forward reuses this exact string
     * and parseJson can match forward responses by equality.
     */
    String HOST_NOTICE_FORWARD = Global.HOST + NOTICE_FORWARD_API + "?etc=" + Util.getTimestamp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the forward and reply menu items reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        // The ids, code, title and item are read only when id1 is present; otherwise they keep
        // their inherited defaults.
        if (getArguments().containsKey("id1")) {
            id1 = getArguments().getInt("id1");
            id2 = getArguments().getInt("id2");
            code = getArguments().getString("code");
            title = getArguments().getString("title");
            item = (NoticeThreadItem.DataEntity.Item) getArguments().getSerializable("notice");
        }

        // Loading starts before the view exists; the header is filled once the response arrives.
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notice_detail_header, null);
        // The header is added here, ahead of the adapter that parseJson sets, which older ListView
        // versions require.
        getListView().addHeaderView(header);

        initRefreshLayout();
        initProgressContainer();
    }

    /**
     * The endpoint follows the listed notice's type, as the dialogs do. Meeting notices (type 0)
     * also send isAttend. Attending posts an empty message.
     */
    private void postReply(String message) {
        String replyApi;
        RequestParams params = new RequestParams();
        if (item.getNoticeType() == 0) {
            replyApi = "/notice/meetingReply";
            // isAttend already holds the choice made in the meeting dialog.
            params.put("isAttend", isAttend);
        } else {
            replyApi = "/notice/otherReply";
        }

        params.put("receivedId", id2);
        params.put("replyDesc", message);

        // Each reply gets a fresh timestamp, and parseJson recognises the reply response only
        // while HOST_REPLY still equals this value.
        HOST_REPLY = Global.HOST + replyApi + "?etc=" + Util.getTimestamp();

        postRequest(HOST_REPLY, params, HOST_REPLY);
    }

    /**
     * Checks the listed item's flags for the current code and returns with a toast when a reply is
     * blocked; otherwise it opens the meeting dialog for type 0 or the text dialog for other
     * types. Example: a personal notice with hasReplyLimit 1 and isTimeOut 1 stops at the first
     * check, and one with isForward 3 stops at the second. Codes other than Notice_personal and
     * Notice_unit skip every check.
     */
    void prepareShowReplyDialog() {
        if (code.equals("Notice_personal")) {
            if (item != null) {
                if ((item.getHasReplyLimit() == 1 && item.getIsTimeOut() == 1)||
                        item.getIsInvalid() == 1 ||
                        item.getIsTakeBack() == 1 ||
                    (item.getNoticeType() == 0 && item.getIsReply() == 1)) {
                    //如果已经失效或者已经超时或者已经回收或者是会议通知且已经回复, 则不可回复
                    ToastUtils.showShort("回复按钮不可操作");
                    return;
                }

                if (item.getIsForward() == 3) {//如果不需要回复，则提示
                    ToastUtils.showShort("无需回复");
                    return;
                }

                if(item.getIsByHw() == 1){
                    ToastUtils.showLong("该通知由会务管理模块生成，请到会务管理模块反馈");
                    return;
                }
            }
        } else if (code.equals("Notice_unit")) {
            // Unit notices skip the meeting-already-replied and isForward checks that personal
            // notices get.
            if (item.getIsInvalid() == 1 ||
                    item.getIsTakeBack() == 1 ||
                    (item.getHasReplyLimit() == 1 && item.getIsTimeOut() == 1)) {
                ToastUtils.showShort("回复按钮不可操作");
                return;
            }

            if(item.getIsByHw() == 1){
                ToastUtils.showLong("该通知由会务管理模块生成，请到会务管理模块反馈");
                return;
            }
        }

        if (item.getNoticeType() == 0) {//0表示会议通知 1为其他通知
            showAttendMeetingDialog();
        } else {
            showReplyDialog();
        }

    }


    /**
     * Choosing attend posts at once with isAttend 1. Choosing decline sets isAttend 0 and opens
     * the text dialog, so the reason posted from there carries isAttend 0.
     */
    void showAttendMeetingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton("参加", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isAttend = 1;
                postReply("");

            }
        });
        builder.setNegativeButton("不参加", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isAttend = 0;
                showReplyDialog();
            }
        });
        builder.setTitle("是否参加会议?");
        builder.show();
    }

    /**
     * Serves both plain replies and meeting decline reasons; only the hint differs between them.
     */
    void showReplyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_reply, null);
        final EditText reply = (EditText) contentView.findViewById(R.id.reply);
        if (item.getNoticeType() == 0) {
            reply.setHint("请填写不参加会议原因");
        }
        builder.setView(contentView);
        builder.setPositiveButton("回复", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Counts the characters in the field, so 400 is accepted and 401 is refused; an
                // empty field is refused next.
                if (reply.length() > 400) {
                    ToastUtils.showLong("回复内容不能超过400字");
                    return;
                }
                if (reply.length() <= 0) {
                    ToastUtils.showLong("回复内容不能为空");
                    return;
                }
                String message = reply.getText().toString();
                postReply(message);
            }
        });

        builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_forward) {
            showForwardDialog();
            return true;
        }
        if (item.getItemId() == R.id.action_reply) {
            prepareShowReplyDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSelectorFragment() {
        SelectorFragment fragment = new SelectorFragment();
        if (code.equals("Notice_unit")) {
            // Unit notices set the selector's organ flag to false; other codes leave the
            // selector's default.
            fragment.setIsOrgan(false);
        }
        fragment.show(getChildFragmentManager(), "selectors");
    }

    /**
     * Stores the dialog's chooser TextView in SelectorFragment.chooseUser and refills it from the
     * static selection map, so earlier picks stay visible; tapping the view opens the selector.
     */
    private void showForwardDialog() {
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
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View forwardView = inflater.inflate(R.layout.dialog_forward, null);
        builder.setView(forwardView);

        forwardView.findViewById(R.id.choosed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectorFragment();
            }
        });
        SelectorFragment.chooseUser = ((TextView) forwardView.findViewById(R.id.choosed));
        if (SelectorFragment.chooseUser != null) {
            SelectorFragment.chooseUser.setText("");
            // Each name is followed by ", " in the map's key order, so picks A and B give "A, B,
            // ".
            for (String userId : SelectorFragment.sChoosedUserMap.keySet()) {
                SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(userId).getName() + ", ");
            }
        }

        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // Any response later clears the refresh indicator in parseJson.
        isRefreshing = true;
        loadData();
    }


    /**
     * Refuses to post when nothing is selected. It builds personVOList as JSON array text by
     * joining the gson output of each selected value, using count so that no comma follows the
     * last entry; two users give [{...},{...}]. pList holds the same JSON but only feeds the log.
     */
    private void postForward() {
        if (SelectorFragment.sChoosedUserMap == null || SelectorFragment.sChoosedUserMap.size() == 0) {
            ToastUtils.showShort("请选择接收人");
            return;
        }

        CloudOALog.v(", sChoosedUser = " + SelectorFragment.sChoosedUserMap);
        JSONArray pList = new JSONArray();
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        CloudOALog.v("size = " + SelectorFragment.sChoosedUserMap.keySet().size());
        int count = 0;
        for (String key : SelectorFragment.sChoosedUserMap.keySet()) {
            CloudOALog.v(", sChoosedUser = " + SelectorFragment.sChoosedUserMap.get(key).getName());
            CloudOALog.v(", value = " + SelectorFragment.sChoosedUserMap.get(key).toString());
            CloudOALog.v(", value = " + gson.toJson(SelectorFragment.sChoosedUserMap.get(key)));
            CloudOALog.v(", count = " + count);
            builder.append(gson.toJson(SelectorFragment.sChoosedUserMap.get(key)));
            count++;
            if (count < SelectorFragment.sChoosedUserMap.keySet().size()) {
                builder.append(",");
            }

            pList.put(gson.toJson(SelectorFragment.sChoosedUserMap.get(key)));
        }
        builder.append("]");

        CloudOALog.v(", pList = " + pList.toString());
        CloudOALog.v(", builder = " + builder.toString());
        RequestParams params = new RequestParams();
        params.put("pageSize", "10");
        params.put("receivedId", id2);
        params.put("personVOList", builder.toString());
        postRequest(HOST_NOTICE_FORWARD, params, HOST_NOTICE_FORWARD);
        // The selection is emptied right after posting, without waiting for the response, so the
        // next forward starts with no recipients.
        SelectorFragment.sChoosedUserMap.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The selection map is static and outlives this fragment, so it is emptied here.
        SelectorFragment.sChoosedUserMap.clear();
        // Drops the forward dialog's view that the static field still holds.
        SelectorFragment.chooseUser = null;
    }

    private void loadData() {
        CloudOALog.d(", id = " + id1 + ", code  = " + code + ", receivedId = " + id2);

        // Skips overlapping loads, for example a pull-to-refresh while the first load is running;
        // parseJson clears the flag on any response.
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressContainer();

        RequestParams params = new RequestParams();
        params.put("pageSize", "10");
        params.put("action", "get_notice_show");
        params.put("pageIndex", "0");
        params.put("id", id1);
        params.put("code", code);
        // The second id goes under auditId, approveId or receivedId, depending on the code.
        if (code.equals("Notice_audit")) {
            params.put("auditId", id2);
        } else if (code.equals("Notice_Approve")) {
            params.put("approveId", id2);
        } else {
            params.put("receivedId", id2);
        }

        params.put("page_active", "notice_show");

        // Each load gets a fresh timestamp, and parseJson matches the data response against this
        // latest value.
        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DATA, params, HOST_DATA);
    }


    @Override
    public void parseJson(int statusCode, JSONObject json, String uri) throws JSONException {
        try {
            // Any response, whatever its URI, ends loading and hides the progress and refresh UI
            // before the handler is chosen.
            isLoading = false;
            setRefreshing(false);
            dismissProgressContainer();

            // Concatenation gives the JSON text, which is used both for logging and for gson.
            String result = json + "";
            if (HOST_REPLY.equals(uri)) {
                CloudOALog.d("HOST_REPLY ->" + result);
                // A status of 1 means success; otherwise the server's desc is shown, or a default
                // message when desc is empty.
                if (json.optInt("status") == 1) {
                    ToastUtils.showShort("回复成功");
                } else {
                    String desc = json.optString("desc");
                    if (desc == null || desc.isEmpty()) {
                        desc = "回复失败";
                    }
                    ToastUtils.showShort(desc);
                }
            } else if (HOST_NOTICE_FORWARD.equals(uri)) {
                CloudOALog.d("HOST_NOTICE_FORWARD ->" + result);
                ToastUtils.showShort(json.optInt("status") == 1 ? "转发成功" : json.optString("desc", "转发失败"));
            } else if (HOST_DATA.equals(uri)) {
                NoticeItem responseData = gson.fromJson(result, NoticeItem.class);

                CloudOALog.d("data ->" + responseData.getData());
                CloudOALog.d("datas ->" + this.data + "data ->" + responseData.getData().getTitle());

                this.data = responseData.getData();
                // The header is filled only when data is present, and the content is rendered from
                // HTML.
                if (this.data != null) {
                    ((TextView) header.findViewById(R.id.title)).setText(this.data.getTitle());
                    ((TextView) header.findViewById(R.id.createPersonName)).setText(this.data.getCreatePersonName());
                    ((TextView) header.findViewById(R.id.createUnitName)).setText(this.data.getCreateUnitName());
                    ((TextView) header.findViewById(R.id.createOrganName)).setText(this.data.getCreateOrganName());
                    ((TextView) header.findViewById(R.id.content)).setText(Html.fromHtml(this.data.getContent()));
                    // Each load with attachments replaces the list adapter.
                    if (this.data.getAttachs() != null) {
                        setListAdapter(new AttachListAdapter(getActivity(), this, this.data.getAttachs()));
                    }

                }


            }
        } catch (Exception e) {
            // Any parse or view failure in the handlers is only printed here.
            e.printStackTrace();
        }
    }
}
