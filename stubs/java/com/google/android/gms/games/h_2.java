package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for a Play Games player (the account SDK's generation).
 */
public class h_2 {

    private final String id;
    private final String displayName;
    private final Uri image;

    public h_2(String id, String displayName, Uri image) {
        this.id = id;
        this.displayName = displayName;
        this.image = image;
    }

    public String id() { return id; }
    /** Display name. */
    public String c() { return displayName; }
    /** Icon image. */
    public Uri g() { return image; }
    /** Hi-res image. */
    public Uri h() { return image; }
    /** Last played with this player: unknown (-1), as for the player themself. */
    public long j() { return -1; }
}
