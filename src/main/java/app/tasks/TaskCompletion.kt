package app.tasks

/** Completes a play-services task from outside, with a result or an exception. */
typealias TaskCompletion = com.google.android.gms.tasks.TaskCompletionSource<Any?>
