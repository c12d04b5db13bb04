/*
 * Walks an unsigned user through signing against the test back-end started in TestSupport.setUp.
 * The code request first fails with 001511. The sign call then starts a browser intent, and the
 * sign page answers with a redirect to a hebcst: link that the manifest routes to JQRCodeActivity.
 * After that, the bind query and the code request both succeed. A user who never signed gets
 * 001512 from the bind query.
 */
package com.aldatra.hebsdk.sq.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.aldatra.hebsdk.sq.TestSupport;
import com.aldatra.hebsdk.sq.pages.JQRCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/** Behind the licence gate: 001511, signing through the sign page, the hebcst: return, the bind query. */
@RunWith(RobolectricTestRunner.class)
public class PayCodeSignTest {
    private Activity activity;
    private JQRCodeLogic logic;

    @Before
    public void setUp() {
        TestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        logic = new JQRCodeLogic(activity);
    }

    @Test
    public void unsignedUserSignsThroughSignPageAndGetsCode() throws Exception {
        Results<String> unsigned = new Results<>();
        logic.getQRCode("13800000002", "Q10000002", unsigned);
        assertEquals("001511", unsigned.failure()[0]);

        Results<Integer> apply = new Results<>();
        // For an unsigned user, the first call is expected to report 0 and to start a view intent
        // for the sign page.
        logic.openAccAliSign(activity, "13800000002", "Q10000002", apply);
        assertEquals(0, (int) apply.success());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The browser opens the sign page, which binds and sends on to the hebcst: link.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read
        // directly.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri back = Uri.parse(page.getHeaderField("Location"));
        assertEquals("hebcst", back.getScheme());
        // Resolving through the package manager checks that the manifest has an activity for
        // hebcst: links, and the next assertion checks which one.
        ResolveInfo target = activity.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, back), 0);
        assertNotNull(target);
        assertEquals(JQRCodeActivity.class.getName(), target.activityInfo.name);

        Results<Integer> query = new Results<>();
        logic.payCodeQuery("13800000002", "Q10000002", query);
        assertNotNull(query.success());
        Results<String> code = new Results<>();
        logic.getQRCode("13800000002", "Q10000002", code);
        assertNotNull(code.success());

        Results<Integer> signed = new Results<>();
        // Once the user is bound, the same call is expected to report 1.
        logic.openAccAliSign(activity, "13800000002", "Q10000002", signed);
        assertEquals(1, (int) signed.success());
    }

    @Test
    public void bindQueryOfUnsignedUserIsAnError() {
        Results<Integer> query = new Results<>();
        logic.payCodeQuery("13800000004", "Q10000004", query);
        assertEquals("001512", query.failure()[0]);
    }
}
