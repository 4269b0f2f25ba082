/*
 * Runs Runnables one at a time, in the order added, on a daemon thread that each queue starts for
 * itself, and shares queues by key through a static map. getQueueWithKey creates a queue and its
 * thread the first time a key is seen. add appends a task and wakes the thread, and setPauseState
 * opens or closes the gate. A caller must call setPauseState(false) before anything runs. The
 * thread waits on the queue's own monitor, and add, clear and setPauseState hold that same lock.
 */
package com.lanlevel.nxsignal.queue;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A named queue of tasks run one after another, in the order added, on the queue's own thread.
 * The same name always gives the same queue. A new queue starts paused.
 */
public class DispatchQueue {
    private static final String TAG = "DispatchQueue";

    public enum DrainStrategy {
        SERIAL
    }

    /**
     * Guarded by the class lock of getQueueWithKey; holds one entry per key, and entries are only
     * ever added.
     */
    private static final Map<String, DispatchQueue> queues = new HashMap<>();

    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private boolean paused = true;

    /**
     * A later call with the same key returns the first queue and starts no new thread.
     */
    public static synchronized DispatchQueue getQueueWithKey(String key, DrainStrategy drainStrategy) {
        DispatchQueue queue = queues.get(key);
        if (queue == null) {
            queue = new DispatchQueue(key);
            queues.put(key, queue);
        }
        return queue;
    }

    private DispatchQueue(String name) {
        // The thread is named after the key and starts in the constructor; it blocks in drain
        // until the queue is unpaused and holds a task.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, name);
        // Daemon, so a queue thread that is still waiting doesn't keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
        notifyAll();
    }

    /**
     * Drops the tasks not yet started.
     */
    public synchronized void clear() {
        tasks.clear();
    }

    public synchronized void setPauseState(boolean paused) {
        this.paused = paused;
        // notifyAll is needed so that unpausing starts draining tasks that were added while the
        // queue was paused.
        notifyAll();
    }

    private void drain() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // A loop rather than an if: after waking, both conditions are checked again, since
                // the wakeup may come from setPauseState(true) or be spurious.
                while (paused || tasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // Interruption ends the thread; the queue stays in the map, but no further
                        // task runs on it.
                        return;
                    }
                }
                task = tasks.removeFirst();
            }
            // The task runs outside the lock, so add, clear and setPauseState don't wait for it,
            // and a pause only takes effect before the next task.
            try {
                task.run();
            } catch (RuntimeException ex) {
                NxLogger.error(TAG, "[drain] Task failed: %s", ex);
            }
        }
    }
}
