/*
 * Drives the document-handling module through its screens under Robolectric against the stub OA
 * server, the way a user would. Each test logs in, opens the to-do list, opens a document, and
 * triggers toolbar actions and dialogs. It then returns to the list and checks both the screens
 * and the request bodies recorded by RECORDER. The helpers share the fields set by openTodo and
 * open, so openTodo must come before open, and open before field, menu or action. back may only be
 * used once the detail activity is finishing. hook clears POSTS and the selector's static picks
 * before each test, so post(path) only sees this test's requests.
 */
package cn.brilelix.cloudoa.hf.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.App;
import cn.brilelix.cloudoa.hf.MainActivity;
import cn.brilelix.cloudoa.hf.OaTestBase;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.contacts.SelectorFragment;
import cn.brilelix.cloudoa.stub.OaServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 公文办理 driven as a user does, from one user's to-do list through each action to the next user's. */
public class DocumentDealTest extends OaTestBase {
    ActivityController<MainActivity> main;
    DocumentFragment.TodoListFragment todo;
    DocumentDetailActivity detail;
    DocumentDealDetailFragment doc;

    @Test
    public void todoListPagesRefreshesAndOpensTheTask() {
        openTodo("zhangsan");
        assertEquals(10, todo.list.size());
        // rows() keeps clicking the footer until nextPage is 0, so 11 rows against the 10 loaded
        // at first means a second page was fetched.
        assertEquals(11, rows().size());
        assertEquals("拟稿", step("关于召开"));
        todo.onRefresh();
        // A refresh drops the extra page, so the list is back to the first page's 10 items.
        waitFor(() -> !todo.isLoading);
        assertEquals(10, todo.list.size());
        todo.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The extras are joined with spaces: title, then id1, id2 and id3, which default to 0 when
        // absent.
        assertEquals("关于召开全市经济工作会议的通知 11 1 1011", intent.getStringExtra("title") + " "
                + intent.getIntExtra("id1", 0) + " " + intent.getIntExtra("id2", 0) + " " + intent.getIntExtra("id3", 0));
    }

    @Test
    public void detailShowsFieldsEditorsAndActions() {
        openTodo("lisi");
        open("关于报送");
        assertEquals("市财政局 0", field("来文单位").value.getText() + " " + field("来文单位").multiedit.getChildCount());
        ViewGroup number = field("收文编号").multiedit;
        // The docTypeId view keeps, under the R.id.VALUEMAP tag, the map from each spinner label
        // to the id that is sent.
        Map<?, ?> codes = (Map<?, ?>) number.findViewWithTag("docTypeId").getTag(R.id.VALUEMAP);
        assertEquals("收文 1 2", ((Spinner) number.getChildAt(0)).getSelectedItem() + " " + codes.get("收文") + " " + codes.get("来函"));
        assertEquals("[提交下一步, 退回]", menu());
    }

    /** 签收 reloads; 阅件, 办理完毕 and 办结 close the screen and the document leaves the list. */
    @Test
    public void oneStepActions() {
        openTodo("zhangsan");
        open("关于开展安全");
        // Before 签收 the only action is 签收 and 承办意见 has no editor; after the claim the editor
        // appears and the full action set shows.
        assertEquals("[签收] 0", menu() + " " + field("承办意见").multiedit.getChildCount());
        action("claim");
        waitFor(() -> !menu().equals("[签收]"));
        assertTrue(ShadowToast.showedToast("办理成功"));
        assertEquals("[提交下一步, 办结, 退回] 1", menu() + " " + field("承办意见").multiedit.getChildCount());
        // Each case is the title prefix, the expected menu, the action key, the request path, the
        // toast and one expected request part. For "关于征求 [办理完毕] finish taskFinish 办理完毕
        // leaderText=同意", the text after "] " splits into finish, taskFinish, 办理完毕 and
        // leaderText=同意.
        for (String c : new String[]{"关于表彰 [阅件] has_read updateReadTask 阅件成功 taskId=1005",
                "关于征求 [办理完毕] finish taskFinish 办理完毕 leaderText=同意",
                "关于做好防汛 [提交下一步, 办结, 退回] complete processComplete 办结成功 leaderText=同意"}) {
            // Closes the previous document and goes back to the list before the next case opens
            // its own.
            detail.finish();
            back(null);
            open(c.split(" ")[0]);
            assertTrue(c.contains(menu()));
            // Leader text is typed only where the field renders an editor; the request check then
            // expects leaderText=同意.
            if (field("领导批示").multiedit.getChildCount() > 0) {
                ((EditText) field("领导批示").multiedit.getChildAt(0)).setText("同意");
            }
            String[] parts = c.substring(c.indexOf("] ") + 2).split(" ");
            action(parts[0]);
            // A null from back means step() found no row with this title, so the document has left
            // this user's list.
            assertNull(back(c.split(" ")[0]));
            assertTrue(ShadowToast.showedToast(parts[2]));
            sent(parts[1], parts[3]);
        }
    }

