package com.google.android.gms.games;

/**
 * Stand-in for Play Games' status codes (the account SDK's generation): the text of a code.
 */
public class f_2 {

    public static final int STATUS_OK = 0;
    public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;

    public static String b(int code) {
        switch (code) {
            case STATUS_OK: return "STATUS_OK";
            case STATUS_ACHIEVEMENT_UNKNOWN: return "STATUS_ACHIEVEMENT_UNKNOWN";
            case STATUS_ACHIEVEMENT_NOT_INCREMENTAL: return "STATUS_ACHIEVEMENT_NOT_INCREMENTAL";
            case STATUS_ACHIEVEMENT_UNLOCKED: return "STATUS_ACHIEVEMENT_UNLOCKED";
            // Only four codes get names in this stub; Play Games names many more.
            default: return "unknown games status " + code;
        }
    }
}
