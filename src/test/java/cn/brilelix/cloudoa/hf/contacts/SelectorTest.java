/*
 * Tests the person selector dialog, either opened from a notice's forward dialog or shown directly
 * in the notice fragment's child manager with flags set. Picks go into the static
 * SelectorFragment.sChoosedUserMap, which the base class clears before each test, and the chosen
 * names are written into the forward dialog's choosed text. The helpers work on the page the
 * selector's ViewPager currently shows, so each step waits for a name to appear before tapping it.
 * The tests cover the tab set for each flag, restore after recreation, single versus multiple
 * choice, drilling through units and address books, and clearing.
 */
package cn.brilelix.cloudoa.hf.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.brilelix.cloudoa.hf.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

/** The person selector, opened from a notice's 转发 dialog (and with the flags the next-step dialog sets). */
public class SelectorTest extends ContactsTestBase {

    static boolean checked(SelectorFragment sel, String name) {
        // find returns the TextView that carries the name; here that view is the check box or
        // radio itself, so it is cast to read its state.
        return ((CompoundButton) find(page(sel), name)).isChecked();
    }

    static void waitShown(SelectorFragment sel, String text) {
        waitFor(() -> find(page(sel), text) != null);
    }

    /** Taps the book's tab and then the group, and waits until the member shows. */
    static void openGroup(SelectorFragment sel, String book, String group, String member) {
        // Book tabs live on the dialog window rather than on the page, so this tap searches the
        // whole decor view.
        tap(sel.getDialog().getWindow().getDecorView(), book);
        waitShown(sel, group);
        tap(page(sel), group);
        waitShown(sel, member);
    }

    @Test
    public void forwardOpensDefaultTabsAndOkCloses() {
        openForward();
        // Tapping the receiver text opens the selector, and getInstance returns the one now
        // showing.
        choosed.performClick();
        idle();
        SelectorFragment sel = SelectorFragment.getInstance();
        View dialog = sel.getDialog().getWindow().getDecorView();
        // With no flags set, three tabs show with the unit tab first, and its top level lists
        // departments.
        assertEquals(Arrays.asList("本单位", "单位通讯簿", "个人通讯簿"), tabs(dialog));
        waitShown(sel, "秘书科");
        assertNotNull(find(page(sel), "综合科"));
        tap(dialog, "确定");
        // 确定 dismisses the dialog, so the fragment is no longer added.
        assertFalse(sel.isAdded());
    }

    @Test
    public void flagsSetTheTabs() {
        Fragment host = openForward();
        // setCrossDept adds a 全部通讯录 tab in front, and its page lists units.
        SelectorFragment sel = show(host, s -> s.setCrossDept(true));
        View dialog = sel.getDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("全部通讯录", "本单位", "单位通讯簿", "个人通讯簿"), tabs(dialog));
        waitShown(sel, "市教育局");
        assertNotNull(find(page(sel), "市财政局"));
        tap(dialog, "确定");

        sel = show(host, s -> s.setInDeptUser(true));
        // setInDeptUser leaves only the unit tab, backed by the infinite list page.
        assertEquals(Arrays.asList("本单位"), tabs(sel.getView()));
        assertTrue(sel.adapter.getItem(0) instanceof SelectorInfiniteListFragment);
        waitShown(sel, "秘书科");
        sel.dismiss();

