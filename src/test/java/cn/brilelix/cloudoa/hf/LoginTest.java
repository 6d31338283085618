/*
 * Drives the login screen against the stub server that OaTestBase starts before each test. Five
 * cases are covered: a good account opens the desktop with the person's name, a long press signs
 * in too, and a wrong password stays on the login screen with the server's message. Empty fields
 * and a missing network are both refused with a toast and no dialog.
 */
package cn.brilelix.cloudoa.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.desktop.DesktopActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends OaTestBase {

    @Test
    public void goodAccountReachesDesktop() {
        // login returns the launched next activity, or the login screen itself when a toast came
        // first.
        Activity desktop = login("zhangsan", "123456");
        assertTrue(desktop instanceof DesktopActivity);
        assertEquals("张三", Global.sPerson.getData().getPersonName());
        assertTrue(desktop.getTitle().toString().contains("张三"));
        // FILE_SERVER follows the base that applyServerAddress set in setup, with "/files"
        // appended.
        assertEquals(server.base() + "/files", Global.FILE_SERVER);
    }

    @Test
    public void longPressSignsInWithTheEnteredAccount() {
        LoginActivity_ login = launch(LoginActivity_.class, startApp());
        ((TextView) login.findViewById(R.id.uid)).setText("lisi");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        // This path waits only for Global.sPerson, since the toast is not reset and no started
        // activity is checked.
        login.findViewById(R.id.sign_in_button).performLongClick();
        waitFor(() -> Global.sPerson != null);
        assertEquals("李四", Global.sPerson.getData().getPersonName());
    }

    @Test
    public void wrongPasswordShowsServerDescAndStays() {
        Activity screen = login("zhangsan", "wrong");
        assertTrue(screen instanceof LoginActivity_);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // startServer clears sPerson before each test, so null means the failed login stored
        // nobody.
        assertNull(Global.sPerson);
    }

    @Test
    public void emptyFieldsAreRefusedWithoutRequest() {
        LoginActivity_ login = launch(LoginActivity_.class, startApp());
        ((TextView) login.findViewById(R.id.uid)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.password)).setText("");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.uid)).setText("");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // No dialog after either refusal is taken to mean that no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNetworkIsRefused() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, getActiveNetworkInfo returns null, which
        // Util.isNetworkConnected reports as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity_ login = launch(LoginActivity_.class, startApp());
        ((TextView) login.findViewById(R.id.uid)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("设备未联网", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
