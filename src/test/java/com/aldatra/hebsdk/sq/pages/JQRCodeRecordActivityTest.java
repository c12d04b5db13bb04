/*
 * Robolectric tests for the two-tab trip records page, run against BackendStandIn, whose data sets
 * are chosen by user id. Helpers find each tab's fragment view, bind rows through the list's own
 * adapter, and drive SmartRefreshLayout pulls while idling the main looper until the layout rests
 * with an expected row count. The tests check paging, that failed pulls leave the rows unchanged,
 * survival across a configuration change and a recreation, and that the exception tab opens the
 * supplement page and reloads on resume.
 */
package com.aldatra.hebsdk.sq.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.TestSupport;
import com.aldatra.hebsdk.sq.logic.JQRCodeLogic;
import com.aldatra.hebsdk.sq.logic.Results;
import com.aldatra.hebsdk.sq.model.TradeRecord;
import com.aldatra.hebsdk.sq.pages.fragments.ExceptionRecordFragment;
import com.aldatra.hebsdk.sq.pages.fragments.NormalRecordFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.BackendStandIn;

/** The trip records, two tabs. */
@RunWith(RobolectricTestRunner.class)
public class JQRCodeRecordActivityTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /**
     * The controller is returned rather than the page, so a test can later pause, resume or
     * recreate the page.
     */
    private static ActivityController<JQRCodeRecordActivity> open(String user) {
        return Robolectric.buildActivity(JQRCodeRecordActivity.class, new Intent().putExtra("J_SDK_USER_ID", user)).setup();
    }

    /**
     * Searches the fragments the activity's manager holds now and returns the view of the first
     * one of the given class; the test fails if that tab was never created.
     */
    private static View fragmentView(JQRCodeRecordActivity page, Class<? extends Fragment> type) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(JQRCodeRecordActivity page, Class<? extends Fragment> type) {
        return fragmentView(page, type).findViewById(R.id.j_recycler_view);
    }

    /** Binds a row through the list's own adapter and returns its view. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Every row is inflated as view type 0 and bound directly, so a row at any position can be
        // read without scrolling the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pulls the layout down (refresh) or up (load more), and waits until it rests with count rows. */
    private static void pull(SmartRefreshLayout layout, boolean up, RecyclerView list, int count) {
        // autoRefresh and autoLoadMore return false when the layout refuses to start, which fails
        // the test at once instead of waiting.
        assertTrue(up ? layout.autoLoadMore() : layout.autoRefresh());
        TestSupport.await(() -> {
            // Advancing the main looper's clock by 100 ms each round lets header and footer
            // animations and posted callbacks finish; the wait ends only when the state is back to
            // None with exactly count rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return layout.getState() == RefreshState.None && list.getAdapter().getItemCount() == count;
        });
    }

    /** With the back end down, a pull down and a pull up each end, and the list stays as it was. */
    private static void failedPulls(SmartRefreshLayout layout, RecyclerView list, int count) {
        BackendStandIn.stop();
        try {
            pull(layout, false, list, count);
            pull(layout, true, list, count);
        } finally {
            BackendStandIn.start();
        }
    }

    private static void settle(RecyclerView list, int count) {
        TestSupport.await(() -> list.getAdapter().getItemCount() == count);
        // Two more seconds of idling after the count is reached put the first load's animations
        // behind before the test pulls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void normalListPagesAndShowsBothRowKinds() {
        JQRCodeRecordActivity page = open("Q10000001").get();
        RecyclerView list = list(page, NormalRecordFragment.class);
        settle(list, 10);

        // Row 0 is a subway trip: its end-station block is visible and the time text joins entry
        // and exit times with a slash.
        View subway = row(list, 0);
        assertEquals(View.VISIBLE, subway.findViewById(R.id.j_end_lay).getVisibility());
        assertEquals("中心广场", text(subway, R.id.j_end_station_text));
        assertEquals(page.getString(R.string.j_take_subway), text(subway, R.id.j_take_type_text));
        assertEquals("06月12日 08:15:02 / 08:39:44", text(subway, R.id.j_start_time_text));
        assertEquals("￥2.00", text(subway, R.id.j_take_amt_text));

        // Row 1 is a bus trip, which hides the end-station block.
        View bus = row(list, 1);
        assertEquals(View.GONE, bus.findViewById(R.id.j_end_lay).getVisibility());
        assertEquals(page.getString(R.string.j_take_bus), text(bus, R.id.j_take_type_text));
        assertEquals("￥1.00", text(bus, R.id.j_pay_amt_text));
        assertEquals(page.getString(R.string.j_take_amt), text(bus, R.id.j_take_amt_tip_text));

        SmartRefreshLayout refresh = fragmentView(page, NormalRecordFragment.class).findViewById(R.id.j_refresh_layout);
        // Both failed pulls must leave the ten rows in place.
        failedPulls(refresh, list, 10);
        // Loading more appends the second page, which for this user holds three records, giving
        // 13.
        pull(refresh, true, list, 13);
        // At least one of the 13 rows must label its amount as a fine rather than a fare.
        boolean fine = false;
        for (int i = 0; i < 13; i++) {
            fine |= page.getString(R.string.j_fine_amt).equals(text(row(list, i), R.id.j_take_amt_tip_text));
        }
        assertTrue(fine);

        // A pull down goes back to the first ten rows, and the next pull up must fetch the second
        // page again, so the refresh has reset the paging.
        pull(refresh, false, list, 10);
        pull(refresh, true, list, 13);
    }

    @Test
    public void survivesTurningThePhoneAndBeingRestored() {
        ActivityController<JQRCodeRecordActivity> controller = open("Q10000001");
        JQRCodeRecordActivity page = controller.get();
        // Builds the opposite orientation, with width and height swapped from the current
        // configuration.
        Configuration turned = new Configuration(page.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        turned.screenWidthDp = turned.screenHeightDp;
        // The old width is read from the resources again because turned's own width was
        // overwritten one line up.
        turned.screenHeightDp = page.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        // Getting the same instance back means the page handled the change without being
        // recreated.
        assertSame(page, controller.get());
        settle(list(page, NormalRecordFragment.class), 10);

        JQRCodeRecordActivity restored = controller.recreate().get();
        // After recreation only one fragment exists, so restored state must not add a second copy
        // of the normal tab.
        assertEquals(1, restored.getSupportFragmentManager().getFragments().size());
        settle(list(restored, NormalRecordFragment.class), 10);
    }

    @Test
    public void exceptionListPagesAfterFailedPullsAndRestartsOnResume() {
        ActivityController<JQRCodeRecordActivity> controller = open("Q10000016");
        JQRCodeRecordActivity page = controller.get();
        // Clicking the exception tab label switches tabs; idling lets the fragment transaction
        // commit before the list is looked up.
        page.findViewById(R.id.j_exception_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(page, ExceptionRecordFragment.class);
        settle(list, 10);
        SmartRefreshLayout refresh = fragmentView(page, ExceptionRecordFragment.class).findViewById(R.id.j_refresh_layout);
        failedPulls(refresh, list, 10);
        // The second exception page holds ten more records, giving 20.
        pull(refresh, true, list, 20);

        // Pause then resume reloads the exception list from its first page, so it drops back to
        // ten rows led by the first record.
        controller.pause().resume();
        settle(list, 10);
        assertEquals("火车站", text(row(list, 0), R.id.j_point_text));
    }

    @Test
    public void exceptionTabOpensSupplementAndReloadsOnResume() {
        ActivityController<JQRCodeRecordActivity> controller = open("Q10000014");
        JQRCodeRecordActivity page = controller.get();
        page.findViewById(R.id.j_exception_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selected tab's label takes the theme colour.
        assertEquals(page.getResources().getColor(R.color.j_theme), ((TextView) page.findViewById(R.id.j_exception_text)).getCurrentTextColor());
        RecyclerView list = list(page, ExceptionRecordFragment.class);
        settle(list, 2);
        SmartRefreshLayout refresh = fragmentView(page, ExceptionRecordFragment.class).findViewById(R.id.j_refresh_layout);
        // With both records already shown, a pull up adds nothing and the footer shows the
        // library's no-more-data text.
        pull(refresh, true, list, 2);
        assertEquals(page.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing),
                ((TextView) refresh.getRefreshFooter().getView().findViewById(com.scwang.smart.refresh.footer.classics.R.id.srl_classics_title)).getText().toString());

        // Row 1 is a record lacking its exit, so its label asks for the exit to be added.
        View exitMissing = row(list, 1);
        assertEquals("医科大学", text(exitMissing, R.id.j_point_text));
        assertEquals(page.getString(R.string.j_attach_out), text(exitMissing, R.id.j_attach_text));
        exitMissing.findViewById(R.id.j_supp_btn).performClick();
        // The supplement button starts JQRCodeSupplementActivity with the same user id and the
        // whole TradeRecord under J_SDK_SUPP_ITEM.
        Intent supplement = shadowOf(page).getNextStartedActivity();
        assertEquals(JQRCodeSupplementActivity.class.getName(), supplement.getComponent().getClassName());
        assertEquals("Q10000014", supplement.getStringExtra("J_SDK_USER_ID"));
        assertEquals("I2025052402", ((TradeRecord) supplement.getSerializableExtra("J_SDK_SUPP_ITEM")).getIninfo().getOrderno());

        Results<Integer> supplemented = new Results<>();
        new JQRCodeLogic(page).supplement("01", "0105", "Q10000014", "I2025052402", "21", supplemented);
        supplemented.success();

        // Resuming reloads the list, which now holds only the record still lacking data.
        controller.pause().resume();
        settle(list, 1);
    }
}
