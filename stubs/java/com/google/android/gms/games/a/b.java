package com.google.android.gms.games.a;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play Games' achievement buffer (the account SDK's generation).
 */
public class b implements Iterable<a> {

    private List<a> items;

    public b(List<a> items) {
        this.items = items;
    }

    @Override
    public Iterator<a> iterator() {
        return items.iterator();
    }

    /** Releases the buffer. */
    public void c() {
        items = java.util.Collections.emptyList();
    }
}
