package app.tasks

/** Starts further work once a task has succeeded, and gives the task of that work. */
interface TaskSuccess {
    fun loadCombined(result: Any?): TaskResult<*>
}
