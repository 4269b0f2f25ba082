package com.google.android.gms.games.d;

import com.google.android.gms.games.h_2;

/**
 * Stand-in for a Play Games leaderboard score (the account SDK's generation).
 */
public class e {

    private final long rank;
    private final long rawScore;
    private final long timestamp;
    private final h_2 holder;
    private final String tag;

    public e(long rank, long rawScore, long timestamp, h_2 holder, String tag) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.timestamp = timestamp;
        this.holder = holder;
        this.tag = tag;
    }

    /** Rank. */
    public long b() { return rank; }
    /** Rank as shown. */
    public String c() { return String.valueOf(rank); }
    /** Score as shown. */
    public String d() { return String.format(java.util.Locale.US, "%,d", rawScore); }
    /** Raw score. */
    public long e() { return rawScore; }
    /** Time of the score. */
    public long f() { return timestamp; }
    /** Holder's display name. */
    public String g() { return holder.c(); }
    /** Holder. */
    public h_2 j() { return holder; }
    /** Tag. */
    public String k() { return tag; }
}
