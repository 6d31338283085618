/*
 * Robolectric tests of the 通知公告 module: category unread counts, paging lists with footer and
 * refresh, notice and announcement details, attachments, meeting and other replies with the cases
 * that refuse them, and forwarding. The tests chain the helpers below them: notices logs in and
 * opens the module, open and notice follow a tap into the started activity and wait for its
 * content, and menu, dialog and press work the options menu and AlertDialogs through Robolectric
 * shadows. Server state carries across screens within a test, so a read, reply or forward shows on
 * a later list.
 */
package cn.brilelix.cloudoa.hf.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.MainActivity;
import cn.brilelix.cloudoa.hf.OaTestBase;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.contacts.SelectorFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 通知公告 from the desktop: categories, lists, detail, reply, forward and announcements. */
public class NoticeTest extends OaTestBase {

    /**
     * sChoosedUserMap is static, so without clearing it, people picked in one test would already
     * be chosen in the next.
     */
    @Before
    public void clearPicks() {
        SelectorFragment.sChoosedUserMap.clear();
    }

    // ------------------------------------------------------------ tests

    @Test
    public void categoriesShowUnreadCounts() {
        MainActivity main = notices("zhangsan");
        // Each category title is followed by its unread count: notice categories count unread
        // receiver entries, and announcements count those whose readers do not include the user.
        assertEquals(List.of("个人通知", "(9)", "单位通知", "(3)", "通知公告", "(10)"), texts(list(main)));

        // a category with nothing unread shows no count
        assertEquals(List.of("个人通知", "单位通知", "通知公告", "(12)"), texts(list(notices("wujiu"))));
    }

