package cn.brilelix.cloudoa.hf.filedp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviActivity;
import cn.brilelix.cloudoa.hf.contacts.ContactsTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

/** Opens a module from the desktop as a user would and reads what its lists show. */
public abstract class ModuleTestBase extends ContactsTestBase {

    @Before
    public void resetNavigation() {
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
}