    /** The number word asks for the next free number; processRun sends the number built from its parts. */
    @Test
    public void documentNumberIsAskedAndSent() {
        openTodo("zhangsan");
        open("关于表扬");
        assertEquals(0, field("主送").multiedit.getChildCount());
        ViewGroup number = field("发文字号").multiedit;
        ((Spinner) number.getChildAt(0)).setSelection(1);
        waitFor(() -> ((EditText) number.findViewWithTag("docNum")).getText().toString().equals("4"));
        sent("get_send_max_docnum", "organGenerationWordId=2");
        action("step_next");
        AlertDialog steps = dialog();
        // autoToOwner 1: no getActivity, straight to the default handler (none, with two next steps)
        assertNull(post("getActivity"));
        sent("getDefaultHandler4NextActivity", "activityId=204");
        // Ticks 李四 among the default step's handlers before confirming.
        tap(steps.findViewById(R.id.users_radio_group), "李四");
        ok(steps);
        assertNull(back("关于表扬"));
        sent("processRun", "sendDocNum=市府函〔2024〕4号", "organGenerationWordId=2", "docNum=4", "elementId=205");
        assertFalse(post("processRun").contains("mainSend"));  // read-only here: no editor, nothing sent
        openTodo("lisi");
        open("关于表扬");
        // The next handler sees the full number composed from the parts sent in processRun.
        assertEquals("市府函〔2024〕4号", field("发文字号").value.getText().toString());
    }

    /** 下一步 without the dialog: a default handler, processAutoToOwner, processAutoToActivityHandler. */
    @Test
    public void stepRoutesWithoutTheDialog() {
        openTodo("zhangsan");
        open("关于召开");
        action("step_next");
        // With a default handler the step is submitted at once and the list shows the document at
        // 核稿.
        assertEquals("核稿", back("关于召开"));
        assertTrue(ShadowToast.showedToast("提交给 张三 进行 核稿") && ShadowToast.showedToast("办理成功"));
        // No request for the next activities was made, which shows the dialog was skipped.
        assertNull(post("getNextActivities"));
        sent("processRun", "elementId=202", "\"personName\":\"张三\"", "mainSend=各区县");
        open("关于印发");
        action("step_next");
        assertNull(back("关于印发"));
        // This document goes through getActivity for step 203 and then processAutoToOwner, and
        // leaves zhangsan's list.
        sent("getActivity", "activityId=203");
        sent("processAutoToOwner", "elementId=203");
        open("关于规范");
        action("step_next");
        assertEquals("归档", back("关于规范"));
        sent("/document/process/processAutoToActivityHandler", "previousActivityId=202");  // HOST_DESKTOP, not /mobile
        openTodo("lisi");
        assertEquals("编号", step("关于印发"));
    }

