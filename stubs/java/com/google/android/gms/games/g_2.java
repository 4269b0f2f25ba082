/*
 * Stand-in for a Play Games player (the game's generation): b() is the player id, c() the
 * display name.
 */
package com.google.android.gms.games;

public class g_2 {

    private final String id;
    private final String name;

    public g_2(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String b() {
        return id;
    }

    public String c() {
        return name;
    }
}
