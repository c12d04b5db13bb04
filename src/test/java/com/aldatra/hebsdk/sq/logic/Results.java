/*
 * Holds the single outcome of an asynchronous LogicCallback in two atomic references, so a test
 * can block in success() or failure() until a callback has set either one and then assert which
 * kind it got.
 */
package com.aldatra.hebsdk.sq.logic;

import com.aldatra.hebsdk.sq.TestSupport;

import java.util.concurrent.atomic.AtomicReference;

/** A LogicCallback that keeps what arrives, and waits for it. */
public class Results<T> implements LogicCallback<T> {
    final AtomicReference<T> value = new AtomicReference<>();
    final AtomicReference<String[]> error = new AtomicReference<>();

    @Override
    public void onSuccess(T t) {
        value.set(t);
    }

    @Override
    public void onError(String errorCode, String msg) {
        error.set(new String[]{errorCode, msg});
    }

    public T success() {
        // A null delivered to onSuccess sets nothing here, so in that case only an error can end
        // this wait.
        TestSupport.await(() -> value.get() != null || error.get() != null);
        if (error.get() != null) throw new AssertionError(error.get()[0] + ":" + error.get()[1]);
        return value.get();
    }

    public String[] failure() {
        TestSupport.await(() -> value.get() != null || error.get() != null);
        if (error.get() == null) throw new AssertionError("succeeded: " + value.get());
        return error.get();
    }
}