    @Test
    public void listsPageWithFooterAndRefresh() {
        MainActivity main = notices("zhangsan");
        Activity personal = open(main, row(list(main), "个人通知"));
        ListView lv = list(personal);
        // The first page holds 10 of the 14 personal notices.
        assertEquals(10, rows(lv));
        View top = row(lv, "新版考勤系统");
        assertEquals(List.of("关于启用新版考勤系统的通知", "其他通知", "赵六", "2024-05-15 09:14"), texts(top));
        // An unread notice's title is highlighted; 季度工作例会, checked further down, is read and shows
        // in black.
        assertEquals(color(R.color.list_item_title_highlight_color), title(top).getCurrentTextColor());
        assertEquals("会议通知", texts(row(lv, "预算编制布置会")).get(1));

        // the footer loads the next page and goes after the last one
        assertEquals(1, lv.getFooterViewsCount());
        footer(lv).performClick();
        // Reaching 14 rows means the second page held the last 4, so the footer count falls to 0.
        waitFor(() -> rows(lv) == 14);
        assertEquals(0, lv.getFooterViewsCount());
        assertEquals(color(R.color.md_black), title(row(lv, "季度工作例会")).getCurrentTextColor());

        // pull-to-refresh starts again at page 0
        refresh(fragment(personal));
        assertEquals(10, rows(lv));
        assertEquals(1, lv.getFooterViewsCount());

        // announcements page the same way
        Activity announces = open(main, row(list(main), "通知公告"));
        ListView al = list(announces);
        assertEquals(10, rows(al));
        footer(al).performClick();
        waitFor(() -> rows(al) == 12);
        assertEquals(0, al.getFooterViewsCount());
        // Announcement rows carry no notice type, only title, author and date, the three fields
        // the server lists for announcements.
        assertEquals(List.of("关于五一劳动节放假安排的公告", "王五", "2024-04-11 08:30"), texts(row(al, "五一")));

        // an empty category shows nodata
        MainActivity other = notices("wujiu");
        Activity empty = open(other, row(list(other), "个人通知"));
        assertEquals(0, rows(list(empty)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void detailMarksReadAndOpensAttachment() throws Exception {
        MainActivity main = notices("zhangsan");
        Activity unit = open(main, row(list(main), "单位通知"));
        Activity detail = notice(unit, "固定资产清单");
        // The detail list after trimming by shown: title, author, organ and department with their
        // labels, the body, and the attachment with its size.
        assertEquals(List.of("关于报送科室固定资产清单的通知", "发布人：", "王五", "发布单位：", "市政府办公室", "发布部门：",
                "秘书科", "请科室负责人组织落实报送科室固定资产清单相关工作。", "工作安排.txt", "74 B"), shown(list(detail)));

        // a tap on the attachment downloads it and opens it with its MIME type
        row(list(detail), "工作安排.txt").performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/notice-202-plan.txt"));
        // The downloaded copy is kept in the app's files directory under the name that the content
        // Uri ends in.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notice-202-plan.txt");
        assertEquals("报送科室固定资产清单工作安排表\n责任人：科室负责人\n", Files.readString(file.toPath()));

        // read now: the list (on refresh) shows it in black, the category counts one less
        refresh(fragment(unit));
        assertEquals(color(R.color.md_black), title(row(list(unit), "固定资产清单")).getCurrentTextColor());
        // The categories sit in a child fragment of MainActivity's container; refreshing it
        // recounts them, and 单位通知 drops from 3 to 2 because showing the notice set isRead on its
        // receiver entry.
        refresh(fragment(main).getChildFragmentManager().getFragments().get(0));
        assertEquals(List.of("个人通知", "(9)", "单位通知", "(2)", "通知公告", "(10)"), texts(list(main)));
    }

    @Test
    public void meetingReplyAttendThenBlocked() {
        Activity personal = personal("zhangsan");
        Activity detail = notice(personal, "预算编制布置会");
        menu(detail, R.id.action_reply);
        // The reply menu on a meeting notice asks whether to attend; the positive button is 参加.
        assertEquals(List.of("是否参加会议?", "不参加", "参加"), texts(dialog().getWindow().getDecorView()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

        // the list shows [已回复]; opened again, the replied meeting notice blocks the reply
        refresh(fragment(personal));
        assertEquals("[已回复]关于召开预算编制布置会的通知", title(row(list(personal), "预算编制布置会")).getText().toString());
        // A replied meeting notice is refused in the app with 回复按钮不可操作 and no dialog; the server's
        // own refusal for it uses other wording.
        assertBlocked(notice(personal, "预算编制布置会"), "回复按钮不可操作");
    }

    @Test
    public void meetingDeclineAsksReason() {
        Activity detail = notice(personal("zhangsan"), "网络安全培训");
        menu(detail, R.id.action_reply);
        // The negative button is 不参加, which opens a second dialog for the reason.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog reason = dialog();
        TextView reply = reason.findViewById(R.id.reply);
        assertEquals("请填写不参加会议原因", reply.getHint().toString());
        reply.setText("出差在外");
        press(reason, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void replyAfterAFailedLoadAndAFailedAttendSendsTheDecline() throws Exception {
        Activity personal = personal("zhangsan");
        // The server restarts: the session is gone, so the detail load and the replies fail.
        restartServer();
        // POSTS is emptied and RECORDER is added to the HTTP client, so post() below can check the
        // bodies sent to meetingReply.
        POSTS.clear();
        http().addRequestInterceptor(RECORDER);
        try {
            row(list(personal), "预算编制布置会").performClick();
            Intent next = shadowOf(personal).getNextStartedActivity();
            Activity detail = launch(resolve(next), next);
            // The detail load fails without a session, so the wait is on isLoading rather than on
            // a title.
            waitFor(() -> !((NoticeDetailFragment) fragment(detail)).isLoading);
            menu(detail, R.id.action_reply);
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
            // The attend reply is still sent, with isAttend=1, and the fresh server refuses it as
            // 未登录 because its session map is empty.
            assertTrue(post("meetingReply").contains("isAttend=1"));

            menu(detail, R.id.action_reply);
            press(dialog(), DialogInterface.BUTTON_NEGATIVE);
            AlertDialog reason = dialog();
            ((TextView) reason.findViewById(R.id.reply)).setText("出差在外");
            press(reason, DialogInterface.BUTTON_POSITIVE);
            // The decline that follows the failed attend still goes out, carrying the reason and
            // isAttend=0.
            waitFor(() -> post("meetingReply").contains("出差在外"));
            assertTrue(post("meetingReply").contains("isAttend=0"));
        } finally {
            // The interceptor is removed even when an assertion fails, so requests in later tests
            // are not recorded.
            http().removeRequestInterceptorByClass(RECORDER.getClass());
        }
    }

    @Test
    public void otherReplyLengthBounds() {
        Activity personal = personal("zhangsan");
        Activity detail = notice(personal, "规范办公用品领用");
        // HOST_REPLY is read before the refused replies and checked after them, to show that they
        // left it unchanged.
        String unsent = ((NoticeDetailFragment) fragment(detail)).HOST_REPLY;
        assertEquals("回复内容不能为空", reply(detail, ""));
        // The 400-character limit is checked in the app; the server refuses only an empty reply.
        assertEquals("回复内容不能超过400字", reply(detail, "字".repeat(401)));
        assertEquals(unsent, ((NoticeDetailFragment) fragment(detail)).HOST_REPLY);

        // Exactly 400 characters passes and is sent, after which the list prefixes the title with
        // [已回复].
        reply(detail, "字".repeat(400));
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        refresh(fragment(personal));
        assertEquals("[已回复]关于规范办公用品领用的通知", title(row(list(personal), "办公用品领用")).getText().toString());
    }

    @Test
    public void blockedRepliesShowTheirToasts() {
        Activity personal = personal("zhangsan");
        // Both notices are refused before any dialog opens, with the same texts the server gives
        // for isForward 3 and isByHw 1.
        assertBlocked(notice(personal, "通讯录信息"), "无需回复");                 // isForward 3
        assertBlocked(notice(personal, "项目评审会"), "该通知由会务管理模块生成，请到会务管理模块反馈");
    }

    @Test
    public void forwardReachesReceiver() {
        Activity detail = notice(personal("zhangsan"), "节前安全检查");
        menu(detail, R.id.action_forward);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());

        // a second forward to the same person is refused, and the refusal is shown
        for (String toast : new String[]{"转发成功", "所选人员已收到该通知"}) {
            menu(detail, R.id.action_forward);
            AlertDialog forward = dialog();
            forward.findViewById(R.id.choosed).performClick();
            idle();
            // The selector opened by the choosed tap shows its organ tree in its own dialog
            // window.
            View selector = SelectorFragment.getInstance().getDialog().getWindow().getDecorView();
            waitFor(() -> find(selector, "秘书科") != null);
            // The tap goes to the nearest view with a click listener, starting at the 秘书科 text.
            tappable(find(selector, "秘书科")).performClick();
            waitFor(() -> find(selector, "王五") != null);
            find(selector, "王五").performClick();
            selector.findViewById(R.id.ok).performClick();
            idle();
            assertEquals("王五", ((TextView) forward.findViewById(R.id.choosed)).getText().toString());
            press(forward, DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }

        // wangwu's personal list now includes the forwarded notice.
        Activity theirs = personal("wangwu");
        assertTrue(texts(list(theirs)).contains("关于做好节前安全检查的通知"));
    }

    @Test
    public void announcementDetailShowsBodyOrPlaceholder() {
        MainActivity main = notices("zhangsan");
        Activity announces = open(main, row(list(main), "通知公告"));
        Activity detail = open(announces, row(list(announces), "图书室"));
        waitFor(() -> find(decor(detail), "图书室开放时间有关事项") != null);
        // Title and body of the announcement, with the blank lines of its HTML paragraphs trimmed
        // away.
        assertEquals(List.of("关于图书室开放时间的公告", "图书室开放时间有关事项公告如下：请各单位相互转告，遵照执行。"),
                shown(detail.findViewById(R.id.fragment_container)));

        Activity empty = open(announces, row(list(announces), "电梯检修"));
        // An announcement with no body shows 无正文 in grey instead.
        waitFor(() -> find(decor(empty), "无正文") != null);
        TextView content = empty.findViewById(R.id.content);
        assertEquals(color(R.color.md_grey_500), content.getCurrentTextColor());
    }

    // ------------------------------------------------------------ driving the app

    /** Logs in and opens 通知公告 from the desktop, with its categories loaded. */
    MainActivity notices(String uid) {
        // Cleared before login and again after it, so the Intent read below is the one started by
        // the 通知公告 cell and not one left over from login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity desktop = login(uid, "123456");
        GridView grid = desktop.findViewById(R.id.grid);
        // The cell index comes from the grid child that holds the 通知公告 text and is passed as the
        // position to performItemClick.
        int cell = grid.indexOfChild((View) find(grid, "通知公告").getParent());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        Intent next = shadowOf(desktop).getNextStartedActivity();
        MainActivity main = launch(MainActivity.class, next);
        // Returns only once the category list has rows.
        waitFor(() -> list(main) != null && rows(list(main)) > 0);
        return main;
    }

    Activity personal(String uid) {
        MainActivity main = notices(uid);
        return open(main, row(list(main), "个人通知"));
    }

    /** Taps the view and shows the activity it starts, once its list (if any) has loaded. */
    static Activity open(Activity from, View tap) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity shown = launch(resolve(next), next);
        // Screens without android.R.id.list, such as details, are ready once the fragment has a
        // view; list screens also need an adapter.
        waitFor(() -> fragment(shown).getView() != null && (list(shown) == null || list(shown).getAdapter() != null));
        return shown;
    }

    /** Opens a notice of a notice list and waits for its content. */
    static Activity notice(Activity list, String title) {
        Activity detail = open(list, row(list(list), title));
        // The title is filled only once the detail reply has arrived.
        waitFor(() -> ((TextView) detail.findViewById(R.id.title)).length() > 0);
        return detail;
    }

    static String reply(Activity detail, String text) {
        // Resetting the toasts makes the returned text this reply's toast or null: a refusal shown
        // during press is returned, while a sent reply's toast can come later, so callers wait for
        // it.
        ShadowToast.reset();
        menu(detail, R.id.action_reply);
        AlertDialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.reply)).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return ShadowToast.getTextOfLatestToast();
    }

    static void assertBlocked(Activity detail, String toast) {
        // Dialogs are reset so that a dialog from an earlier step cannot break the check that none
        // opened.
        ShadowDialog.reset();
        menu(detail, R.id.action_reply);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    static void menu(Activity activity, int id) {
        ShadowDialog.reset();
        // clickMenuItem is true only when the item was found and handled, so a missing menu item
        // fails here.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static Fragment fragment(Activity activity) {
        // MainActivity hosts its page in R.id.container; the other screens use
        // R.id.fragment_container.
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(activity instanceof MainActivity ? R.id.container : R.id.fragment_container);
    }

    /** A pull-to-refresh on the list fragment; returns when its reply has been shown. */
    static void refresh(Fragment list) {
        ((RefreshBaseListFragment) list).onRefresh();
        // isLoading returns to false once the refresh reply has been handled.
        waitFor(() -> !((RefreshBaseListFragment) list).isLoading);
    }

    /** The shown texts, without the blank lines that HTML paragraphs end with. */
    static List<String> shown(View view) {
        return texts(view).stream().map(String::trim).collect(Collectors.toList());
    }

    static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    static int rows(ListView lv) {
        // Gives 0 while no adapter is set, so it can be polled before the list loads; otherwise it
        // counts only item rows.
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The row of the list (bound by its adapter, as it is when scrolled into view) that shows the text. */
    static View row(ListView lv, String text) {
        // Scans every position, footers included, binding a fresh view each time; the first row
        // that contains the text is returned, and if none does the test fails with all the list's
        // texts.
        for (int p = 0; p < lv.getCount(); p++) {
            View row = lv.getAdapter().getView(p, null, lv);
            if (find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(lv));
    }

    static View footer(ListView lv) {
        // The last position, which is the footer only while one is attached.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
    }

    static TextView title(View row) {
        return row.findViewById(R.id.title);
    }

    /** The first shown view below root whose text contains the given text. */
    static TextView find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is cast to TextView, so the match must be a text view.
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** The view that takes a tap on v: v or its nearest ancestor with a click listener. */
    static View tappable(View v) {
        // Climbs the parents until one has a click listener; v itself is returned when it has one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
