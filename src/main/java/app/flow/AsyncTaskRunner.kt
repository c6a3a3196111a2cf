/*
 * Runs setup, then blocking work on the IO dispatcher, then a result callback, all inside one
 * coroutine.
 */
package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <R> CoroutineScope.executeAsyncTask(
    onPreExecute: () -> Unit,

    onPostExecute: (R) -> Unit,
    inBackground: () -> R
) = launch {
    onPreExecute()
    // The pre and post steps stay on the scope's own dispatcher.
    val result = withContext(Dispatchers.IO) {
        inBackground()
    }
    onPostExecute(result)
}
