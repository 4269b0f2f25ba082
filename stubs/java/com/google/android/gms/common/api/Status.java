package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' status (the account SDK's generation): a code, 0 or less meaning
 * success, and a message.
 */
public class Status {

    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Message. */
    public String c() {
        return message;
    }

    /** Success. */
    public boolean d() {
        return code <= 0;
    }

    /** Code. */
    public int e() {
        return code;
    }
}
