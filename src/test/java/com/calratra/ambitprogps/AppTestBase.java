package com.calratra.ambitprogps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on 127.0.0.1 for each test, from the shipped demo data (user 16). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    private HttpServer refusing;

    @Before
    public void startBackend() {
        backend = BackendServer.start(new File("stubs/server/data.json"));
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (refusing != null) {
            refusing.stop(0);
        }
    }

    /** From now on every request is refused with 403 (as on an expired login); returns the paths asked for. */
    protected List<String> refuseAll() throws IOException {
        final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(403, 7);
            exchange.getResponseBody().write("refused".getBytes());
            exchange.close();
        });
        refusing.start();
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        return paths;
    }

    /** Waits for the path's first request, then lets the app run on for a while: it is not sent again. */
    protected void assertAskedOnce(final List<String> paths, final String path) throws InterruptedException {
        waitFor(() -> paths.contains(path));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(path, 1, Collections.frequency(paths, path));
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the demo user in the way MainActivity leaves the preferences after a login. */
    protected void loggedIn() {
        context().getSharedPreferences("calratra", 0).edit()
                .putString("ustate", "16").putString("uid", "16")
                .putString("organization", "Demo Logistics").commit();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** Runs the main looper while background tasks and requests finish, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 15 s");
    }

    /** The next activity the given one started (waiting for it). */
    protected Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
