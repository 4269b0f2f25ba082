/*
 * Stand-in for the job dispatcher library. A small working replacement: jobs are built with the
 * builder b() returns, scheduled with b(job) on the driver f, which really runs them when their
 * window opens, and cancelled by tag with a(tag) or all at once with a().
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final f driver;

    public FirebaseJobDispatcher(f driver) {
        this.driver = driver;
    }

    /** newJobBuilder */
    public m.a b() {
        return new m.a();
    }

    /** mustSchedule */
    public void b(m job) {
        driver.schedule(job);
    }

    /** cancel */
    public void a(String tag) {
        driver.cancel(tag);
    }

    /** cancelAll */
    public void a() {
        driver.cancel(null);
    }
}
