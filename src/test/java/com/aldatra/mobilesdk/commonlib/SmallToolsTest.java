/*
 * Exercises three helpers under Robolectric, with TestSupport.resetLocalStore() run before every
 * test. Drawing is observed through a Canvas subclass that records drawBitmap arguments instead of
 * pixels. The store is checked both through its own get and through the SharedPreferences file of
 * the same name. Activity finishing is read back from isFinishing() on real activities built by
 * Robolectric.
 */
package com.aldatra.mobilesdk.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.aldatra.hebsdk.sq.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** CanvasTool, LocalStoreTool and ActivityManagerTool. */
@RunWith(RobolectricTestRunner.class)
public class SmallToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetLocalStore() {
        TestSupport.resetLocalStore();
    }

    @Test
    public void canvasDrawImageDrawsTheDrawableIntoTheRectangle() {
        // Robolectric's legacy canvas paints no pixels, so the canvas records the call instead.
        List<Object[]> draws = new ArrayList<>();
        // Only the drawBitmap(Bitmap, Rect, Rect, Paint) overload is captured, so the count of 1
        // below also requires drawImage to use exactly that overload, once.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                draws.add(new Object[] {bitmap, src, dst, paint});
            }
        };
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.RED);
        // The asserted 12 by 8 bitmap shows that drawImage renders the drawable at this intrinsic
        // size, not at the 100 by 50 target.
        drawable.setSize(12, 8);
        Paint paint = new Paint();
        CanvasTool.drawImage(canvas, paint, drawable, 100, 50, 10, 20);
        assertEquals(1, draws.size());
        Bitmap bitmap = (Bitmap) draws.get(0)[0];
        assertEquals(12, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
        // A null source Rect makes Android draw the whole bitmap.
        assertNull(draws.get(0)[1]);
        // Worked case: the arguments 100, 50, 10, 20 give left 10, top 20, right 10 + 100 = 110
        // and bottom 20 + 50 = 70.
        assertEquals(new Rect(10, 20, 110, 70), draws.get(0)[2]);
        assertSame(paint, draws.get(0)[3]);
    }

    @Test
    public void localStorePutsGetsAndRemoves() {
        LocalStoreTool store = LocalStoreTool.getInstance(app, "j_store");
        store.put("uid", "u-1");
        store.put("phone", "13800000001");
        assertEquals("u-1", store.get("uid"));
        assertEquals("u-1", app.getSharedPreferences("j_store", Context.MODE_PRIVATE).getString("uid", null));
        // A missing key reads back as the empty string, not null, and a removed key reads the same
        // way.
        assertEquals("", store.get("missing"));
        store.remove("uid");
        assertEquals("", store.get("uid"));
        assertEquals("13800000001", store.get("phone"));
        store.removeAll();
        assertEquals("", store.get("phone"));
    }

    @Test
    public void activityManagerFinishesOneNamedActivityThenAll() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManagerTool manager = ActivityManagerTool.getInstance();
        manager.addActivity("first", first);
        manager.addActivity("second", second);
        manager.finishActivity("first");
        // An unregistered name must be ignored quietly, because an exception here would fail the
        // test before the checks run.
        manager.finishActivity("unknown");
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        manager.clearActivity();
        assertTrue(second.isFinishing());
    }
}