    @Test
    public void stepDialogSendsModeHandlersSmsAgentAndDeadline() {
        openTodo("lisi");
        open("关于报送");
        ((Spinner) field("收文编号").multiedit.getChildAt(0)).setSelection(1);
        waitFor(() -> ((EditText) field("收文编号").multiedit.findViewWithTag("docNo")).getText().toString().equals("8"));
        ((RadioGroup) field("缓急").multiedit.getChildAt(0)).getChildAt(1).performClick();
        action("step_next");
        AlertDialog steps = dialog();
        // The dialog's visible texts, in view order, cover the step, the modes, the three
        // handlers, the options and the buttons.
        assertEquals("[下一步骤, 领导批示, 办理方式, 单项, 串签, 会签, 办理人, 张三, 李四, 王五, 短信提醒, 允许代发, 办理时限, 取消, 确定]",
                texts(steps.getWindow().getDecorView()).toString());
        RadioGroup users = steps.findViewById(R.id.users_radio_group);
        assertTrue(((RadioButton) steps.findViewById(R.id.single_approve)).isChecked() && users.getChildAt(0) instanceof RadioButton);
        users.getChildAt(2).performClick();  // 王五, a pick that the switch to 会签 drops
        steps.findViewById(R.id.parallel_approve).performClick();  // checkboxes now: 张三 and 李四, one organ
        // Ticks 张三 and 李四, SMS reminder and agent sending, then opens the deadline picker.
        for (View v : new View[]{users.getChildAt(0), users.getChildAt(1),
                steps.findViewById(R.id.sendSms), steps.findViewById(R.id.canAgent), steps.findViewById(R.id.date)}) {
            v.performClick();
        }
        // Lets the click that shows the date picker fragment finish before the fragment is looked
        // up.
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Calendar.JUNE is zero-based, so the request's date=2024-6-30 shows the month sent as one
        // more than the picker value.
        picker.updateDate(2024, Calendar.JUNE, 30);
        ok(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        ok(steps);
        assertEquals("领导批示", back("关于报送"));  // lisi, one of the two ticked in one organ, has it now
        sent("processRun", "elementId=102", "transactType=parallel", "date=2024-6-30", "isAgency=true", "smsRemind=1",
                "docTypeId=2", "docNo=8", "urgencyLevel=1", "\"personName\":\"张三\"", "\"personName\":\"李四\"");
        assertFalse(post("processRun").contains("王五"));
        openTodo("zhangsan");
        open("关于报送");
        assertEquals("[办理完毕] 来函〔2024〕8号 紧急", menu() + " " + field("收文编号").value.getText() + " " + field("缓急").value.getText());
    }

    @Test
    public void endStepCompletesTheDocument() {
        openTodo("zhangsan");
        open("关于开展文明");
        action("step_next");
        AlertDialog steps = dialog();
        // Picking the end step 办结 hides the mode and handler sections, leaving only the step list
        // and buttons.
        tap(steps.findViewById(R.id.next_steps_radio_group), "办结");
        assertEquals("[下一步骤, 科室承办, 办结, 取消, 确定]", texts(steps.getWindow().getDecorView()).toString());
        ok(steps);
        assertNull(back("关于开展文明"));
        assertTrue(ShadowToast.showedToast("办结成功"));
        sent("processComplete", "elementId=199");
    }

    /** No preset handlers: 选择办理人 opens the selector as the step's participation asks; modes per transactScope. */
    @Test
    public void handlersWithoutPresetsAreChosenInTheSelector() throws Exception {
        // own data: 领导批示 may also go to an inDepUser step (two modes) and a crossDepUser step
        File data = File.createTempFile("seed", ".json");
        // Builds a copy of the seed data that adds steps 105 (inDepUser, two modes) and 106
        // (crossDepUser) ahead of step 199, and adds them to the step list it replaces.
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8")
                .replace("[\"103\", \"199\"]", "['103', '199', '105', '106']").replace("{\"elementId\": \"199\"",
                        "{elementId:'105',name:'本科室办理',participation:'inDepUser',hasTransact:1,transactScope:'single,parallel'}, {elementId:'106',name:'跨科室办理',"
                                + "participation:'crossDepUser'}, {\"elementId\": \"199\"").getBytes("UTF-8"));
        // Restarts the stub server on the new data and points the app at its address before
        // logging in.
        server.stop();
        server = OaServer.start(data);
        App.applyServerAddress(server.base());
        openTodo("zhangsan");
        open("关于做好春节");
        action("step_next");
        AlertDialog steps = dialog();
        View selector = null;
        // Each case is a step name, the class of the selector's first page and its tab titles. The
        // last entry only selects 科室承办, leaving its selector open for the organ pick below.
        for (String c : new String[]{"本科室办理 SelectorInfiniteListFragment [本单位]", "科室承办 SelectorGroupListFragment [本单位]",
                "跨科室办理 SelectorInfiniteListFragment [全部通讯录, 本单位, 单位通讯簿, 个人通讯簿]", "科室承办"}) {
            // Confirms the previous case's selector before switching steps, so only one selector
            // fragment is present.
            if (selector != null) {
                ok(selector.findViewById(R.id.ok));
            }
            tap(steps.findViewById(R.id.next_steps_radio_group), c.split(" ")[0]);
            // Only the 本科室办理 step, whose transactScope lists single and parallel, shows the mode
            // options.
            assertEquals(c.startsWith("本") ? "[办理方式, 单项, 会签]" : "[]", texts(steps.findViewById(R.id.group1_approve_options)).toString());
            ok(steps.findViewById(R.id.users_area));
            SelectorFragment fragment = (SelectorFragment) doc.getChildFragmentManager().findFragmentByTag("selectors");
            selector = fragment.getView();
            // Every one of these steps opens the selector in single-choice mode.
            assertFalse(fragment.isMulti());
            assertEquals(c, c.contains(" ") ? c.split(" ")[0] + " " + fragment.getChildFragmentManager().getFragments().get(0)
                    .getClass().getSimpleName() + " " + texts(selector.findViewById(R.id.tabs)) : c);
        }
        // This is the 科室承办 selector left open by the last case; its organ list loads
        // asynchronously.
        View organs = selector;
        waitFor(() -> !views(organs, "综合科").isEmpty());
        tap(organs, "综合科");
        ok(organs.findViewById(R.id.ok));
        assertEquals("综合科, ", ((TextView) steps.findViewById(R.id.users_area)).getText().toString());
        ok(steps);
        back(null);
        // The organ pick is sent as participation=dept with the organ in recOrgans.
        sent("processRun", "participation=dept", "recOrgans=[{\"id\":\"OrganEO12\"");
        openTodo("lisi");
        assertEquals("科室承办", step("关于做好春节"));
    }

