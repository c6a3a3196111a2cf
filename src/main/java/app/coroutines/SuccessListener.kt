package app.coroutines

/** Receives the result of a task that succeeded. */
typealias SuccessListener = com.google.android.gms.tasks.OnSuccessListener<Any?>
