package app.flow

// Runs the given task once the form has been dismissed
class DismissListener(
    val runnable: androidx.activity.b_2
) : l4.a_2.a_3 {
    /**
     * The task runs synchronously inside a(), on the calling thread.
     */
    override fun a() {
        runnable.run()
    }
}
