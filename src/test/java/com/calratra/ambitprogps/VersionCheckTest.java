/*
 * Checks the branch MainActivity takes at start for a signed-in user. If the backend reports a
 * newer version for this package, it opens the store link, shows a toast and finishes. Otherwise
 * it opens the dashboard and finishes.
 */
package com.calratra.ambitprogps;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Version check when MainActivity starts with a logged-in user. */
public class VersionCheckTest extends AppTestBase {

    @Test
    public void newerVersionOpensStoreLink() throws Exception {
        loggedIn();
        // Raising this package's entry in app_versions to 2 makes the backend report a newer
        // version than the running one.
        backend.data().getJSONObject("app_versions").put("com.calratra.ambitprogps", 2);
        MainActivity activity = start(MainActivity.class);
        Intent next = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The store link names the package in its id query parameter.
        assertEquals("com.calratra.ambitprogps", next.getData().getQueryParameter("id"));
        assertEquals("Please update app.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentVersionOpensDashboard() {
        loggedIn();
        MainActivity activity = start(MainActivity.class);
        // With the unchanged backend data, the version matches and the dashboard is opened.
        assertEquals(PieDashBoard.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
