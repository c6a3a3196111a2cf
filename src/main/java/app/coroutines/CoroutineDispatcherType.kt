package app.coroutines

/** Work that runs once a task has finished, on its outcome. */
typealias CoroutineDispatcherType = com.google.android.gms.tasks.Continuation<Any?, Any?>
