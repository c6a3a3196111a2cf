package app.adjust

/**
 * One shared instance serves every caller that needs nothing done.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // Perform no action
    }
}
