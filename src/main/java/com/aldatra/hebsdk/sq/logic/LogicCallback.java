/*
 * Delivers one asynchronous outcome: a typed result, or error code and message.
 */
package com.aldatra.hebsdk.sq.logic;

public interface LogicCallback<T> {
    void onSuccess(T t);

    void onError(String errorCode, String msg);
}
