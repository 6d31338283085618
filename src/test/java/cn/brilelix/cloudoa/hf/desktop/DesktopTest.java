/*
 * Exercises the signed-in shell: the desktop grid, the drawer screen with its menu and header,
 * organ switching, logout, settings, about, and the login screen's remember-password box. Tests
 * reach the drawer screen through openFromDesktop or signedIn, and signedIn also drains the
 * application's record of started screens so later checks see only new ones. Global.sPerson,
 * Global.HOST and Global.FILE_SERVER are static state the app shares, and the tests check whether
 * it stayed the same or changed after a server answer. BaseNaviActivity.sCurrentPos is static too
 * and is reset before each test. settle is used where the expected outcome is that nothing
 * happens, since there is then no condition to wait for.
 */
package cn.brilelix.cloudoa.hf.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.LoginActivity_;
import cn.brilelix.cloudoa.hf.MainActivity;
import cn.brilelix.cloudoa.hf.OaTestBase;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.about.AboutFragment_;
import cn.brilelix.cloudoa.hf.bbs.BbsFragment_;
import cn.brilelix.cloudoa.hf.common.BaseNaviActivity;
import cn.brilelix.cloudoa.hf.contacts.ContactsFragment_;
import cn.brilelix.cloudoa.hf.document.DocumentFragment_;
import cn.brilelix.cloudoa.hf.document.DocumentInquiryFragment_;
import cn.brilelix.cloudoa.hf.filedp.FileDPFragment_;
import cn.brilelix.cloudoa.hf.model.Person;
import cn.brilelix.cloudoa.hf.notice.NoticeFragment_;
import cn.brilelix.cloudoa.hf.record.RecordFragment_;
import cn.brilelix.cloudoa.hf.schedule.ScheduleFragment_;
import cn.brilelix.cloudoa.hf.settings.SettingsActivity;
import cn.brilelix.cloudoa.stub.OaServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The desktop, drawer, header (logout, organ switch), settings, about and the saved login. */
public class DesktopTest extends OaTestBase {

    @Before
    public void resetDrawer() {
        // sCurrentPos is static and lives on between tests; resetting it to home keeps a drawer
        // item chosen in an earlier test from carrying over.
        BaseNaviActivity.sCurrentPos = R.id.nav_home;
    }

    /** Taps the desktop cell with this title and starts the screen it asks for. */
    public static Activity openFromDesktop(Activity desktop, String title) {
        GridView grid = desktop.findViewById(R.id.grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // Cells are matched by their item text; the click passes no view and uses the position
            // as both position and id, and the intent it starts is then launched.
            if (title.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
                Intent next = shadowOf(desktop).getNextStartedActivity();
                return launch(resolve(next), next);
            }
        }
        // Reached only when no cell has this title.
        throw new AssertionError("no cell " + title);
    }

    /** Signed in, on the drawer screen, with the screens started so far taken off the record. */
    static MainActivity signedIn(OaTestBase test) {
        MainActivity main = (MainActivity) openFromDesktop(test.login("zhangsan", "123456"), "通知公告");
        // Takes every intent started from the application context off the record, so appStarted in
        // a test returns only screens started after this point.
        while (appStarted() != null) {
            continue;
        }
        return main;
    }

