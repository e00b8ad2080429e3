/*
 * Receives a service call's result code, its message and a data object.
 */
package com.tencent.grobot.core;

public interface IServiceCallback {
    void onResult(int code, String msg, Object data);
}
