/*
 * Acts as a launcher run through the JUnit runner rather than as a check: it asserts nothing and
 * only prints. Robolectric captures the host activity's start call, and the recorded Intent is
 * used to build the real screen. The main looper is then drained, and the screen's view tree, any
 * dialog still showing and the latest toast text are written to standard output.
 */
package com.ht.harbindt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.macro.Defines;
import com.aldatra.hebsdk.sq.pages.JQRCodeActivity;
import com.ht.harbindt.utils.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

/**
 * The start command (start.sh): does the host app's part under Robolectric. It starts the back-end
 * stand-in, then from a host activity starts JQRCodeActivity (startActivityForResult, with
 * J_SDK_USER_ID and J_SDK_MOBILE_PHONE) or WebActivity (ad_link, title, type), as the system
 * property "start" says, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() {
        BackendStandIn.start();
        // The limit -1 keeps empty fields, so "web,,资讯" gives ["web", "", "资讯"] and later values
        // stay in place. With the property unset, the single field "qrcode" makes arg return null
        // for every extra. Any first field other than "web" takes the QR branch.
        String[] args = System.getProperty("start", "qrcode").split(",", -1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if ("web".equals(args[0])) {
            host.startActivity(new Intent(host, WebActivity.class).putExtra("ad_link", arg(args, 1))
                    .putExtra("title", arg(args, 2)).putExtra("type", arg(args, 3)));
        } else {
            host.startActivityForResult(new Intent(host, JQRCodeActivity.class).putExtra("J_SDK_USER_ID", arg(args, 1))
                    .putExtra("J_SDK_MOBILE_PHONE", arg(args, 2)), Defines.Common.START_TAG);
        }
        // Robolectric does not launch the target itself, so the page is built from the Intent
        // recorded here, extras included.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Class<? extends Activity> screen = "web".equals(args[0]) ? WebActivity.class : JQRCodeActivity.class;
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        // Running the queued main-thread work first lets callbacks posted during setup change the
        // screen before it is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + screen.getSimpleName());
        print(page.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== 对话框");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== 提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String arg(String[] args, int index) {
        return index < args.length ? args[index] : null;
    }

    /**
     * Depth-first walk that skips invisible and gone views together with all their children.
     * WebView is tested first because it is also a ViewGroup, so its own children are never
     * visited.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println("[网页] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
