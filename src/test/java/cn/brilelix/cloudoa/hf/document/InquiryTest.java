/*
 * Checks the read-only document inquiry and the schedule and work-record lists, each opened from
 * the desktop through DesktopTest.openFromDesktop. The helpers find the pager's pages in the
 * container fragment's child manager and trigger a pull-to-refresh through the refresh layout's
 * registered listener. They also tap by text, climbing to a clickable ancestor, and open a
 * document while asserting its intent extras and an empty action menu. resetDrawer puts the static
 * drawer position back to home before each test, since it would otherwise persist between tests.
 */
package cn.brilelix.cloudoa.hf.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.MainActivity;
import cn.brilelix.cloudoa.hf.OaTestBase;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviActivity;
import cn.brilelix.cloudoa.hf.desktop.DesktopTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** 公文查询 (read-only documents), 日程安排 and 工作记录, each opened from the desktop. */
public class InquiryTest extends OaTestBase {

    @Before
    public void resetDrawer() {
        BaseNaviActivity.sCurrentPos = R.id.nav_home;
    }

    /** The pages of the module shown in the drawer screen, in the order the pager made them. */
    static List<Fragment> pages(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments();
    }

    /** A pull: the listener the screen registered on its refresh layout. */
    static void pull(View page) throws Exception {
        SwipeRefreshLayout layout = page.findViewById(R.id.swipeRefreshLayout);
        // The listener is read from the support library's private field by its name, because the
        // layout has no public getter for it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps the view that shows this text (or the nearest clickable view above it). */
    static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched text view to the nearest ancestor with a click listener, since
        // row text views themselves usually have none.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose text starts with the prefix,
        // or null when none in the subtree matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the row's document and waits for its fields; it must be the read-only screen, with no actions. */
    static DocumentDetailActivity openDocument(MainActivity main, RecyclerView list, String title, int recordId, int typeId) {
        // List titles start with the bracketed step, as in "[领导批示] …", so "[" taps the first row.
        tap(list, "[");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(recordId, intent.getIntExtra("id1", -1));
        assertEquals(typeId, intent.getIntExtra("id2", -1));
        // Inquiry rows pass only id1 and id2, whereas to-do rows also carry id3.
        assertFalse(intent.hasExtra("id3"));
        DocumentDetailActivity detail = (DocumentDetailActivity) launch(resolve(intent), intent);
        Fragment shown = detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The exact class is checked, so a detail fragment that offers actions would fail here.
        assertEquals(DocumentBaseDetailFragment.class, shown.getClass());
        waitFor(() -> ((DocumentBaseDetailFragment) shown).documentDetailAdapter != null);
        // Has the activity fill a fresh menu; zero items means the screen offers no actions.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(0, menu.size());
        return detail;
    }

    /** The attachments below the fields: the list's footer. */
    static View attachments(ListView fields) {
        // The attachments are the adapter's last item, the footer, rendered on their own.
        return fields.getAdapter().getView(fields.getCount() - 1, null, fields);
    }

    @Test
    public void inquiryTabsOpenDocumentsReadOnly() throws Exception {
        MainActivity main = (MainActivity) DesktopTest.openFromDesktop(login("zhangsan", "123456"), "公文查询");
        View received = pages(main).get(0).getView();
        RecyclerView list = received.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(7, list.getAdapter().getItemCount());
        List<String> row = texts(list.getChildAt(0));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("[领导批示] 关于做好防汛工作的通知", "当前步骤：[领导批示]",
                "收文类型：上级来文", "来文号：应急〔2024〕9号", "来文单位：市应急管理局", "来文日期：2024-05-14")));

        // A pull replaces the adapter, so the wait below compares instances against the old one.
        RecyclerView.Adapter<?> before = list.getAdapter();
        pull(received);
        waitFor(() -> list.getAdapter() != before);
        assertEquals(7, list.getAdapter().getItemCount());

        // 收文: fields and the attachment, which downloads and opens.
        DocumentDetailActivity detail = openDocument(main, list, "关于做好防汛工作的通知", 2, 0);
        ListView fields = detail.findViewById(android.R.id.list);
        assertTrue(texts(fields).containsAll(Arrays.asList("来文单位", "市应急管理局", "收文编号", "收文〔2024〕38号")));
        View attachs = attachments(fields);
        assertEquals(Arrays.asList("附件", "防汛应急预案.txt 【57B】"), texts(attachs));
        // Drains earlier started intents so the next one seen is the attachment viewer's.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            continue;
        }
        tap(attachs, "防汛应急预案.txt");
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The downloaded attachment is saved in the app's files directory under this name, and the
        // test checks its contents.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doc-2-plan.txt");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("防汛应急预案"));

        // 发文: the other tab.
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView sent = pages(main).get(1).getView().findViewById(R.id.recyclerview);
        waitFor(() -> sent.getAdapter() != null && sent.getChildCount() > 0);
        assertEquals(6, sent.getAdapter().getItemCount());
        assertTrue(texts(sent.getChildAt(0)).containsAll(Arrays.asList("[拟稿] 关于召开全市经济工作会议的通知",
                "文种：通知", "拟稿人：张三", "起草时间：2024-05-16 08:00")));
        // id1 is 11 and id2 is 1 for this sent document, against 2 and 0 for the received one
        // above.
        fields = openDocument(main, sent, "关于召开全市经济工作会议的通知", 11, 1).findViewById(android.R.id.list);
        assertTrue(texts(fields).containsAll(Arrays.asList("文种", "通知", "主送", "各区县人民政府，市直各部门")));
        assertEquals(Arrays.asList("附件", "会议方案.txt 【69B】"), texts(attachments(fields)));
    }

    /** Opens the module and waits for its one list page. */
    static ListView openList(Activity desktop, String title) {
        MainActivity main = (MainActivity) DesktopTest.openFromDesktop(desktop, title);
        Fragment page = pages(main).get(0);
        // The wait reads isLoading on the page through a cast to the BBS two-line list fragment.
        waitFor(() -> !((cn.brilelix.cloudoa.hf.bbs.TwoLineListFragment) page).isLoading);
        return page.getView().findViewById(android.R.id.list);
    }

    @Test
    public void scheduleListsTheUsersEntries() {
        ListView list = openList(login("zhangsan", "123456"), "日程安排");
        assertEquals(Arrays.asList("科室周例会", "2024-05-17 08:30 - 2024-05-17 09:30", "全市经济工作会议",
                "2024-05-20 09:00 - 2024-05-20 11:30", "预算评审", "2024-05-21 14:00 - 2024-05-21 17:00",
                "接待来访", "2024-05-22 10:00 - 2024-05-22 11:00"), texts(list));
    }

    @Test
    public void recordListsTheUsersRecords() {
        ListView list = openList(login("zhangsan", "123456"), "工作记录");
        assertEquals(Arrays.asList("完成季度预算执行分析", "2024-05-15 17:30", "审核防汛工作方案", "2024-05-14 16:00",
                "参加安全生产检查", "2024-05-13 18:00", "处理来文12件", "2024-05-10 17:00"), texts(list));
    }

    @Test
    public void emptyScheduleShowsNodata() {
        ListView list = openList(login("zhaoliu", "123456"), "日程安排");
        assertEquals(0, list.getCount());
        // The nodata view sits two levels above the list, and showing it is the only sign of an
        // empty schedule.
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.nodata).getVisibility());
    }
}
