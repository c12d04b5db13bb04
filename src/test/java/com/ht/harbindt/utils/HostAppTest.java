/*
 * Checks the host WebActivity and ValUser under Robolectric. Pages are built by open with the
 * fixed title "资讯". Navigation and load failures are simulated by calling the shadow WebView's
 * WebViewClient callbacks directly, then reading the started Intents and the view tree. The
 * ValUser checks seed an IMEI into the "user_imei" preferences, call getHttpVersion, and wait
 * until "isuser" is written.
 */
package com.ht.harbindt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.TestSupport;
import com.ht.harbindt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The host app's WebActivity and ValUser. */
@RunWith(RobolectricTestRunner.class)
public class HostAppTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private static WebActivity open(String link, String type) {
        Intent intent = new Intent().putExtra("ad_link", link).putExtra("title", "资讯").putExtra("type", type);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void homeSitePageWithoutTopBarOpensInSiteLinksInNewPage() {
        // A home-site link with type "1" hides the top bar, yet the page still sets the title text
        // and registers the "Android" JavaScript bridge.
        WebActivity page = open("https://app.metro.example/news/1.html", "1");
        assertEquals(View.GONE, page.findViewById(R.id.top_bar_layout).getVisibility());
        assertEquals("资讯", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://app.metro.example/news/1.html", shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("Android"));

        WebViewClient client = shadow.getWebViewClient();
        // Both links are consumed (true). An off-site one starts no activity, while an in-site one
        // opens a new WebActivity carrying that link and the same type.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/elsewhere"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.metro.example/news/2.html"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.metro.example/news/2.html", next.getStringExtra("ad_link"));
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void otherSiteHasNoBridgeAndShowsErrorPageWithRetry() {
        WebActivity page = open("http://127.0.0.1:18461/pages/questions.html", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.top_bar_layout).getVisibility());
        WebView web = page.findViewById(R.id.webview);
        assertNull(shadowOf(web).getJavascriptInterface("Android"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        ViewGroup parent = (ViewGroup) web.getParent();
        // An error followed by onPageFinished adds an error view at index 0 of the WebView's
        // parent, ahead of the WebView, giving two children.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:18461/pages/questions.html");
        client.onPageFinished(web, "http://127.0.0.1:18461/pages/questions.html");
        assertEquals(2, parent.getChildCount());
        View retry = parent.getChildAt(0).findViewById(R.id.wifi_but);
        assertNotNull(retry);
        // Retry reloads once, and the next onPageFinished without an error removes the error view,
        // leaving the WebView as the only child.
        retry.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, "http://127.0.0.1:18461/pages/questions.html");
        assertEquals(1, parent.getChildCount());
        assertTrue(parent.getChildAt(0) == web);

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyLinkOpensHomePage() {
        // An empty link falls back to the home page URL.
        WebActivity page = open("", null);
        assertEquals("https://app.metro.example/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static SharedPreferences askUserCentre(String imei) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_imei", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the IMEI is in place before ValUser is created.
        // TestSupport.await then waits for "isuser" rather than reading right after getHttpVersion
        // returns.
        prefs.edit().putString("imei", imei).commit();
        new ValUser(RuntimeEnvironment.getApplication()).getHttpVersion();
        TestSupport.await(() -> prefs.contains("isuser"));
        return prefs;
    }

    @Test
    public void knownImeiStoresUserAndPhone() {
        SharedPreferences prefs = askUserCentre("860000000000001");
        assertEquals("true", prefs.getString("isuser", null));
        assertEquals("13800000001", prefs.getString("phone", null));
    }

    @Test
    public void unknownImeiStoresNotUser() {
        // An unknown IMEI still records "false" for isuser but stores no phone.
        SharedPreferences prefs = askUserCentre("869999999999999");
        assertEquals("false", prefs.getString("isuser", null));
        assertNull(prefs.getString("phone", null));
    }
}
