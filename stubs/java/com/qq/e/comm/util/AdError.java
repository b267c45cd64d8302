package com.qq.e.comm.util;

/**
 * Stand-in for the GDT ad SDK's error (stubs/; not the SDK's own code).
 */
public class AdError {

    public static final int NO_POSITION_ID = 4001;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static AdError noPositionId() {
        return new AdError(NO_POSITION_ID, "empty position id");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
