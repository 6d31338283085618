/*
 * Robolectric tests of the 公文传阅 module, driven as a user would against an OaServer started from
 * stubs/seed.json: list order and unread colours, the empty state, paging with its footer, the
 * detail with its attachment and read mark, and forwarding. inbox and openDetail, like the
 * ModuleTestBase helpers, hand waitFor a condition on the fragment fields list, isLoading and
 * data, so the assertions read loaded replies. Server state lasts for the whole test, so a read
 * mark or a forward shows up on a later screen.
 */
package cn.brilelix.cloudoa.hf.filedp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.App;
import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.contacts.SelectorFragment;
import cn.brilelix.cloudoa.stub.OaServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FileDpTest extends ModuleTestBase {

    /**
     * Takes the module's first child page and passes waitFor the condition that its list is set
     * and isLoading is false, so the rows read afterwards come from a finished reply.
     */
    InboxListFragment inbox(FragmentActivity main) {
        InboxListFragment inbox = page(main, InboxListFragment.class);
        waitFor(() -> inbox.list != null && !inbox.isLoading);
        return inbox;
    }

    int color(int res) {
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }

    /**
     * Binds the row through the adapter with no recycled view, so the colour is whatever the
     * adapter gives that item, whether or not the row is on screen.
     */
    int titleColor(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title))
                .getCurrentTextColor();
    }

    /** From the inbox, taps the file's row and returns its detail once loaded. */
    InboxDetailFragment openDetail(FragmentActivity main, String title) {
        waitFor(() -> find(main.getWindow().getDecorView(), title) != null);
        ((View) find(main.getWindow().getDecorView(), title).getParent()).performClick();
        // Under Robolectric the tap only records the Intent, so the test resolves and launches
        // that activity itself to reach the detail fragment.
        Intent next = shadowOf(main).getNextStartedActivity();
        FragmentActivity detail = launch(resolve(next), next);
        InboxDetailFragment fragment = (InboxDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // data is set only after the detail reply has been read; on the server that same request
        // marks the receipt read.
        waitFor(() -> fragment.data != null);
        return fragment;
    }

    @Test
    public void inboxListsReceivedFilesWithUnreadHighlighted() {
        ListView list = inbox(open("zhangsan", "公文传阅")).getListView();
        // Newest first by sendDate, as the server sorts received files; row 0 is unread and takes
        // the highlight colour, row 1 is read and black.
        assertEquals(Arrays.asList(
                "关于转发《政务公开工作要点》的通知|王五|市政府办公室|2024-05-08 10:20",
                "市财政局关于下达专项资金的通知|赵六|市财政局|2024-05-06 15:00",
                "关于印发会议纪要的通知|李四|市政府办公室|2024-05-03 09:00"), rows(list));
        assertEquals(color(R.color.list_item_title_highlight_color), titleColor(list, 0));
        assertEquals(color(R.color.md_black), titleColor(list, 1));
        // Three files fit on one page, so no footer is added for a next page.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void emptyInboxShowsNodata() {
        InboxListFragment inbox = inbox(open("zhaoliu", "公文传阅"));
        assertEquals(0, inbox.getListView().getCount());
        assertEquals(View.VISIBLE, inbox.getView().findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void inboxPagesToTheEndAndPullRefreshStartsAgain() throws Exception {
        // Copies the seed and appends nine copies of its first sent file, each with its own
        // sendId, a title from 通知1 to 通知9, a send date older than the seeded ones and one unread
        // receipt for userId 1, which gives that user 12 files.
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray files = db.getAsJsonArray("sendFiles");
        for (int i = 1; i <= 9; i++) {
            JsonObject f = files.get(0).deepCopy().getAsJsonObject();
            f.addProperty("sendId", 600 + i);
            f.addProperty("fileTitle", "通知" + i);
            f.addProperty("sendDate", "2024-04-1" + i + " 08:00");
            f.add("recs", JsonParser.parseString("[{recFileId:" + (700 + i) + ",userId:1,isRead:0}]"));
            files.add(f);
        }
        // The restarted server binds a new free port, so the app is pointed at its base before the
        // next login.
        File data = File.createTempFile("inbox", ".json");
        Files.write(data.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = OaServer.start(data);
        App.applyServerAddress(server.base());

        InboxListFragment inbox = inbox(open("zhangsan", "公文传阅"));
        ListView list = inbox.getListView();
        // 12 files at ten per page: the first page holds 10, and a footer offers the next.
        assertEquals(10, inbox.list.size());
        assertEquals(1, list.getFooterViewsCount());

        // The footer loads the second page of 2; its last row is 通知1, the oldest copy, and the
        // footer goes because no page follows.
        inbox.footer.performClick();
        waitFor(() -> inbox.list.size() == 12);
        assertTrue(rows(list).get(11).startsWith("通知1|"));
        assertEquals(0, list.getFooterViewsCount());

        // A refresh starts again from the first page, so the list drops back to 10 rows and the
        // footer returns.
        inbox.onRefresh();
        waitFor(() -> inbox.list != null && !inbox.isLoading);
        assertEquals(10, inbox.list.size());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void detailShowsFileMarksItReadAndOpensAttachment() throws Exception {
        FragmentActivity main = open("zhangsan", "公文传阅");
        InboxListFragment inbox = inbox(main);
        InboxDetailFragment detail = openDetail(main, "关于转发《政务公开工作要点》的通知");
        assertEquals(451, detail.id1);
        assertEquals(401, detail.id2);
        List<String> shown = texts(detail.getView());
        // 94 B follows from the byte length of the attachment's body in the seed's files map,
        // which the server measures in UTF-8.
        assertTrue(shown.containsAll(Arrays.asList("关于转发《政务公开工作要点》的通知", "王五",
                "2024-05-08 10:20", "张三,李四", "政务公开工作要点.txt", "94 B")));
        assertTrue(String.join("", shown).contains("请认真学习并结合实际抓好落实。"));

        ((View) find(detail.getActivity().getWindow().getDecorView(), "政务公开工作要点.txt").getParent())
                .performClick();
        // The tap downloads the attachment first, so the view Intent appears only later; peeking
        // leaves it in place for getNextStartedActivity below.
        waitFor(() -> String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
                .contains(Intent.ACTION_VIEW));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The content Uri's last segment names the copy saved in the app's files directory, which
        // is read back to check the downloaded text.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), view.getData().getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("2024年政务公开工作要点"));
        // The download address comes from the login reply's downLoadIp, which the server builds
        // from its own base.
        assertTrue(Global.FILE_SERVER.startsWith(server.base()));

        // Opening the detail marked the receipt read on the server, so after a refresh row 0 is no
        // longer highlighted.
        inbox.onRefresh();
        waitFor(() -> inbox.list != null && !inbox.isLoading);
        assertEquals(color(R.color.md_black), titleColor(inbox.getListView(), 0));
    }

    @Test
    public void forwardToChosenUserReachesTheirInbox() {
        InboxDetailFragment detail = openDetail(open("zhangsan", "公文传阅"), "市财政局关于下达专项资金的通知");
        // The forward menu opens an AlertDialog whose choosed view opens the person selector.
        shadowOf(detail.getActivity()).clickMenuItem(R.id.action_forward);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.choosed).performClick();
        idle();

        // The selector's 本单位 tab: the unit's departments; 综合科 holds 张三 and 李四.
        SelectorFragment selector = (SelectorFragment) detail.getChildFragmentManager().findFragmentByTag("selectors");
        View screen = selector.getDialog().getWindow().getDecorView();
        RecyclerView units = selector.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.recyclerview);
        // The units tab fills its list after a request, so the wait covers both the adapter and
        // the 综合科 row; the click then goes to that row's parent view, after which 李四 appears.
        waitFor(() -> units.getAdapter() != null && find(screen, "综合科") != null);
        ((View) find(screen, "综合科").getParent()).performClick();
        waitFor(() -> find(screen, "李四") != null);
        find(screen, "李四").performClick();
        screen.findViewById(R.id.ok).performClick();
        idle();
        // After OK the picked name is written back into the dialog's choosed view.
        assertEquals("李四", ((TextView) dialog.findViewById(R.id.choosed)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("转发成功!", ShadowToast.getTextOfLatestToast());

        // Logging in as lisi shows the file among lisi's received files, because the server added
        // a receipt for each newly chosen user.
        assertTrue(rows(inbox(open("lisi", "公文传阅")).getListView())
                .contains("市财政局关于下达专项资金的通知|赵六|市财政局|2024-05-06 15:00"));
    }

    @Test
    public void forwardWithNobodyChosenIsRefused() {
        // Pressing OK with nobody chosen ends in the 请选择接收人 toast instead of a forward.
        InboxDetailFragment detail = openDetail(open("zhangsan", "公文传阅"), "关于印发会议纪要的通知");
        shadowOf(detail.getActivity()).clickMenuItem(R.id.action_forward);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
    }
}