        sel = show(host, s -> s.setIsOrgan(true));
        assertEquals(Arrays.asList("本单位"), tabs(sel.getView()));
        // setIsOrgan also leaves only the unit tab, but on the group-list page, where tapping a
        // department picks it instead of opening it.
        assertTrue(sel.adapter.getItem(0) instanceof SelectorGroupListFragment);
        waitShown(sel, "文印室");
        tap(page(sel), "秘书科");
        // The single key and the receiver text show that the department itself was picked; in this
        // mode the name is followed by a comma and a space.
        assertEquals("[OrganEO13]", SelectorFragment.sChoosedUserMap.keySet().toString());
        assertEquals("秘书科, ", choosed.getText().toString());
    }

    @Test
    public void recreatedDialogKeepsItsTabsAndPage() {
        Fragment host = openForward();
        tap(show(host, s -> s.setCrossDept(true)).getDialog().getWindow().getDecorView(), "个人通讯簿");
        Bundle state = new Bundle();
        // State is saved from the host activity and a new activity is built from it, so the
        // restored selector must rebuild the same four tabs and reopen page 3, the personal book
        // tapped before.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(host.getActivity(), state);
        Robolectric.buildActivity(host.getActivity().getClass(), host.getActivity().getIntent()).setup(state);
        idle();
        SelectorFragment sel = SelectorFragment.getInstance();
        assertEquals(Arrays.asList("全部通讯录", "本单位", "单位通讯簿", "个人通讯簿"), tabs(sel.getView()));
        assertEquals(3, ((ViewPager) sel.getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void singleChoiceOrgansStayRadiosAfterAPause() {
        Fragment host = openForward();
        SelectorFragment sel = show(host, s -> {
            s.setIsOrgan(true);
            s.setIsMulti(false);
        });
        waitShown(sel, "秘书科");
        RadioGroup radios = page(sel).findViewById(R.id.radios);
        int shown = radios.getChildCount();
        // A pause and resume must not turn the radios into check boxes or add the rows again, so
        // the count before must equal the count after.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.getActivity());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.getActivity());
        idle();
        assertTrue(find(page(sel), "秘书科") instanceof RadioButton);
        assertEquals(shown, radios.getChildCount());
    }

    @Test
    public void unitDrillsDownAndPopsBack() {
        SelectorFragment sel = show(openForward(), s -> { });
        waitShown(sel, "秘书科");
        View pop = page(sel).findViewById(R.id.pop);
        // The row for going up a level is hidden at the top level.
        assertEquals(View.GONE, pop.getVisibility());
        tap(page(sel), "秘书科");
        waitShown(sel, "王五");
        assertTrue(find(page(sel), "王五") instanceof CompoundButton);
        // An opened department lists both people and sub-units; opening a sub-unit replaces the
        // list, and each 返回上一级 goes back one level.
        tap(page(sel), "文印室");
        waitShown(sel, "吴九");
        assertNull(find(page(sel), "王五"));
        tap(page(sel), "返回上一级");
        waitShown(sel, "王五");
        assertNotNull(find(page(sel), "文印室"));
        tap(page(sel), "返回上一级");
        waitShown(sel, "综合科");
        // Back at the top level, the row for going up hides again.
        assertEquals(View.GONE, pop.getVisibility());
    }

    @Test
    public void singleModeKeepsOnePick() {
        SelectorFragment sel = show(openForward(), s -> s.setIsMulti(false));
        View dialog = sel.getDialog().getWindow().getDecorView();
        waitShown(sel, "综合科");
        tap(page(sel), "综合科");
        waitShown(sel, "李四");
        // In single mode people show as radios, and a second pick replaces the first: only one key
        // remains and the receiver shows only that name.
        assertTrue(find(page(sel), "李四") instanceof RadioButton);
        tap(page(sel), "李四");
        tap(page(sel), "张三");
        assertEquals("[PersonEO1]", SelectorFragment.sChoosedUserMap.keySet().toString());
        assertFalse(checked(sel, "李四"));
        assertEquals("张三", choosed.getText().toString());

        // The one-pick rule holds across tabs: a pick in the unit book replaces the earlier one,
        // and the row on the first tab is unticked when it shows again.
        openGroup(sel, "单位通讯簿", "办公室联络员", "王五");
        tap(page(sel), "王五");
        assertEquals("[PersonEO3]", SelectorFragment.sChoosedUserMap.keySet().toString());
        assertEquals("王五", choosed.getText().toString());
        tap(dialog, "本单位");
        assertFalse(checked(sel, "张三"));
    }

    @Test
    public void addressBooksShowGroupsAndMembersOfTheirOwnBook() {
        SelectorFragment sel = show(openForward(), s -> { });
        // A group lists only its own members; going up shows that book's groups, and the personal
        // book does not show the unit book's groups.
        openGroup(sel, "单位通讯簿", "办公室联络员", "吴九");
        assertNotNull(find(page(sel), "王五"));
        assertNull(find(page(sel), "分组为空"));
        tap(page(sel), "返回上一级");
        assertNull(find(page(sel), "吴九"));
        assertNotNull(find(page(sel), "财政口联系人"));

        openGroup(sel, "个人通讯簿", "常用联系人", "周八");
        assertNotNull(find(page(sel), "赵六"));
        tap(page(sel), "返回上一级");
        assertNull(find(page(sel), "办公室联络员"));
    }

    @Test
    public void picksStayCheckedAndClearEmptiesAll() {
        SelectorFragment sel = show(openForward(), s -> { });
        View dialog = sel.getDialog().getWindow().getDecorView();
        waitShown(sel, "综合科");
        tap(page(sel), "综合科");
        waitShown(sel, "李四");
        tap(page(sel), "李四");
        assertEquals("李四", choosed.getText().toString());
        tap(page(sel), "返回上一级");
        waitShown(sel, "综合科");
        tap(page(sel), "综合科");
        waitShown(sel, "李四");
        // Reopening the department rebuilds its rows, yet the earlier pick shows ticked because it
        // is kept in the shared map.
        assertTrue(checked(sel, "李四"));

        openGroup(sel, "单位通讯簿", "办公室联络员", "王五");
        assertTrue(checked(sel, "李四"));
        tap(page(sel), "王五");
        // Multiple mode joins names with a comma in pick order; unticking one removes both its key
        // and its name.
        assertEquals("李四,王五", choosed.getText().toString());
        tap(page(sel), "李四");
        assertEquals("[PersonEO3]", SelectorFragment.sChoosedUserMap.keySet().toString());
        assertEquals("王五", choosed.getText().toString());
        tap(page(sel), "王五");  // the only pick unticked: no name is left shown
        assertEquals("", choosed.getText().toString());
        // Ticks the person again so that 清空 has a pick to clear.
        tap(page(sel), "王五");

        // 清空 empties the map and the receiver and unticks the rows on the current page, and on the
        // unit tab after switching to it.
        tap(dialog, "清空");
        assertTrue(SelectorFragment.sChoosedUserMap.isEmpty());
        assertEquals("", choosed.getText().toString());
        assertFalse(checked(sel, "王五"));
        tap(dialog, "本单位");
        assertFalse(checked(sel, "李四"));
    }
}
