/*
 * Runs under Robolectric. Asks JQRCodeLogic for the links of types 15 and 16 and expects two
 * different http addresses. Opens JWebActivity with one of them as its url extra, then checks that
 * its WebView loaded exactly that address and that headerLeftClick finishes the page. An unknown
 * type 99 must end on the failure side.
 */
package com.aldatra.hebsdk.sq.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.TestSupport;
import com.aldatra.hebsdk.sq.pages.JWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help links (ADQuery 15 and 16) open in JWebActivity, which shows the url extra. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
    private JQRCodeLogic logic;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Uses the application context, since asking for links needs no activity.
        logic = new JQRCodeLogic(RuntimeEnvironment.getApplication());
    }

    /**
     * Wraps getWebUrl so that each test reads the link as the success value of the result.
     */
    private String link(String type) {
        Results<String> results = new Results<>();
        logic.getWebUrl(type, results);
        return results.success();
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it meets, or null when
     * there is none below group.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void questionsAndGuideOpenInWebPage() {
        String questions = link("15");
        String guide = link("16");
        assertTrue(questions.startsWith("http"));
        assertNotEquals(questions, guide);

        JWebActivity page = Robolectric.buildActivity(JWebActivity.class, new Intent().putExtra("url", guide)).setup().get();
        WebView web = findWebView(page.findViewById(R.id.j_web_parent));
        assertEquals(guide, shadowOf(web).getLastLoadedUrl());

        page.headerLeftClick(null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void unknownLinkTypeIsAnError() {
        Results<String> results = new Results<>();
        // Calling failure() is the whole assertion: a request for this type must end on the error
        // side.
        logic.getWebUrl("99", results);
        results.failure();
    }
}
