/*
 * Stand-in for JobService (com.firebase.jobdispatcher), a library not served here: a Service whose every
 * start is a job. onStartJob runs it; a job that returns false is done and stops its start, one that
 * returns true keeps running, and is stopped through onStopJob when the service is destroyed.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class JobService extends Service {
    private final List<JobParameters> mRunningJobs = new ArrayList<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters();
        if (onStartJob(job)) {
            mRunningJobs.add(job);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : mRunningJobs) {
            onStopJob(job);
        }
        mRunningJobs.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
