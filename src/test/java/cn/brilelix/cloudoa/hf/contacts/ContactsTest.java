/*
 * Checks the contacts module reached from the desktop: openContacts signs in and waits for the
 * address-book page, openGroup taps a group and waits for a given member, and rows counts list
 * rows without the load-more footer. The tests cover tab order, paging and refresh of a group,
 * dial and SMS intents started from a number, hidden actions on unit rows, and the people listed
 * on the unit tab.
 */
package cn.brilelix.cloudoa.hf.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.brilelix.cloudoa.hf.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 通讯录 from the desktop: the address books, a group's paged contacts, and the unit's people. */
public class ContactsTest extends ContactsTestBase {

    Activity openContacts() {
        Activity desktop = login("zhangsan", "123456");
        tap(root(desktop), "通讯录");
        Activity main = next(desktop);
        // Seeing a group name of the default book means the first tab has loaded.
        waitFor(() -> find(root(main), "办公室联络员") != null);
        return main;
    }

    Activity openGroup(Activity main, String name, String firstRow) {
        tap(root(main), name);
        Activity group = next(main);
        waitFor(() -> find(root(group), firstRow) != null);
        return group;
    }

    static int rows(Activity group) {
        ListView list = group.findViewById(android.R.id.list);
        // The adapter count includes footers, so they are subtracted; 10 contacts plus the footer
        // give 11 - 1 = 10.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static void waitRows(Activity group, int n) {
        waitFor(() -> rows(group) == n);
    }

    @Test
    public void groupOpensPagedContacts() {
        Activity main = openContacts();
        assertEquals(Arrays.asList("单位通讯簿", "个人通讯簿", "本单位"), tabs(root(main)));
        assertNotNull(find(root(main), "财政口联系人"));
        tap(root(main), "个人通讯簿");
        Activity group = openGroup(main, "常用联系人", "周八");
        assertEquals("常用联系人", group.getTitle().toString());
        // The group's id reaches the screen as the int extra id1; the default of 0 would show it
        // was missing.
        assertEquals(45, group.getIntent().getIntExtra("id1", 0));
        ListView list = group.findViewById(android.R.id.list);
        assertEquals(10, rows(group));
        assertEquals(1, list.getFooterViewsCount());

        ((PersonListGroupActivity) group).onRefresh();
        waitFor(() -> !((PersonListGroupActivity) group).isLoading);
        assertEquals(10, rows(group));
        assertEquals(1, list.getFooterViewsCount());

        // Scrolls to the last row so the footer gets laid out and find can reach its text.
        list.setSelection(list.getCount() - 1);
        tap(root(group), "加载更多");
        waitRows(group, 12);
        assertEquals(0, list.getFooterViewsCount());
        assertNotNull(find(root(group), "杨十"));

        ((PersonListGroupActivity) group).onRefresh();
        // Refresh goes back to the first page: 12 rows fall to 10 and the member from the second
        // page is gone.
        waitRows(group, 10);
        assertEquals(1, list.getFooterViewsCount());
        assertNull(find(root(group), "杨十"));
    }

    @Test
    public void numbersDialAndTextAndUnitsShowTheirName() {
        Activity group = openGroup(openContacts(), "办公室联络员", "李四");
        // Tapping the number starts ACTION_VIEW on a tel: URI; the SMS button starts one on sms:
        // with the same number.
        tap(root(group), "13800000002");
        Intent dial = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:13800000002", dial.getData().toString());
        tap(root(group), "短信");
        assertEquals("sms:13800000002", shadowOf(group).getNextStartedActivity().getData().toString());

        // A unit row is the parent of its name view, and its group, mobile and SMS views are all
        // GONE.
        View unitRow = (View) find(root(group), "市财政局").getParent();
        assertEquals(View.GONE, unitRow.findViewById(R.id.group).getVisibility());
        assertEquals(View.GONE, unitRow.findViewById(R.id.mobile).getVisibility());
        assertEquals(View.GONE, unitRow.findViewById(R.id.sms).getVisibility());
    }

    @Test
    public void unitTabListsTheUnitsPeople() {
        Activity main = openContacts();
        tap(root(main), "本单位");
        waitFor(() -> find(root(main), "吴九") != null);
        List<String> shown = texts(root(main));
        assertTrue(shown.containsAll(Arrays.asList("张三", "13800000001", "综合科>市政府办公室",
                "王五", "秘书科>市政府办公室", "吴九", "文印室>市政府办公室")));
        // A person outside the unit does not appear on this tab.
        assertNull(find(root(main), "赵六"));
    }
}
