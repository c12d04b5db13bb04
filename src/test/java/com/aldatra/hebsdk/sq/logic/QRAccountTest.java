/*
 * Drives the account calls of JQRCodeLogic for several phone and open-id pairs against the test
 * back-end. A new user queries as unregistered, becomes registered and certified after openAcc,
 * and keeps the same user id on a later query. A cancelled or refused authorisation leaves the
 * user unregistered. Local data is stored in a changed form, reads back as written, and is emptied
 * by clearLocalData.
 */
package com.aldatra.hebsdk.sq.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.aldatra.hebsdk.sq.TestSupport;
import com.aldatra.hebsdk.sq.model.AccQueryInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Behind the licence gate: the account query and opening the account, as JQRCodeActivity calls them. */
@RunWith(RobolectricTestRunner.class)
public class QRAccountTest {
    private Activity activity;
    private JQRCodeLogic logic;

    @Before
    public void setUp() {
        TestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        logic = new JQRCodeLogic(activity);
    }

    /**
     * Queries the account and returns the model that Results received as success.
     */
    private AccQueryInfoModel query(String phone, String openId) {
        Results<AccQueryInfoModel> results = new Results<>();
        logic.queryAccInfo(phone, openId, results);
        return results.success();
    }

    @Test
    public void newUserIsUnregisteredThenOpensAccount() {
        // is_register uses "T" and "F", and is_certified uses "1" and "0", as these assertions
        // read them.
        assertEquals("F", query("13811112222", "host-user-new").getIs_register());

        Results<AccQueryInfoModel> opened = new Results<>();
        logic.openAcc(activity, "13811112222", "host-user-new", opened);
        AccQueryInfoModel model = opened.success();
        assertEquals("T", model.getIs_register());
        assertEquals("1", model.getIs_certified());

        AccQueryInfoModel again = query("13811112222", "host-user-new");
        // The same user id on the later query shows that it sees the account openAcc made.
        assertEquals(model.getUser_id(), again.getUser_id());
        assertEquals("T", again.getIs_register());
        assertEquals("1", again.getIs_certified());
    }

    @Test
    public void registeredButUncertifiedUserIsReportedAsSuch() {
        AccQueryInfoModel model = query("13800000003", "host-user-003");
        assertEquals("T", model.getIs_register());
        assertEquals("0", model.getIs_certified());
    }

    @Test
    public void failedAuthorisationOpensNoAccount() {
        // Sets the outcome of the next authorisation to code 6001 with its message, which openAcc
        // is expected to pass on unchanged as the failure pair.
        OpenAuthTask.answerNextWith(6001, "用户取消", null);
        Results<AccQueryInfoModel> cancelled = new Results<>();
        logic.openAcc(activity, "13811113333", "host-user-cancel", cancelled);
        assertArrayEquals(new String[]{"6001", "用户取消"}, cancelled.failure());

        // Success code 9000 with result_code FAILED in the bundle must still count as a failed
        // authorisation.
        Bundle refused = new Bundle();
        refused.putString("result_code", "FAILED");
        OpenAuthTask.answerNextWith(9000, "", refused);
        Results<AccQueryInfoModel> failed = new Results<>();
        logic.openAcc(activity, "13811113333", "host-user-cancel", failed);
        assertEquals("支付宝授权失败", failed.failure()[1]);

        assertEquals("F", query("13811113333", "host-user-cancel").getIs_register());
    }

    @Test
    public void localStoreIsEncryptedAndClearedForAnotherUser() {
        logic.saveLocalData("CURRENT_INNER_USER_ID", "Q10000001");
        // Reads the preferences file directly: the stored value must be non-empty and differ from
        // the plain id.
        String raw = activity.getSharedPreferences("j-subway-qrcode-sp", Context.MODE_PRIVATE)
                .getString("CURRENT_INNER_USER_ID", "");
        assertFalse(raw.isEmpty());
        assertNotEquals("Q10000001", raw);
        assertEquals("Q10000001", logic.getLocalData("CURRENT_INNER_USER_ID"));

        logic.clearLocalData();
        assertEquals("", logic.getLocalData("CURRENT_INNER_USER_ID"));
    }
}