    @Test
    public void fallbackRefusals() {
        openTodo("zhangsan");
        open("关于表扬");
        action("fall_back");
        waitFor(() -> ShadowToast.showedToast("当前活动不允许退回"));
        detail.finish();
        back(null);
        open("关于召开");
        action("fall_back");
        waitFor(() -> ShadowToast.showedToast("当前活动未设置回退类型"));
        // Both refusals end with only a toast; neither opens the fallback dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void fallbackNeedsAReasonAndReturnsToTheChosenStep() {
        openTodo("zhangsan");
        open("关于做好防汛");
        action("fall_back");
        AlertDialog dialog = dialog();
        RadioGroup history = dialog.findViewById(R.id.historySteps);
        assertEquals("[收文登记（李四）] true", texts(history) + " " + ((RadioButton) history.getChildAt(0)).isChecked());
        EditText reason = dialog.findViewById(R.id.reason);
        // Builds 100 copies of 退, the longest accepted reason.
        String hundred = new String(new char[100]).replace('\0', '退');
        // A blank reason and a 101-character one each keep the dialog open and show their toast.
        for (String[] c : new String[][]{{"  ", "退回原因不能为空"}, {hundred + "回", "退回原因不能超过100字"}}) {
            reason.setText(c[0]);
            ok(dialog);
            assertEquals(c[1] + " true", ShadowToast.getTextOfLatestToast() + " " + dialog.isShowing());
        }
        // Exactly 100 characters passes, and the request carries the reason unchanged.
        reason.setText(hundred);
        ok(dialog);
        assertNull(back("关于做好防汛"));
        sent("fallBack", "actinstId=9001", "backReason=" + hundred);
        openTodo("lisi");
        assertEquals("收文登记", step("关于做好防汛"));
    }

    @Test
    public void fallbackBeforeStepOffersTheLatestStep() {
        openTodo("zhangsan");
        open("关于规范");
        action("fall_back");
        // Only the latest earlier step, with its handler in brackets, is offered.
        assertEquals("[编号（李四）]", texts(dialog().findViewById(R.id.historySteps)).toString());
    }

    @Before
    public void hook() throws Exception {
        // The selector's picks are static, so without this reset they would carry into the next
        // test.
        SelectorFragment.sChoosedUserMap.clear();
        SelectorFragment.chooseUser = null;
        POSTS.clear();
        http().addRequestInterceptor(RECORDER);
    }

    @After
    public void unhook() throws Exception {
        http().removeRequestInterceptorByClass(RECORDER.getClass());
    }

