/*
 * Stand-in for the job dispatcher's trigger: a(start, end) is a window from start to end seconds
 * after scheduling; the job runs as it opens.
 */
package com.firebase.jobdispatcher;

public class x {

    final int start;

    private x(int start) {
        this.start = start;
    }

    public static x a(int start, int end) {
        return new x(start);
    }
}
