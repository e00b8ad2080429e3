/*
 * Pairs an ErrorCode with a text description; both fields are final, so a result cannot change
 * once built.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;

public class LocalTaskResult {
    public final ErrorCode errorCode;
    public final String errorDesc;

    public LocalTaskResult(ErrorCode errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }
}
