/*
 * Carries out the handling actions for one workflow document in its deal view. Each menu action
 * gathers values from the loaded detail data (hidden entries, field hidden elements and edited
 * widgets) into form parameters and posts them to a document process endpoint. Replies are handled
 * in parseJson, which tells endpoints apart by comparing the reply URL with the HOST_ fields, so
 * each sender rebuilds its field with a fresh timestamp just before posting. Forwarding is a
 * chain: depending on each reply, the document is forwarded automatically, sent to a preset
 * default handler, or shown in a dialog where the user picks the step, mode, handlers, deadline
 * and reminders. Picked handlers are shared through SelectorFragment.sChoosedUserMap, which
 * postRun serialises and onDestroy empties. Fallback works the same way: fetch the allowed history
 * steps, show them with a reason box, then post the choice.
 */
package cn.brilelix.cloudoa.hf.document;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.contacts.SelectorFragment;
import cn.brilelix.cloudoa.hf.model.DocumentDealNextActivities;
import cn.brilelix.cloudoa.hf.model.DocumentInquiryReceivedDetailItem;
import cn.brilelix.cloudoa.hf.model.DocumentUser;
import cn.brilelix.cloudoa.hf.model.SelectorPersonItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.ToastUtils;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on members of DocumentBaseDetailFragment: data, documentDetailAdapter, gson, isLoading,
 * postRequest and parseJson. The field data must already hold the loaded document before any menu
 * action runs, because every sender reads its hidden list.
 */
@EFragment
public class DocumentDealDetailFragment extends DocumentBaseDetailFragment {

    /**
     * These ids are only matched against the selected menu item in onOptionsItemSelected. The
     * instance ones are final with constant initialisers, which makes them constant expressions
     * and so valid case labels.
     */
    private static final int STEP_NEXT = 1344838790;
    private final int FINISH = -1274442605;  // 办理完毕
    private final int COMPLETE = -599445191;  // 办结
    private final int HAS_READ = 140775451;  // 阅件
    private final int CLAIM = 94742588;
    private final int FALL_BACK = 2120964907;
    /**
     * Each API_ path pairs with a HOST_ URL built at construction with an etc timestamp. The
     * senders reassign the HOST_ field right before posting, and parseJson matches the reply
     * against the field's current value. The field must therefore not be rebuilt between sending
     * and the reply.
     */
    String API_DOCUMENT_READ = "/document/process/updateReadTask";
    String HOST_DOCUMENT_READ = Global.HOST + API_DOCUMENT_READ + "?etc=" + Util.getTimestamp();
    /**
     * Shared task id: postRead and prepareNextStep fill it from the hidden list, and the
     * default-handler and next-activities lookups send it. postClaim, getFallbackOptions and
     * postFallback use their own local copies instead.
     */
    String taskId = "";

    String API_DOCUMENT_CLAIM = "/document/process/claimTask";
    String HOST_DOCUMENT_CLAIM = Global.HOST + API_DOCUMENT_CLAIM + "?etc=" + Util.getTimestamp();

    String API_DOCUMENT_COMPLETE = "/document/process/processComplete";
    String HOST_DOCUMENT_COMPLETE = Global.HOST + API_DOCUMENT_COMPLETE + "?etc=" + Util.getTimestamp();

    String API_DOCUMENT_FINISH = "/document/process/taskFinish";
    String HOST_DOCUMENT_FINISH = Global.HOST + API_DOCUMENT_FINISH + "?etc=" + Util.getTimestamp();

    String API_DOCUMENT_NEXT = "/document/process/processRun";
    String HOST_DOCUMENT_NEXT = Global.HOST + API_DOCUMENT_NEXT + "?etc=" + Util.getTimestamp();
    /**
     * Activity element id that travels through the forward flow. prepareNextStep seeds it from the
     * hidden activityId, and the next-step radio listener replaces it with the chosen activity.
     * postRun looks it up in nextActivities, while postComplete and processAutoToOwner send it as
     * is.
     */
    String elementId = "";
    /**
     * Hidden autoToOwner value; only "1" skips the activity lookup and goes straight to the
     * default handler query.
     */
    String autoToOwnerTask = "";

    String API_GET_ACTIVITY = "/document/process/getActivity";
    String HOST_GET_ACTIVITY = Global.HOST + API_GET_ACTIVITY + "?etc=" + Util.getTimestamp();

    String API_PROCESS_AUTOTOOWNER = "/document/process/processAutoToOwner";
    String HOST_PROCESSAUTOTOOWNER = Global.HOST + API_PROCESS_AUTOTOOWNER + "?etc=" + Util.getTimestamp();

    String API_PROCESS_AUTOTOACTIVITYHANDLER = "/document/process/processAutoToActivityHandler";
    /**
     * Unlike the other endpoints this one is built on Global.HOST_DESKTOP and carries no etc
     * timestamp, so its URL is the same on every call.
     */
    String HOST_AUTOTOACTIVITYHANDLER = Global.HOST_DESKTOP + API_PROCESS_AUTOTOACTIVITYHANDLER;

    String API_GET_DEFAULTHANDLER = "/document/process/getDefaultHandler4NextActivity";
    String HOST_GET_DEFAULTHANDLER = Global.HOST + API_GET_DEFAULTHANDLER + "?etc=" + Util.getTimestamp();

