// Stand-in for Firebase Remote Config's internal ConfigFetchHandler (firebase-config): the fetch
// from the Remote Config backend, and its FetchResponse. There is no such backend here, so a fetch
// fails as it does off-line.
package com.google.firebase.remoteconfig.internal

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.util.Date

class ConfigFetchHandler {

    /**
     * Always fails; Firebase answers LOCAL_STORAGE_USED without a request while the cache is
     * fresh.
     */
    fun fetchIfCacheExpiredAndNotThrottled(
        cachedFetchConfigsTask: Task<*>,
        minimumFetchIntervalInSeconds: Long,
        extraHttpMetadata: Map<String, String>,
    ): Task<FetchResponse> = Tasks.forException(IOException("No Remote Config backend is reachable."))

    class FetchResponse(val fetchTime: Date, val status: Int) {
        companion object {
            const val BACKEND_UPDATES_FETCHED = 0
            const val BACKEND_HAS_NO_UPDATES = 1
            const val LOCAL_STORAGE_USED = 2
        }
    }
}
