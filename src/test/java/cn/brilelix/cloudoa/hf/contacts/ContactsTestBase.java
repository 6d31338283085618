package cn.brilelix.cloudoa.hf.contacts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.OaTestBase;
import cn.brilelix.cloudoa.hf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: lays screens out, finds a shown text and taps what it belongs to. */
public abstract class ContactsTestBase extends OaTestBase {
    static final String NOTICE = "关于召开预算编制布置会的通知";

    /** The forward dialog's receiver text, which the selector writes its picks into. */
    TextView choosed;

    @Before
    public void resetSelector() {
        SelectorFragment.sChoosedUserMap.clear();
        SelectorFragment.chooseUser = null;
    }

    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The shown TextView below root whose text is exactly text (null if none). */
    public static TextView find(View root, String text) {
        layout(root.getRootView());
        return findIn(root, text);
    }

    private static TextView findIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the nearest clickable view at or above it (a tab, a row), or its list row. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no shown text " + text, v);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return launch(resolve(intent), intent);
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static List<String> tabs(View root) {
        TabLayout tabs = root.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out;
    }

    /** The selector page that is showing. */
    public static View page(SelectorFragment sel) {
        ViewPager pager = sel.getView().findViewById(R.id.viewpager);
        return sel.adapter.getItem(pager.getCurrentItem()).getView();
    }

    /** Logs in as zhangsan and opens 转发 on a personal notice: the notice's fragment hosts the selector. */
    Fragment openForward() {
        Activity desktop = login("zhangsan", "123456");
        tap(root(desktop), "通知公告");
        Activity main = next(desktop);
        waitFor(() -> find(root(main), "个人通知") != null);
        tap(root(main), "个人通知");
        Activity list = next(main);
        waitFor(() -> find(root(list), NOTICE) != null);
        tap(root(list), NOTICE);
        Activity detail = next(list);
        waitFor(() -> find(root(detail), NOTICE) != null);
        shadowOf(detail).clickMenuItem(R.id.action_forward);
        idle();
        choosed = ShadowDialog.getLatestDialog().findViewById(R.id.choosed);
        return ((AppCompatActivity) detail).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Shows a selector as the forward and next-step dialogs do: flags set, then shown in host's child manager. */
    static SelectorFragment show(Fragment host, Consumer<SelectorFragment> flags) {
        SelectorFragment selector = new SelectorFragment();
        flags.accept(selector);
        selector.show(host.getChildFragmentManager(), "selectors");
        idle();
        return selector;
    }
}
