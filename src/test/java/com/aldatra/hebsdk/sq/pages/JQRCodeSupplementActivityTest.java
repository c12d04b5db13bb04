/*
 * Robolectric tests for the supplement page that completes a trip record missing its entry or
 * exit. Records are fetched through JQRCodeLogic and handed to the page as an intent extra. A
 * station is chosen in JStationActivity, and its result is fed back by hand before submit is
 * called. The tests then read the records again to see whether the back end changed them.
 */
package com.aldatra.hebsdk.sq.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.TestSupport;
import com.aldatra.hebsdk.sq.logic.JQRCodeLogic;
import com.aldatra.hebsdk.sq.logic.Results;
import com.aldatra.hebsdk.sq.model.RecordVO;
import com.aldatra.hebsdk.sq.model.TradeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The supplement screen, through the station picker, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class JQRCodeSupplementActivityTest {
    private JQRCodeLogic logic;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Built on the application context, so records can be read before any page exists.
        logic = new JQRCodeLogic(RuntimeEnvironment.getApplication());
    }

    /**
     * Fetches the first ten records of the given type and blocks until they arrive; in these tests
     * type 1 lists records still needing a supplement and type 0 the completed ones.
     */
    private RecordVO records(String user, int type) {
        Results<RecordVO> results = new Results<>();
        logic.getRecord(user, type, 0, 10, results);
        return results.success();
    }

    private static JQRCodeSupplementActivity open(String user, TradeRecord record) {
        Intent intent = new Intent().putExtra("J_SDK_USER_ID", user).putExtra("J_SDK_SUPP_ITEM", record);
        return Robolectric.buildActivity(JQRCodeSupplementActivity.class, intent).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a row as laid out on the screen. */
    private static void tap(RecyclerView list, int position) {
        // Idles first so the list has laid out its holders; findViewHolderForAdapterPosition gives
        // null for a position not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.j_text_view).performClick();
    }

    @Test
    public void missingEntryIsPickedAndSubmitted() {
        // The first pending record of Q10000011 lacks its entry, so the entry side shows a prompt
        // and the exit side its station and time.
        TradeRecord record = records("Q10000011", 1).getList().get(0);
        assertEquals("1", record.getMatflag());
        JQRCodeSupplementActivity page = open("Q10000011", record);
        assertEquals("未检测到进站记录", text(page, R.id.j_supp_text));
        assertEquals("请选择", text(page, R.id.j_in_station_text));
        assertEquals("未进站", text(page, R.id.j_in_time_text));
        assertEquals("中央大街", text(page, R.id.j_out_station_text));
        assertEquals("05月21日 18:30", text(page, R.id.j_out_time_text));
        // The last-time field shows the exit time plus seven days, to the second.
        assertEquals("2025/05/28 18:30:00", text(page, R.id.j_last_time_text));

        // The exit is already known, so its button starts nothing; only the entry button opens the
        // picker, with request code 1.
        page.findViewById(R.id.j_out_btn).performClick();
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        page.findViewById(R.id.j_in_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);

        JStationActivity picker = Robolectric.buildActivity(JStationActivity.class, pick.intent).setup().get();
        RecyclerView lines = picker.findViewById(R.id.j_left_recycler_view);
        RecyclerView stations = picker.findViewById(R.id.j_right_recycler_view);
        // Waits for the three lines to load; the station list starts with the first line's five
        // stations.
        TestSupport.await(() -> lines.getAdapter().getItemCount() == 3);
        assertEquals(5, stations.getAdapter().getItemCount());
        tap(lines, 1);
        assertEquals(4, stations.getAdapter().getItemCount());
        tap(stations, 3);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("02", chosen.getStringExtra("lineId"));
        assertEquals("0204", chosen.getStringExtra("stationId"));

        // Feeds the picker's result back under the original request, and the page then shows the
        // chosen station name.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        assertEquals("东站", text(page, R.id.j_in_station_text));
        // submit is the button handler, called here with a null view; the page finishes once the
        // back end accepts.
        page.submit(null);
        TestSupport.await(page::isFinishing);
        assertEquals("补登成功", ShadowToast.getTextOfLatestToast());

        // The newest completed record now has the chosen entry station and the original exit order
        // number, and one pending record remains.
        TradeRecord done = records("Q10000011", 0).getList().get(0);
        assertEquals("东站", done.getIninfo().getStationnm());
        assertEquals(record.getOtinfo().getOrderno(), done.getOtinfo().getOrderno());
        assertEquals(1, records("Q10000011", 1).getList().size());
    }

    @Test
    public void refusesWithoutRecordOrStation() {
        // Without extras the page shows a parameter error toast and finishes.
        JQRCodeSupplementActivity empty = Robolectric.buildActivity(JQRCodeSupplementActivity.class).setup().get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        // The second pending record of Q10000012 lacks its exit.
        TradeRecord record = records("Q10000012", 1).getList().get(1);
        JQRCodeSupplementActivity page = open("Q10000012", record);
        assertEquals("未检测到出站记录", text(page, R.id.j_supp_text));
        assertEquals("未出站", text(page, R.id.j_out_time_text));
        // Submitting before a station is picked is refused with a toast.
        page.submit(null);
        assertEquals("请先选择站点", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.j_out_btn).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // Station 0999 is not among the back end's stations, so the result carries an invented
        // name as well.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("lineId", "02").putExtra("stationId", "0999").putExtra("stationName", "无此站"));
        page.submit(null);
        // Waits for a different toast, the back end's refusal; the page must stay open and both
        // pending records remain.
        TestSupport.await(() -> !"请先选择站点".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertEquals(2, records("Q10000012", 1).getList().size());
    }
}
