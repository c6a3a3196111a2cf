package app.coroutines

/** A running or finished play-services task. */
typealias TaskHandle = com.google.android.gms.tasks.Task<Any?>
