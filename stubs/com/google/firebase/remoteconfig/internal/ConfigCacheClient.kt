// Stand-ins for Firebase Remote Config's internal config caches (firebase-config): a cache of one
// set of configs (fetched, activated or defaults) over the file that stores it, and a set of configs.
package com.google.firebase.remoteconfig.internal

import android.content.Context
import com.google.android.gms.tasks.Task
import org.json.JSONArray

/** The configs kept in [storageClient]'s file, with the task of their last read or write. */
class ConfigCacheClient(val storageClient: ConfigStorageClient) {
    /**
     * Firebase's client also has get and put; this holds only the task.
     */
    var cachedContainerTask: Task<ConfigContainer?>? = null
}

/** The file [fileName] in [context]'s files that holds one set of configs. */
class ConfigStorageClient(val context: Context, val fileName: String)

/** One set of configs with the A/B experiments it came with. */
class ConfigContainer(val abtExperiments: JSONArray)
