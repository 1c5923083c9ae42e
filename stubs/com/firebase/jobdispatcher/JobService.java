/*
 * Stand-in for Firebase JobDispatcher's JobService in this project: a Service that runs the job
 * when it is started with the dispatcher's execute action, and stops once onStartJob says the work
 * is done.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())
                && !onStartJob(new JobParameters(intent.getStringExtra("tag")))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the real JobService returns a binder that its driver uses.
        return null;
    }
}
