package com.pribenia.IdleRocket;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // Returning false means the work is already finished, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false from onStopJob means the job is not rescheduled.
        return false;
    }
}