    static void settle() {
        // Keeps calling waitFor for one wall-clock second so that pending work, such as a late
        // server answer, gets a chance to run before a test asserts that nothing changed.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
        }
    }

    static Intent appStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void desktopOpensEveryModuleInMain() {
        Activity desktop = login("zhangsan", "123456");
        // Each module title maps to a text its screen shows once loaded; LinkedHashMap keeps
        // insertion order, which must match the order of the grid cells.
        Map<String, String> seen = new LinkedHashMap<>();
        seen.put("通知公告", "个人通知");
        seen.put("公文办理", "关于召开全市经济工作会议的通知");
        seen.put("公文查询", "[领导批示] 关于做好防汛工作的通知");
        seen.put("公文传阅", "关于转发《政务公开工作要点》的通知");
        seen.put("通讯录", "办公室联络员");
        seen.put("论坛", "欢迎新同事");
        seen.put("日程安排", "科室周例会");
        seen.put("工作记录", "完成季度预算执行分析");
        seen.put("关于", "云办公");
        List<String> cells = new ArrayList<>();
        GridView grid = desktop.findViewById(R.id.grid);
        for (int i = 0; i < grid.getCount(); i++) {
            cells.add((String) grid.getItemAtPosition(i));
        }
        List<String> modules = new ArrayList<>(seen.keySet());
        // 设置 is the last cell, but it opens SettingsActivity rather than a drawer page, so it is
        // checked on its own.
        modules.add("设置");
        assertEquals(modules, cells);

        for (String title : seen.keySet()) {
            MainActivity main = (MainActivity) openFromDesktop(desktop, title);
            // The module's drawer item becomes the checked item, and the module title becomes the
            // screen title.
            assertEquals(title, main.navigationView.getCheckedItem().getTitle());
            waitFor(() -> texts(main.findViewById(R.id.container)).contains(seen.get(title)));
            assertEquals(title, main.getTitle());
        }
        assertTrue(openFromDesktop(desktop, "设置") instanceof SettingsActivity);
    }

    @Test
    public void drawerItemsShowTheirScreensAndHomeButtonOpensIt() {
        MainActivity main = signedIn(this);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        // The toolbar's ImageButton is clicked to start opening the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Frames are drawn, which moves the drawer in.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms give the drawer's animation 640 ms, and drawing each frame moves it
        // on.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));

        // Pairs each menu id with the fragment class it must put in the container.
        Object[][] items = {{R.id.nav_notice, NoticeFragment_.class}, {R.id.nav_document, DocumentFragment_.class},
                {R.id.nav_document_search, DocumentInquiryFragment_.class}, {R.id.nav_file_transfer, FileDPFragment_.class},
                {R.id.nav_contacts, ContactsFragment_.class}, {R.id.nav_bbs, BbsFragment_.class},
                {R.id.nav_schedule, ScheduleFragment_.class}, {R.id.nav_work_record, RecordFragment_.class},
                {R.id.nav_about, AboutFragment_.class}};
        Menu menu = main.navigationView.getMenu();
        for (Object[] item : items) {
            // Each of these items swaps the fragment and becomes the checked item.
            menu.performIdentifierAction((int) item[0], 0);
            idle();
            assertEquals(item[1], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals((int) item[0], main.navigationView.getCheckedItem().getItemId());
        }
        // Home, settings and sign-out start other screens instead of swapping fragments; sign-out
        // also finishes this screen and clears Global.sPerson.
        menu.performIdentifierAction(R.id.nav_home, 0);
        assertEquals(DesktopActivity.class, resolve(shadowOf(main).getNextStartedActivity()));
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class, resolve(shadowOf(main).getNextStartedActivity()));
        menu.performIdentifierAction(R.id.action_sign_out, 0);
        assertEquals(LoginActivity_.class, resolve(shadowOf(main).getNextStartedActivity()));
        assertTrue(main.isFinishing());
        assertNull(Global.sPerson);
    }

    @Test
    public void headerShowsPersonAndLogoutSignsOutAfterConfirm() {
        Activity desktop = login("zhangsan", "123456");
        MainActivity main = (MainActivity) openFromDesktop(desktop, "通知公告");
        TextView username = main.navigationView.getHeaderView(0).findViewById(R.id.username);
        // The header shows the user's name and organ on two lines.
        assertEquals("张三\n综合科", username.getText().toString());

        main.navigationView.getHeaderView(0).findViewById(R.id.logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定注销？", texts(dialog.getWindow().getDecorView()).get(0));
        // Logout runs only after the confirm dialog's positive button; it finishes both the drawer
        // screen and the desktop and starts login from the application context.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Global.sPerson == null);
        assertTrue(main.isFinishing());
        assertTrue(desktop.isFinishing());
        assertEquals(LoginActivity_.class, resolve(appStarted()));
    }

    @Test
    public void logoutWithStatus0StaysSignedIn() {
        MainActivity main = signedIn(this);
        Person person = Global.sPerson;
        // The server restarts: the session is gone, so /logout answers status 0.
        restartServer();

        main.navigationView.getHeaderView(0).findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After settle the person is still the same object, the screen is still open, and no
        // screen has been started.
        settle();
        assertSame(person, Global.sPerson);
        assertFalse(main.isFinishing());
        assertNull(appStarted());
    }

    /** 切换部门: the organs of the user, the current one checked. */
    static RadioGroup openOrganDialog(MainActivity main, int checked) {
        // The dialog must list the user's two organs in this order, with the one at index checked
        // selected.
        main.navigationView.getHeaderView(0).findViewById(R.id.switchOrgan).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        RadioGroup organs = radioGroup(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, organs.getChildCount());
        assertEquals("综合科", ((RadioButton) organs.getChildAt(0)).getText());
        assertEquals("预算科", ((RadioButton) organs.getChildAt(1)).getText());
        assertEquals(organs.getChildAt(checked).getId(), organs.getCheckedRadioButtonId());
        return organs;
    }

    /**
     * Depth-first search for the first RadioGroup at or below view; returns null if there is none.
     */
    static RadioGroup radioGroup(View view) {
        if (view instanceof RadioGroup) {
            return (RadioGroup) view;
        }
        // For a view that is not a ViewGroup, the instanceof test in the condition ends the loop
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RadioGroup found = radioGroup(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void switchOrganChangesSessionHeaderAndOpensDesktop() {
        MainActivity main = signedIn(this);
        openOrganDialog(main, 0).getChildAt(1).performClick();
        // Cleared first so the assertion below proves the switch set FILE_SERVER again from the
        // server's base.
        Global.FILE_SERVER = "";
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the organ name because the switch answers asynchronously; the new organ id and
        // the file server are set by then.
        waitFor(() -> "预算科".equals(Global.sPerson.getData().getOrganName()));
        assertEquals("21", Global.sPerson.getData().getOrganId());
        assertEquals(server.base() + "/files", Global.FILE_SERVER);
        TextView username = main.navigationView.getHeaderView(0).findViewById(R.id.username);
        assertEquals("张三\n预算科", username.getText().toString());
        // A successful switch starts the desktop.
        assertEquals(DesktopActivity.class, resolve(shadowOf(main).getNextStartedActivity()));

        // The session now works in the new organ: asking again checks it.
        openOrganDialog(main, 1);
    }

    @Test
    public void switchAnsweredWithoutDataKeepsThePerson() {
        MainActivity main = signedIn(this);
        Person person = Global.sPerson;
        // The second organ is picked before the server restarts, so the confirm is sent with no
        // session.
        openOrganDialog(main, 0).getChildAt(1).performClick();
        // The server restarts: the session is gone, so the switch answers status 0 with no data.
        restartServer();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertSame(person, Global.sPerson);
        // No desktop is started, so the failed switch changed nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void switchToTheCurrentOrganSendsNothing() {
        MainActivity main = signedIn(this);
        Person person = Global.sPerson;
        // The first organ is already checked; confirming it must show no progress dialog and
        // change nothing.
        openOrganDialog(main, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        assertSame(person, Global.sPerson);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsSavesServerAddressNowAndForTheNextStart() {
        MainActivity main = signedIn(this);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = (SettingsActivity) launch(resolve(next), next);
        TextView address = settings.findViewById(R.id.serverAddress);
        // The field starts with the address in use, which is the stub server's base.
        assertEquals(server.base(), address.getText().toString());

        OaServer other = OaServer.start();
        try {
            // The address is typed with a trailing slash: HOST becomes base + "/mobile" with no
            // doubled slash, and HOST_DESKTOP keeps exactly one slash, base + "/".
            address.setText(other.base() + "/");
            settings.findViewById(R.id.save).performClick();
            assertEquals(other.base() + "/mobile", Global.HOST);
            assertEquals(other.base() + "/", Global.HOST_DESKTOP);

            // The next start: the literal defaults, then the app applies the saved address.
            Global.HOST = "http://203.0.113.10:8108/mobile";
            Global.HOST_DESKTOP = "http://203.0.113.10:8108/";
            // With the first server stopped, the login below can only succeed against the saved
            // address.
            server.stop();
            // onCreate runs again as on a new start and must apply the saved address over the
            // defaults written just above.
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals(other.base() + "/mobile", Global.HOST);
            assertEquals(other.base() + "/", Global.HOST_DESKTOP);
            // Signing in against the other server reaches the desktop.
            assertTrue(login("lisi", "123456") instanceof DesktopActivity);
        } finally {
            other.stop();
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = signedIn(this);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        idle();
        List<String> shown = texts(main.findViewById(R.id.container));
        // If the check fails, the message lists every shown text.
        assertTrue(shown.toString(), shown.contains("云办公") && shown.contains("版本 1.0"));
    }

    /** Fills the start's login screen and signs in; returns the drawer screen it leads to. */
    static MainActivity signIn(LoginActivity_ login, boolean remember) {
        CheckBox rememberBox = login.findViewById(R.id.rememberPassword);
        // A click toggles the box, so it is clicked only when its state differs from remember.
        if (rememberBox.isChecked() != remember) {
            rememberBox.performClick();
        }
        ((TextView) login.findViewById(R.id.uid)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        // Waits for the login answer to start the desktop, then launches it and opens its 关于 cell
        // to reach the drawer screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return (MainActivity) openFromDesktop(launch(resolve(next), next), "关于");
    }

    @Test
    public void rememberPasswordBringsBackTheLoginOnlyWhenChecked() {
        // The login screen is launched with startApp's intent.
        MainActivity main = signIn(launch(LoginActivity_.class, startApp()), true);
        main.navigationView.getMenu().performIdentifierAction(R.id.action_sign_out, 0);
        // With the box ticked, the login screen shown after sign-out comes back with the user id
        // and password filled in and the box still ticked.
        LoginActivity_ login = launch(LoginActivity_.class, shadowOf(main).getNextStartedActivity());
        assertEquals("zhangsan", ((TextView) login.findViewById(R.id.uid)).getText().toString());
        assertEquals("123456", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.rememberPassword)).isChecked());

        // After signing in with the box unticked, the next login screen keeps the user id but
        // shows an empty password.
        main = signIn(login, false);
        main.navigationView.getMenu().performIdentifierAction(R.id.action_sign_out, 0);
        login = launch(LoginActivity_.class, shadowOf(main).getNextStartedActivity());
        assertEquals("zhangsan", ((TextView) login.findViewById(R.id.uid)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertFalse(((CheckBox) login.findViewById(R.id.rememberPassword)).isChecked());
    }
}
