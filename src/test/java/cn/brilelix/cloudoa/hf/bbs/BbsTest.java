/*
 * Drives the forum screen under Robolectric: openForum signs in and waits for the thread list to
 * load, write opens the new-thread screen through the plate-picker dialog, and back returns that
 * screen's result to the list so it reloads. The shared fields main and threads are set only by
 * openForum, so each test calls it before write or back. The tests cover the first page, paging
 * through the footer, refresh, posting to a picked plate, and refusing a post that has no title.
 */
package cn.brilelix.cloudoa.hf.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.filedp.ModuleTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BbsTest extends ModuleTestBase {

    FragmentActivity main;
    TwoLineListFragment threads;

    void openForum() {
        main = open("zhangsan", "论坛");
        // threads is the list fragment hosted by main; the wait ends once the list exists and
        // isLoading is false, meaning the first load has finished.
        threads = page(main, TwoLineListFragment.class);
        waitFor(() -> threads.list != null && !threads.isLoading);
    }

    /** 发帖, pick the plate, then the write screen it opens (the list waits for its result). */
    WriteBbsThreadActivity_ write(String plate) {
        shadowOf(main).clickMenuItem(R.id.action_new_thread);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog plates = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("选择版块", ((TextView) plates.findViewById(R.id.alertTitle)).getText().toString());
        ListView items = plates.getListView();
        // Every row's item is compared with plate; the click passes the shown TextView for that
        // text as the view and uses the position as both position and id.
        for (int i = 0; i < items.getCount(); i++) {
            if (plate.equals(items.getItemAtPosition(i))) {
                items.performItemClick(find(plates.getWindow().getDecorView(), plate), i, i);
            }
        }
        // peek leaves the intent on record so that back can take it with
        // getNextStartedActivityForResult and answer it.
        Intent next = shadowOf(main).peekNextStartedActivityForResult().intent;
        return (WriteBbsThreadActivity_) launch(resolve(next), next);
    }

    /** The write screen has finished: its result goes back to the list, which reloads. */
    void back(Activity write) {
        assertTrue(write.isFinishing());
        // Answers with RESULT_CANCELED and no data even after a successful post, yet
        // postOnPickedPlateShowsInTheList still finds the new thread afterwards, so the list
        // reloads whatever the result code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        waitFor(() -> threads.list != null && !threads.isLoading);
    }

    @Test
    public void threadsListNewestFirstPagedAndRefreshed() {
        openForum();
        ListView list = threads.getListView();
        List<String> rows = rows(list);
        // The first page holds 10 rows, newest first, and each row reads as title|plate · author ·
        // time.
        assertEquals(10, rows.size());
        assertEquals("欢迎新同事|综合讨论 · 王五 · 2024-05-12 16:12", rows.get(0));
        assertEquals("分享一个公文排版技巧|综合讨论 · 赵六 · 2024-05-03 16:03", rows.get(9));
        // A single footer shows while more pages remain.
        assertEquals(1, list.getFooterViewsCount());

        threads.footer.performClick();
        // The second page adds 2 rows, for 12 in all, and the footer goes because nothing is left
        // to load.
        waitFor(() -> threads.list.size() == 12);
        assertEquals("新版办公系统使用心得|工作交流 · 李四 · 2024-05-01 16:01", rows(list).get(11));
        assertEquals(0, list.getFooterViewsCount());

        // Refresh drops the loaded second page: the rows match the first-page snapshot again and
        // the footer comes back.
        threads.onRefresh();
        waitFor(() -> threads.list != null && !threads.isLoading);
        assertEquals(rows, rows(list));
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void postOnPickedPlateShowsInTheList() {
        openForum();
        WriteBbsThreadActivity_ write = write("工作交流");
        // The id of the picked plate reaches the write screen in id1.
        assertEquals("2", write.id1);
        ((TextView) write.findViewById(R.id.title)).setText("下周例会改到周三");
        ((TextView) write.findViewById(R.id.content)).setText("请大家相互转告。");
        write.findViewById(R.id.send).performClick();
        waitFor(write::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

        back(write);
        // Only the prefix is compared, because the time part depends on when the post was made.
        assertTrue(rows(threads.getListView()).get(0).startsWith("下周例会改到周三|工作交流 · 张三 · "));
    }

    @Test
    public void emptyTitleIsRefusedAndHomeItemCloses() {
        openForum();
        WriteBbsThreadActivity_ write = write("综合讨论");
        ((TextView) write.findViewById(R.id.content)).setText("没有标题的内容");
        write.findViewById(R.id.send).performClick();
        // Waits until the latest dialog is no longer showing; the write screen must still be open,
        // so the post without a title was not sent.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(write.isFinishing());

        // The home item closes the screen without posting, so after back the newest thread is the
        // same as before.
        shadowOf(write).clickMenuItem(R.id.home);
        back(write);
        assertEquals("欢迎新同事|综合讨论 · 王五 · 2024-05-12 16:12", rows(threads.getListView()).get(0));
    }
}
