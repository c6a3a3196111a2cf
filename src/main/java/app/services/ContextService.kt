package app.services

import android.content.Context
import app.inject.ValueProvider
import java.util.concurrent.Executor

/** A service of the app's [context], with its plug-ins and the executor it works on. */
class ContextService(
    val context: Context,
    val identifier: String,
    val plugins: Set<Any?>,
    val infoSource: ValueProvider,
    val executor: Executor,
)
