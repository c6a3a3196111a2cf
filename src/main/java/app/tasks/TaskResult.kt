package app.tasks

/** The outcome of a play-services task. */
typealias TaskResult<T> = com.google.android.gms.tasks.Task<T>