    String API_NEXT_STEPS = "/document/process/getNextActivities";
    String HOST_NEXT_STEPS = Global.HOST + API_NEXT_STEPS + "?etc=" + Util.getTimestamp();
    /**
     * Next-step dialog created by setupNextStepDialog; showNextStepDialog builds it only when it
     * is still null.
     */
    AlertDialog dialog;
    String API_GETFALLBACKOPTIONS = "/document/process/getFallbackOptions";
    String HOST_DOCUMENT_GETFALLBACKOPTIONS = Global.HOST + API_GETFALLBACKOPTIONS + "?etc=" + Util.getTimestamp();
    /**
     * Widgets of the next-step dialog, looked up again each time setupNextStepDialog inflates the
     * layout. The radio listeners and updatePreSetHandlers toggle their visibility for the chosen
     * activity, and postRun reads dateLimit, smsRemind and canAgent from them.
     */
    RadioGroup nextSteps;
    EditText dateLimit; //时间限制
    LinearLayout group1ApproveOptions; //意见办理总开关
    LinearLayout group2HandlePersons; //办理人
    LinearLayout group3LimitDate; //时限
    RadioGroup usersGroup;
    EditText usersSelected;
    RadioButton singleApprove; //单项
    RadioButton serialApprove;  //串签
    RadioButton parallelApprove;  //会签
    /**
     * Reply of getFallbackOptions. fallbackSet decides whether a step list is shown, and
     * fallbackOptions holds the entries, each read for activityInstId and activityName.
     */
    String fallbackSet = "";
    JSONArray fallbackOptions;
    /**
     * Activities from the last next-steps reply; postRun searches it for the entry whose elementId
     * matches.
     */
    private List<DocumentDealNextActivities.DataEntity> nextActivities;
    /**
     * The data object of the last default-handler reply, kept after the reply. postRun checks it
     * again for receiver and nextActivity: when either was null the flow went through the dialog,
     * and postRun must send the dialog's choices instead.
     */
    private JSONObject defaultNextActivity;

    /**
     * Read from the activity reply; 0 means there is none, which routes to the default handler
     * lookup instead of processAutoToActivityHandler.
     */
    int previousActivityId = 0;
    /**
     * Instance id of the fallback step picked in showHistorySteps, taken from the radio button's
     * tag. postFallback sends it as actinstId only when it is non-empty.
     */
    String activityInstId = "";
    String API_DOCUMENT_PROCESSFALLBACK = "/document/process/fallBack";
    String HOST_DOCUMENT_PROCESSFALLBACK = Global.HOST + API_DOCUMENT_PROCESSFALLBACK + "?etc=" + Util.getTimestamp();
    /**
     * Activity last checked in the next-step dialog. prepareNext reads it to choose between
     * postRun and postComplete, and the handler picker reads its transact mode and participation.
     */
    DocumentDealNextActivities.DataEntity nextActivity;
    CheckBox smsRemind;  //手机短信提醒
    CheckBox canAgent; //代发

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While isLoading is set, every tap is consumed by returning true and no request is
        // started.
        if (isLoading) {
            return true;
        }

