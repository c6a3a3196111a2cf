/*
 * A single method receives each intent to handle.
 */
package app.dispatch2

import android.content.Intent

/** Handles the intents a message is delivered with. */
interface MessageHandler {
    fun handleIntent(intent: Intent)
}
