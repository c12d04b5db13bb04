/*
 * Robolectric tests for the QR code page, started with a host user id and a phone number. Under
 * the test setup the page opens a blocking alert with the package-or-signature error text, and its
 * positive button finishes the page. Pressing back hands the host a result that carries the SDK's
 * inner user id.
 */
package com.aldatra.hebsdk.sq.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.TestSupport;
import com.aldatra.hebsdk.sq.macro.Defines;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JQRCodeActivityTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private JQRCodeActivity start() {
        Intent intent = new Intent().putExtra("J_SDK_USER_ID", "host-user-001").putExtra("J_SDK_MOBILE_PHONE", "13800000001");
        // setup() drives the page through create, start and resume, so the dialog is already
        // showing when start() returns.
        return Robolectric.buildActivity(JQRCodeActivity.class, intent).setup().get();
    }

    @Test
    public void licenceGateShowsBlockingDialogAndCloses() {
        JQRCodeActivity page = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("应用包名或签名验证错误，请使用正确配置", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the button click posted has run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backReturnsResultWithInnerId() {
        JQRCodeActivity page = start();
        page.onBackPressed();
        // Back must set START_TAG as the result code and put START_RESULT_INNER_UID into the
        // result intent before finishing.
        assertEquals(Defines.Common.START_TAG, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().hasExtra(Defines.Common.START_RESULT_INNER_UID));
        assertTrue(page.isFinishing());
    }
}
