/*
 * A Firebase JobDispatcher service whose job only writes a log line. onStartJob returns false,
 * which tells the dispatcher the work is already finished. onStopJob returns false, so a stopped
 * job is not retried.
 */
package com.mc.pouland;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
