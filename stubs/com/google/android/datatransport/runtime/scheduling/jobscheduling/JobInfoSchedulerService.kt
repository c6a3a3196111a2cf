// Stand-in for Google's datatransport JobInfoSchedulerService (com.google.android.datatransport:
// transport-runtime), which no registry here serves: the job that uploads queued Firebase events.
// There is no upload backend here, so a job has no work to do.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean = false

    override fun onStopJob(params: JobParameters?): Boolean = false
}