    /** The last request to the path sent each part. */
    static void sent(String path, String... parts) {
        for (String p : parts) {
            assertTrue(p + " in " + post(path), post(path).contains(p));
        }
    }

    /**
     * Logs in, taps the 公文办理 tile on the desktop grid, and starts MainActivity from the intent
     * that the tap queued. It then searches the child fragments until the to-do list has loaded.
     */
    void openTodo(String uid) {
        Activity desktop = login(uid, "123456");
        GridView grid = desktop.findViewById(R.id.grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if ("公文办理".equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
            }
        }
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(desktop).getNextStartedActivity()).setup();
        // Cleared so the wait cannot accept the list fragment left from a previous openTodo.
        todo = null;
        waitFor(() -> {
            for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    todo = c instanceof DocumentFragment.TodoListFragment ? (DocumentFragment.TodoListFragment) c : todo;
                }
            }
            return todo != null && todo.list != null && !todo.isLoading;
        });
    }

    /**
     * Loads every page, waiting for the list to grow after each footer click, then renders each
     * row as "title|step" with the 当前步骤： prefix removed. For example "关于召开全市经济工作会议的通知|拟稿".
     */
    List<String> rows() {
        while (todo.nextPage != 0) {
            int n = todo.list.size();
            todo.footer.performClick();
            waitFor(() -> todo.list.size() > n);
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < todo.getListAdapter().getCount(); i++) {
            View row = todo.getListAdapter().getView(i, null, todo.getListView());
            out.add(((TextView) row.findViewById(R.id.title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.curStep)).getText().toString().replace("当前步骤：", ""));
        }
        return out;
    }

    /**
     * Returns the step of the first row whose title starts with the prefix, or null when no row
     * matches.
     */
    String step(String title) {
        for (String row : rows()) {
            if (row.startsWith(title)) {
                return row.split("\\|")[1];
            }
        }
        return null;
    }

    /**
     * Loads all pages first so the index search can reach every item, then clicks the match. It
     * pauses main as a real screen switch would, so back can resume it, and starts the detail
     * activity from the queued intent.
     */
    void open(String title) {
        rows();
        int i = 0;
        while (!todo.list.get(i).getTitle().startsWith(title)) {
            i++;
        }
        todo.getListView().performItemClick(null, i, i);
        main.pause();
        detail = Robolectric.buildActivity(DocumentDetailActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        doc = (DocumentDealDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> doc.data != null && !doc.isLoading);
    }

    /** Back on the to-do list (it reloads) once the document screen has closed: step(title). */
    String back(String title) {
        // main.resume() makes the list reload, so the wait on isLoading must follow it before rows
        // are read.
        waitFor(() -> detail.isFinishing());
        main.resume();
        waitFor(() -> !todo.isLoading);
        return title == null ? null : step(title);
    }

    Menu bar() {
        // Runs pending main-looper work first so the toolbar menu reflects the latest state.
        idle();
        return ((Toolbar) detail.findViewById(R.id.action_bar)).getMenu();
    }

    String menu() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar().size(); i++) {
            out.add(bar().getItem(i).getTitle().toString());
        }
        return out.toString();
    }

    /** Taps the menu item of the action key (id = the key's hashCode()). */
    void action(String key) {
        bar().performIdentifierAction(key.hashCode(), 0);
    }

    static AlertDialog dialog() {
        // Waits until the newest dialog is an AlertDialog that is showing, so a dialog opened
        // later by a request is also caught.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog dialog) {
        ok(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void ok(View button) {
        // Idles after the click so the work it posts, such as dialogs, fragments or requests, runs
        // before the caller checks.
        button.performClick();
        idle();
    }

    static ArrayList<View> views(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    static void tap(View root, String text) {
        // Taps only the first view whose text matches.
        views(root, text).get(0).performClick();
    }

    DocumentDetailAdapter.ViewHolder field(String label) {
        int i = 0;
        // Searches the rendered fields for an exact label match; a label that is not shown runs
        // past the end and throws.
        while (!doc.documentDetailAdapter.getViewHolders().get(i).label.getText().toString().equals(label)) {
            i++;
        }
        return doc.documentDetailAdapter.getViewHolders().get(i);
    }
}
