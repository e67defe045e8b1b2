/*
 * Drives MainActivity's login form under Robolectric: loginWith fills both fields and clicks the
 * button, and each test then checks the next started activity, the stored preferences or the
 * latest toast. Replies that depend on the backend are awaited with waitFor. Refusals the screen
 * makes before sending anything are checked right after the click. The last test depends on its
 * order: network info is removed only after the refused-server case, so that case still has a
 * network.
 */
package com.calratra.ambitprogps;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, and the version check on start. */
public class LoginTest extends AppTestBase {

    /**
     * Starts a new MainActivity on each call, so every attempt in a test begins from an empty
     * form.
     */
    private MainActivity loginWith(String user, String password) {
        MainActivity activity = start(MainActivity.class);
        ((EditText) activity.findViewById(R.id.et_user)).setText(user);
        ((EditText) activity.findViewById(R.id.et_pass)).setText(password);
        ((Button) activity.findViewById(R.id.btn_login)).performClick();
        return activity;
    }

    @Test
    public void loginOpensDashboardAndKeepsUser() throws Exception {
        Intent next = nextStarted(loginWith("demo", "demo123"));
        assertEquals(PieDashBoard.class.getName(), next.getComponent().getClassName());
        // A successful login is expected to leave the user id and organization in the "calratra"
        // preferences opened with mode 0.
        assertEquals("16", context().getSharedPreferences("calratra", 0).getString("uid", null));
        assertEquals("Demo Logistics", context().getSharedPreferences("calratra", 0).getString("organization", null));
    }

    @Test
    public void passwordReachesTheServerAsTyped() throws Exception {
        // The stored password gets a space, '&' and '+', which carry meaning in URL-encoded form
        // data, so the login succeeds only if the password arrives unchanged.
        backend.data().getJSONArray("users").getJSONObject(0).put("password", "demo 1&2+3");
        Intent next = nextStarted(loginWith("demo", "demo 1&2+3"));
        assertEquals(PieDashBoard.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldWrongPasswordAndNoNetworkAreRefused() throws Exception {
        MainActivity activity = loginWith("demo", "");
        assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = loginWith("demo", "wrong");
        // The wrong-password reply arrives asynchronously, so the toast is awaited. The button
        // must then read "Login" again and be enabled for another try.
        waitFor(() -> "Username or Password not match.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Login", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());

        // From here every request is refused, so this login fails on the network and not on the
        // credentials.
        refuseAll();
        MainActivity failed = loginWith("demo", "demo123");
        waitFor(() -> "Facing some problem, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Login", ((Button) failed.findViewById(R.id.btn_login)).getText().toString());
        assertTrue(failed.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(failed).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refusal comes before any request, which is why this toast is
        // checked without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = loginWith("demo", "demo123");
        assertEquals("Internet connection not available!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
