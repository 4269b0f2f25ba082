/*
 * Stand-in for the job dispatcher's job service base. The driver makes the service, gives it its
 * context and calls onStartJob; when that answers false the job is done, and no job here goes on
 * running in the background to be stopped, so onStopJob is never called.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class r extends Service {

    public abstract boolean onStartJob(q params);

    public abstract boolean onStopJob(q params);

    void start(Context context, q params) {
        attachBaseContext(context);
        onStartJob(params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