        // STEP_NEXT and FALL_BACK only start a lookup whose reply opens a dialog; the other four
        // actions post straight away. Unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case HAS_READ:
                postRead();
                break;
            case CLAIM:
                postClaim();
                break;
            case COMPLETE:
                postComplete();
                break;
            case FINISH:
                postFinish();
                break;
            case STEP_NEXT:
                prepareNextStep();
                break;
            case FALL_BACK:
                getFallbackOptions();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;

    }

    /**
     * Marks the document as read. It scans the hidden list for taskId, moduleCode and recordId,
     * keeping the last match of each and an empty string for any that is missing, then posts the
     * three. taskId goes into the shared field rather than a local.
     */
    private void postRead() {
        String moduleCode = "";
        String recordId = "";

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("moduleCode")) {
                moduleCode = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("recordId")) {
                recordId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        params.put("moduleCode", moduleCode);
        params.put("recordId", recordId);
        HOST_DOCUMENT_READ = Global.HOST + API_DOCUMENT_READ + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DOCUMENT_READ, params, HOST_DOCUMENT_READ);
    }

    /**
     * Claims the task with only the hidden taskId; on success parseJson refreshes the page instead
     * of closing it.
     */
    private void postClaim() {
        CloudOALog.v("");
        String taskId = "";

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        HOST_DOCUMENT_CLAIM = Global.HOST + API_DOCUMENT_CLAIM + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DOCUMENT_CLAIM, params, HOST_DOCUMENT_CLAIM);
    }

    /**
     * Adds field data for the complete and finish actions. For each field it first puts the
     * field's hidden elements by name. Then, when the field is editable and the adapter holds a
     * view holder at the same position, it puts one entry per tagged child of that holder's
     * multiedit. Only TextView children, EditText included, contribute text; any other tagged
     * child is sent as an empty string. Unlike prepareData, it maps no radio or spinner labels to
     * codes and builds no document number.
     */
    private void prepareSimpleData(RequestParams params) {
        for (int i = 0; i < data.getFieldList().size(); i++) {


            DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity fieldListEntity = data.getFieldList().get(i);

            if (fieldListEntity.getHiddenElements() != null) {
                for (DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.HiddenElementEntity hiddenElementEntity : fieldListEntity.getHiddenElements()) {
                    params.put(hiddenElementEntity.getName(), hiddenElementEntity.getData());
                }
            }


            // 如果存在可编辑的区域，把该数据放上去

            if (documentDetailAdapter != null && documentDetailAdapter.getViewHolders() != null && documentDetailAdapter.getViewHolders().size() > 0) {
                SparseArray<DocumentDetailAdapter.ViewHolder> viewHolders = documentDetailAdapter.getViewHolders();

                // Holders are keyed by field position, so indexOfKey(i) confirms that field i has
                // a bound view before get(i) is dereferenced.
                if (fieldListEntity.getEditElement() != null && viewHolders.indexOfKey(i) >= 0) {

                    // Each child's tag is the parameter name. A child tagged title with text
                    // Report adds title=Report; an untagged child is skipped.
                    for (int j = 0; j < viewHolders.get(i).multiedit.getChildCount(); j++) {
                        View childView = viewHolders.get(i).multiedit.getChildAt(j);
                        Object key = childView.getTag();
                        CloudOALog.v("tag = " + childView.getTag());
                        String values = "";
                        if (childView instanceof TextView) {
                            values += ((TextView) childView).getText();
                        }

                        if (key != null) {
                            params.put(key.toString(), values);
                        }
                    }
                }
            }
        }
    }

    /**
     * Completes the document: simple field data, then every hidden entry under its own id, then
     * elementId. After the next-step dialog, elementId is the end activity the user picked.
     * Reached from the menu or from prepareNext.
     */
    private void postComplete() {
        CloudOALog.v("");
        RequestParams params = new RequestParams();


        prepareSimpleData(params);

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            params.put(hiddenListEntity.getId(), hiddenListEntity.getData());
        }


        params.put("elementId", elementId);
        HOST_DOCUMENT_COMPLETE = Global.HOST + API_DOCUMENT_COMPLETE + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DOCUMENT_COMPLETE, params, HOST_DOCUMENT_COMPLETE);

    }

    /**
     * Same parameters as postComplete except elementId; on success the reply closes the screen.
     */
    private void postFinish() {
        CloudOALog.v("");
        RequestParams params = new RequestParams();


        prepareSimpleData(params);

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            params.put(hiddenListEntity.getId(), hiddenListEntity.getData());
        }

        HOST_DOCUMENT_FINISH = Global.HOST + API_DOCUMENT_FINISH + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DOCUMENT_FINISH, params, HOST_DOCUMENT_FINISH);
    }

    /**
     * Collects the full form for forwarding: all hidden entries, then for each field its hidden
     * elements and the values of its edited widgets. For each tagged child it keeps two strings.
     * values is the code sent to the server; valueKeys is the visible label used to build the
     * dispatch number. A TextView gives its text for both. A RadioGroup or Spinner gives its
     * selected label, and the code comes from the HashMap stored on the view under the VALUEMAP
     * tag id; with no map the code stays empty.
     */
    private void prepareData(RequestParams params) {


        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            params.put(hiddenListEntity.getId(), hiddenListEntity.getData());
        }


        for (int i = 0; i < data.getFieldList().size(); i++) {


            DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity fieldListEntity = data.getFieldList().get(i);

            if (fieldListEntity.getHiddenElements() != null) {
                for (DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.HiddenElementEntity hiddenElementEntity : fieldListEntity.getHiddenElements()) {
                    params.put(hiddenElementEntity.getName(), hiddenElementEntity.getData());
                }
            }


            // 如果存在可编辑的区域，把该数据放上去
            String sendDocNum = "";
            // Together with sendDocNum just above, this restarts for each field, so only parts
            // found in the same field's multiedit are joined.
            String recvDocNum = "";
            if (documentDetailAdapter != null && documentDetailAdapter.getViewHolders() != null && documentDetailAdapter.getViewHolders().size() > 0) {
                SparseArray<DocumentDetailAdapter.ViewHolder> viewHolders = documentDetailAdapter.getViewHolders();

                if (fieldListEntity.getEditElement() != null && viewHolders.indexOfKey(i) >= 0) {

                    for (int j = 0; j < viewHolders.get(i).multiedit.getChildCount(); j++) {
                        View childView = viewHolders.get(i).multiedit.getChildAt(j);
                        Object key = childView.getTag();
                        CloudOALog.v("tag = " + childView.getTag());
                        String values = "";
                        String valueKeys = "";
                        if (childView instanceof TextView) {
                            values += ((TextView) childView).getText();
                            valueKeys = values;
                        } else if (childView instanceof RadioGroup) {
                            // Label of the checked button. For example, a checked button labelled
                            // Urgent with a value map {Urgent=2} sends 2, while Urgent goes into
                            // valueKeys.
                            valueKeys += ((RadioButton) childView.findViewById(((RadioGroup) childView).getCheckedRadioButtonId())).getText();
                            HashMap<String, String> valueMap = (HashMap<String, String>) childView.getTag(R.id.VALUEMAP);
                            CloudOALog.v("valueMap = " + valueMap);

                            if (valueMap != null) {
                                values = valueMap.get(valueKeys);
                            }

                        } else if (childView instanceof Spinner) {

                            valueKeys = ((Spinner) childView).getSelectedItem().toString();
                            HashMap<String, String> valueMap = (HashMap<String, String>) childView.getTag(R.id.VALUEMAP);
                            CloudOALog.v("valueMap = " + valueMap);

                            if (valueMap != null) {
                                values = valueMap.get(valueKeys);
                            }

                        }

                        CloudOALog.v("key = " + key + ", valueKey = " + valueKeys + ", value = " + values);


                        if (key != null) {
                            params.put(key.toString(), values);

                            // Parts are appended in child order. With organGenerationWordId Fa,
                            // docYear 9 and docNum 12, the send number becomes Fa〔9〕12号;
                            // docTypeId, recYear and docNo build the receive number the same way.
                            // key is compared as an Object, so only String tags can match.
                            if ("organGenerationWordId".equals(key)) {
                                sendDocNum = sendDocNum + valueKeys;
                            } else if ("docYear".equals(key)) {
                                sendDocNum = sendDocNum + "〔" + valueKeys + "〕";
                            } else if ("docNum".equals(key)) {
                                sendDocNum = sendDocNum + valueKeys + "号";
                            } else if ("docTypeId".equals(key)) {
                                recvDocNum = recvDocNum + valueKeys;
                            } else if ("recYear".equals(key)) {
                                recvDocNum = recvDocNum + "〔" + valueKeys + "〕";
                            } else if ("docNo".equals(key)) {
                                recvDocNum = recvDocNum + valueKeys + "号";
                            }

                        }
                    }
                }
            }

            CloudOALog.v("recvDocNum = " + recvDocNum);
            CloudOALog.v("sendDocNum = " + sendDocNum);

            // The composed send number is only added when no receive number was built from the
            // same field.
            if (recvDocNum.isEmpty() && !sendDocNum.isEmpty()) {
                params.put("sendDocNum", sendDocNum);
            }
        }

    }


    /**
     * Forwards the document to the next step. If the last default-handler reply has both a
     * receiver and a next activity, that reply decides the request and nothing chosen in the
     * dialog is read. Otherwise the chosen step and people are sent.
     */
    private void postRun() {
        CloudOALog.v("");
        RequestParams params = new RequestParams();

        String participation = "";

        prepareData(params);

        CloudOALog.d("defualtNextActivity = " + defaultNextActivity);
        // The toast is wrapped in a try so that a receiver array without a first element or name
        // cannot stop the request. The receiver array is passed through as its JSON text, and the
        // mode is fixed to single.
        if (defaultNextActivity != null && !defaultNextActivity.isNull("receiver") && !defaultNextActivity.isNull("nextActivity")) {
            try {
                ToastUtils.showLong("提交给 " + defaultNextActivity.optJSONArray("receiver").optJSONObject(0).optString("personName")
                        + " 进行 " + defaultNextActivity.optJSONObject("nextActivity").optString("name"));
            } catch (Exception e) {
            }
            params.put("elementId", defaultNextActivity.optString("elementId"));
            params.put("participation", defaultNextActivity.optString("participation"));
            params.put("nextActivityName", defaultNextActivity.optString("nextActivityName"));
            params.put("canPeriodicAgent", defaultNextActivity.optString("canPeriodicAgent"));
            params.put("receivers", defaultNextActivity.optString("receiver"));
            params.put("transactType", "single");

        } else {
            // Copies the settings of the activity whose elementId was picked in the dialog. If
            // none matches, participation stays empty and the people go out as receivers. The
            // deadline and agency flag are sent only when that activity allows them.
            for (DocumentDealNextActivities.DataEntity dataEntity : nextActivities) {
                if (dataEntity.getElementId().equals(elementId)) {
                    params.put("elementId", dataEntity.getElementId());
                    params.put("participation", dataEntity.getParticipation());
                    participation = dataEntity.getParticipation();
                    params.put("nextActivityName", dataEntity.getName());
                    params.put("transactType", dataEntity.getDefaultTransact());
                    params.put("canPeriodicAgent", dataEntity.isCanPeriodicAgent());

                    if (dataEntity.isIsLimit()) {
                        params.put("date", dateLimit.getText());
                    }
                    if (dataEntity.isCanAgent()) {
                        params.put("isAgency", canAgent.isChecked());
                    }
                }
            }
            params.put("smsRemind", (smsRemind.isChecked() ? 1 : 0));

            StringBuilder stringBuilder = new StringBuilder();  // "[{\"organId\":\"1\",\"unitId\":\"1\",\"userId\":\"1\",\"personId\":\"1\",\"personName\":\"超管\"}]";
            CloudOALog.v(", sChoosedUserMap = " + SelectorFragment.sChoosedUserMap);
            CloudOALog.v(", sChoosedUserMap isEmpty = " + SelectorFragment.sChoosedUserMap.isEmpty());
            // Serialises the shared selection into a JSON array by joining each DocumentUser's
            // toString output with commas. With two picks the text is [u1,u2], where u1 and u2 are
            // those strings; with no pick an empty string is sent.
            if (SelectorFragment.sChoosedUserMap != null && !SelectorFragment.sChoosedUserMap.isEmpty()) {
                stringBuilder.append("[");

                int index = 0;
                for (String key : SelectorFragment.sChoosedUserMap.keySet()) {
                    SelectorPersonItem.DataEntity dataEntity = SelectorFragment.sChoosedUserMap.get(key);
                    CloudOALog.v("instance  : " + dataEntity);
                    CloudOALog.v(key + " : " + gson.toJson(dataEntity));

                    DocumentUser user = dataEntity.toDocumentUser();
                    CloudOALog.v("instance  : " + user);
                    CloudOALog.v(key + " : " + user.toString());
                    stringBuilder.append(user.toString());


                    // index counts the entries written, so a comma goes between entries but not
                    // after the last one.
                    if (++index < SelectorFragment.sChoosedUserMap.keySet().size()) {
                        stringBuilder.append(",");
                    }
                }

                stringBuilder.append("]");
            }

            CloudOALog.v("builder = " + stringBuilder.toString());
            CloudOALog.v("participation = " + participation);

            // participation picks the parameter name: role sends recRoles, dept sends recOrgans,
            // and anything else sends receivers.
            if (participation.equals("role")) {
                params.put("recRoles", stringBuilder.toString());
            } else if (participation.equals("dept")) {
                params.put("recOrgans", stringBuilder.toString());
            } else {
                params.put("receivers", stringBuilder.toString());
            }
        }

        HOST_DOCUMENT_NEXT = Global.HOST + API_DOCUMENT_NEXT + "?etc=" + Util.getTimestamp();


        postRequest(HOST_DOCUMENT_NEXT, params, HOST_DOCUMENT_NEXT);

    }

    /**
     * Starts forwarding. It refreshes elementId, taskId and autoToOwnerTask from the hidden list;
     * values absent there keep whatever the fields held. It then either queries the default
     * handler directly or first asks for the current activity.
     */
    private void prepareNextStep() {
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("activityId")) {
                elementId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("autoToOwner")) {
                autoToOwnerTask = hiddenListEntity.getData();
            }
        }

        CloudOALog.d("autoToOwnerTask = " + autoToOwnerTask);

        if ("1".equals(autoToOwnerTask)) {    // 下一步默认执行人
            getDefaultHandler4NextActivity();
        } else {
            // 查一下当前活动信息
            canAutoToOwner();
        }


    }

    /**
     * Requests the current activity by its elementId; parseJson reads canAutoToOwner and
     * previousActivityId from the reply to pick the next call.
     */
    private void canAutoToOwner() {
        RequestParams params = new RequestParams();
        params.put("activityId", elementId);


        HOST_GET_ACTIVITY = Global.HOST + API_GET_ACTIVITY + "?etc=" + Util.getTimestamp();
        postRequest(HOST_GET_ACTIVITY, params, HOST_GET_ACTIVITY);
    }

    /**
     * Forwards automatically to the current owner with the full form plus elementId; success
     * closes the screen.
     */
    private void processAutoToOwner() {
        RequestParams params = new RequestParams();

        prepareData(params);
        params.put("elementId", elementId);

        HOST_PROCESSAUTOTOOWNER = Global.HOST + API_PROCESS_AUTOTOOWNER + "?etc=" + Util.getTimestamp();
        postRequest(HOST_PROCESSAUTOTOOWNER, params, HOST_PROCESSAUTOTOOWNER);
    }

    /**
     * Forwards automatically to the handler of previousActivityId, with the form built by
     * prepareData; success closes the screen.
     */
    private void processAutoToActivityHandler() {
        RequestParams params = new RequestParams();

        prepareData(params);
        params.put("previousActivityId", previousActivityId);

        prepareData(params);

        HOST_AUTOTOACTIVITYHANDLER = Global.HOST_DESKTOP + API_PROCESS_AUTOTOACTIVITYHANDLER;
        postRequest(HOST_AUTOTOACTIVITYHANDLER, params, HOST_AUTOTOACTIVITYHANDLER);
    }

    /**
     * Asks for the default handler of the next activity, using elementId, taskId and the hidden
     * procInstId. If the reply names both a receiver and a next activity, parseJson forwards at
     * once through postRun. Otherwise it asks for the list of next activities.
     */
    private void getDefaultHandler4NextActivity() {
        String procInstId = "";

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("procInstId")) {
                procInstId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("activityId", elementId);
        params.put("procInstId", procInstId);
        params.put("taskId", taskId);

        HOST_GET_DEFAULTHANDLER = Global.HOST + API_GET_DEFAULTHANDLER + "?etc=" + Util.getTimestamp();
        postRequest(HOST_GET_DEFAULTHANDLER, params, HOST_GET_DEFAULTHANDLER);
    }


    /**
     * Requests the possible next activities; parseJson builds and shows the next-step dialog from
     * the reply.
     */
    private void getNextActivities() {
        String procInstId = "";

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("procInstId")) {
                procInstId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("elementId", elementId);
        params.put("procInstId", procInstId);
        params.put("taskId", taskId);

        HOST_NEXT_STEPS = Global.HOST + API_NEXT_STEPS + "?etc=" + Util.getTimestamp();
        postRequest(HOST_NEXT_STEPS, params, HOST_NEXT_STEPS);
    }

    /**
     * Fetches the fallback options with local taskId and procInstId, leaving the shared taskId
     * field untouched.
     */
    private void getFallbackOptions() {
        String taskId = "";
        String procInstId = "";

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("procInstId")) {
                procInstId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        params.put("procInstId", procInstId);

        HOST_DOCUMENT_GETFALLBACKOPTIONS = Global.HOST + API_GETFALLBACKOPTIONS + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DOCUMENT_GETFALLBACKOPTIONS, params, HOST_DOCUMENT_GETFALLBACKOPTIONS);
    }

    /**
     * Loads the document in its deal view. The isLoading guard drops repeated calls while a load
     * is pending. The request goes to the bare Global.HOST with action get_document_show, showType
     * deal, a page size of 10 and the current nextPage.
     */
    @Override
    void loadData() {
        CloudOALog.v("recordId " + id1 + ", typeId = " + id2 + ", taskId = " + id3);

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
        params.put("showType", "deal");
        params.put("taskId", id3);


        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DATA, params, HOST_DATA);
    }


    /**
     * Routes each reply, after the superclass has handled it, by comparing the url with the
     * endpoint fields. For these endpoints status 1 means success. Success toasts and either
     * closes the hosting activity or moves to the next call; where a branch handles failure, it
     * toasts the server's desc. All routing sits in one try, so an exception such as a missing
     * data object is logged and the rest of that branch is dropped.
     */
    @Override
    public void parseJson(int statusCode, JSONObject json, String url) {
        super.parseJson(statusCode, json, url);

        try {
            if (HOST_GET_ACTIVITY.equals(url)) {
                CloudOALog.v("HOST_GET_ACTIVITY");

                if (json.optInt("status") == 1) {
                    JSONObject data = json.optJSONObject("data");
                    CloudOALog.d("canAutoToOwner = " + data.optInt("canAutoToOwner"));
                    CloudOALog.d("processAutoToOwner -> " + (data.optInt("canAutoToOwner") == 1));
                    // previousActivityId is stored first. Then canAutoToOwner 1 forwards to the
                    // owner; otherwise a non-zero previousActivityId forwards to that activity's
                    // handler; only when both are absent does the default handler lookup run.
                    previousActivityId = data.optInt("previousActivityId");
                    // 自动转交当前拥有者
                    if (data.optInt("canAutoToOwner") == 1) {
                        processAutoToOwner();
                    } else {
                        //  AutoToActivityHandler:自动转交
                        if (previousActivityId != 0) {
                            processAutoToActivityHandler();
                        } else {
                            getDefaultHandler4NextActivity();
                        }
                    }
                } else {
                    ToastUtils.showLong(json.optString("desc"));
                }
            } else if (HOST_PROCESSAUTOTOOWNER.equals(url)) {
                CloudOALog.v("HOST_PROCESSAUTOTOOWNER");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    getActivity().finish();
                } else {
                    ToastUtils.showLong(json.optString("desc"));
                }
            } else if (HOST_AUTOTOACTIVITYHANDLER.equals(url)) {
                CloudOALog.v("HOST_AUTOTOACTIVITYHANDLER");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    getActivity().finish();
                } else {
                    ToastUtils.showLong(json.optString("desc"));
                }
            } else if (HOST_GET_DEFAULTHANDLER.equals(url)) {
                CloudOALog.v("HOST_GET_DEFAULTHANDLER");
                if (json.optInt("status") == 1) {

                    // Stored for postRun, which reads it again to decide which parameters to send.
                    defaultNextActivity = json.optJSONObject("data");

                    if (defaultNextActivity.isNull("receiver") || defaultNextActivity.isNull("nextActivity")) {
                        getNextActivities();
                    } else {
                        postRun();
                    }

                } else {
                    ToastUtils.showLong(json.optString("desc"));
                }
            } else if (HOST_DOCUMENT_CLAIM.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_CLAIM");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    // After claiming, the screen stays open and onRefresh runs instead of
                    // finishing the activity.
                    onRefresh();
                }
            } else if (HOST_DOCUMENT_NEXT.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_NEXT");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    getActivity().finish();
                }
            } else if (HOST_DOCUMENT_GETFALLBACKOPTIONS.equals(url)) {     // 获取退回历史办理环节
                CloudOALog.v("HOST_DOCUMENT_GETFALLBACKOPTIONS");
                if (json.optInt("status") == 1) {
                    JSONObject data = json.optJSONObject("data");
                    // notAllow is matched ignoring case, while beforeStep and allHistoryStep must
                    // match exactly. Both of the latter show the returned options, and any other
                    // value does nothing.
                    if (data.has("fallbackSet")) {
                        fallbackSet = data.optString("fallbackSet");
                        if (fallbackSet.equalsIgnoreCase("notAllow")) {
                            ToastUtils.showLong("当前活动不允许退回");
                        } else if (fallbackSet.equals("beforeStep")) {
                            fallbackOptions = data.optJSONArray("fallbackOptions");
                            showHistorySteps();
                        } else if (fallbackSet.equals("allHistoryStep")) {
                            fallbackOptions = data.optJSONArray("fallbackOptions");
                            showHistorySteps();
                        }
                    } else {
                        ToastUtils.showLong("当前活动未设置回退类型");
                    }
                }
            } else if (HOST_DOCUMENT_PROCESSFALLBACK.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_PROCESSFALLBACK");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    getActivity().finish();
                } else {
                    ToastUtils.showLong(json.optString("desc"));
                }
            } else if (HOST_DOCUMENT_FINISH.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_FINISH");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("办理完毕");
                    getActivity().finish();
                }
            } else if (HOST_DOCUMENT_COMPLETE.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_COMPLETE");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("办结成功");
                    getActivity().finish();
                }

            } else if (HOST_DOCUMENT_READ.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_READ");
                if (json.optInt("status") == 1) {
                    ToastUtils.showLong("阅件成功");
                    getActivity().finish();
                }
            } else if (HOST_NEXT_STEPS.equals(url)) {

                CloudOALog.v("HOST_NEXT_STEP");

                // The dialog and its widgets are rebuilt on every reply, so radio buttons from an
                // earlier list are not carried over and the widget fields point at the new layout.
                setupNextStepDialog();

                // Parsed with gson from the JSON text; an empty or missing data list shows no
                // dialog at all.
                DocumentDealNextActivities documentDealNextActivities = gson.fromJson("" + json, DocumentDealNextActivities.class);

                if (documentDealNextActivities != null && documentDealNextActivities.getData() != null && !documentDealNextActivities.getData().isEmpty()) {

                    nextActivities = documentDealNextActivities.getData();
                    boolean hasDefaultNext = false;
                    for (DocumentDealNextActivities.DataEntity dataEntity : nextActivities) {
                        RadioButton button = new RadioButton(getActivity());
                        button.setText(dataEntity.getName());
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                        nextSteps.addView(button, params);
                        CloudOALog.v(" default elementId = " + elementId + ", current elementId = " + dataEntity.getElementId());
                        // The listener is attached before the default button is checked below, so
                        // that check already runs it and sets nextActivity, elementId and the
                        // panels.
                        button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            CloudOALog.v("buttonView =  " + buttonView + ", isChecked = " + isChecked);
                            // For a normal activity, the approval-mode panel shows only the modes
                            // in its transactScope. Each mode button rewrites defaultTransact and
                            // rebuilds the handler list when checked, and the deadline, agency and
                            // SMS options follow the activity's flags. Selecting an end activity
                            // instead hides every panel.
                            if (isChecked && !dataEntity.isIsEndActivity()) {
                                nextActivity = dataEntity;
                                elementId = dataEntity.getElementId();

                                // Earlier picks belong to another activity, so the shared
                                // selection is emptied on every switch of step.
                                SelectorFragment.clearAllStatic();
                                // 如果有意见办理，显示意见办理内容
                                if (dataEntity.isHasTransact() && !dataEntity.isIsEndActivity()) {
                                    group1ApproveOptions.setVisibility(View.VISIBLE);

                                    if (!dataEntity.getTransactScope().contains("single")) {
                                        singleApprove.setVisibility(View.GONE);
                                    } else {
                                        singleApprove.setVisibility(View.VISIBLE);
                                        singleApprove.setOnCheckedChangeListener((buttonView1, isChecked1) -> {
                                            if (isChecked1) {
                                                dataEntity.setDefaultTransact("single");
                                                updatePreSetHandlers(dataEntity);
                                            }
                                        });
                                    }

                                    if (!dataEntity.getTransactScope().contains("serial")) {
                                        serialApprove.setVisibility(View.GONE);
                                    } else {
                                        serialApprove.setVisibility(View.VISIBLE);
                                        serialApprove.setOnCheckedChangeListener((buttonView1, isChecked1) -> {
                                            if (isChecked1) {
                                                dataEntity.setDefaultTransact("serial");
                                                updatePreSetHandlers(dataEntity);
                                            }

                                        });
                                    }

                                    if (!dataEntity.getTransactScope().contains("parallel")) {
                                        parallelApprove.setVisibility(View.GONE);
                                    } else {
                                        parallelApprove.setVisibility(View.VISIBLE);
                                        parallelApprove.setOnCheckedChangeListener((buttonView1, isChecked1) -> {
                                            if (isChecked1) {
                                                dataEntity.setDefaultTransact("parallel");
                                                updatePreSetHandlers(dataEntity);
                                            }
                                        });
                                    }

                                    // Checks the mode matching defaultTransact. setChecked does
                                    // not notify when the button is already checked, so
                                    // updatePreSetHandlers is also called unconditionally
                                    // afterwards.
                                    switch (dataEntity.getDefaultTransact()) {
                                        case "single":
                                            singleApprove.setChecked(true);
                                            break;
                                        case "serial":
                                            serialApprove.setChecked(true);
                                            break;
                                        case "parallel":
                                            parallelApprove.setChecked(true);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    group1ApproveOptions.setVisibility(View.GONE);
                                }

                                updatePreSetHandlers(dataEntity);
                                canAgent.setChecked(false);
                                if (!dataEntity.isIsEndActivity() && dataEntity.isCanAgent()) {
                                    canAgent.setVisibility(View.VISIBLE);
                                } else {
                                    canAgent.setVisibility(View.GONE);
                                }


                                if (!dataEntity.isIsEndActivity()) {
                                    smsRemind.setVisibility(View.VISIBLE);
                                    smsRemind.setChecked(false);
                                } else {
                                    smsRemind.setVisibility(View.GONE);
                                }

                                if (!dataEntity.isIsEndActivity() && dataEntity.isIsLimit()) {
                                    group3LimitDate.setVisibility(View.VISIBLE);
                                } else {
                                    group3LimitDate.setVisibility(View.GONE);
                                }


                            } else if (isChecked && dataEntity.isIsEndActivity()) {
                                nextActivity = dataEntity;
                                elementId = dataEntity.getElementId();
                                //隐藏3个LinearLayout
                                group1ApproveOptions.setVisibility(View.GONE);
                                group2HandlePersons.setVisibility(View.GONE);
                                group3LimitDate.setVisibility(View.GONE);
                                smsRemind.setVisibility(View.GONE);
                                canAgent.setVisibility(View.GONE);
                            }
                        });


                        // The button whose elementId equals the current elementId is preselected;
                        // checking it runs its listener, which leaves elementId unchanged.
                        if (elementId.equals(dataEntity.getElementId())) {
                            CloudOALog.v("dataEntity.name " + dataEntity.getName());
                            hasDefaultNext = true;
                            button.setChecked(true);
                        }
                    }

                    //如果沒有匹配的默认选项，选中第一个
                    if(!hasDefaultNext){
                        // RadioGroup gives RadioButton children added without an id a generated
                        // one, which is what makes getChildAt(0).getId() usable here.
                        nextSteps.check(nextSteps.getChildAt(0).getId());
                    }

                    showNextStepDialog();

                }
            }else if(documentDetailAdapter.HOST_SEND_MAXDOCNUM.equals(url)){
                // Fills the send number field: the TextView tagged docNum gets the integer under
                // data, or 1 when it is missing. For example, a reply with data 7 shows 7.
                if(json != null){
                    for (int i = 0; i < documentDetailAdapter.sendDocNumHolder.multiedit.getChildCount(); i++) {
                        View childView = documentDetailAdapter.sendDocNumHolder.multiedit.getChildAt(i);
                        Object key = childView.getTag();
                        CloudOALog.v("tag = " + childView.getTag());
                        String value = "";

                        if (childView instanceof TextView) {
                            if(key != null && key.equals("docNum")){
                                value = "" + json.optInt("data", 1);
                                ((TextView) childView).setText(value);
                            }
                        }
                    }
                }
            }else if(documentDetailAdapter.HOST_RECV_MAXDOCNUM.equals(url)){
                // Same as the send number, but written to the child tagged docNo of the receive
                // number holder.
                if(json != null){
                    for (int i = 0; i < documentDetailAdapter.recvDocNumHolder.multiedit.getChildCount(); i++) {
                        View childView = documentDetailAdapter.recvDocNumHolder.multiedit.getChildAt(i);
                        Object key = childView.getTag();
                        CloudOALog.v("tag = " + childView.getTag());
                        String value = "";

                        if (childView instanceof TextView) {
                            if(key != null && key.equals("docNo")){
                                value = "" + json.optInt("data", 1);
                                ((TextView) childView).setText(value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CloudOALog.e("Exception");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the handler section for an activity. With preset persons, it lists them in
     * usersGroup and hides the free selector field: checkboxes for serial or parallel mode, radio
     * buttons for single mode. Without preset persons, an end activity hides the section and any
     * other activity shows the selector field instead.
     */
    private void updatePreSetHandlers(DocumentDealNextActivities.DataEntity dataEntity) {
        // 如果有预设办理人，显示
        if (dataEntity.getHandlePersons() != null && !dataEntity.getHandlePersons().isEmpty()) {
            usersGroup.removeAllViews();
            // The boxes start unticked, so the previous mode's picks go with them.
            SelectorFragment.clearAllStatic();

            // In multi-select modes each box adds or removes its own person, keyed by the
            // person's userId.
            if (!dataEntity.getDefaultTransact().equals("single")) {
                for (DocumentDealNextActivities.DataEntity.PersonsEntity person : dataEntity.getHandlePersons()) {
                    CheckBox checkBox = new CheckBox(getActivity());
                    checkBox.setText(person.getPersonName());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            CloudOALog.v("isChecked = " + isChecked);
                            person.setIsChecked(isChecked);

                            if (isChecked) {
                                SelectorFragment.sChoosedUserMap.put(String.valueOf(person.getUserId()), person.toSelectorPerson());
                            } else {
                                SelectorFragment.sChoosedUserMap.remove(String.valueOf(person.getUserId()));
                            }

                        }
                    });
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // usersGroup is a RadioGroup, which only makes RadioButton children exclusive,
                    // so these checkboxes can all be ticked together.
                    usersGroup.addView(checkBox, params);
                }
            } else {
                for (DocumentDealNextActivities.DataEntity.PersonsEntity person : dataEntity.getHandlePersons()) {
                    RadioButton button = new RadioButton(getActivity());
                    button.setText(person.getPersonName());
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Single mode keeps at most one entry: the group unchecks the previous
                            // radio, and the map is cleared before the new person is put.
                            if (isChecked) {
                                SelectorFragment.sChoosedUserMap.clear();
                                SelectorFragment.sChoosedUserMap.put(String.valueOf(person.getUserId()), person.toSelectorPerson());
                            } else {
                                SelectorFragment.sChoosedUserMap.remove(person.getUserId());
                            }
                        }
                    });

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    usersGroup.addView(button, params);
                }
            }

            group2HandlePersons.setVisibility(View.VISIBLE);
            usersSelected.setVisibility(View.GONE);
            usersGroup.setVisibility(View.VISIBLE);

        } else {
            if (dataEntity.isIsEndActivity()) {
                group2HandlePersons.setVisibility(View.GONE);
            } else {
                group2HandlePersons.setVisibility(View.VISIBLE);
                usersGroup.setVisibility(View.GONE);
                usersSelected.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the fallback options as radio buttons, each tagged with its activityInstId. The first
     * is preselected, which through the group listener also sets activityInstId. The reason must
     * be non-blank and at most 100 characters after trimming, and the untrimmed text is what gets
     * posted.
     */
    private void showHistorySteps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View fragmentView = inflater.inflate(R.layout.dialog_fallback, null);
        final EditText reason = (EditText) fragmentView.findViewById(R.id.reason);


        RadioGroup historySteps = (RadioGroup) fragmentView.findViewById(R.id.historySteps);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < fallbackOptions.length(); i++) {
            RadioButton button = new RadioButton(getActivity());
            button.setTag(fallbackOptions.optJSONObject(i).optString("activityInstId"));
            button.setText(fallbackOptions.optJSONObject(i).optString("activityName"));
            historySteps.addView(button, params);
        }

        historySteps.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                activityInstId = (String) radioGroup.findViewById(checkedId).getTag();
            }
        });

        historySteps.check(historySteps.getChildAt(0).getId());


        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setView(fragmentView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The positive listener is attached after show and replaces the builder's default, so a
        // rejected reason leaves the dialog open. Only a valid reason posts and dismisses it; a
        // reason of 101 characters after trimming is refused.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudOALog.v("确定");
                if (reason.getText() != null && reason.getText().toString().trim().length() != 0) {
                    if (reason.getText().toString().trim().length() > 100) {
                        ToastUtils.showLong("退回原因不能超过100字");
                    } else {
                        postFallback(reason.getText().toString());
                        alertDialog.dismiss();

                    }
                } else {
                    ToastUtils.showLong("退回原因不能为空");
                }

            }
        });


    }

    /**
     * Sends the chosen step and reason with taskId, moduleCode and recordId from the hidden list.
     * Without a selected step instance, actinstId is left out.
     */
    private void postFallback(String backReason) {
        CloudOALog.v("");
        String taskId = "";
        String moduleCode = "";
        String recordId = "";

        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("moduleCode")) {
                moduleCode = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("recordId")) {
                recordId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();

        if (activityInstId != null && activityInstId.length() > 0) {
            params.put("actinstId", activityInstId);
        }

        params.put("moduleCode", moduleCode);
        params.put("taskId", taskId);
        params.put("recordId", recordId);
        params.put("backReason", backReason);

        HOST_DOCUMENT_PROCESSFALLBACK = Global.HOST + API_DOCUMENT_PROCESSFALLBACK + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DOCUMENT_PROCESSFALLBACK, params, HOST_DOCUMENT_PROCESSFALLBACK);
    }

    /**
     * Opens a date picker that writes the chosen date into the given field; used by the deadline
     * field of the next-step dialog.
     */
    public void showDatePickerDialog(TextView date) {
        DatePickerFragment newFragment = new DatePickerFragment();

        newFragment.setDateView(date);

        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Inflates the next-step layout, binds every dialog widget field to it and creates the dialog
     * without showing it. Confirm calls prepareNext; cancel only logs and lets the dialog close.
     */
    private void setupNextStepDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View fragmentView = inflater.inflate(R.layout.dialog_next_step, null);

        // 选择办理人
        nextSteps = (RadioGroup) fragmentView.findViewById(R.id.next_steps_radio_group);
        group2HandlePersons = (LinearLayout) fragmentView.findViewById(R.id.group2_handle_persons);

        usersGroup = (RadioGroup) fragmentView.findViewById(R.id.users_radio_group);
        usersSelected = (EditText) fragmentView.findViewById(R.id.users_area);
        usersSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hands this dialog's text field to SelectorFragment through its static chooseUser
                // before the picker opens.
                SelectorFragment.chooseUser = usersSelected;

                SelectorFragment selectorFragment = new SelectorFragment();

                // Single mode turns off multi-select. participation sets the picker scope:
                // inDepUser and crossDepUser pick people with scope 0, the latter across
                // departments, while dept picks organisations with scope 1. Other participation
                // values leave the picker's defaults.
                if (nextActivity != null) {
                    // 是否允许多选
                    if (nextActivity.getDefaultTransact().equals("single")) {
                        selectorFragment.setIsMulti(false);
                    }
                    // 是否包含外单位
                    selectorFragment.setIsContainsExternal(false);

                    // 本部门用户   "inDepUser"
                    // 部门   "dept"
                    // 本部门以外的用户  "crossDepUser"
                    if (nextActivity.getParticipation().equals("inDepUser")) {
                        selectorFragment.setIsOrgan(false);
                        selectorFragment.setInDeptUser(true);
                        selectorFragment.setScope(0);

                    } else if (nextActivity.getParticipation().equals("dept")) {
                        selectorFragment.setIsOrgan(true);
                        selectorFragment.setScope(1);

                    } else if (nextActivity.getParticipation().equals("crossDepUser")) {
                        selectorFragment.setIsOrgan(false);
                        selectorFragment.setScope(0);

                        selectorFragment.setCrossDept(true);

                    }

                }

                selectorFragment.show(getChildFragmentManager(), "selectors");
                // The field is refilled from the shared map as it stands at this moment, each name
                // followed by a comma and a space, so picks A and B read "A, B, ".
                SelectorFragment.chooseUser.setText("");
                for (String key : SelectorFragment.sChoosedUserMap.keySet()) {
                    SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(key).getName() + ", ");
                }
            }
        });

        // 短信提醒 是否允许进行短信提醒
        smsRemind = (CheckBox) fragmentView.findViewById(R.id.sendSms);

        // 是否可以代发  canAgent
        canAgent = (CheckBox) fragmentView.findViewById(R.id.canAgent);


        // 意见办理：办理方式(单项,串签,会签)
        group1ApproveOptions = (LinearLayout) fragmentView.findViewById(R.id.group1_approve_options);

        singleApprove = (RadioButton) fragmentView.findViewById(R.id.single_approve);
        serialApprove = (RadioButton) fragmentView.findViewById(R.id.serial_approve);
        parallelApprove = (RadioButton) fragmentView.findViewById(R.id.parallel_approve);

        group3LimitDate = (LinearLayout) fragmentView.findViewById(R.id.group3_limit_date);
        dateLimit = (EditText) group3LimitDate.findViewById(R.id.date);
        dateLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentDealDetailFragment.this.showDatePickerDialog(dateLimit);
            }
        });


        builder.setView(fragmentView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CloudOALog.v("确定 id = " + i);
                prepareNext();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CloudOALog.v("setNegativeButton 取消");
            }
        });

        dialog = builder.create();

    }

    /**
     * nextActivity is set by the radio listener before confirm is possible, because the dialog is
     * only shown after a step has been checked. An end activity is completed; any other is
     * forwarded.
     */
    private void prepareNext() {

        if (!nextActivity.isIsEndActivity()) {
            postRun();
        } else {
            postComplete();
        }

    }

    private void showNextStepDialog() {
        if (dialog == null) {
            setupNextStepDialog();
        }
        dialog.show();

    }

    /**
     * The handler selection is static, so it is emptied here to keep it from reaching the next
     * document.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SelectorFragment.sChoosedUserMap.clear();
    }

    /**
     * Date picker dialog that opens at today's date and writes its result into the TextView passed
     * to setDateView.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public TextView date;

        public void setDateView(TextView date) {
            this.date = date;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so month index 2 with day 5 gives text ending in
            // -3-5; no zero padding is added.
            month += 1;
            CloudOALog.v(year + "-" + month + "-" + day);

            if (date != null) {
                CloudOALog.v("date instance = " + date);
                date.setText(year + "-" + month + "-" + day);
            }
        }
    }
}
