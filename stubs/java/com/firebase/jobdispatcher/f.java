/*
 * Stand-in for the job dispatcher's driver. It keeps the pending jobs on the main thread's
 * handler: when a job's window opens, its service is made, given the driver's context and started
 * with the job's parameters; a cancelled job never runs. A job scheduled under a pending job's
 * tag replaces it when the job says so, and is dropped otherwise.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class f {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();

    public f(Context context) {
        this.context = context;
    }

    synchronized void schedule(final m job) {
        if (pending.containsKey(job.tag)) {
            if (!job.replaceCurrent) {
                return;
            }
            cancel(job.tag);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (f.this) {
                    pending.remove(job.tag);
                }
                try {
                    job.service.newInstance().start(context, new q(job.extras));
                } catch (ReflectiveOperationException e) {
                    Log.e("JobDispatcher", "cannot start " + job.service, e);
                }
            }
        };
        pending.put(job.tag, run);
        handler.postDelayed(run, job.trigger.start * 1000L);
    }

    /** Cancels the job with this tag, or every job when tag is null. */
    synchronized void cancel(String tag) {
        for (Map.Entry<String, Runnable> e : pending.entrySet()) {
            if (tag == null || tag.equals(e.getKey())) {
                handler.removeCallbacks(e.getValue());
            }
        }
        if (tag == null) {
            pending.clear();
        } else {
            pending.remove(tag);
        }
    }
}
