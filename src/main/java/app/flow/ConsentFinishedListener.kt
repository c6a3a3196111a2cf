package app.flow

// Runs the given task once consent handling has finished
class ConsentFinishedListener(
    val runnable: Runnable
) : l4.a_2.a_3 {
    /**
     * The task runs synchronously inside a(), on the calling thread.
     */
    override fun a() {
        runnable.run()
    }
}
