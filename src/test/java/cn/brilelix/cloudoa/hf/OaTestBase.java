package cn.brilelix.cloudoa.hf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.common.network.NetworkImpl;
import cn.brilelix.cloudoa.stub.OaServer;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.HttpRequestInterceptor;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in OA server, points the app's server setting at it and drives the app from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class OaTestBase {
    protected OaServer server;

    @Before
    public void startServer() throws Exception {
        Global.sPerson = null;
        // FileProvider caches the first test's files dir; each Robolectric test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        server = OaServer.start();
        App.applyServerAddress(server.base());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server restarts: the sessions are gone, so requests of a signed-in app answer status 0. */
    public void restartServer() {
        server.stop();
        server = OaServer.start();
        App.applyServerAddress(server.base());
    }

    /** "path decoded-body" of each request the app sent while RECORDER is added to http(). */
    public static final List<String> POSTS = Collections.synchronizedList(new ArrayList<>());
    public static final HttpRequestInterceptor RECORDER = (r, c) -> {
        HttpEntity e = r instanceof HttpEntityEnclosingRequest ? ((HttpEntityEnclosingRequest) r).getEntity() : null;
        POSTS.add(r.getRequestLine().getUri() + " " + (e == null ? "" : URLDecoder.decode(EntityUtils.toString(e), "UTF-8")));
    };

    /** The last recorded request to the path, or null. */
    public static String post(String path) {
        String last = null;
        for (String p : new ArrayList<>(POSTS)) {
            last = p.split(" ")[0].contains(path) ? p : last;
        }
        return last;
    }

    /** The app's shared loopj client. */
    public static AbstractHttpClient http() throws Exception {
        Field f = NetworkImpl.class.getDeclaredField("sClient");
        f.setAccessible(true);
        return (AbstractHttpClient) ((AsyncHttpClient) f.get(null)).getHttpClient();
    }

    /** Runs the main looper until the condition holds (loopj replies arrive from its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, after the update check has ended: the intent it started next. */
    public static Intent startApp() {
        ActivityController<EntranceActivity_> entrance = Robolectric.buildActivity(EntranceActivity_.class).setup();
        idle();
        return shadowOf(entrance.get()).getNextStartedActivity();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in from the login screen that the start leads to, and returns the desktop it opens. */
    public Activity login(String uid, String password) {
        LoginActivity_ login = launch(LoginActivity_.class, startApp());
        ((TextView) login.findViewById(R.id.uid)).setText(uid);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        return next == null ? login : launch(resolve(next), next);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> Class<T> resolve(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of every shown TextView below the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
