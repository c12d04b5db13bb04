package com.aldatra.hebsdk.sq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldatra.mobilesdk.commonlib.LocalStoreTool;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Shared test steps: the back-end stand-in, waiting on main-thread callbacks, a clean local store. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the back-end stand-in and drops the local store bound to an earlier test's app. */
    public static void setUp() {
        BackendStandIn.start();
        resetLocalStore();
    }

    /** Drops the LocalStoreTool singleton, which holds the preferences of an earlier test's app. */
    public static void resetLocalStore() {
        try {
            Field field = LocalStoreTool.class.getDeclaredField("mLocalStoreTool");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (callbacks arrive there from other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a value handed to a callback. */
    public static <T> T await(AtomicReference<T> ref) {
        await(() -> ref.get() != null);
        return ref.get();
    }
}
