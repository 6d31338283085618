package cn.brilelix.cloudoa.hf.filedp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.OaTestBase;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviActivity;
import cn.brilelix.cloudoa.hf.contacts.SelectorFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

/** Opens a module from the desktop as a user would and reads what its lists show. */
public abstract class ModuleTestBase extends OaTestBase {

    @Before
    public void resetStatics() {
        SelectorFragment.sChoosedUserMap.clear();
        SelectorFragment.chooseUser = null;
        BaseNaviActivity.sCurrentPos = R.id.nav_home;
    }

    /** Logs in and taps the desktop cell with the module's title; returns the MainActivity it opens. */
    public FragmentActivity open(String uid, String module) {
        Activity desktop = login(uid, "123456");
        GridView grid = desktop.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (module.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        Intent next = shadowOf(desktop).getNextStartedActivity();
        return (FragmentActivity) launch(resolve(next), next);
    }

    /** The (single) page of the module that MainActivity shows. */
    public static <T extends Fragment> T page(FragmentActivity main, Class<T> type) {
        Fragment navi = main.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> navi.getChildFragmentManager().getFragments().size() > 0);
        return type.cast(navi.getChildFragmentManager().getFragments().get(0));
    }

    /** Each row of the list (not its header and footer) as its texts joined by "|". */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Lays the window out on a 480x800 screen and finds the shown TextView with the text. */
    public static TextView find(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return findIn(root, text);
    }

    private static TextView findIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
