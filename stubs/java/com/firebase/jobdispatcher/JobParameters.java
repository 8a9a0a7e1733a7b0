/*
 * Stand-in for JobParameters (com.firebase.jobdispatcher), a library not served here: one run of a job,
 * handed by JobService to onStartJob and onStopJob.
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    JobParameters() {
    }
}
